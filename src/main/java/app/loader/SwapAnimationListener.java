/*
 * Keeps the two browsers of one page turn from construction until the animator calls back; the
 * snapshot views belong to the activity and are shared with the slide listener, which hides them
 * the same way.
 */
package app.loader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.webkit.WebView;

/**
 * Ends a page turn: the real browsers come back and the two sliding snapshots are hidden.
 */
final class SwapAnimationListener extends AnimatorListenerAdapter {
    private MainActivity activity;
    private WebView from, to;

    SwapAnimationListener(MainActivity activity, WebView from, WebView to) {
        this.activity = activity;
        this.from = from;
        this.to = to;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.from.setVisibility(View.VISIBLE);
        this.to.setVisibility(View.VISIBLE);
        this.activity.snapshotCurrent.setVisibility(View.INVISIBLE);
        this.activity.snapshotNext.setVisibility(View.INVISIBLE);
    }
}
