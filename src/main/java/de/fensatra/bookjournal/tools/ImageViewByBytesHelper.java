/*
 * Turns a picture chosen from the media store into a cover image. processSelection looks up the
 * file path behind the content Uri, decodes it at a size near the screen's, turns it upright from
 * its EXIF orientation, saves it as a JPEG in the app's external pictures folder and returns both
 * the bitmap and the new path. The two setters display images, either from raw bytes or from a
 * stored path through Picasso. rotateBitmap and the private helpers are steps of that path and
 * keep no state.
 */
package de.fensatra.bookjournal.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewByBytesHelper {

    /**
     * Saved covers are named FILE_PREFIX, the current time in milliseconds, an underscore and
     * FILE_SUFFIX, and are written at JPEG quality FILE_QUALITY out of 100.
     */
    private final static String FILE_SUFFIX = "cover.jpg";
    private final static String FOLDER = "book_journal";
    private final static String FILE_PREFIX = "bookjournal";
    private final static int FILE_QUALITY = 90;

    /**
     * Hilfsmethode um ein Bild in einer Imageview zum anzeigen
     * aus einem Byte-Array zu erzeugen
     *
     * @param _imageview Ziel imageview
     * @param _imageBuffer Bilder-Byte-Array
     */
    public static void setImageViewWithByteArray(ImageView _imageview, byte[] _imageBuffer) {
        // A null buffer leaves the view's current image unchanged.
        if (_imageBuffer == null) {
            return;
        }
        // decodeByteArray returns null for bytes it cannot decode, and that null clears the view.
        Bitmap bitmap = BitmapFactory.decodeByteArray(_imageBuffer, 0, _imageBuffer.length);
        _imageview.setImageBitmap(bitmap);
    }

    public static void setPictureByImageView(ImageView _imageview, String _path) {
        // A null path or a missing file leaves the view unchanged.
        if (_path == null) {
            return;
        }

        File file = new File(_path);
        if (file.exists()) {
            // Picasso loads off the main thread and shrinks only images larger than 2048 by 1600
            // pixels, never enlarging smaller ones.
            Picasso.get().load(file).resize(2048, 1600).onlyScaleDown().into(_imageview);
        }
    }

    /**
     * Hilfsmethode zum ermitteln der Bildschirmauflösung
     * @param _activity Aufrufende Activity
     * @return Bildschirmgröße in Pixeln
     */
    private static Point getDim(Activity _activity) {
        Display display = _activity.getWindowManager().getDefaultDisplay();
        Point screenDim = new Point();
        display.getSize(screenDim);
        return screenDim;
    }

    /**
     * Returns null if a step inside the second try block throws, including the save; failures of
     * the path lookup above it are not caught and reach the caller.
     */
    public static ImageHelperResult processSelection(Activity _activity, Uri _imageUri) {
        Bitmap bitmap = null;
        // The DATA column holds the file system path of the media item, which the decoding and
        // EXIF reading below need.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = _activity.getContentResolver().query(_imageUri,
                filePathColumn, null, null, null);
        String imagePath;
        try {
            cursor.moveToFirst();
            imagePath = cursor.getString(cursor.getColumnIndex(
                    filePathColumn[0]));
        } finally {
            cursor.close();
        }

        // Load image and convert; the bounds are read first, so that a large photo is decoded
        // only down to about the screen's size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        Point screenDim = getDim(_activity);
        // Example: a 4000 by 3000 photo on a 1000 by 2000 screen gives min(4, 1) = 1, a full-size
        // decode; on a 1000 by 1000 screen it gives min(4, 3) = 3. Taking the smaller ratio keeps
        // both sides at least about screen size, and max keeps the factor at 1 or above for photos
        // smaller than the screen.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / screenDim.x,
                options.outHeight / screenDim.y));
        options.inJustDecodeBounds = false;
        // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeFile(imagePath, options);


        ExifInterface exif = null;
        try {
            // EXIF is read only on API 23 and later, and only when the storage permission is
            // already granted; otherwise exif stays null and the image is kept as decoded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = ContextCompat.checkSelfPermission(_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    File pictureFile = new File(imagePath);
                    exif = new ExifInterface(pictureFile.getAbsolutePath());
                } else {
                    // show dialog
                    ActivityCompat.requestPermissions(_activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                }
            }

        } catch (IOException e1) {
            // An unreadable EXIF header is only logged; exif stays null and the orientation falls
            // back to normal.
            e1.printStackTrace();
        }

        try {
            int orientation ;

            if (exif != null) {
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            } else {
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }

            // Only the three pure rotations are handled; normal, mirrored and unknown orientations
            // leave the bitmap as it is.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateBitmap(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateBitmap(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateBitmap(bitmap, 270);
                    break;
            }

            // The rotated bitmap, not the source file, is saved, so the stored copy already shows
            // the right way up without EXIF.
            String imageFilePath = saveBitmapToOtherFolder(bitmap, _activity);

            return new ImageHelperResult.Builder()
                    .setBitmap(bitmap)
                    .setImagePath(imageFilePath)
                    .build();

        } catch (Exception e) {
            // Any exception here, such as a failed write, turns the whole result into null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes below the app-specific external pictures directory, creating it when needed, and
     * returns the new path, or null when compression fails. A failed directory creation is only
     * logged.
     */
    private static String saveBitmapToOtherFolder(Bitmap _bitmap, Activity _activity) throws IOException {
        String path = _activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + FILE_PREFIX + System.currentTimeMillis() + "_" + FILE_SUFFIX;
        File destinationFolder = new File(path).getParentFile();
        //Create destination directories if they are not created yet
        if (!destinationFolder.exists())
        {
            if (destinationFolder.mkdirs()) {
                Log.d(ImageViewByBytesHelper.class.getSimpleName(), "Dir created");
            } else {
                Log.d(ImageViewByBytesHelper.class.getSimpleName(), "Dir not created");
            }
        }

        // The stream is closed in the finally block whether or not compression succeeds.
        FileOutputStream fOut = new FileOutputStream(path);
        try {
            if (_bitmap.compress(Bitmap.CompressFormat.JPEG, FILE_QUALITY, fOut)) {
                Log.d(ImageViewByBytesHelper.class.getSimpleName(), "Compressing successful");
                return path;
            }
        } finally {
            fOut.close();
        }
        Log.d(ImageViewByBytesHelper.class.getSimpleName(), "Compressing failure");

        return null;
    }

    /**
     * Returns a new bitmap turned clockwise by the given degrees; a 90 or 270 degree turn swaps
     * width and height, so 800 by 600 becomes 600 by 800. The filter flag smooths the result.
     */
    public static Bitmap rotateBitmap(Bitmap _bitmap, int _orientation) {

        Matrix matrix = new Matrix();
        matrix.postRotate(_orientation);
        try {
            _bitmap = Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(), _bitmap.getHeight(), matrix, true);
        }
        catch (OutOfMemoryError error) {
            // Bei Speichermangel bleibt das ungedrehte Bild erhalten
        }

        return _bitmap;
    }
}
