package app.loader;

import android.content.Intent;

import com.weldanix.HumanJapaneseCore.SplashLiteActivity;
import com.weldanix.HumanJapaneseLite.R;

public final class SplashLaunchRunnable implements Runnable {

    private SplashLiteActivity splash;
    private SplashLiteActivity activity;

    public SplashLaunchRunnable(SplashLiteActivity splash, SplashLiteActivity activity) {
        this.splash = splash;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Fades into MainActivity, then finishes the splash so Back does not return to it.
        Intent intent = new Intent(this.activity, MainActivity.class);
        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.activity.finish();
    }
}
