/*
 * Drives the main reading screen under Robolectric, with the sample content installed and one
 * user, Aiko, made current before the activity is built. Helpers press the page buttons, swipe a
 * page view or reapply settings. They then let the main looper idle so page loads and animations
 * finish before assertions read the chapter title, the page counter, the HTML each WebView last
 * loaded, or the stored location. setUp keeps a fixed order: the content and the user are in place
 * before the activity is created.
 */
package app.loader;

import static app.loader.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldanix.HumanJapaneseLite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reading screen and the page engine behind it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.FramedWebView.class)
public class ReadingTest {
    MainActivity activity;
    UserDataRepository repository;

    @Before
    public void setUp() throws Exception {
        // Clears ThrottleGate's static state; static fields outlive a single test in the same JVM,
        // so a leftover value could leak into this run.
        ThrottleGate.timestamps = null;
        installContent();
        addUser("Aiko");
        repository = app().database;
        // setup() takes the activity through create, start and resume; the 2000 ms idle then lets
        // its first pages load before any test looks.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the location as one string, for example "Introduction, Page 2 of 3", so a single
     * assertion checks both chapter and page.
     */
    String where() {
        return text(R.id.txtChapterName) + ", " + text(R.id.txtPageNumber);
    }

    /**
     * Returns the markup the view last received through loadDataWithBaseURL, the call
     * FramedWebView intercepts.
     */
    static String html(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Calls the button handler directly with a null view, then waits for the new page to load.
     */
    void next() {
        activity.btnNext_Pressed(null);
        pageLoaded();
    }

    void previous() {
        activity.btnPrevious_Pressed(null);
        pageLoaded();
    }

    void pageLoaded() {
        idle(1500);
    }

    /**
     * Sends a down, a move and an up at a fixed height of 100, 10 ms apart. A leftward move from
     * 250 to 20 turns to the next page and a rightward one from 20 to 250 to the previous page, as
     * the tests below show.
     */
    void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
        pageLoaded();
    }

    /**
     * Turns chapter locking off in the stored settings, then opens the menu and delivers an OK
     * result for request code 3. The text-size test uses the same sequence to make the screen pick
     * up a changed setting.
     */
    void roamFreely() {
        repository.setCurrentUserSetting("ChapterLockingEnabled", 0);
        activity.btnMenu_Pressed(null);
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void firstStartShowsTheFirstPageOfTheFirstChapter() {
        assertEquals("Introduction, Page 1 of 3", where());
        assertTrue(html(activity.previousBrowser).contains("<p>Page 1 of the chapter.</p>"));
        assertTrue(html(activity.nextBrowser).contains("Page 2 of the chapter."));
        assertTrue(html(activity.previousBrowser).contains("href=\"css/book.css\""));
    }

    @Test
    public void buttonsAndSwipesTurnPagesAndTheLocationIsStored() {
        // Next, then a leftward swipe, reach page 3, and the stored location follows. A rightward
        // swipe and previous() go back to page 1, where one more previous() changes nothing.
        next();
        assertEquals("Introduction, Page 2 of 3", where());
        assertTrue(html(activity.previousBrowser).contains("Page 2 of the chapter."));
        assertTrue(html(activity.nextBrowser).contains("Page 3 of the chapter."));
        swipe(activity.previousBrowser, 250, 20);
        assertEquals("Introduction, Page 3 of 3", where());
        assertEquals(3, repository.getCurrentLocation().pageNumber);
        swipe(activity.previousBrowser, 20, 250);
        previous();
        assertEquals("Introduction, Page 1 of 3", where());
        assertEquals(1, repository.getCurrentLocation().pageNumber);
        previous();
        assertEquals("Introduction, Page 1 of 3", where());
    }

    @Test
    public void theNextChapterIsLockedUntilRoamingIsOn() {
        // Two presses reach page 3; the third is refused at the chapter's end, the location stays
        // put, and a dialog says the next chapter is locked.
        next();
        next();
        next();
        assertEquals("Introduction, Page 3 of 3", where());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Next chapter locked", shadowOf(dialog).getTitle().toString());
        roamFreely();
        // With locking off, the same press crosses into chapter 2, and previous() from its first
        // page returns to the last page of chapter 1.
        next();
        assertEquals("Greetings, Page 1 of 3", where());
        assertEquals(2, repository.getCurrentLocation().chapterId);
        previous();
        assertEquals("Introduction, Page 3 of 3", where());
    }

    @Test
    public void sneakPreviewChaptersShowTwoPagesThenTheThankYouPage() {
        // Roaming must be on so that chapter 10 can be chosen out of order.
        roamFreely();
        Intent chosen = new Intent().putExtra("ChapterID", 10);
        // Delivers a chapter choice, chapter 10, as an OK result for request code 1.
        activity.onActivityResult(1, Activity.RESULT_OK, chosen);
        idle(2000);
        assertEquals("The Te Form, Page 1 of 3", where());
        // A translationY of zero means the banner has slid fully into view.
        assertEquals(0f, activity.sneakPeekBanner.getTranslationY(), 0);
        assertEquals("Welcome to Sneak Preview Mode!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Forgets the welcome dialog so the later assertNull proves no further dialog appears.
        ShadowAlertDialog.reset();
        next();
        // The second press does not leave page 2; the thank-you page is loaded into the secondary
        // browser instead.
        next();
        assertEquals("The Te Form, Page 2 of 3", where());
        assertTrue(html(activity.secondaryBrowser).contains("Thank you for trying this course!"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Clicking the banner starts an activity whose data is a store link.
        activity.sneakPeekBanner.performClick();
        assertEquals("market://details?id=com.weldanix.HumanJapanese", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aTextSizeChangeReloadsThePages() {
        // The menu opens first, then the setting changes and the result is delivered, so the pages
        // reload with body class size2.
        activity.btnMenu_Pressed(null);
        repository.setCurrentUserSetting("TextSize", 2);
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent());
        assertTrue(html(activity.previousBrowser).contains("<body class=\"size2\">"));
    }

    @Test
    public void theSidebarShowsTheUser() {
        View sidebar = activity.findViewById(R.id.pnlMoveableSidebar);
        // A positive translationX means the sidebar is pushed aside. A tap on its tab brings it to
        // zero, and a second tap hides it again.
        assertTrue(sidebar.getTranslationX() > 0);
        tap(activity.findViewById(R.id.btnSidebarTab));
        assertEquals(0f, sidebar.getTranslationX(), 0);
        assertEquals("Aiko", text(R.id.txtUsername));
        assertEquals("Level: 1", text(R.id.txtLevel));
        assertEquals("Rank: Novice", text(R.id.txtRank));
        assertEquals("XP: 0", text(R.id.txtExperiencePoints));
        ImageView avatar = activity.findViewById(R.id.imgAvatar);
        // Compares the drawable's source resource with the avatar resource name that addUser
        // stores.
        assertEquals(R.drawable.avatar_139925953, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        tap(activity.findViewById(R.id.btnSidebarTab));
        assertTrue(sidebar.getTranslationX() > 0);
    }

    @Test
    public void backDismissesSecondaryContentElseAsksToExit() {
        // Credits go into the secondary browser. The first back press clears it to about:blank
        // without a dialog, and only the second asks to exit.
        activity.showSecondaryContent("credits", 3);
        idle(1000);
        assertTrue(html(activity.secondaryBrowser).contains("Credits"));
        activity.onBackPressed();
        idle(1000);
        assertEquals("about:blank", shadowOf(activity.secondaryBrowser).getLastLoadedUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit Human Japanese?", shadowOf(dialog).getTitle().toString());
        // Confirming exit finishes the activity once the click has been processed on the looper.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFreshInstallRecordsItsVersion() {
        // On a fresh install both the current and previous version settings read 1; the default 0
        // would reveal a missing value.
        assertEquals(1, repository.getSystemSettingInt("CurrentAppVersionNumberKey", 0));
        assertEquals(1, repository.getSystemSettingInt("PreviousAppVersionNumberKey", 0));
    }
}
