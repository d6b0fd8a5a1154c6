/*
 * Operations on stored books: read all or one by id, batch insert or update, delete one.
 */
package de.fensatra.bookjournal.data;

import de.fensatra.bookjournal.model.Book;

import java.util.List;

public interface BookDAO {
    List<Book> getAll();

    Book getById(int id);

    long[] insertAll(Book... books);

    void updateAll(Book... books);

    void delete(Book book);
}
