/*
 * Holds the activity and the result's extras from construction until the posted run, then hands
 * both to MainActivity.handleDelayedResult in one step.
 */
package app.loader;

import android.os.Bundle;

/**
 * Second pass of MainActivity.onActivityResult, posted once the sidebar or secondary content has
 * moved away.
 */
final class ResultTask implements Runnable {
    private MainActivity activity;
    private Bundle extras;

    ResultTask(MainActivity activity, int requestCode, int resultCode, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public final void run() {
        MainActivity.handleDelayedResult(this.activity, this.extras);
    }
}
