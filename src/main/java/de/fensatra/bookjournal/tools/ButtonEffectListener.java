/*
 * Touch listener that gives a view pressed feedback: it dims the view while a finger is down,
 * restores full opacity on release or cancel, and performs the click only on release.
 */
package de.fensatra.bookjournal.tools;

import android.view.MotionEvent;
import android.view.View;

public class ButtonEffectListener implements View.OnTouchListener {

    private View button;

    public ButtonEffectListener(View button) {
        this.button = button;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            button.setAlpha(0.7f);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            button.setAlpha(1.0f);
            button.performClick();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            button.setAlpha(1.0f);
        }
        // Returning true consumes every touch event, so the click is triggered only through
        // performClick above.
        return true;
    }
}
