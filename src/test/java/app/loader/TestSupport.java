/*
 * Holds the helpers the tests share: the running application, a copy of the sample pack into its
 * external files directory, a current user, time passing on the main looper, taps, and a WebView
 * shadow. Tests call installContent and addUser before building an activity. After each action
 * they call idle so posted work and animations run.
 */
package app.loader;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Shared set-up of the tests: the app, its content and a user, the clock, taps. */
final class TestSupport {
    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    static final Path PACK = Paths.get("stubs/www/download.content.example/pack-1");

    static JapaneseApplication app() {
        return (JapaneseApplication) RuntimeEnvironment.getApplication();
    }

    /** Puts the sample pack's files in the app's files directory, as a finished download leaves them. */
    static void installContent() throws Exception {
        // Each file keeps its path relative to the pack, so pack-1/css/book.css lands at
        // css/book.css. Existing files are replaced, so repeated calls do not fail.
        Path root = app().getExternalFilesDir(null).toPath();
        try (Stream<Path> files = Files.walk(PACK)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path target = root.resolve(PACK.relativize(file).toString());
                Files.createDirectories(target.getParent());
                Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Adds a user as the user screen does and makes it current. */
    static User addUser(String name) {
        UserDataRepository repository = app().database;
        // The new user is made current right away, with its avatar given as a resource name
        // string.
        repository.setCurrentUser(repository.addUser(name, "com.weldanix.HumanJapaneseLite:drawable/avatar_139925953"));
        return repository.currentUser;
    }

    /** Lets time pass on the main thread, running what is due, animations included. */
    static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger's tap on a view. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // An up 50 ms after a down at the same point counts as a click, not a long press; the 400
        // ms idle then lets any animation it starts finish.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(400);
    }

    /**
     * Robolectric's WebView keeps no size and reports no page loads; a device's does both, and the
     * main screen snapshots its pages and waits for their loads.
     */
    @Implements(WebView.class)
    public static class FramedWebView extends ShadowWebView {
        @RealObject WebView webView;

        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Reports a successful load to the WebView's client before recording the data, so code
            // waiting for page loads can proceed.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Calls View's real setFrame through the reflector, bypassing the shadow, so the
            // WebView keeps the size that layout gives it.
            return reflector(ViewFrame.class, webView).setFrame(left, top, right, bottom);
        }
    }

    @ForType(View.class)
    interface ViewFrame {
        /**
         * Direct makes the reflector call the original View code instead of any shadow.
         */
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
