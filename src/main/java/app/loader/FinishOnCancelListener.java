/*
 * Dialog cancel listener that ends the splash activity, so cancelling the dialog closes the splash
 * screen.
 */
package app.loader;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {

    private SplashActivity activity;

    FinishOnCancelListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
