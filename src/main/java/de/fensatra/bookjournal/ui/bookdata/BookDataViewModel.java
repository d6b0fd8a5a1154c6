/*
 * Holds the book screen's edit-mode and updating flags as LiveData and runs book reads, writes and
 * deletes directly on the database DAO. Edit mode starts true and the activity toggles it for
 * existing books. A database-not-initialized error is printed and swallowed, in which case getBook
 * returns null.
 */
package de.fensatra.bookjournal.ui.bookdata;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.fensatra.bookjournal.data.AppDatabaseAccessor;
import de.fensatra.bookjournal.model.Book;

public class BookDataViewModel extends ViewModel {

    private MutableLiveData<Boolean> updating = new MutableLiveData<>();
    private MutableLiveData<Boolean> editMode = new MutableLiveData<>();
    public BookDataViewModel() {
        editMode.setValue(true);
    }

    /**
     * Raises updating around a synchronous save, so observers see true and then false; LiveData
     * setValue requires the main thread.
     */
    public void saveBook(Book book) {
        updating.setValue(true);
        saveBookWithoutProgress(book);
        updating.setValue(false);

    }

    public void saveBookWithoutProgress(Book book) {
        try {
            // Id 0 marks an unsaved book: insertAll returns the new row ids, and the first is cast
            // to int and written back so later saves update that row instead of inserting again.
            if (book.getBookId() == 0) {
                book.setBookId((int) AppDatabaseAccessor.getInstance().getDatabase().bookDAO().insertAll(book)[0]);
            } else
                AppDatabaseAccessor.getInstance().getDatabase().bookDAO().updateAll(book);
        } catch (AppDatabaseAccessor.DbNotInitializedException e) {
            e.printStackTrace();
        }
    }

    public MutableLiveData<Boolean> getUpdating() {
        return updating;
    }

    public Book getBook(int bookId) {
        try {
            return AppDatabaseAccessor.getInstance().getDatabase().bookDAO().getById(bookId);
        } catch (AppDatabaseAccessor.DbNotInitializedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void toggleEditMode() {
        // Unboxes the current value, which the constructor set to true, so it is not null here.
        editMode.setValue(!editMode.getValue());
    }

    public MutableLiveData<Boolean> getEditMode() {
        return editMode;
    }

    public void deleteBook(Book book) {
        try {
            AppDatabaseAccessor.getInstance().getDatabase().bookDAO().delete(book);
        } catch (AppDatabaseAccessor.DbNotInitializedException e) {
            e.printStackTrace();
        }
    }
}
