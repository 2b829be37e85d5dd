package app.loader;

import android.content.DialogInterface;
import android.os.Handler;

final class PostDelayedClickListener implements DialogInterface.OnClickListener {

    private SplashActivity activity;

    PostDelayedClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SplashActivity activity = this.activity;
        // Launches with connectivityCheck after 100 ms, and the Handler uses the calling thread's
        // looper.
        new Handler().postDelayed(new DelayedLaunchRunnable(activity, activity, activity.connectivityCheck), 100);
    }
}
