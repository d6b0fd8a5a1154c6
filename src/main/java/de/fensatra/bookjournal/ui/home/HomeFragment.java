/*
 * Shows the stored books as cards in two columns, with a search bar that filters them by title and
 * buttons that open the book data screen. The view model's text LiveData drives redraws: each
 * updateCurrent call, from onResume or from a search keystroke, resets the book count text, and
 * the observer then rebuilds every card from a fresh query that uses the current search text.
 * Views are looked up through root, so the callbacks and helpers that use it rely on onCreateView
 * having run first. An example book is inserted when a stored start value equals 1.
 */
package de.fensatra.bookjournal.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import java.util.List;

import de.fensatra.bookjournal.R;
import de.fensatra.bookjournal.data.AppDatabaseAccessor;
import de.fensatra.bookjournal.model.Book;
import de.fensatra.bookjournal.tools.ButtonEffectListener;
import de.fensatra.bookjournal.tools.ImageViewByBytesHelper;
import de.fensatra.bookjournal.tools.Preffy;
import de.fensatra.bookjournal.ui.bookdata.BookDataActivity;

public class HomeFragment extends Fragment {

	private Preffy preffy;
	private HomeViewModel homeViewModel;
	private EditText searchBarText;
	private ImageView searchBarCancel;
	/**
	 * Inflated layout kept so later callbacks (menu item, cancel button, card refresh) can find
	 * their views in it.
	 */
	private View root;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
		root = inflater.inflate(R.layout.fragment_home, container, false);

		searchBarText = root.findViewById(R.id.etSearchBarText);
		searchBarCancel = root.findViewById(R.id.btnCancelSearch);

		preffy = new Preffy(getActivity());
		setHasOptionsMenu(true);

		// Observed with the view lifecycle owner so the observer is removed along with the view;
		// the string value is ignored, and only the change notification matters.
		homeViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
			public void onChanged(String s) {
				updateCards();
			}
		});

		root.findViewById(R.id.fab_addBook).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startBookDataActivity();
			}
		});

		searchBarText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke refreshes the count text, which fires the observer above and so
				// rebuilds the cards filtered by the new text.
				homeViewModel.updateCurrent();
			}
			public void afterTextChanged(Editable s) {}
		});

		searchBarCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing a non-empty query fires the text watcher, so the full list is redrawn
				// before the bar is hidden.
				if(!searchBarText.getText().toString().isEmpty())
				{
					searchBarText.setText("");
				}
				root.findViewById(R.id.sbSearchBar).setVisibility(View.GONE);
				hideSoftKeyboard(root.findViewById(R.id.sbSearchBar), getContext());
			}
		});

		initWithExample();
		return root;
	}

	private void initWithExample() {
		try {
			// The sample book is inserted only when the stored value equals 1, and this check runs
			// on every view creation.
			if (preffy.getInt(Preffy.STARTED) == 1) {
				Book book = new Book();
				book.setTitle("Beautiful Life");
				book.setAuthor("J.J. Jameson");
				book.setRating((short) 4);
				// The example book starts one day before it ends.
				book.setStart(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
				book.setEnd(System.currentTimeMillis());

				// If the database is not initialized, the exception is only logged and no example
				// book is added.
				AppDatabaseAccessor.getInstance().getDatabase().bookDAO().insertAll(book);
			}
		} catch (AppDatabaseAccessor.DbNotInitializedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.home_search_bar_open:
				// Showing the bar and focusing it brings up the keyboard; this menu item reaches
				// the fragment because setHasOptionsMenu(true) was called.
				root.findViewById(R.id.sbSearchBar).setVisibility(View.VISIBLE);
				showKeyboard(root.findViewById(R.id.sbSearchBar), getContext());
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public static void showKeyboard(View v, Context context) {
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state rather than forcing it open.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	public static void hideSoftKeyboard(View editText, Context context) {
		// A missing view is ignored instead of failing on clearFocus.
		if (editText == null) return;
		editText.clearFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

		View currentFocus = activity.getCurrentFocus();
		// Without a focused view, a new unattached View is used; its window token is null.
		if (currentFocus == null) currentFocus = new View(activity);

		imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on resume makes changes from the book data screen appear when the user
		// returns.
		homeViewModel.updateCurrent();
	}

	private void updateCards() {
		final LinearLayout leftLayout = root.findViewById(R.id.llLeft);
		final LinearLayout rightLayout = root.findViewById(R.id.llRight);
		// Both columns are cleared first so each refresh replaces the cards instead of appending
		// to them.
		leftLayout.removeAllViews();
		rightLayout.removeAllViews();

		int i = 0;
		List<Book> bookList = homeViewModel.getBookList(searchBarText.getText().toString());

		for (final Book book : bookList) {
			View bookCard = getLayoutInflater().inflate(R.layout.book_card, null);

			bookCard.setOnTouchListener(new ButtonEffectListener(bookCard));

			TextView title = bookCard.findViewById(R.id.tvBookTitle);
			title.setText(book.getTitle());

			TextView author = bookCard.findViewById(R.id.tvBookAuthor);
			author.setText(book.getAuthor());

			RatingBar ratingBar = bookCard.findViewById(R.id.rbBookCardRating);
			// A book with no rating shows zero stars.
			ratingBar.setRating(book.getRating() != null ? book.getRating() : 0f);

			bookCard.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startBookDataActivity(book.getBookId());
				}
			});

			ImageViewByBytesHelper.setPictureByImageView(bookCard.findViewById(R.id.ivBookCoverCard), book.getCoverPath());

			// Cards alternate by position: indices 0, 2 and 4 go left and 1 and 3 go right, so
			// five books give three cards on the left and two on the right.
			if (i % 2 == 0) {
				leftLayout.addView(bookCard);
			} else {
				rightLayout.addView(bookCard);
			}

			i++;
		}
	}

	private void startBookDataActivity(int bid) {
		Intent i = new Intent(getContext(), BookDataActivity.class);
		i.putExtra(BookDataActivity.INTENT_BOOK_ID_IDENT, bid);
		startActivity(i);
	}

	private void startBookDataActivity() {
		// The add button opens the same screen, passing 0 as the book id.
		startBookDataActivity(0);
	}
}
