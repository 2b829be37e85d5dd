/*
 * Opens a store listing for another app. It first asks the application's store module, through a
 * class looked up by name at runtime, which store applies. It then passes that store's app-scheme
 * URL and web URL to launchStoreUrl. Checked exceptions escape run without being declared.
 */
package app.loader;

final class OpenAppStoreTask implements Runnable {
    private QuizJsBridge host;

    OpenAppStoreTask(QuizJsBridge host) {
        this.host = host;
    }

    public final void run() {
        try {
            boolean amazonStore;
            MainActivity activity = this.host.context;
            Object module = this.host.app.storeModule;
            // Asks the store module, looked up by name, which store to open.
            try {
                // Invokes the named method on the module with argument 1; any nonzero result
                // selects the amzn-scheme links.
                amazonStore = ((Integer) DexBootstrap.loadClass("o.\u0e40$if").getMethod("\u02ca", int.class).invoke(module, new Object[]{1})).intValue() != 0;
            } catch (Throwable e) {
                // Unwraps the reflection wrapper so that the invoked method's own exception is the
                // one rethrown.
                throw e.getCause();
            }
            if (amazonStore) {
                ResourcePackChecker.launchStoreUrl("amzn://apps/android?p=com.example.amzn.SecondCourse", "http://www.amazon.com/gp/mas/dl/android?p=com.example.amzn.SecondCourse", activity);
            } else {
                ResourcePackChecker.launchStoreUrl("market://details?id=com.example.SecondCourse", "http://play.google.com/store/apps/details?id=com.example.SecondCourse", activity);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
