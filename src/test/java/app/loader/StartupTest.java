/*
 * Tests the splash activity's first-run path end to end: the licence dialog, a check of the
 * installed content, the download from a local ContentServer, and the hand-over to MainActivity.
 * The app's HTTP is routed through system proxy properties, either to that server or to port 9
 * where no server is started, so each test chooses whether downloads can succeed.
 * runUntilNextScreenOrDialog is the common wait. It idles the main looper and sleeps briefly until
 * the splash starts an activity or a different dialog becomes the latest.
 */
package app.loader;

import static app.loader.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.weldanix.HumanJapaneseCore.SplashLiteActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import server.ContentServer;

/** The launcher, its agreement, the content check and the download from the content server. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Set only by serve; it stays null in tests that never start a server, which stopServer allows
     * for.
     */
    HttpServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    /** The app's HTTP goes through the stand-in, as the README's start command sets it up. */
    void serve(File root) throws Exception {
        server = ContentServer.start(0, root);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    Activity launch() {
        return Robolectric.buildActivity(SplashLiteActivity.class).setup().get();
    }

    /** Runs the main thread until the splash starts another screen or shows a new dialog. */
    Intent runUntilNextScreenOrDialog(Activity splash, AlertDialog before) throws Exception {
        // Allows at most 300 rounds of 100 ms looper time plus a 10 ms real sleep, after which the
        // test fails rather than hangs.
        for (int i = 0; i < 300; i++) {
            idle(100);
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null)
                return next;
            // Comparing with the dialog seen before the wait means that dialog itself does not
            // count as new. A null return tells the caller that a dialog, not a screen, came next.
            if (ShadowAlertDialog.getLatestAlertDialog() != before)
                return null;
            Thread.sleep(10);
        }
        throw new AssertionError("The splash screen went nowhere");
    }

    AlertDialog acceptAgreement(Activity splash) {
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("License agreement", shadowOf(eula).getTitle().toString());
        // Returns the agreement so the wait can tell it apart from any dialog that follows.
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return eula;
    }

    @Test
    public void firstStartDownloadsTheContentAndOpensTheMainScreen() throws Exception {
        serve(new File("stubs/www"));
        Activity splash = launch();
        // acceptAgreement runs first, as an argument, so the wait starts after the click.
        Intent next = runUntilNextScreenOrDialog(splash, acceptAgreement(splash));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Path root = app().getExternalFilesDir(null).toPath();
        // Every regular file in the sample pack must exist under the files directory with
        // identical bytes.
        try (var files = Files.walk(PACK)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
                assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(root.resolve(PACK.relativize(file).toString())));
        }
        // The latest wake lock must no longer be held once the main screen is reached.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void refusingTheAgreementCloses() {
        Activity splash = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void secondStartWithTheContentOpensTheMainScreenWithoutDownload() throws Exception {
        installContent();
        String root = app().getExternalFilesDir(null) + "/";
        // Writes version markers into the files directory and into each listed content folder, on
        // top of the content copied by installContent.
        FileUtil.writeTextFile(root + "content_version.txt", "1");
        FileUtil.writeTextFile(root + "resource_pack_info.txt", "438-320-160");
        for (String dir : new String[] { "chapters/", "css/", "images/fullscreenphotos/", "images/kanjiflashcard/",
                "images/kanjistrokeorder/", "ingredients/", "js/", "pages/", "sounds/" })
            FileUtil.writeTextFile(root + dir + "directory_version.txt", "1");
        // Marks the agreement accepted in the splash activity's preferences, so no dialog is
        // expected at launch.
        app().getSharedPreferences(SplashLiteActivity.class.getName(), Activity.MODE_PRIVATE).edit().putBoolean("eula.accepted", true).commit();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy points at port 9, where no server is started, so reaching the main screen
        // shows that no download was needed.
        System.setProperty("http.proxyPort", "9");
        Activity splash = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Passing null as the earlier dialog means any dialog at all ends the wait with null and
        // fails the next line.
        Intent next = runUntilNextScreenOrDialog(splash, null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noServerGivesTheNoInternetDialogThatCloses() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        Activity splash = launch();
        // A null return means a dialog, not a new screen, ended the wait.
        assertNull(runUntilNextScreenOrDialog(splash, acceptAgreement(splash)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection detected", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFileTheServerLacksGivesTheDownloadError() throws Exception {
        Path www = Files.createTempDirectory("www");
        try (var files = Files.walk(Path.of("stubs/www"))) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path target = www.resolve(Path.of("stubs/www").relativize(file).toString());
                Files.createDirectories(target.getParent());
                Files.copy(file, target);
            }
        }
        Files.delete(www.resolve("download.content.example/pack-1/css/book.css"));
        serve(www.toFile());
        Activity splash = launch();
        assertNull(runUntilNextScreenOrDialog(splash, acceptAgreement(splash)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download error", shadowOf(dialog).getTitle().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The failed download must not leave the missing file in place.
        assertFalse(new File(app().getExternalFilesDir(null), "css/book.css").exists());
    }
}
