/*
 * Any dialog button schedules the splash activity's continuation through DelayedLaunchRunnable
 * after 200 ms; which button was pressed is ignored.
 */
package app.loader;

import android.content.DialogInterface;
import android.os.Handler;

final class RunnableClickListener implements DialogInterface.OnClickListener {

    private SplashActivity activity;

    RunnableClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SplashActivity activity = this.activity;
        // continuation is read when the click happens, not when the listener is built.
        new Handler().postDelayed(new DelayedLaunchRunnable(activity, activity, activity.continuation), 200);
    }
}
