package app.loader;

import android.app.AlertDialog;
import android.os.Handler;

/**
 * Answers ContentLoadListener callbacks for the splash screen. onLoadSucceeded defers the launch,
 * and onLoadFailed shows the no-connection dialog. Both read fields that only the
 * two-argument constructor sets.
 */
public final class DownloadScreen implements ContentLoadListener
{
    /**
     * Supplies downloadStarter and both SplashActivity arguments given to DelayedLaunchRunnable.
     * onLoadSucceeded reads no other field.
     */
    SplashActivity controller;
    /**
     * Used only as the dialog's context. onLoadSucceeded never reads this field.
     */
    private SplashActivity activity;

    /**
     * text does not affect what is scheduled. The launch is posted to run 100 ms later, so this
     * callback returns before the launch starts.
     */
    @Override
    public final void onLoadSucceeded(String text)
    {
        // downloadStarter is read now, at scheduling time. If the field is reassigned during the 100
        // ms delay, the runnable still gets the earlier value.
        DownloadStarter downloadStarter = controller.downloadStarter;
        // The no-argument Handler binds to the calling thread's Looper. This must therefore be
        // called on a thread that has one, such as the main thread, or the Handler constructor
        // throws. The runnable later runs on that same thread.
        new Handler().postDelayed(new DelayedLaunchRunnable(controller, controller, downloadStarter), 100);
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
     * Leaves controller and activity null. On an instance built this way, onLoadSucceeded throws
     * NullPointerException when it reads downloadStarter. Instances that receive callbacks must come
     * from the two-argument constructor.
     */
    public DownloadScreen() {

    }

    /**
     * controller drives onLoadSucceeded. activity is used
     * only for the dialog. The same SplashActivity may be passed for both.
     */
    DownloadScreen(SplashActivity controller, SplashActivity activity) {
        this.controller=controller;
        this.activity=activity;

    }
}
