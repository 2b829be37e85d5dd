/*
 * An empty onClick: a click delivered to this listener has no effect of its own.
 */
package app.loader;

import android.view.View;

/**
 * Swallows the plain click of a view with a gesture detector: its taps already reach
 * MainActivity.onSingleTap through SwipeGestureListener.
 */
final class ClickListener implements View.OnClickListener {
    ClickListener(MainActivity activity) {
    }

    @Override
    public final void onClick(View v) {
    }
}
