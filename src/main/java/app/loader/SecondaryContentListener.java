/*
 * Two callbacks through which gestures on the main screen's views reach their handler, each with
 * the view touched.
 */
package app.loader;

import android.view.View;

/**
 * Swipes and taps on the main screen's views. Direction 2 is a swipe to the right, 3 a swipe to
 * the left and 1 no swipe.
 */
public interface SecondaryContentListener {
    void onNavigate(View v, int direction);

    void onSingleTap(View v);
}
