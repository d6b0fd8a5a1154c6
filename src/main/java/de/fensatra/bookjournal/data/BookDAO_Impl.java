/*
 * Maps Book objects to rows of the Book table through Room and SQLite. The constructor prepares
 * three statement adapters, for insert, delete and update, each pairing an SQL string with a bind
 * method that copies a Book's fields into numbered placeholders. The write methods run their
 * adapter inside a transaction, while the two readers build a query, walk the returned cursor and
 * copy each row back into a new Book. Nullable fields become SQL NULL on the way in and null on
 * the way out.
 */
package de.fensatra.bookjournal.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.fensatra.bookjournal.model.Book;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookDAO_Impl implements BookDAO {
  // Database that every adapter and query below runs against; each transaction begins and ends on
  // it.
  private final RoomDatabase __db;

  // Prepared once in the constructor and reused by every insertAll call.
  private final EntityInsertionAdapter<Book> __insertionAdapterOfBook;

  // Removes a row by primary key; used by delete.
  private final EntityDeletionOrUpdateAdapter<Book> __deletionAdapterOfBook;

  // Rewrites every column of the row matched by bookId; used by updateAll.
  private final EntityDeletionOrUpdateAdapter<Book> __updateAdapterOfBook;

  public BookDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBook = new EntityInsertionAdapter<Book>(__db) {
      @Override
      public String createQuery() {
        // nullif sends a bookId of 0 as NULL, so 0 marks a Book not yet stored, while any other
        // id, say 7, is inserted as given. OR ABORT makes a conflicting row fail the statement
        // instead of replacing it.
        return "INSERT OR ABORT INTO `Book` (`bookId`,`title`,`author`,`rating`,`coverPath`,`notes`,`genre`,`start`,`end`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Book value) {
        // Placeholder numbers follow the column list of the query, from 1 for bookId to 9 for end.
        // bookId is a primitive and is always bound; each other field is bound as SQL NULL when it
        // is null.
        stmt.bindLong(1, value.bookId);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.author == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.author);
        }
        if (value.rating == null) {
          stmt.bindNull(4);
        } else {
          // rating is a boxed number widened to long for binding; the readers below read it back
          // with getShort.
          stmt.bindLong(4, value.rating);
        }
        if (value.coverPath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.coverPath);
        }
        if (value.notes == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.notes);
        }
        if (value.genre == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.genre);
        }
        if (value.start == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.start);
        }
        if (value.end == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.end);
        }
      }
    };
    this.__deletionAdapterOfBook = new EntityDeletionOrUpdateAdapter<Book>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Book` WHERE `bookId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Book value) {
        // Only the key is bound, so the other fields of the passed Book do not affect which row is
        // removed.
        stmt.bindLong(1, value.bookId);
      }
    };
    this.__updateAdapterOfBook = new EntityDeletionOrUpdateAdapter<Book>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Book` SET `bookId` = ?,`title` = ?,`author` = ?,`rating` = ?,`coverPath` = ?,`notes` = ?,`genre` = ?,`start` = ?,`end` = ? WHERE `bookId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Book value) {
        // Placeholders 1 to 9 are bound in the same order as for the insert.
        stmt.bindLong(1, value.bookId);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.author == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.author);
        }
        if (value.rating == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.rating);
        }
        if (value.coverPath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.coverPath);
        }
        if (value.notes == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.notes);
        }
        if (value.genre == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.genre);
        }
        if (value.start == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.start);
        }
        if (value.end == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.end);
        }
        // Placeholder 10 repeats bookId for the WHERE clause, so the key is written back
        // unchanged, and a Book whose id has no row updates nothing.
        stmt.bindLong(10, value.bookId);
      }
    };
  }

  @Override
  public long[] insertAll(final Book... books) {
    __db.assertNotSuspendingTransaction();
    // All books go in one transaction: if any insert fails, setTransactionSuccessful is skipped
    // and endTransaction in the finally block rolls back the whole batch.
    __db.beginTransaction();
    try {
      // Returns one row id per book, in the order the books were passed.
      long[] _result = __insertionAdapterOfBook.insertAndReturnIdsArray(books);
      // Marks the work for commit; it must follow the last write and come before endTransaction.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Book book) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows is dropped, so deleting a Book that is not stored passes
      // silently.
      __deletionAdapterOfBook.handle(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final Book... books) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates every book in one transaction; a failure on any of them rolls back the earlier
      // updates of the batch as well.
      __updateAdapterOfBook.handleMultiple(books);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Book> getAll() {
    // SQLite matches table names regardless of case, so book reads the Book table.
    final String _sql = "SELECT * FROM book";
    // The 0 is the number of bind arguments; the statement is released in the finally block after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop, and a missing column throws
      // here.
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPath");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      // The list is sized to the row count; an empty table yields an empty list, not null.
      final List<Book> _result = new ArrayList<Book>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Book _item;
        _item = new Book();
        _item.bookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        // Nullable numeric columns are checked with isNull first, so that a NULL stays null
        // instead of being read as a number; string columns come back as null on their own.
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _item.rating = null;
        } else {
          _item.rating = _cursor.getShort(_cursorIndexOfRating);
        }
        _item.coverPath = _cursor.getString(_cursorIndexOfCoverPath);
        _item.notes = _cursor.getString(_cursorIndexOfNotes);
        _item.genre = _cursor.getString(_cursorIndexOfGenre);
        if (_cursor.isNull(_cursorIndexOfStart)) {
          _item.start = null;
        } else {
          _item.start = _cursor.getLong(_cursorIndexOfStart);
        }
        if (_cursor.isNull(_cursorIndexOfEnd)) {
          _item.end = null;
        } else {
          _item.end = _cursor.getLong(_cursorIndexOfEnd);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and statement are freed on every path, including when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Book getById(final int id) {
    final String _sql = "SELECT * FROM book WHERE bookId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id fills the single placeholder at index 1.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPath");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final Book _result;
      // Only the first row is read; when no row matches, null is returned, so callers must handle
      // a missing book.
      if(_cursor.moveToFirst()) {
        _result = new Book();
        _result.bookId = _cursor.getInt(_cursorIndexOfBookId);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.author = _cursor.getString(_cursorIndexOfAuthor);
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _result.rating = null;
        } else {
          _result.rating = _cursor.getShort(_cursorIndexOfRating);
        }
        _result.coverPath = _cursor.getString(_cursorIndexOfCoverPath);
        _result.notes = _cursor.getString(_cursorIndexOfNotes);
        _result.genre = _cursor.getString(_cursorIndexOfGenre);
        if (_cursor.isNull(_cursorIndexOfStart)) {
          _result.start = null;
        } else {
          _result.start = _cursor.getLong(_cursorIndexOfStart);
        }
        if (_cursor.isNull(_cursorIndexOfEnd)) {
          _result.end = null;
        } else {
          _result.end = _cursor.getLong(_cursorIndexOfEnd);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
