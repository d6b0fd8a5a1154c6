/*
 * Builds, on init, and hands out the app's single Room database through one eagerly created
 * instance. Call init with a Context before getDatabase, which otherwise throws a checked
 * exception.
 */
package de.fensatra.bookjournal.data;

import android.content.Context;

import androidx.room.Room;

import de.fensatra.bookjournal.config.DatabaseConfig;

public class AppDatabaseAccessor {

    private static final AppDatabaseAccessor instance = new AppDatabaseAccessor();

    private Context context;

    private AppDatabase database;

    private AppDatabaseAccessor() {}

    public void init(Context context) {
        this.context = context;

        // Queries may run on the main thread, and a schema version change without a migration
        // makes Room drop and recreate the tables, losing stored books. Calling init again
        // replaces the database reference.
        this.database = Room.databaseBuilder(context, AppDatabase.class, DatabaseConfig.DATABASE_NAME)
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();

    }

    public AppDatabase getDatabase() throws DbNotInitializedException {
        if (this.database == null) {
            throw new DbNotInitializedException("You need to call the init method first");
        }
        return database;
    }

    public static AppDatabaseAccessor getInstance() {
        return instance;
    }

    public class DbNotInitializedException extends Exception {
        public DbNotInitializedException(String message) {
            super(message);
        }
    }

}
