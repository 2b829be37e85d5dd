/*
 * Launches the app the way a home screen would and prints what each screen shows, as a manual run
 * rather than a check. A local ContentServer serves stubs/www, and the JVM's HTTP proxy properties
 * route the app's requests to it. The launcher activity is found through the package manager,
 * built, and printed with its visible texts, buttons and any dialog. With the accept system
 * property set, it clicks the agreement's positive button and keeps idling until another activity
 * starts or the dialog changes, printing each screen it reaches.
 */
package app.loader;

import static app.loader.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ContentServer;

/**
 * Starts the app as a launcher would (README): the content-server stand-in, then the manifest's
 * launcher activity, printing what each screen shows. Run with -Dtest=StartApp; -Daccept=true
 * accepts the licence agreement and follows the app to its next screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.FramedWebView.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back just below for the proxy
        // setting.
        HttpServer server = ContentServer.start(0, new File("stubs/www"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestSupport.app().getPackageName());
        String name = TestSupport.app().getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        print(activity);
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        if (Boolean.getBoolean("accept") && agreement != null) {
            agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Allows up to 300 rounds of 100 ms looper time; the loop ends when a new screen is
            // printed or a different dialog becomes the latest.
            for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == agreement; i++) {
                idle(100);
                if (printNext(activity))
                    break;
                // A real pause, since idle only advances the main looper and work on other threads
                // needs wall-clock time.
                Thread.sleep(10);
            }
            if (ShadowAlertDialog.getLatestAlertDialog() != agreement)
                print(activity);
        }
        server.stop(0);
    }

    /**
     * Prints, then recurses through printNext, so a chain of started activities is printed in
     * order.
     */
    static void print(Activity activity) throws Exception {
        idle(2000);
        System.out.println("== " + activity.getClass().getSimpleName());
        printViews(activity.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog: " + shadowOf(dialog).getTitle());
            System.out.println(shadowOf(dialog).getMessage());
            for (int which : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE })
                if (dialog.getButton(which).getVisibility() == View.VISIBLE)
                    System.out.println("[" + dialog.getButton(which).getText() + "]");
        }
        printNext(activity);
    }

    /** Builds and prints the activity that this one started, if any. */
    static boolean printNext(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null)
            print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get());
        return next != null;
    }

    static void printViews(View view) {
        // Skips hidden views and views with no on-screen area, and their whole subtrees with them.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(view instanceof android.widget.Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printViews(((ViewGroup) view).getChildAt(i));
    }
}
