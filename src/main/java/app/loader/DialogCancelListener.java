package app.loader;

import android.content.DialogInterface;

/**
 * Finishes the splash activity when the dialog is cancelled, e.g. by Back.
 */
public final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {

    private ItemEventListener host;

    public DialogCancelListener(ItemEventListener host) {
        this.host = host;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        try {
            // The activity is read reflectively from a field of host; a lookup or cast failure is
            // rethrown unchecked.
            ItemEventListener host = this.host;
            ((SplashActivity) DexBootstrap.loadClass("o.\u2170$if").getField("\u02ca").get(host)).finish();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
