/*
 * Dialog button listener that finishes the splash activity whichever button is pressed; the dialog
 * and which are ignored.
 */
package app.loader;

import android.content.DialogInterface;

final class FinishOnClickListener2 implements DialogInterface.OnClickListener {

    private SplashActivity activity;

    FinishOnClickListener2(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
