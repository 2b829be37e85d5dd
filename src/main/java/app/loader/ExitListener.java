/*
 * Finishes the main screen when the dialog button is pressed; of the two constructor arguments,
 * only the second is kept.
 */
package app.loader;

import android.content.DialogInterface;

/**
 * Exit button of the main screen's exit dialog.
 */
final class ExitListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    ExitListener(MainActivity context, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
