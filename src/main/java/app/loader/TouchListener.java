/*
 * Lets a gesture detector watch a view's touches without consuming them: onTouch always returns
 * false, so every event still goes on to the view's own handling and its scrolling and clicks keep
 * working.
 */
package app.loader;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds a view's touches to its gesture detector, then lets the view handle them as usual.
 */
final class TouchListener implements View.OnTouchListener {
    private GestureDetector detector;

    TouchListener(MainActivity activity, GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        this.detector.onTouchEvent(event);
        return false;
    }
}
