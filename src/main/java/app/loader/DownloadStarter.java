package app.loader;

import android.content.Context;
import android.os.PowerManager;

import java.io.File;
import java.util.Iterator;

final class DownloadStarter implements Runnable {
    private SplashActivity activity = null;

    DownloadStarter(SplashActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        SplashActivity splash = this.activity;
        // A partial wake lock: the CPU stays on through cleanup and download even if the screen
        // turns off.
        splash.wakeLock = ((PowerManager) splash.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ResourceDownloadWakeLock");
        this.activity.wakeLock.acquire();
        this.activity.statusText.setText("Cleaning up old files...");
        this.activity.statusText.invalidate();
        ContentManager2 cm = this.activity.contentInventory;
        // True when the content is outdated or the resource pack changed; then every pack
        // directory and both version files are wiped, otherwise only directories flagged outdated.
        boolean deleteContent = cm.mContentOutdated || cm.mResourcePackChanged;
        Iterator<ContentManager2.PackDirectory> it = cm.mDirectories.iterator();
        while (it.hasNext()) {
            ContentManager2.PackDirectory dir = it.next();
            if (deleteContent || dir.outdated) {
                String dirName = cm.mContentRootDir + dir.path;
                if (new File(dirName).exists()) {
                    FileUtil.deleteRecursively(new File(dirName));
                }
            }
        }
        // The two version files are removed only on a full wipe; a partial cleanup keeps them.
        if (deleteContent) {
            String fileName = cm.mContentRootDir + "resource_pack_info.txt";
            if (new File(fileName).exists()) {
                new File(fileName).delete();
            }
            String fileName2 = cm.mContentRootDir + "content_version.txt";
            if (new File(fileName2).exists()) {
                new File(fileName2).delete();
            }
        }
        this.activity.statusText.setText("Creating download roster...");
        this.activity.statusText.invalidate();
        // Cleanup finishes before the roster is built and the download starts.
        cm.checkUpdates();
        this.activity.statusText.setText("Starting download...");
        this.activity.statusText.invalidate();
        cm.startDownload();
    }
}
