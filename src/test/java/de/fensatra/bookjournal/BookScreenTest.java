/*
 * Drives the book screen end to end under Robolectric, starting from the real home screen and
 * checking what reaches the database through the DAO. Each test launches MainActivity, which
 * stores the example book. open then clicks the add button or the first card, takes the intent the
 * home screen started and builds BookDataActivity from it. It pauses the home screen so that a
 * later resume shows refreshed cards. Small helpers fill fields, press dialog buttons and pick
 * dates, and PickedImages answers the query made for a picked cover.
 */
package de.fensatra.bookjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.squareup.picasso.PicassoProvider;

import de.fensatra.bookjournal.data.AppDatabaseAccessor;
import de.fensatra.bookjournal.data.BookDAO;
import de.fensatra.bookjournal.model.Book;
import de.fensatra.bookjournal.ui.bookdata.BookDataActivity;
import de.fensatra.bookjournal.ui.bookdata.DateSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BookScreenTest {

    /**
     * Controller of the home screen, kept so tests can pause it while the book screen is open and
     * resume it to see the refreshed cards.
     */
    private ActivityController<MainActivity> home;
    private BookDAO dao;

    /** Starts the app; the example book is stored with id 1. */
    @Before
    public void startApp() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Read only after setup, because MainActivity.onCreate is what initialises the accessor
        // with the application context.
        dao = AppDatabaseAccessor.getInstance().getDatabase().bookDAO();
    }

    /** Opens the book screen as the home screen does: the add button, or the first card. */
    private BookDataActivity open(boolean newBook) {
        MainActivity main = home.get();
        // The add button starts the screen with book id 0; the first card of the left column is
        // the example book with id 1.
        if (newBook) {
            main.findViewById(R.id.fab_addBook).performClick();
        } else {
            ((LinearLayout) main.findViewById(R.id.llLeft)).getChildAt(0).performClick();
        }
        // The home screen only starts the activity, so its intent is taken from the shadow and
        // given to a new controller, which passes the same id extra to BookDataActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Pausing now makes the later home.resume call refresh the card columns, which is how
        // tests see saved or deleted books.
        home.pause();
        return Robolectric.buildActivity(BookDataActivity.class, intent).setup().get();
    }

    private static void menu(BookDataActivity activity, int item) {
        // Runs the item through the toolbar's menu, so the activity's own item handling and
        // visibility changes take effect.
        HomeScreenTest.actionBarMenu(activity).performIdentifierAction(item, 0);
    }

    private static boolean visibleInMenu(BookDataActivity activity, int item) {
        return HomeScreenTest.actionBarMenu(activity).findItem(item).isVisible();
    }

    private static void type(BookDataActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static String shown(BookDataActivity activity, int field) {
        return ((TextView) activity.findViewById(field)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets work posted by the click finish before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(View opener, int year, int month, int day) {
        opener.performClick();
        // The picker the opener showed is the latest dialog; updateDate takes a zero-based month,
        // so Calendar constants fit directly.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * An empty title blocks saving with an error on the field and adds no row. Once the title is
     * filled, the book is stored as row 2, after the example, and the screen switches to view
     * mode.
     */
    @Test
    public void addStoresTheBookAndShowsItReadOnly() {
        BookDataActivity activity = open(true);
        assertFalse(visibleInMenu(activity, R.id.edit_mode_cancel_item));
        activity.findViewById(R.id.btnBookData_saveBook).performClick();
        EditText title = activity.findViewById(R.id.etBookData_bookTitle);
        assertEquals(activity.getString(R.string.error_missing_title), title.getError());
        assertEquals(1, dao.getAll().size());

        type(activity, R.id.etBookData_bookTitle, "Dune");
        type(activity, R.id.etBookData_bookAuthor, "Frank Herbert");
        type(activity, R.id.etBookData_bookNotes, "Sand");
        ((Spinner) activity.findViewById(R.id.spinnerBookData_bookGenre)).setSelection(3);
        Button save = activity.findViewById(R.id.btnBookData_saveBook);
        save.performClick();

        Book stored = dao.getById(2);
        assertEquals("Dune", stored.getTitle());
        assertEquals("Frank Herbert", stored.getAuthor());
        assertEquals("Sand", stored.getNotes());
        // The spinner stores the genre text at the chosen index of R.array.genres, here index 3.
        assertEquals(activity.getResources().getStringArray(R.array.genres)[3], stored.getGenre());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvBookData_bookTitle).getVisibility());
        // View mode swaps each EditText for a TextView, and the edit field becomes INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, title.getVisibility());
        assertEquals("Dune", shown(activity, R.id.tvBookData_bookTitle));
        assertEquals(activity.getString(R.string.btnBookData_exitBookData), save.getText().toString());
        assertTrue(visibleInMenu(activity, R.id.edit_mode_item));

        home.resume();
        LinearLayout right = home.get().findViewById(R.id.llRight);
        // The second stored book is the first card of the right column.
        assertEquals("Dune", HomeScreenTest.text(right.getChildAt(0), R.id.tvBookTitle));
    }

    /**
     * In view mode, Up leaves without writing, while the exit button stores what the fields hold,
     * even text typed into the hidden notes field.
     */
    @Test
    public void viewShowsTheBookAndExitSavesWhileUpOnlyCloses() {
        BookDataActivity activity = open(false);
        assertEquals("Beautiful Life", shown(activity, R.id.tvBookData_bookTitle));
        assertEquals("J.J. Jameson", shown(activity, R.id.tvBookData_bookAuthor));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.etBookData_bookAuthor).getVisibility());
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.rbBookRating)).getRating(), 0f);
        // The end date is shown through DateSelector.longToString of the stored epoch
        // milliseconds.
        assertEquals(DateSelector.longToString(dao.getById(1).getEnd()), shown(activity, R.id.tvEndDate));
        assertEquals(activity.getString(R.string.btnBookData_exitBookData), shown(activity, R.id.btnBookData_saveBook));
        assertTrue(visibleInMenu(activity, R.id.delete_book_item));

        type(activity, R.id.etBookData_bookNotes, "Read twice");
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // The example book's notes stay null, so Up discarded the typed text.
        assertNull(dao.getById(1).getNotes());

        activity = open(false);
        type(activity, R.id.etBookData_bookNotes, "Read twice");
        activity.findViewById(R.id.btnBookData_saveBook).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("Read twice", dao.getById(1).getNotes());
    }

    /**
     * Saving in edit mode updates row 1 in place rather than adding a row. Cancel throws away the
     * unsaved title, rating and start date by refilling the fields from the stored book.
     */
    @Test
    public void editSavesTheSameRowAndCancelRefillsTheFields() {
        BookDataActivity activity = open(false);
        menu(activity, R.id.edit_mode_item);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etBookData_bookTitle).getVisibility());
        assertTrue(visibleInMenu(activity, R.id.edit_mode_cancel_item));
        assertFalse(visibleInMenu(activity, R.id.delete_book_item));
        type(activity, R.id.etBookData_bookTitle, "Beautiful Life II");
        activity.findViewById(R.id.btnBookData_saveBook).performClick();
        assertEquals(1, dao.getAll().size());
        assertEquals("Beautiful Life II", dao.getById(1).getTitle());
        assertEquals("Beautiful Life II", shown(activity, R.id.tvBookData_bookTitle));

        // The stored start is kept so the cancelled date pick can be checked against it.
        Long start = dao.getById(1).getStart();
        menu(activity, R.id.edit_mode_item);
        type(activity, R.id.etBookData_bookTitle, "Scrapped");
        ((RatingBar) activity.findViewById(R.id.rbBookRating)).setRating(1);
        pickDate(activity.findViewById(R.id.tvStartDate), 2020, Calendar.JANUARY, 1);
        // Cancel refills from the last saved state, which is the renamed title, not the example's
        // original one.
        menu(activity, R.id.edit_mode_cancel_item);
        assertEquals("Beautiful Life II", shown(activity, R.id.etBookData_bookTitle));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvBookData_bookTitle).getVisibility());
        assertEquals(DateSelector.longToString(start), shown(activity, R.id.tvStartDate));
        // Pressed after cancel, the button stores the refilled values, so rating 4 and the old
        // start remain.
        activity.findViewById(R.id.btnBookData_saveBook).performClick();
        assertEquals("Beautiful Life II", dao.getById(1).getTitle());
        assertEquals(Short.valueOf((short) 4), dao.getById(1).getRating());
        assertEquals(start, dao.getById(1).getStart());
    }

    /**
     * No keeps the screen and the row. Yes deletes row 1 and finishes, and the resumed home screen
     * then has no card in its left column.
     */
    @Test
    public void deleteAsksAndYesRemovesTheBook() {
        BookDataActivity activity = open(false);
        menu(activity, R.id.delete_book_item);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.delete_question), shadowOf(question).getMessage().toString());
        press(question, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertEquals(1, dao.getAll().size());

        menu(activity, R.id.delete_book_item);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertNull(dao.getById(1));
        home.resume();
        assertEquals(0, ((LinearLayout) home.get().findViewById(R.id.llLeft)).getChildCount());
    }

    /**
     * Dates picked in the dialogs are stored as epoch milliseconds that fall on the chosen day in
     * the default time zone, and are shown through DateSelector.longToString.
     */
    @Test
    public void pickedDatesShowAndAreStoredInEpochMillis() {
        BookDataActivity activity = open(true);
        assertEquals(activity.getString(R.string.select_start), shown(activity, R.id.tvStartDate));
        type(activity, R.id.etBookData_bookTitle, "Dated");
        pickDate(activity.findViewById(R.id.tvStartDate), 2024, Calendar.MARCH, 5);
        pickDate(activity.findViewById(R.id.ivEndDate), 2024, Calendar.MARCH, 20);
        activity.findViewById(R.id.btnBookData_saveBook).performClick();

        Book stored = dao.getById(2);
        // Reading the stored millis back through Calendar gives year 2024, March (month 2) and day
        // 5.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(stored.getStart());
        assertEquals(2024, start.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, start.get(Calendar.MONTH));
        assertEquals(5, start.get(Calendar.DAY_OF_MONTH));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(stored.getEnd());
        assertEquals(20, end.get(Calendar.DAY_OF_MONTH));
        assertEquals(DateSelector.longToString(stored.getStart()), shown(activity, R.id.tvStartDate));
        assertEquals(DateSelector.longToString(stored.getEnd()), shown(activity, R.id.tvEndDate));
    }

    /**
     * The rating bar is read only (an indicator) in view mode and editable in edit mode; saving
     * stores two stars as short 2 and makes the bar read only again.
     */
    @Test
    public void ratingIsSetInEditModeAndOnlyShownInViewMode() {
        BookDataActivity activity = open(false);
        RatingBar stars = activity.findViewById(R.id.rbBookRating);
        assertTrue(stars.isIndicator());
        menu(activity, R.id.edit_mode_item);
        assertFalse(stars.isIndicator());
        stars.setRating(2);
        activity.findViewById(R.id.btnBookData_saveBook).performClick();
        assertEquals(Short.valueOf((short) 2), dao.getById(1).getRating());
        assertTrue(stars.isIndicator());
    }

    /** The gallery's media store, which is the host's: serves the picked image's file path. */
    public static class PickedImages extends ContentProvider {
        /**
         * Static so the test can set the row's path between the two picked results and reach the
         * last cursor from outside.
         */
        static String path;
        static MatrixCursor cursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One DATA column; a row is added only when path is set, so a query before that
            // returns an empty cursor.
            cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (path != null) cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The picked photo is 1280×960, with an EXIF tag asking for a 90-degree turn; the stored cover
     * comes out upright and smaller, and Picasso shows it on the home card. Native graphics give
     * real pixels and real JPEG files.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedCoverIsTurnedUprightSavedAndShownOnTheCard() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "de.fensatra.bookjournal.com.squareup.picasso");
        Robolectric.setupContentProvider(PickedImages.class, "media");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Only the tag says the photo is rotated; the pixel data stays 1280 wide.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        BookDataActivity activity = open(true);
        type(activity, R.id.etBookData_bookTitle, "Covered");
        activity.findViewById(R.id.ivBookCover).performClick();
        // Clicking the cover first asks for READ_EXTERNAL_STORAGE instead of opening the gallery.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity; taking it here also
        // removes it from the queue, so the next call returns the pick intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by hand with the recorded request code after the permissions are
        // granted on the application.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        // The first result arrives while path is null, so the cursor is empty, yet the activity
        // still closed it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        assertTrue(PickedImages.cursor.isClosed());
        PickedImages.path = photo.getPath();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        activity.findViewById(R.id.btnBookData_saveBook).performClick();

        String coverPath = dao.getById(2).getCoverPath();
        assertTrue(coverPath.startsWith(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()));
        Bitmap saved = BitmapFactory.decodeFile(coverPath);
        // 1280×960 turned by 90 degrees is 960×1280, and the stored file is half that, 480×640, so
        // it was both rotated and scaled.
        assertEquals(480, saved.getWidth());
        assertEquals(640, saved.getHeight());

        home.resume();
        View card = ((LinearLayout) home.get().findViewById(R.id.llRight)).getChildAt(0);
        ImageView cover = card.findViewById(R.id.ivBookCoverCard);
        // Picasso loads off the main thread and posts the bitmap back. The loop sleeps 50 ms and
        // idles the looper up to 40 times, about two seconds of sleep, until a BitmapDrawable
        // appears.
        for (int i = 0; i < 40 && !(cover.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        }
        assertTrue(cover.getDrawable() instanceof BitmapDrawable);
    }
}
