package com.weldanix.HumanJapaneseCore;

import android.os.Handler;

import app.loader.AppState;
import app.loader.DelayedLaunchRunnable;
import app.loader.SplashActivity;
import app.loader.SplashLaunchRunnable;

public class SplashLiteActivity extends SplashActivity {

    @Override
    protected final void startContentSetup() {
        // Set before the post below, so it is already in place when the 100 ms callback runs.
        continuation = new SplashLaunchRunnable(this, this);
        AppState appState = this.contentCheckStarter;
        Handler handler = new Handler();
        Runnable runnable = new DelayedLaunchRunnable(this, this, appState);
        handler.postDelayed(runnable, 100L);
    }
}
