/*
 * Returning true marks every long press as handled, so the view's default long-press behaviour
 * never runs.
 */
package app.loader;

import android.view.View;

/**
 * Consumes long presses on the browsers, so no text selection or context menu appears.
 */
final class BrowserLongClickListener implements View.OnLongClickListener {
    BrowserLongClickListener(MainActivity activity) {
    }

    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}
