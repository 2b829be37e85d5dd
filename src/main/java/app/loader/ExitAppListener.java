/*
 * Cancels user creation, then closes the user screen and every activity below it that shares its
 * task affinity.
 */
package app.loader;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Exit button of the "needs at least one user" dialog: user creation is cancelled and the app's
 * screens close, whether creation came from the main screen or from the user list.
 */
final class ExitAppListener implements DialogInterface.OnClickListener {
    private CreateUserActivity activity;

    ExitAppListener(CreateUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The result must be set before finishing, because a result set after finish is not
        // delivered.
        this.activity.setResult(Activity.RESULT_CANCELED);
        this.activity.finishAffinity();
    }
}
