/*
 * Gates the app on a one-time agreement, then hands off to a subclass. onCreate builds the helper
 * runnables and listeners, each given this activity, before either path starts, so they exist
 * whichever way the agreement goes. execute calls the abstract startContentSetup. The download
 * side reports back through onProgress, onSuccess and onDownloadError, and success runs the
 * continuation, which a subclass must have set before then.
 */
package app.loader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.weldanix.HumanJapaneseLite.R;

/**
 * Launch screen. On first start the licence agreement must be accepted; then startContentSetup
 * decides what runs next. Once the splash is laid out, the downloaded content is checked against
 * database/inventory.xml and whatever is missing or old is downloaded before continuation opens
 * the main screen.
 */
public abstract class SplashActivity extends Activity implements Callback {
    PowerManager.WakeLock wakeLock;
    TextView statusText;
    View contentPanel;
    ContentManager2 contentInventory;
    DownloadStarter downloadStarter;
    Runnable connectivityCheck;
    Runnable contentCheck;
    protected Runnable continuation;
    protected AppState contentCheckStarter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.splash);
        this.statusText = (TextView) findViewById(R.id.txtStatus);
        this.contentPanel = findViewById(R.id.pnlSplashOutermost);
        this.downloadStarter = new DownloadStarter(this);
        this.connectivityCheck = new ConnectivityCheckRunnable(this);
        this.contentCheck = new ContentCheckTask(this);
        this.contentCheckStarter = new AppState(this);
        // getPreferences is private to this activity's class; a missing key reads as false, so
        // every start until acceptance shows the agreement dialog.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs.getBoolean("eula.accepted", false)) {
            // Returning here keeps the dialog from being built once the agreement is on record.
            execute();
            return;
        }
        // show returns at once, so onCreate ends with setup not yet started; whether it starts
        // waits on the choice made in this dialog.
        new AlertDialog.Builder(this)
            .setTitle(StringRes.eula_title)
            .setMessage(ContentManager2.readEula(this))
            .setPositiveButton(StringRes.eula_accept, new EulaAcceptListener(prefs, this))
            .setNegativeButton(StringRes.eula_refuse, new FinishOnClickListener(this))
            .setOnCancelListener(new FinishOnCancelListener(this))
            .show();
    }

    // The agreement is accepted
    @Override
    public final void execute() {
        startContentSetup();
    }

    protected abstract void startContentSetup();

    final void onProgress(int fileIndex, int fileCount) {
        // fileIndex is zero-based, so index 0 of 5 files reads "Downloading file 1 of 5...".
        this.statusText.setText(String.format("Downloading file %d of %d...", fileIndex + 1, fileCount));
    }

    final void onSuccess() {
        // The wake lock is let go before the continuation runs, so it is not held while the next
        // screen opens.
        this.wakeLock.release();
        this.continuation.run();
    }

    final void onDownloadError(String message) {
        showError(message);
    }

    // Retry starts again from the connectivity check; Exit and Back close the app.
    final void showError(String message) {
        // An error can come before the lock exists or after it was let go, hence both checks;
        // releasing a lock that is not held throws.
        if (this.wakeLock != null && this.wakeLock.isHeld())
            this.wakeLock.release();
        new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("Download error")
            .setMessage(message)
            .setPositiveButton("Retry", new RestartDelayedListener(this))
            .setNegativeButton("Exit", new ClickFinisher(this))
            .setOnCancelListener(new CancelFinisher(this))
            .show();
    }
}
