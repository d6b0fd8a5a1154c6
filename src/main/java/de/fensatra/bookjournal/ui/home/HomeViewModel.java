/*
 * Holds the book count text that the home screen observes and runs the title search against the
 * database. Each updateCurrent call reads all books and sets the text to the count followed by "
 * length", and setValue notifies observers even when the count is unchanged; the observer then
 * calls getBookList to get the filtered list.
 */
package de.fensatra.bookjournal.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.fensatra.bookjournal.data.AppDatabaseAccessor;
import de.fensatra.bookjournal.model.Book;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeViewModel extends ViewModel {

	private MutableLiveData<String> mText;
	/**
	 * Last full list read from the database; it is returned unfiltered when the database is not
	 * initialized.
	 */
	private List<Book> bookList = new ArrayList<>();

	public HomeViewModel() {
		mText = new MutableLiveData<>();
		updateAmountOfBook();
	}

	public LiveData<String> getText() {
		return mText;
	}

	private void updateAmountOfBook() {
		try {
			mText.setValue(AppDatabaseAccessor.getInstance().getDatabase().bookDAO().getAll().size() + " length");
		} catch (AppDatabaseAccessor.DbNotInitializedException e) {
			e.printStackTrace();
		}
	}

	public void updateCurrent() {
		updateAmountOfBook();
	}

	public List<Book> getBookList(final String query) {
		try {
			bookList = AppDatabaseAccessor.getInstance().getDatabase().bookDAO().getAll();
			List<Book> searchList = new ArrayList<>(bookList);

			// Case-insensitive title filter
			String lowerQuery = query.toLowerCase();
			Iterator<Book> iterator = searchList.iterator();
			while (iterator.hasNext()) {
				Book book = iterator.next();
				// For example, a query of "LIFE" becomes "life" and keeps "Beautiful Life"; books
				// whose titles lack it are removed from the copy only, so bookList stays complete.
				if (!book.getTitle().toLowerCase().contains(lowerQuery)) {
					iterator.remove();
				}
			}
			return searchList;
		} catch (AppDatabaseAccessor.DbNotInitializedException e) {
			e.printStackTrace();
			return bookList;
		}
	}
}
