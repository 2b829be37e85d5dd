package app.loader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens store listings, and as a download callback writes the marker files and starts the content
 * download.
 */
public final class ResourcePackChecker implements ContentLoadListener {

    private ContentManager2 manager;
    private ContentManager2.ScreenSize screenSize;

    public ResourcePackChecker() {
    }

    /**
     * Intermediate opens the Intermediate listing; Intro and every other edition open the base
     * listing. Any Throwable, checked or not, is rethrown unchanged.
     */
    public static void openStoreForApp(Activity activity, JapaneseApplication application) {
        try {
            String webUrl;
            String storeUrl;
            LessonStage edition = application.getEdition();
            if (edition == LessonStage.Intro) {
                Object module = application.storeModule;
                boolean onAmazon;
                try {
                    Object[] args = {1};
                    onAmazon = ((Integer) DexBootstrap.loadClass("o.\u0e40$if").getMethod("\u02ca", int.class).invoke(module, args)).intValue() != 0;
                } catch (Throwable e) {
                    // Unwrap the exception raised inside the reflective call
                    throw e.getCause();
                }
                if (onAmazon) {
                    webUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.weldanix.HumanJapanese";
                    storeUrl = "amzn://apps/android?p=com.weldanix.HumanJapanese";
                } else {
                    webUrl = "http://play.google.com/store/apps/details?id=com.weldanix.HumanJapanese";
                    storeUrl = "market://details?id=com.weldanix.HumanJapanese";
                }
                launchStoreUrl(storeUrl, webUrl, activity);
            } else if (edition == LessonStage.Intermediate) {
                Object module = application.storeModule;
                boolean onAmazon;
                try {
                    Object[] args = {1};
                    onAmazon = ((Integer) DexBootstrap.loadClass("o.\u0e40$if").getMethod("\u02ca", int.class).invoke(module, args)).intValue() != 0;
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (onAmazon) {
                    webUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.weldanix.amzn.HumanJapaneseIntermediate";
                    storeUrl = "amzn://apps/android?p=com.weldanix.amzn.HumanJapaneseIntermediate";
                } else {
                    webUrl = "http://play.google.com/store/apps/details?id=com.weldanix.HumanJapaneseIntermediate";
                    storeUrl = "market://details?id=com.weldanix.HumanJapaneseIntermediate";
                }
                launchStoreUrl(storeUrl, webUrl, activity);
            } else {
                Object module = application.storeModule;
                boolean onAmazon;
                try {
                    Object[] args = {1};
                    onAmazon = ((Integer) DexBootstrap.loadClass("o.\u0e40$if").getMethod("\u02ca", int.class).invoke(module, args)).intValue() != 0;
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (onAmazon) {
                    webUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.weldanix.HumanJapanese";
                    storeUrl = "amzn://apps/android?p=com.weldanix.HumanJapanese";
                } else {
                    webUrl = "http://play.google.com/store/apps/details?id=com.weldanix.HumanJapanese";
                    storeUrl = "market://details?id=com.weldanix.HumanJapanese";
                }
                launchStoreUrl(storeUrl, webUrl, activity);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Same store choice as the Intermediate branch above, but failures propagate as a declared
     * Throwable.
     */
    public static void openIntermediateStore(BaseActivity activity, JapaneseApplication application) throws Throwable {
        String webUrl;
        String storeUrl;
        Object module = application.storeModule;
        boolean onAmazon;
        try {
            Object[] args = {1};
            onAmazon = ((Integer) DexBootstrap.loadClass("o.\u0e40$if").getMethod("\u02ca", int.class).invoke(module, args)).intValue() != 0;
        } catch (Throwable e) {
            throw e.getCause();
        }
        if (onAmazon) {
            webUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.weldanix.amzn.HumanJapaneseIntermediate";
            storeUrl = "amzn://apps/android?p=com.weldanix.amzn.HumanJapaneseIntermediate";
        } else {
            webUrl = "http://play.google.com/store/apps/details?id=com.weldanix.HumanJapaneseIntermediate";
            storeUrl = "market://details?id=com.weldanix.HumanJapaneseIntermediate";
        }
        launchStoreUrl(storeUrl, webUrl, activity);
    }

    /**
     * The store scheme is tried first; the web URL opens only if no activity handles it. A null
     * fallback then does nothing, and a failure to open the fallback propagates.
     */
    static void launchStoreUrl(String storeUrl, String fallbackUrl, Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (fallbackUrl != null) {
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                activity.startActivity(intent2);
            }
        }
    }

    /**
     * onLoadSucceeded dereferences both, so neither may be null.
     */
    ResourcePackChecker(ContentManager2 manager, ContentManager2.ScreenSize screenSize) {
        this.manager = manager;
        this.screenSize = screenSize;
    }

    @Override
    public final void onLoadSucceeded(String content) {
        ContentManager2 contentManager = this.manager;
        // Strip byte-order marks from the downloaded text
        String cleaned = content.replace("\ufeff", "");
        ContentManager2.ScreenSize screenSize = this.screenSize;
        FileUtil fileUtil = new FileUtil(contentManager);
        // The running task is asked to stop, with interruption, before a new one replaces it.
        if (contentManager.mDownloadTask != null) {
            contentManager.mDownloadTask.cancel(true);
        }
        // mContentRootDir is joined without a separator, so it must end with one. The file is written only
        // when absent, so it keeps its first value.
        String path = contentManager.mContentRootDir + "content_version.txt";
        if (!new File(path).exists()) {
            FileUtil.writeTextFile(path, Integer.toString(contentManager.mContentVersion));
        }
        path = contentManager.mContentRootDir + "resource_pack_info.txt";
        if (!new File(path).exists()) {
            // Example: width 1280, height 800, density 320 writes "1280-800-320".
            FileUtil.writeTextFile(path, String.format("%d-%d-%d", new Object[]{Integer.valueOf(screenSize.width), Integer.valueOf(screenSize.height), Integer.valueOf(screenSize.density)}));
        }
        // This inner task is bound to contentManager and receives the cleaned text and the
        // missingFiles list.
        contentManager.mDownloadTask = contentManager.new DownloadTask(fileUtil, contentManager.mMissingFiles, cleaned, contentManager.mContentRootDir);
        contentManager.mDownloadTask.execute(new Void[0]);
    }

    @Override
    public final void onLoadFailed() {
        this.manager.mContext.showError("Could not ");
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
