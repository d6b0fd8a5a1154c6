/*
 * Plain data holder for one journal entry, mapped by Room to table Book, with public fields and a
 * getter and setter for each.
 */
package de.fensatra.bookjournal.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One journal entry, a row of table Book. A bookId of 0 marks a book not stored yet; start and end
 * are epoch milliseconds, and every field but bookId may be null.
 */
@Entity
public class Book {

    /**
     * With autoGenerate, inserting a book whose bookId is 0 lets the database assign the next id,
     * as BookDAOTest sees with 1 and 2.
     */
    @PrimaryKey(autoGenerate = true)
    public int bookId;

    public String title;

    public String author;

    /**
     * A boxed Short, so a missing rating is stored as NULL rather than 0.
     */
    public Short rating;

    public String coverPath;

    public String notes;

    public String genre;

    public Long start;

    public Long end;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Short getRating() {
        return rating;
    }

    /**
     * Takes a primitive, so it cannot reset rating to null; only a direct write to the field can.
     * setStart and setEnd behave the same way.
     */
    public void setRating(short rating) {
        this.rating = rating;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
