/*
 * Finishes the splash activity when any button wired to this listener is clicked; the button index
 * is ignored.
 */
package app.loader;

import android.content.DialogInterface;

final class ClickFinisher implements DialogInterface.OnClickListener {
    private SplashActivity activity = null;

    ClickFinisher(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
