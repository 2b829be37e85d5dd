/*
 * Handles the dialog's cancel path, which Back or, where allowed, an outside tap triggers, by
 * finishing the download screen's controller.
 */
package app.loader;

import android.content.DialogInterface;

/**
 * Closing the "No internet connection" dialog with Back ends the app, as its OK button does.
 */
final class NoInternetCancelListener implements DialogInterface.OnCancelListener {
    private DownloadScreen screen;

    NoInternetCancelListener(DownloadScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.screen.controller.finish();
    }
}
