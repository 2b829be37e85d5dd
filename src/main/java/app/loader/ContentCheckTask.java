/*
 * Builds the content inventory and picks the splash screen's next step. run measures the page area
 * and converts it to dp. It then stores a new ContentManager2 on the splash screen and checks it
 * for updates. Any of the four outdated or missing flags runs the connectivity check; otherwise
 * the continuation runs.
 */
package app.loader;

import android.view.View;

import com.weldanix.HumanJapaneseLite.R;

/**
 * Compares the downloaded content with the inventory for the splash screen's page area (in dp).
 * With everything in place the main screen opens; otherwise the connectivity check starts the
 * download.
 */
final class ContentCheckTask implements Runnable {
    private SplashActivity activity;

    ContentCheckTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SplashActivity splash = this.activity;
        View pageArea = splash.findViewById(R.id.pnlSplashMainContentAreaSimulator);
        int densityDpi = splash.getResources().getDisplayMetrics().densityDpi;
        // 160 dpi is Android's baseline density, so at 480 dpi the scale is 3 and a
        // 1080-pixel-wide area becomes 360 dp.
        float scale = densityDpi / 160.0f;
        ContentManager2 inventory = new ContentManager2(splash, splash, (JapaneseApplication) splash.getApplication(),
                splash.getExternalFilesDir(null).getAbsolutePath() + "/", Math.round(pageArea.getWidth() / scale),
                Math.round(pageArea.getHeight() / scale), densityDpi);
        splash.contentInventory = inventory;
        inventory.checkUpdates();
        if (inventory.mContentOutdated || inventory.mDirectoryOutdated || inventory.mFilesMissing || inventory.mResourcePackChanged)
            splash.connectivityCheck.run();
        else
            splash.continuation.run();
    }
}
