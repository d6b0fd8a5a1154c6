/*
 * Checks that Preffy counts each construction as a start and stores int lists as comma-terminated
 * text, which reads back capped at ten values with non-numbers skipped.
 */
package de.fensatra.bookjournal.tools;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreffyTest {

    @Test
    public void countsStartsAndKeepsIntListsAsCommaText() {
        // This instance is discarded; it only raises the start count so the next one sees two.
        new Preffy(RuntimeEnvironment.getApplication());
        Preffy preffy = new Preffy(RuntimeEnvironment.getApplication());
        assertEquals(2, preffy.getInt(Preffy.STARTED));

        assertEquals(Collections.emptyList(), preffy.getIntArray("unset"));
        preffy.putIntArray("ints", Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12));
        assertEquals("1,2,3,4,5,6,7,8,9,10,11,12,", preffy.getString("ints"));
        // Twelve values are stored but only the first ten are expected back.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), preffy.getIntArray("ints"));
        preffy.put("mixed", "4,x,,5,");
        // The "x" and empty pieces are skipped, leaving 4 and 5.
        assertEquals(Arrays.asList(4, 5), preffy.getIntArray("mixed"));
    }
}
