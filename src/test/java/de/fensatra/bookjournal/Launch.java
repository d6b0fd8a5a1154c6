/*
 * Prints the first screen as text: the activity title, each action bar menu item, each card of
 * both columns with its title, author and star count, and the add button's label.
 */
package de.fensatra.bookjournal;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, not a test: launches the app at its launcher activity under
 * Robolectric, as Android would, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Has no assertions and passes unless a lookup or cast fails.
     */
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + activity.getTitle());
        Menu menu = HomeScreenTest.actionBarMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("[menu] " + menu.getItem(i).getTitle());
        }
        // Cards are listed column by column, all of the left before the right.
        for (int column : new int[]{R.id.llLeft, R.id.llRight}) {
            ViewGroup cards = activity.findViewById(column);
            for (int i = 0; i < cards.getChildCount(); i++) {
                TextView title = cards.getChildAt(i).findViewById(R.id.tvBookTitle);
                TextView author = cards.getChildAt(i).findViewById(R.id.tvBookAuthor);
                RatingBar rating = cards.getChildAt(i).findViewById(R.id.rbBookCardRating);
                System.out.println("[card] " + title.getText() + " by " + author.getText() + ", " + rating.getRating() + " stars");
            }
        }
        // Cast to TextView to read the button's label; a view of another type throws
        // ClassCastException here.
        TextView add = activity.findViewById(R.id.fab_addBook);
        System.out.println("[button] " + add.getText());
    }
}
