/*
 * Room database whose only accessor returns the data access object for books.
 */
package de.fensatra.bookjournal.data;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract BookDAO bookDAO();
}
