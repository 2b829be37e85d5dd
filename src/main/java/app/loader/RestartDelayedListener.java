/*
 * On a dialog button click, posts a DelayedLaunchRunnable for the splash activity and its
 * connectivityCheck, to run 100 ms later on the current thread's looper.
 */
package app.loader;

import android.content.DialogInterface;
import android.os.Handler;

final class RestartDelayedListener implements DialogInterface.OnClickListener {
    private SplashActivity host = null;

    RestartDelayedListener(SplashActivity host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SplashActivity splashActivity = this.host;
        new Handler().postDelayed(new DelayedLaunchRunnable(splashActivity, this.host, this.host.connectivityCheck), 100);
    }
}
