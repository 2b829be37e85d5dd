package app.loader;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Exit button of the "needs at least one user" dialog: user creation is cancelled, and the main
 * screen then closes because no user exists.
 */
final class ExitAppListener implements DialogInterface.OnClickListener {
    private CreateUserActivity activity;

    ExitAppListener(CreateUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.setResult(Activity.RESULT_CANCELED);
        this.activity.finish();
    }
}
