/*
 * Defers the splash screen's next step until its content panel has a size: run registers a
 * LayoutWaiter on the panel's layout observer, then requests a layout.
 */
package app.loader;

/**
 * Runs once the app may start (in this edition, as soon as the agreement is accepted): it waits for
 * the splash screen's layout, after which LayoutWaiter runs contentCheck.
 */
public final class AppState implements Runnable {
    private SplashActivity activity;

    AppState(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.contentPanel.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWaiter(this.activity));
        // The explicit request forces a layout pass, so the listener fires even when the panel was
        // already laid out.
        this.activity.contentPanel.requestLayout();
    }
}
