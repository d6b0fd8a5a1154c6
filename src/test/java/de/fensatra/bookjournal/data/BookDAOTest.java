/*
 * Exercises the DAO against the app's database under Robolectric: insert, read back with nulls,
 * update and delete.
 */
package de.fensatra.bookjournal.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.fensatra.bookjournal.model.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookDAOTest {

    @Test
    public void storesUpdatesAndDeletesBooks() throws Exception {
        // No activity is started here, and the ids 1 and 2 expected below rely on the table being
        // empty.
        AppDatabaseAccessor.getInstance().init(RuntimeEnvironment.getApplication());
        BookDAO dao = AppDatabaseAccessor.getInstance().getDatabase().bookDAO();

        Book first = new Book();
        first.setTitle("First");
        first.setRating((short) 3);
        first.setStart(1000L);
        Book second = new Book();
        second.setTitle("Second");
        // insertAll returns the new row ids in argument order.
        assertArrayEquals(new long[]{1, 2}, dao.insertAll(first, second));

        Book stored = dao.getById(1);
        assertEquals("First", stored.getTitle());
        assertEquals(Short.valueOf((short) 3), stored.getRating());
        assertEquals(Long.valueOf(1000L), stored.getStart());
        // Fields that were never set come back null.
        assertNull(stored.getAuthor());
        assertNull(stored.getEnd());
        assertNull(dao.getById(2).getRating());

        stored.setAuthor("Someone");
        // updateAll matches the row by bookId, so only row 1 changes.
        dao.updateAll(stored);
        assertEquals("Someone", dao.getById(1).getAuthor());
        assertEquals("Second", dao.getById(2).getTitle());

        dao.delete(stored);
        assertNull(dao.getById(1));
        assertEquals(1, dao.getAll().size());
        // A missing id yields null rather than an exception.
        assertNull(dao.getById(99));
    }
}
