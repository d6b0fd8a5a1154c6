/*
 * Shows a single book for creating, viewing and editing, switching between editable inputs and
 * read-only labels driven by the view model's edit-mode LiveData. An intent extra of 0, or no
 * extra at all, starts a new empty book in edit mode; any other id loads that book and toggles
 * into view mode. Date pickers, rating bar and cover picker write into the shared book field as
 * soon as they change, while title, author, genre and notes are copied in only when the save
 * button is pressed. Saving in edit mode goes through the view model's updating flag, whose drop
 * to false returns the screen to view mode; the options menu offers edit, cancel and delete.
 */
package de.fensatra.bookjournal.ui.bookdata;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.fensatra.bookjournal.R;
import de.fensatra.bookjournal.model.Book;
import de.fensatra.bookjournal.tools.ButtonEffectListener;
import de.fensatra.bookjournal.tools.ImageHelperResult;
import de.fensatra.bookjournal.tools.ImageViewByBytesHelper;
import de.fensatra.bookjournal.ui.home.HomeFragment;

import java.util.Calendar;

public class BookDataActivity extends AppCompatActivity {

    /**
     * Request codes that route the permission request and the image picker back to their result
     * callbacks.
     */
    private static final int PERMISSION_GRANTED_TO_READ_FROM_FILE = 2;
    private static final int PICK_IMAGE_REQUEST_CODE = 1;
    EditText etBookTitle, etBookAuthor, etBookNotes;
    TextView tvBookTitle, tvBookAuthor, tvBookStart, tvBookEnd, tvspinnerGenre;
    ImageView ivBookCover, ivBookStart, ivBookEnd;
    RatingBar rbRatingBar;
    ScrollView svBookDataScrollView;
    Button btnSaveBook;
    /**
     * Intent extra key carrying the book id; a missing extra reads as 0, which means a new book.
     */
    public static final String INTENT_BOOK_ID_IDENT = "BID";
    /**
     * The book being shown; listeners edit it in place, and cancelling an edit replaces it with a
     * freshly loaded copy.
     */
    private Book book;
    /**
     * True only while an unsaved new book is shown; it keeps the cancel menu item hidden, and it
     * turns false after the first save made in edit mode.
     */
    private boolean isNewCreation = false;
    private BookDataViewModel bookDataViewModel;
    Spinner spinnerGenre;
    /**
     * Kept from onCreateOptionsMenu so later edit-mode changes can show and hide items; null until
     * the menu has been created.
     */
    Menu menuOptions;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_data);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        // The view model holds edit mode and the updating flag as LiveData, both observed further
        // down.
        bookDataViewModel = ViewModelProviders.of(this).get(BookDataViewModel.class);

        int bookId = getIntent().getIntExtra(INTENT_BOOK_ID_IDENT, 0);

        if (bookId == 0) {
            book = new Book();
            isNewCreation = true;
        } else
            book = bookDataViewModel.getBook(bookId);

        if (!isNewCreation) {
            // The view model starts in edit mode, so an existing book is toggled into read-only
            // view mode while a new book stays editable.
            bookDataViewModel.toggleEditMode();
        }

        etBookTitle = findViewById(R.id.etBookData_bookTitle);
        tvBookTitle = findViewById(R.id.tvBookData_bookTitle);
        etBookAuthor = findViewById(R.id.etBookData_bookAuthor);
        tvBookAuthor = findViewById(R.id.tvBookData_bookAuthor);
        etBookNotes = findViewById(R.id.etBookData_bookNotes);
        rbRatingBar = findViewById(R.id.rbBookRating);
        ivBookCover = findViewById(R.id.ivBookCover);
        tvBookStart = findViewById(R.id.tvStartDate);
        tvBookEnd = findViewById(R.id.tvEndDate);
        ivBookStart = findViewById(R.id.ivStartDate);
        ivBookEnd = findViewById(R.id.ivEndDate);
        spinnerGenre = findViewById(R.id.spinnerBookData_bookGenre);
        tvspinnerGenre = findViewById(R.id.tvBookData_bookGenre);
        svBookDataScrollView = findViewById(R.id.svBookDataScrollView);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.genres, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinnerGenre.setAdapter(adapter);

        // Both selectors write the picked date into the label and the book at once, without
        // waiting for save. The calendar starts at the current instant and only year, month and
        // day are replaced, so the stored millisecond value keeps the current time of day; the
        // month is zero-based, as DatePicker delivers it.
        final DateSelector dsStartDate = new DateSelector(this, new DateSelector.DateSelectorCallback() {
            @Override
            public void onResult(int selectedYear, int selectedMonth, int selectedDay) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, selectedYear);
                c.set(Calendar.MONTH, selectedMonth);
                c.set(Calendar.DAY_OF_MONTH, selectedDay);
                tvBookStart.setText(DateSelector.formatDate(c.getTime()));
                book.setStart(DateSelector.dateToLong(c.getTime()));
            }
        });
        final DateSelector dsEndDate = new DateSelector(this, new DateSelector.DateSelectorCallback() {
            @Override
            public void onResult(int selectedYear, int selectedMonth, int selectedDay) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, selectedYear);
                c.set(Calendar.MONTH, selectedMonth);
                c.set(Calendar.DAY_OF_MONTH, selectedDay);
                tvBookEnd.setText(DateSelector.formatDate(c.getTime()));
                book.setEnd(DateSelector.dateToLong(c.getTime()));
            }
        });

        tvBookStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dsStartDate.startSelector();
            }
        });

        // ButtonEffectListener gives the icon touch feedback, and the click listener set next
        // opens the same picker as the date label.
        ivBookStart.setOnTouchListener(new ButtonEffectListener(ivBookStart));

        ivBookStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dsStartDate.startSelector();
            }
        });

        tvBookEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dsEndDate.startSelector();
            }
        });

        ivBookEnd.setOnTouchListener(new ButtonEffectListener(ivBookEnd));

        ivBookEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dsEndDate.startSelector();
            }
        });

        // fillControls also looks up btnSaveBook, so it has to run before the click listener is
        // attached below.
        fillControls();

        btnSaveBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text fields and spinner are copied into the book only here; if the title is
                // empty the field shows an error and nothing is stored.
                book.setAuthor(etBookAuthor.getText().toString());
                book.setTitle(etBookTitle.getText().toString());
                book.setGenre(spinnerGenre.getSelectedItem().toString());
                book.setNotes(etBookNotes.getText().toString());
                if (book.getTitle().isEmpty())
                    etBookTitle.setError(getString(R.string.error_missing_title));
                else if (bookDataViewModel.getEditMode().getValue())
                    bookDataViewModel.saveBook(book);
                else {
                    // Outside edit mode the button reads as exit; the book is stored as it stands,
                    // including any date change made meanwhile, and the screen closes.
                    bookDataViewModel.saveBookWithoutProgress(book);
                    finish();
                }
            }
        });

        // saveBook sets updating to true and then false; on false the keyboard is hidden, the book
        // no longer counts as new because the insert filled in its id, and edit mode is switched
        // off, which the observer below turns into control changes.
        bookDataViewModel.getUpdating().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean updating) {
                if (!updating) {
                    HomeFragment.hideSoftKeyboard(BookDataActivity.this);
                    isNewCreation = false;
                    bookDataViewModel.getEditMode().setValue(false);
                }
            }
        });

        // Each edit-mode change, including the current value delivered when observation starts,
        // swaps inputs and labels and updates the button text and the menu.
        bookDataViewModel.getEditMode().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enableEditMode) {
                changeEditModeControls(enableEditMode);
            }
        });

        rbRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The cast drops the fraction, so a rating of 3.5 is stored as 3.
                book.setRating((short) v);
            }
        });

        ivBookCover.setOnTouchListener(new ButtonEffectListener(ivBookCover));

        ivBookCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the permission is missing, the check itself asks for it and the picker is
                // started from onRequestPermissionsResult instead.
                if (isReadPermissionGranted())
                    startImageSelectorIntent();

            }
        });

        etBookNotes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scrolls to the bottom one second after the notes field is touched; returning
                // false leaves the touch to the EditText so it still takes focus and places the
                // cursor.
                svBookDataScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        svBookDataScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 1000);
                return false;
            }
        });
    }

    /**
     * Copies the book into every control, using empty text, placeholder labels or a rating of 0
     * where a value is null; runs at startup and again after a cancel reloads the stored book.
     */
    private void fillControls() {
        etBookTitle.setText(book.getTitle() == null ? "" : book.getTitle());
        etBookAuthor.setText(book.getAuthor() == null ? "" : book.getAuthor());
        etBookNotes.setText(book.getNotes() == null ? "" : book.getNotes());
        tvBookStart.setText(book.getStart() == null ? getString(R.string.select_start) : DateSelector.longToString(book.getStart()));
        tvBookEnd.setText(book.getEnd() == null ? getString(R.string.select_end) : DateSelector.longToString(book.getEnd()));
        rbRatingBar.setRating(book.getRating() == null ? 0 : book.getRating());
        ImageViewByBytesHelper.setPictureByImageView(ivBookCover, book.getCoverPath());
        setSpinnerText(spinnerGenre, book.getGenre() == null ? "" : book.getGenre());
        tvspinnerGenre.setText(book.getGenre() == null ? "" : book.getGenre());

        btnSaveBook = findViewById(R.id.btnBookData_saveBook);
    }

    /**
     * Applies an edit-mode value: each text pair shows its input or its label, the cover is
     * clickable and the rating changeable only in edit mode, and the save button turns into an
     * exit button outside it. Labels are filled from the book, so they show the values last copied
     * in on save.
     */
    private void changeEditModeControls(Boolean enableEditMode) {
        changeMode(enableEditMode, book.getTitle(), etBookTitle, tvBookTitle);
        changeMode(enableEditMode, book.getAuthor(), etBookAuthor, tvBookAuthor);
        changeMode(enableEditMode, book.getGenre(), spinnerGenre, tvspinnerGenre);
        ivBookCover.setEnabled(enableEditMode);

        rbRatingBar.setIsIndicator(!enableEditMode);

        btnSaveBook.setText(enableEditMode ? getString(R.string.btnBookData_saveBookText) : getString(R.string.btnBookData_exitBookData));

        setMenuVisibility();
    }

    /**
     * Linear search by item id; returns null when the menu is not created yet or holds no such
     * item.
     */
    private MenuItem getMenuItem(int resource) {
        if (menuOptions != null) {
            for (int i = 0; i < menuOptions.size(); i++) {
                if (menuOptions.getItem(i).getItemId() == resource)
                    return menuOptions.getItem(i);
            }
        }
        return null;
    }

    private void changeMode(boolean isInEditMode, String fieldText, View inputfield, TextView presentationField) {
        // In edit mode inputs are shown and labels removed with GONE; in view mode inputs become
        // INVISIBLE, keeping their layout space.
        inputfield.setVisibility(isInEditMode ? View.VISIBLE : View.INVISIBLE);
        presentationField.setVisibility(isInEditMode ? View.GONE : View.VISIBLE);
        presentationField.setText(fieldText == null ? "" : fieldText);
    }

    /**
     * Compares the text in a text field  against the options in a spinner and selects the corresponding element
     */

    public void setSpinnerText(Spinner spinner, String text) {
        // Selects by substring: each item containing the text is selected in turn, so the last
        // match wins, and with no match the selection stays unchanged.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().contains(text))
                spinner.setSelection(i);
        }
    }

    private void startImageSelectorIntent() {
        // The result comes back in onActivityResult under PICK_IMAGE_REQUEST_CODE.
        Intent selectImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        selectImageIntent.setType("image/*");
        startActivityForResult(selectImageIntent, PICK_IMAGE_REQUEST_CODE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuOptions = menu;
        getMenuInflater().inflate(R.menu.book_data_menu, menu);
        // The menu can be created after onCreate already changed edit mode, so item visibility is
        // applied here too.
        setMenuVisibility();
        return true;
    }

    private void setMenuVisibility() {
        // Does nothing until the menu exists. In edit mode only cancel is shown, and not for a new
        // book; in view mode edit and delete are shown.
        if (getMenuItem(R.id.edit_mode_cancel_item) != null) {
            getMenuItem(R.id.edit_mode_cancel_item).setVisible(bookDataViewModel.getEditMode().getValue());
            if (isNewCreation)
                getMenuItem(R.id.edit_mode_cancel_item).setVisible(false);

            getMenuItem(R.id.edit_mode_item).setVisible(!bookDataViewModel.getEditMode().getValue());
            getMenuItem(R.id.delete_book_item).setVisible(!bookDataViewModel.getEditMode().getValue());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {

            Uri selectedImage = data.getData();
            try {
                // The helper turns the picked content URI into a bitmap and a stored path; on any
                // exception the trace is printed and both the cover and the book stay as they
                // were.
                ImageHelperResult imageHelperResult = ImageViewByBytesHelper.processSelection(this, selectedImage);

                ivBookCover.setImageBitmap(imageHelperResult.getBitmap());

                book.setCoverPath(imageHelperResult.getImagePath());


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the permission instead of reading grantResults; if it is still missing, the
        // check requests it again.
        if (requestCode == PERMISSION_GRANTED_TO_READ_FROM_FILE) {
            if (isReadPermissionGranted())
                startImageSelectorIntent();
        }
    }

    /**
     * Below API 23 permissions are granted at install, so it returns true. Otherwise a missing
     * READ_EXTERNAL_STORAGE is requested as a side effect and false is returned, leaving callers
     * to continue from onRequestPermissionsResult.
     */
    private boolean isReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_GRANTED_TO_READ_FROM_FILE);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button closes the screen without saving.
        if (id == android.R.id.home)
            finish();
        else if (id == R.id.edit_mode_item) {
            // Switches from view mode into edit mode; the edit-mode observer updates the controls
            // and menu.
            bookDataViewModel.toggleEditMode();
        } else if (id == R.id.edit_mode_cancel_item) {
            // Cancelling drops the changes by reloading the stored book, leaves edit mode and
            // refills the fields from it.
            book = bookDataViewModel.getBook(book.getBookId());
            bookDataViewModel.toggleEditMode();
            fillControls();
        } else if (id == R.id.delete_book_item) {
            // One listener serves both dialog buttons; only the positive one acts.
            DialogInterface.OnClickListener dialogClickListener = getDialogListener();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.delete_question)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getString(R.string.no), dialogClickListener).show();
        }


        // Returns true for every item, handled or not.
        return true;
    }

    private DialogInterface.OnClickListener getDialogListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // BUTTON_POSITIVE deletes the book from the database and closes the screen; the
                // negative button just dismisses the dialog.
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        bookDataViewModel.deleteBook(book);
                        finish();
                        break;

                }
            }
        };
    }
}
