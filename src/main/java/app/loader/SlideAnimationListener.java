/*
 * Restores visibility on the activity's shared view fields once the secondary browser's slide
 * finishes, so the real views take over from the snapshots that moved during the animation.
 */
package app.loader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends the slide of the secondary browser: mode 1 leaves it showing over the page, mode 2 leaves
 * the page showing. The snapshots are hidden either way.
 */
final class SlideAnimationListener extends AnimatorListenerAdapter {
    private MainActivity activity;
    private int newMode;

    SlideAnimationListener(MainActivity activity, int newMode) {
        this.activity = activity;
        this.newMode = newMode;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.activity.previousBrowser.setVisibility(View.VISIBLE);
        // Only mode 1 keeps the secondary browser visible; any other value, not just 2, makes it
        // invisible while it stays in the layout.
        this.activity.secondaryBrowser.setVisibility(this.newMode == 1 ? View.VISIBLE : View.INVISIBLE);
        this.activity.snapshotCurrent.setVisibility(View.INVISIBLE);
        this.activity.snapshotNext.setVisibility(View.INVISIBLE);
    }
}
