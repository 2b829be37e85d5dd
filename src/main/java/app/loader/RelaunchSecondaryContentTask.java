/*
 * Holds HTML and a mode until run, then passes both unchanged to
 * MainActivity.showSecondaryContent, so the call can be deferred.
 */
package app.loader;

/**
 * Shows secondary content again once the content it replaces has slid away.
 */
final class RelaunchSecondaryContentTask implements Runnable {
    private MainActivity activity;
    private String html;
    private int mode;

    RelaunchSecondaryContentTask(MainActivity activity, String html, int mode) {
        this.activity = activity;
        this.html = html;
        this.mode = mode;
    }

    @Override
    public final void run() {
        this.activity.showSecondaryContent(this.html, this.mode);
    }
}
