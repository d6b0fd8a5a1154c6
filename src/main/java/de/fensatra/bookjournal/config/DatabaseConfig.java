/*
 * Holds the file name under which Room creates the book database.
 */
package de.fensatra.bookjournal.config;

public class DatabaseConfig {

    public static String DATABASE_NAME = "BOOKJOURNAL_T";

    private DatabaseConfig() {
    }
}
