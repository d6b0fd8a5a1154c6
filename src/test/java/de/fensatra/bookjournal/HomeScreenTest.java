/*
 * Checks the home screen under Robolectric: the two card columns filled from the database, the
 * intents that the cards and the add button start, and the title search bar. Tests insert books
 * straight through the DAO, then pause and resume the activity or type into the search field to
 * make the screen show them. BookScreenTest and Launch also use the static helpers.
 */
package de.fensatra.bookjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.fensatra.bookjournal.data.AppDatabaseAccessor;
import de.fensatra.bookjournal.model.Book;
import de.fensatra.bookjournal.ui.bookdata.BookDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    static Menu actionBarMenu(Activity activity) {
        // The support action bar is a Toolbar under appcompat's action_bar id, and its menu holds
        // the items the activity inflates.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /**
     * Only the title is set and bookId stays 0, so an insert gives the book a fresh id.
     */
    static Book book(String title) {
        Book book = new Book();
        book.setTitle(title);
        return book;
    }

    @Test
    public void firstStartShowsTheExampleBookOnceAndRefreshesOnReturn() throws Exception {
        // The first launch stores the example book, so exactly one card shows, in the left column.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout left = first.findViewById(R.id.llLeft);
        assertEquals(1, left.getChildCount());
        View card = left.getChildAt(0);
        assertEquals("Beautiful Life", text(card, R.id.tvBookTitle));
        assertEquals("J.J. Jameson", text(card, R.id.tvBookAuthor));
        assertEquals(4f, ((RatingBar) card.findViewById(R.id.rbBookCardRating)).getRating(), 0f);

        // A second launch on the same database must not add the example again; the book inserted
        // after it appears only after pause and resume, in the right column.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity second = again.get();
        AppDatabaseAccessor.getInstance().getDatabase().bookDAO().insertAll(book("Other"));
        again.pause().resume();
        left = second.findViewById(R.id.llLeft);
        LinearLayout right = second.findViewById(R.id.llRight);
        assertEquals(1, left.getChildCount());
        assertEquals("Beautiful Life", text(left.getChildAt(0), R.id.tvBookTitle));
        assertEquals("Other", text(right.getChildAt(0), R.id.tvBookTitle));

        right.getChildAt(0).performClick();
        Intent open = shadowOf(second).getNextStartedActivity();
        assertEquals(BookDataActivity.class.getName(), open.getComponent().getClassName());
        // The card passes its book id, 2 for the second row; -1 as the default tells a missing
        // extra apart from id 0.
        assertEquals(2, open.getIntExtra(BookDataActivity.INTENT_BOOK_ID_IDENT, -1));
        second.findViewById(R.id.fab_addBook).performClick();
        // The add button passes 0, the id of a book not stored yet.
        assertEquals(0, shadowOf(second).getNextStartedActivity().getIntExtra(BookDataActivity.INTENT_BOOK_ID_IDENT, -1));
    }

    @Test
    public void searchFiltersCardsByTitleAndCancelHidesTheBar() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDatabaseAccessor.getInstance().getDatabase().bookDAO().insertAll(book("Dark Night"));
        View bar = activity.findViewById(R.id.sbSearchBar);
        assertEquals(View.GONE, bar.getVisibility());

        // Opening search shows the bar and raises the soft keyboard.
        actionBarMenu(activity).performIdentifierAction(R.id.home_search_bar_open, 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        EditText search = activity.findViewById(R.id.etSearchBarText);
        LinearLayout left = activity.findViewById(R.id.llLeft);
        LinearLayout right = activity.findViewById(R.id.llRight);
        // Matching ignores case: LIFE finds Beautiful Life but not Dark Night.
        search.setText("LIFE");
        assertEquals(1, left.getChildCount() + right.getChildCount());
        assertEquals("Beautiful Life", text(left.getChildAt(0), R.id.tvBookTitle));
        search.setText("nothing like it");
        assertEquals(0, left.getChildCount() + right.getChildCount());

        activity.findViewById(R.id.btnCancelSearch).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, bar.getVisibility());
        // Cancel clears the text and hides the bar, and both stored books show again, including
        // the one inserted after start.
        assertEquals(2, left.getChildCount() + right.getChildCount());
    }
}
