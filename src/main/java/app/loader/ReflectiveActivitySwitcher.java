/*
 * Runs as a Runnable: it obtains a Context once and an Activity three times from a static method
 * of a class loaded through DexBootstrap, passing source each time. From these it starts
 * MainActivity, sets a fade-in/fade-out transition and finishes the activity, in that order. Any
 * throwable is unwrapped from the reflective call and rethrown unchanged through rethrow.
 */
package app.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weldanix.HumanJapaneseLite.R;

/**
 * Responsible for switching to the main activity.
 */
public final class ReflectiveActivitySwitcher implements Runnable {

    /**
     * Passed as the only argument of each static reflective call; the activity is re-obtained from
     * it at every step rather than held here.
     */
    private ItemEventListener source;

    public ReflectiveActivitySwitcher(ItemEventListener source) {
        this.source = source;
    }

    @Override
    public final void run() {
        try {
            Context context;
            try {
                // getDeclaredMethod can also find a non-public method declared in that class,
                // while the later lookups use getMethod and see only public ones.
                context = (Context) DexBootstrap.loadClass("o.\u2170$if")
                        .getDeclaredMethod("\u02ca", DexBootstrap.loadClass("o.\u2170$if"))
                        .invoke(null, new Object[]{this.source});
            } catch (Throwable e) {
                // getCause unwraps the InvocationTargetException so the invoked method's own
                // throwable propagates.
                throw e.getCause();
            }
            Intent intent = new Intent(context, MainActivity.class);
            Activity activity;
            try {
                activity = (Activity) DexBootstrap.loadClass("o.\u2170$if")
                        .getMethod("\u02ca", DexBootstrap.loadClass("o.\u2170$if"))
                        .invoke(null, new Object[]{this.source});
            } catch (Throwable e) {
                throw e.getCause();
            }
            activity.startActivity(intent);
            try {
                activity = (Activity) DexBootstrap.loadClass("o.\u2170$if")
                        .getMethod("\u02ca", DexBootstrap.loadClass("o.\u2170$if"))
                        .invoke(null, new Object[]{this.source});
            } catch (Throwable e) {
                throw e.getCause();
            }
            // Called right after startActivity so the fade animations apply to this switch.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            try {
                activity = (Activity) DexBootstrap.loadClass("o.\u2170$if")
                        .getMethod("\u02ca", DexBootstrap.loadClass("o.\u2170$if"))
                        .invoke(null, new Object[]{this.source});
            } catch (Throwable e) {
                throw e.getCause();
            }
            // Finishing after starting MainActivity removes the current activity from the back
            // stack.
            activity.finish();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
