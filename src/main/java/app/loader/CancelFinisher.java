package app.loader;

import android.content.DialogInterface;

/**
 * Finishes the splash activity when a dialog using this listener is cancelled, for example by back
 * or an outside touch.
 */
final class CancelFinisher implements DialogInterface.OnCancelListener {
    private SplashActivity activity = null;

    CancelFinisher(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
