/*
 * onClick only dismisses the dialog it is attached to, leaving the user screen and its data
 * untouched.
 */
package app.loader;

import android.content.DialogInterface;

/**
 * "Got it" button of the welcome dialog: it only closes the dialog.
 */
final class DismissWelcomeListener implements DialogInterface.OnClickListener {
    DismissWelcomeListener(CreateUserActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
