/*
 * Returning false leaves each touch unhandled by this listener, so the view's own touch handling
 * still gets it.
 */
package app.loader;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the secondary browser go to the page itself and never turn pages.
 */
final class BrowserTouchListener implements View.OnTouchListener {
    BrowserTouchListener(MainActivity activity) {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
