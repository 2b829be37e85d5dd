package app.loader;

import android.content.DialogInterface;

/**
 * Dialog button handler that opens the Intermediate edition's store listing.
 */
final class StoreRedirectListener implements DialogInterface.OnClickListener {
    private CreateUserActivity context;
    private CreateUserActivity target;
    private JapaneseApplication app;

    StoreRedirectListener(CreateUserActivity context, CreateUserActivity target, JapaneseApplication app) {
        this.context = context;
        this.target = target;
        this.app = app;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            CreateUserActivity activity = this.target;
            Object module = this.app.storeModule;
            boolean onAmazon;
            try {
                Object[] args = {1};
                onAmazon = ((Integer) DexBootstrap.loadClass("o.\u0e40$if").getMethod("\u02ca", int.class).invoke(module, args)).intValue() != 0;
            } catch (Throwable e) {
                // Unwrap the exception raised inside the reflective call
                throw e.getCause();
            }
            // The store scheme is tried first; the web URL opens only when no app handles it.
            if (onAmazon) {
                ResourcePackChecker.launchStoreUrl("amzn://apps/android?p=com.weldanix.amzn.HumanJapaneseIntermediate", "http://www.amazon.com/gp/mas/dl/android?p=com.weldanix.amzn.HumanJapaneseIntermediate", activity);
                return;
            }

            ResourcePackChecker.launchStoreUrl("market://details?id=com.weldanix.HumanJapaneseIntermediate", "http://play.google.com/store/apps/details?id=com.weldanix.HumanJapaneseIntermediate", activity);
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
