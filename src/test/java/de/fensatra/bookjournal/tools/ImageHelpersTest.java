/*
 * Tests two image helpers and a touch listener under Robolectric with native graphics, so bitmaps
 * hold real pixels and encode to real PNG bytes.
 */
package de.fensatra.bookjournal.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHelpersTest {

    @Test
    public void setImageViewWithByteArrayShowsBytesAndIgnoresNull() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Drawable before = new ColorDrawable(Color.GRAY);
        view.setImageDrawable(before);
        // Null bytes leave the current drawable untouched.
        ImageViewByBytesHelper.setImageViewWithByteArray(view, null);
        assertSame(before, view.getDrawable());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ImageViewByBytesHelper.setImageViewWithByteArray(view, png.toByteArray());
        // The decoded 6×3 PNG is shown, checked by its width.
        assertEquals(6, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void rotateBitmapTurnsClockwise() {
        // Two pixels side by side, red on the left and blue on the right.
        Bitmap wide = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        wide.setPixel(0, 0, Color.RED);
        wide.setPixel(1, 0, Color.BLUE);
        Bitmap turned = ImageViewByBytesHelper.rotateBitmap(wide, 90);
        assertEquals(1, turned.getWidth());
        assertEquals(2, turned.getHeight());
        // A clockwise 90-degree turn makes the 2×1 bitmap 1×2 with the left pixel on top: red at
        // (0,0), blue at (0,1).
        assertEquals(Color.RED, turned.getPixel(0, 0));
        assertEquals(Color.BLUE, turned.getPixel(0, 1));
    }

    @Test
    public void buttonEffectDimsWhilePressedAndClicksOnRelease() {
        View button = new View(RuntimeEnvironment.getApplication());
        AtomicBoolean clicked = new AtomicBoolean();
        button.setOnClickListener(v -> clicked.set(true));
        // The listener is not attached to the view; the test calls onTouch by hand.
        ButtonEffectListener listener = new ButtonEffectListener(button);

        // ACTION_DOWN is consumed (returns true) and dims the view to 0.7 alpha.
        assertTrue(listener.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        assertEquals(0.7f, button.getAlpha(), 0f);
        // Cancel restores full alpha without clicking.
        listener.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertEquals(1f, button.getAlpha(), 0f);
        assertFalse(clicked.get());

        listener.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Releasing after a press restores alpha and reaches the click listener.
        listener.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(1f, button.getAlpha(), 0f);
        assertTrue(clicked.get());
    }
}
