/*
 * On dialog cancel, schedules the splash activity's continuation through DelayedLaunchRunnable
 * after 200 ms.
 */
package app.loader;

import android.content.DialogInterface;
import android.os.Handler;

final class RunnableCancelListener implements DialogInterface.OnCancelListener {

    private SplashActivity activity;

    RunnableCancelListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        SplashActivity activity = this.activity;
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, such as the UI thread.
        new Handler().postDelayed(new DelayedLaunchRunnable(activity, activity, activity.continuation), 200);
    }
}
