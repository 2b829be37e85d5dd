package app.loader;

import android.app.AlertDialog;
import android.os.Handler;

/**
 * Answers ContentLoadListener callbacks for the splash screen. scheduleDownload defers the launch,
 * and showNoInternetDialog shows the no-connection dialog. Both read fields that only the
 * two-argument constructor sets.
 */
public final class DownloadScreen implements ContentLoadListener
{
    /**
     * Supplies storageHelper and both SplashActivity arguments given to DelayedLaunchRunnable.
     * scheduleDownload reads no other field.
     */
    SplashActivity controller;
    /**
     * Used only as the dialog's context. scheduleDownload never reads this field, even though a
     * local there has the same name.
     */
    private SplashActivity activity;

    /**
     * pageId does not affect what is scheduled. The launch is posted to run 100 ms later, so this
     * callback returns before the launch starts.
     */
    @Override
    public final void onLoadSucceeded(String pageId)
    {
        // Both locals hold the same controller reference, so DelayedLaunchRunnable receives it in
        // its first and second positions.
        SplashActivity splashScreen = controller;
        SplashActivity activity = controller;
        // storageHelper is read now, at scheduling time. If the field is reassigned during the 100
        // ms delay, the runnable still gets the earlier value.
        DownloadStarter storageHelper = splashScreen.storageHelper;
        // The no-argument Handler binds to the calling thread's Looper. This must therefore be
        // called on a thread that has one, such as the main thread, or the Handler constructor
        // throws. The runnable later runs on that same thread.
        new Handler().postDelayed(new DelayedLaunchRunnable(activity, controller, storageHelper), 100);
    }

    /**
     * The dialog is built on the activity field, not controller. Dismissing it with the back key
     * and pressing OK go to two separate listeners, each given this screen. A change to what
     * happens after the dialog has to cover both paths.
     */
    @Override
    public final void onLoadFailed()
    {
        // show() needs activity to be a running Activity. Showing a dialog over one that has
        // already finished makes the window manager throw.
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("No internet connection detected").setMessage("We were not able to connect to the internet to begin downloading files. Please verify that you have an internet connection, preferably over Wi-Fi, and try again.").setOnCancelListener(new NoInternetCancelListener(this)).setNegativeButton("OK", new ExitClickListener(this)).show();
    }

    /**
     * Leaves controller and activity null. On an instance built this way, scheduleDownload throws
     * NullPointerException when it reads storageHelper. Instances that receive callbacks must come
     * from the two-argument constructor.
     */
    public DownloadScreen() {

    }

    /**
     * scre becomes controller, which drives scheduleDownload. act becomes activity, which is used
     * only for the dialog. The same SplashActivity may be passed for both.
     */
    DownloadScreen(SplashActivity scre, SplashActivity act) {
        controller=scre;
        activity=act;

    }
}
