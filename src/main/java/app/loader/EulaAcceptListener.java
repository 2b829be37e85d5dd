/*
 * On the accept button, this listener records eula.accepted in the given preferences with a
 * synchronous commit. If the activity implements Callback, it then runs that callback's execute.
 */
package app.loader;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaAcceptListener implements DialogInterface.OnClickListener {
    private SharedPreferences prefs = null;
    private SplashActivity activity = null;

    EulaAcceptListener(SharedPreferences prefs, SplashActivity activity) {
        this.prefs = prefs;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // commit() finishes writing before execute runs, so any read made from the callback
        // already sees the flag.
        this.prefs.edit().putBoolean("eula.accepted", true).commit();
        if (this.activity instanceof Callback) {
            ((Callback) this.activity).execute();
        }
    }
}
