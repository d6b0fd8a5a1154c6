/*
 * Builds and checks the one-table SQLite schema and hands out the DAO. createOpenHelper gives a
 * RoomOpenHelper a delegate whose callbacks create, drop, validate and open the file.
 * createInvalidationTracker makes Room watch table Book so observers learn of writes.
 * clearAllTables empties Book in a Room transaction and then compacts the file, and bookDAO lazily
 * builds one BookDAO_Impl that every caller shares.
 */
package de.fensatra.bookjournal.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room implementation of AppDatabase, found by Room.databaseBuilder under this name. Schema
 * version 1 holds the one table Book that BookDAO_Impl reads and writes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the unlocked read in bookDAO sees a fully built instance published by another
  // thread.
  private volatile BookDAO _bookDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate for schema version 1; the string passed after it is the same one that
    // createAllTables writes into the master table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // bookId is the only NOT NULL column and uses AUTOINCREMENT, so SQLite does not reuse the
        // ids of deleted rows; the other eight columns accept NULL, like the entity's boxed and
        // reference fields.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Book` (`bookId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `author` TEXT, `rating` INTEGER, `coverPath` TEXT, `notes` TEXT, `genre` TEXT, `start` INTEGER, `end` INTEGER)");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        _db.execSQL(RoomMasterTable.createInsertQuery("0b7f41c73b8dbf7932a4e563a5fbd44c"));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Book`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The callback list may be null, so it is checked before each registered callback is told
        // of the new file.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker is set up before user callbacks run,
        // so those callbacks can already query through tracked tables.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of Book: nine columns, with bookId NOT NULL and first in the primary key
        // (the 1), and no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsBook = new HashMap<String, TableInfo.Column>(9);
        _columnsBook.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBook.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBook.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBook.put("rating", new TableInfo.Column("rating", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBook.put("coverPath", new TableInfo.Column("coverPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBook.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBook.put("genre", new TableInfo.Column("genre", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBook.put("start", new TableInfo.Column("start", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBook.put("end", new TableInfo.Column("end", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBook = new TableInfo("Book", _columnsBook, _foreignKeysBook, _indicesBook);
        final TableInfo _existingBook = TableInfo.read(_db, "Book");
        // Any difference from what TableInfo.read finds, such as a missing end column or a changed
        // type, fails validation and puts both shapes in the message.
        if (! _infoBook.equals(_existingBook)) {
          return new RoomOpenHelper.ValidationResult(false, "Book(de.fensatra.bookjournal.model.Book).\n"
                  + " Expected:\n" + _infoBook + "\n"
                  + " Found:\n" + _existingBook);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0b7f41c73b8dbf7932a4e563a5fbd44c", "0b7f41c73b8dbf7932a4e563a5fbd44c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only Book is tracked, so observers fire just for writes to that table.
    return new InvalidationTracker(this, "Book");
  }

  @Override
  public void clearAllTables() {
    // Room refuses to run this on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Book`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, even when the DELETE failed; the checkpoint copies WAL
      // pages into the main file, and VACUUM is skipped while an outer transaction is open because
      // SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BookDAO bookDAO() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null test inside the lock stops two threads from each building one.
    if (_bookDAO != null) {
      return _bookDAO;
    } else {
      synchronized(this) {
        if(_bookDAO == null) {
          _bookDAO = new BookDAO_Impl(this);
        }
        return _bookDAO;
      }
    }
  }
}
