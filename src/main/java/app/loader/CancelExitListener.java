/*
 * Finishes the splash activity when a dialog using this listener is cancelled, for example by back
 * or an outside touch.
 */
package app.loader;

import android.content.DialogInterface;

final class CancelExitListener implements DialogInterface.OnCancelListener {
    private SplashActivity activity = null;

    CancelExitListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
