/*
 * Robolectric tests that drive the menu screens by hand. Each screen is built from the intent its
 * caller started for a result, and back hands that screen's result to the caller, standing in for
 * the framework's result delivery. callers maps every opened screen to its caller and launching
 * intent, so open must come before back for the same screen. Idle with a time after each step lets
 * posted work and animations finish before assertions, and store-dependent behaviour is steered by
 * setting the installer package name.
 */
package app.loader;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static app.loader.TestSupport.*;
import static com.weldanix.HumanJapaneseLite.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main menu and its screens, the first user, the page bookmark and the photo viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.FramedWebView.class)
public class MenuTest {
    final Map<Activity, Object[]> callers = new HashMap<>();
    UserDataRepository db;

    @Before
    public void setUp() throws Exception {
        installContent();
        db = app().database;
        // The static field is set back to null so each test starts without timestamps from an
        // earlier one.
        ThrottleGate.timestamps = null;
    }

    /** Opens the screen that the activity started for a result. */
    <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivityForResult takes the pending start off the queue, so each open
        // reads the next screen the caller launched; the class check fails fast if another screen
        // was started.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen gets the very intent its caller sent, so extras such as UserID arrive as they
        // would in the app.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        callers.put(screen, new Object[] {from, intent});
        // 600 ms lets opening transitions and posted work finish before the test touches views.
        idle(600);
        return screen;
    }

    /** Hands a finished screen's result to the screen that started it. */
    void back(Activity screen) {
        assertTrue(screen.isFinishing());
        Object[] caller = callers.get(screen);
        // Replays the finished screen's code and intent into the caller's onActivityResult,
        // matched by the original intent; 1500 ms covers the caller's delayed handling, such as
        // MainActivity's posted second pass.
        shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(1500);
    }

    static void click(Activity a, int id) {
        // performClick runs the view's click handler as a tap would, and 100 ms of idle lets its
        // posted work run.
        a.findViewById(id).performClick();
        idle(100);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog(String title) {
        // The latest dialog may be one already dismissed, hence the isShowing check before the
        // title.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(title, shadowOf(d).getTitle().toString());
        return d;
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle(100);
    }

    /** The link of the last view intent the activity started. */
    static String link(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // launch; its data string is the link.
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    /** The store the app was installed from, as Android reports it. */
    static void installer(String name) {
        // The store checks read this value through getInstallerPackageName, so setting it here
        // picks the store behaviour.
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), name);
    }

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 2000 ms lets the main screen finish its startup, including page loads and any screen it
        // opens, such as user creation when there is no user.
        idle(2000);
        return main;
    }

    MainMenuActivity menu(MainActivity main) {
        tap(main.findViewById(btnMenu));
        return open(main, MainMenuActivity.class);
    }

    @Test
    public void firstUserFromMainScreen() {
        // With no user the main screen opens creation with no cancel button and no dialog; an
        // empty name is refused by a dialog, then the second avatar and a padded name are
        // accepted, the name is stored trimmed, and the main screen shows Introduction's page 1 of
        // 3.
        MainActivity main = main();
        CreateUserActivity create = open(main, CreateUserActivity.class);
        assertEquals(GONE, create.findViewById(btnCreateUserCancel).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(create, btnCreateUserDone);
        press(dialog("Please enter a username"), BUTTON_NEGATIVE);
        ((ViewGroup) create.findViewById(pnlAvatarList)).getChildAt(1).performClick();
        type(create, txtUsername, " Aiko ");
        click(create, btnCreateUserDone);
        back(create);
        assertTrue(db.getCurrentUser().avatarName.endsWith("avatar_100194546"));
        assertEquals("Aiko", text(main, txtUsername));
        assertEquals("Page 1 of 3", text(main, txtPageNumber));
    }

    @Test
    public void backWithNoUserOffersExit() {
        MainActivity main = main();
        CreateUserActivity create = open(main, CreateUserActivity.class);
        // Back with no user asks first: the negative button keeps the screen open, the positive
        // one finishes it, and that result then finishes the main screen too.
        create.onBackPressed();
        press(dialog("Exit Human Japanese?"), BUTTON_NEGATIVE);
        assertFalse(create.isFinishing());
        create.onBackPressed();
        press(dialog("Exit Human Japanese?"), BUTTON_POSITIVE);
        back(create);
        assertTrue(main.isFinishing());
    }

    @Test
    public void takenNameRefusedIgnoringCase() {
        addUser("Aiko");
        int ben = addUser("Ben").userId;
        CreateUserActivity create = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
        // aIKO with a trailing space collides with Aiko, so the check both trims and ignores case.
        type(create, txtUsername, "aIKO ");
        click(create, btnCreateUserDone);
        press(dialog("Username already in use"), BUTTON_NEGATIVE);
        assertFalse(create.isFinishing());
        // Editing keeps the user's own name in another case.
        create = Robolectric.buildActivity(CreateUserActivity.class, new Intent().putExtra("UserID", ben)).setup().get();
        assertEquals("Ben", text(create, txtUsername));
        type(create, txtUsername, "BEN");
        click(create, btnCreateUserDone);
        assertTrue(create.isFinishing());
        // Ben is second in getAllUsers order, so index 1 shows the renamed entry.
        assertEquals("BEN", db.getAllUsers().get(1).username);
    }

    @Test
    public void welcomeDialogOnceAfterUpgrade() throws Exception {
        // An earlier version left its data and no version markers: the next start marks an upgrade.
        db.setSystemSetting("PreviousAppVersionNumberKey", 0);
        // Closing the database and rerunning the application's onCreate stands in for the next
        // start, with DataVersion 3 left in the old preferences file.
        db.setSystemSetting("CurrentAppVersionNumberKey", 0);
        app().getSharedPreferences("HumanJapanesePreferences", Activity.MODE_PRIVATE).edit().putInt("DataVersion", 3).commit();
        db.connection.database.close();
        app().onCreate();
        CreateUserActivity create = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
        // The negative button opens the other app's store page; a second creation screen then
        // shows no dialog, so the welcome shows once.
        press(dialog("Welcome to the new Human Japanese!"), BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.weldanix.HumanJapaneseIntermediate", link(create));
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(CreateUserActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pageBookmark() {
        addUser("Aiko");
        MainActivity main = main();
        View flag = main.findViewById(btnBookmarkFlag);
        // With no note, the flag toggles the bookmark on and off without asking.
        tap(flag);
        assertEquals("(Touch to add notes.)", text(main, txtBookmarkNotes));
        tap(flag);
        assertEquals("(Touch flag to bookmark.)", text(main, txtBookmarkNotes));
        assertNull(db.getBookmark());
        tap(main.findViewById(btnBookmarkNotes));
        EditBookmarkActivity edit = open(main, EditBookmarkActivity.class);
        // The editor opens on a new bookmark for the page shown, named by chapter and page, so its
        // delete button is hidden.
        assertEquals("Introduction, Page 1", text(edit, txtEditBookmarkLocation));
        assertEquals(GONE, edit.findViewById(btnEditBookmarkDelete).getVisibility());
        type(edit, txtEditBookmarkNotes, "Greetings");
        click(edit, btnBack);
        back(edit);
        assertEquals("Greetings", text(main, txtBookmarkNotes));
        tap(flag);
        // Once the bookmark has a note, the flag asks before deleting: No keeps the note, Yes
        // removes it and resets the hint.
        press(dialog("Delete bookmark?"), BUTTON_NEGATIVE);
        assertEquals("Greetings", db.getBookmark().note);
        tap(flag);
        press(dialog("Delete bookmark?"), BUTTON_POSITIVE);
        assertNull(db.getBookmark());
        assertEquals("(Touch flag to bookmark.)", text(main, txtBookmarkNotes));
    }

    @Test
    public void photoViewer() {
        // The upper-case code still opens the second of chapter 1's three photos.
        PhotoViewerActivity viewer = photoViewer("PHOTO2");
        assertEquals("Photo 2 of 3", text(viewer, txtPhotoViewerNumber));
        assertEquals("A train station sign written in kana and kanji", text(viewer, txtPhotoViewerCaption));
        ViewGroup pager = (ViewGroup) ((ViewGroup) viewer.findViewById(pnlPhotoViewerContainer)).getChildAt(0);
        View close = viewer.findViewById(btnPhotoViewerClose);
        // Each tap flips the close button's alpha between 1 and 0.
        tap(pager);
        assertEquals(0f, close.getAlpha(), 0);
        tap(pager);
        assertEquals(1f, close.getAlpha(), 0);
        // A leftward stroke from x 300 to 20 moves to the next photo; at the last photo it stays
        // put, and the controls keep their state.
        swipe(pager, 300, 20);
        assertEquals("Photo 3 of 3", text(viewer, txtPhotoViewerNumber));
        // Past the last photo nothing moves, and a swipe is no tap.
        swipe(pager, 300, 20);
        assertEquals("Photo 3 of 3", text(viewer, txtPhotoViewerNumber));
        assertEquals(1f, close.getAlpha(), 0);
        // Two rightward strokes go from photo 3 back to 1, and the caption follows the photo.
        swipe(pager, 20, 300);
        swipe(pager, 20, 300);
        assertEquals("Photo 1 of 3", text(viewer, txtPhotoViewerNumber));
        assertEquals("A quiet street in the morning", text(viewer, txtPhotoViewerCaption));
        close.performClick();
        assertTrue(viewer.isFinishing());
    }

    /** The photo viewer as a page's photo code opens it. */
    static PhotoViewerActivity photoViewer(String code) {
        addUser("Aiko");
        MainActivity main = main();
        // The bridge is taken as the page's JavaScript interface named Android, so the call goes
        // the way a page script would make it.
        QuizJsBridge bridge = (QuizJsBridge) shadowOf((WebView) main.findViewById(browser1)).getJavascriptInterface("Android");
        bridge.showFullScreenPhoto(code);
        idle(100);
        // The viewer is built from the intent the main screen started, which carries the photo
        // code.
        return Robolectric.buildActivity(PhotoViewerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void photoViewerZoomsAndPans() {
        PhotoViewerActivity viewer = photoViewer("PHOTO2");
        ViewGroup pager = (ViewGroup) ((ViewGroup) viewer.findViewById(pnlPhotoViewerContainer)).getChildAt(0);
        ImageView photo = (ImageView) pager.getChildAt(0);
        // A vertical drag does not change the photo.
        drag(pager, 160, 50, 160, 350);
        assertEquals("Photo 2 of 3", text(viewer, txtPhotoViewerNumber));
        float[] fitted = new float[9], zoomed = new float[9];
        photo.getImageMatrix().getValues(fitted);
        pinch(pager);
        photo.getImageMatrix().getValues(zoomed);
        // A pinch from 200 to 300 pixels apart must raise the x scale by more than 10 percent and
        // leave the controls showing.
        assertTrue(zoomed[Matrix.MSCALE_X] > fitted[Matrix.MSCALE_X] * 1.1f);
        assertEquals(1f, viewer.findViewById(btnPhotoViewerClose).getAlpha(), 0);
        float x = zoomed[Matrix.MTRANS_X];
        // Once zoomed, a rightward stroke pans the photo, raising its x translation, instead of
        // paging.
        swipe(pager, 100, 200);
        photo.getImageMatrix().getValues(zoomed);
        assertTrue(zoomed[Matrix.MTRANS_X] > x);
        assertEquals("Photo 2 of 3", text(viewer, txtPhotoViewerNumber));
    }

    @Test
    public void mainMenuPassesResultsBack() {
        addUser("Aiko");
        MainActivity main = main();
        MainMenuActivity menu = menu(main);
        // In this edition the menu shows the upgrade and other-apps buttons.
        assertEquals(View.VISIBLE, menu.findViewById(btnUpgrade).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(btnOtherApps).getVisibility());
        click(menu, btnAbout);
        AboutActivity about = open(menu, AboutActivity.class);
        click(about, btnAboutCredits);
        back(about);
        back(menu);
        WebView secondary = main.findViewById(browserSecondary);
        // Credits in About travels back through the menu to the main screen, which loads the
        // credits page into the secondary browser.
        assertTrue(shadowOf(secondary).getLastLoadDataWithBaseURL().data.contains("<h1>Credits</h1>"));
    }

    @Test
    public void users() {
        addUser("Aiko");
        addUser("Ben");
        MainActivity main = main();
        MainMenuActivity menu = menu(main);
        click(menu, btnUsers);
        UserListActivity list = open(menu, UserListActivity.class);
        ViewGroup rows = list.findViewById(pnlUsersList);
        assertEquals(2, rows.getChildCount());
        // Only the second row, Ben's, carries the logged-on mark.
        assertEquals(GONE, rows.getChildAt(0).findViewById(txtUserListLoggedOnIndicator).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(txtUserListLoggedOnIndicator).getVisibility());
        rows.getChildAt(0).performClick();
        UserEditActivity edit = open(list, UserEditActivity.class);
        assertEquals("Aiko", text(edit, txtUserListUsername));
        click(edit, btnEditUserEditUsernameAvatar);
        CreateUserActivity create = open(edit, CreateUserActivity.class);
        type(create, txtUsername, "Aiko Sato");
        click(create, btnCreateUserDone);
        back(create);
        // The rename shows on the edit screen after the result, and on the list after going back.
        assertEquals("Aiko Sato", text(edit, txtUserListUsername));
        click(edit, btnBack);
        back(edit);
        assertEquals("Aiko Sato", ((TextView) rows.getChildAt(0).findViewById(txtUserListUsername)).getText().toString());
        rows.getChildAt(0).performClick();
        edit = open(list, UserEditActivity.class);
        click(edit, btnEditUserSwitchToThisUser);
        back(edit);
        back(list);
        back(menu);
        // The switch result travels from edit to list to menu to main, where the shown name
        // changes.
        assertEquals("Aiko Sato", text(main, txtUsername));
        // Add New creates a user, who becomes current.
        menu = menu(main);
        // Add New on the list opens creation, and the new user becomes current, as the main screen
        // shows.
        click(menu, btnUsers);
        list = open(menu, UserListActivity.class);
        click(list, btnAction);
        create = open(list, CreateUserActivity.class);
        type(create, txtUsername, "Chie");
        click(create, btnCreateUserDone);
        back(create);
        back(list);
        back(menu);
        assertEquals("Chie", text(main, txtUsername));
    }

    @Test
    public void deletingUsers() {
        addUser("Aiko");
        addUser("Ben");
        int chie = addUser("Chie").userId;
        // A bin of one: deleting Aiko, then Chie, purges Aiko, leaving Ben live and Chie deleted,
        // two User rows in all.
        db.setSystemSetting("UserRecycleBinSize", 1);
        MainActivity main = main();
        MainMenuActivity menu = menu(main);
        click(menu, btnUsers);
        UserListActivity list = open(menu, UserListActivity.class);
        ViewGroup rows = list.findViewById(pnlUsersList);
        // Another user: the list only loses the row.
        rows.getChildAt(0).performClick();
        UserEditActivity edit = open(list, UserEditActivity.class);
        click(edit, btnAction);
        back(edit);
        assertEquals(2, rows.getChildCount());
        assertFalse(list.isFinishing());
        // The current user: the first remaining one takes over and the main screen reloads.
        rows.getChildAt(1).performClick();
        edit = open(list, UserEditActivity.class);
        click(edit, btnAction);
        back(edit);
        back(list);
        back(menu);
        assertEquals("Ben", text(main, txtUsername));
        // The recycle bin holds one deleted user: the older one was purged.
        assertEquals(2, db.connection.queryScalar("SELECT COUNT(*) FROM User"));
        assertEquals(1, db.connection.queryScalar("SELECT COUNT(*) FROM User WHERE ID = " + chie));
        // The last user: creation is forced.
        menu = menu(main);
        click(menu, btnUsers);
        list = open(menu, UserListActivity.class);
        ((ViewGroup) list.findViewById(pnlUsersList)).getChildAt(0).performClick();
        edit = open(list, UserEditActivity.class);
        click(edit, btnAction);
        back(edit);
        CreateUserActivity create = open(list, CreateUserActivity.class);
        assertEquals(GONE, create.findViewById(btnCreateUserCancel).getVisibility());
        type(create, txtUsername, "Dai");
        click(create, btnCreateUserDone);
        back(create);
        back(list);
        back(menu);
        assertEquals("Dai", text(main, txtUsername));
        // Users but none current: the list marks no row.
        db.deleteUser(addUser("Emi").userId);
        // A deleted user and no current one: the list's single row is not marked.
        list = Robolectric.buildActivity(UserListActivity.class).setup().get();
        assertEquals(GONE, ((ViewGroup) list.findViewById(pnlUsersList)).getChildAt(0).findViewById(txtUserListLoggedOnIndicator).getVisibility());
    }

    @Test
    public void preferences() {
        addUser("Aiko");
        MainActivity main = main();
        MainMenuActivity menu = menu(main);
        click(menu, btnPreferences);
        PreferencesActivity prefs = open(menu, PreferencesActivity.class);
        // Defaults: unlock as you go and medium text.
        assertTrue(((RadioButton) prefs.findViewById(rdoPreferencesUnlockAsYouGo)).isChecked());
        assertTrue(((RadioButton) prefs.findViewById(rdoPreferencesMedium)).isChecked());
        click(prefs, rdoPreferencesRoamFreely);
        // Picking roam freely shows its dialog; picking it again while selected shows nothing and
        // stores ChapterLockingEnabled 0.
        press(dialog("Roam freely mode enabled"), BUTTON_NEGATIVE);
        click(prefs, rdoPreferencesRoamFreely);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, db.getCurrentUserSettingInt("ChapterLockingEnabled"));
        click(prefs, rdoPreferencesUnlockAsYouGo);
        press(dialog("Unlock-as-you-go mode enabled"), BUTTON_NEGATIVE);
        // Unlock as you go stores 1, and large text stores TextSize 2.
        assertEquals(1, db.getCurrentUserSettingInt("ChapterLockingEnabled"));
        click(prefs, rdoPreferencesLarge);
        assertEquals(2, db.getCurrentUserSettingInt("TextSize"));
        click(prefs, btnBack);
        back(prefs);
        assertFalse(menu.isFinishing());
        click(menu, btnBack);
        back(menu);
        WebView page = main.findViewById(browser2);
        // Back from preferences leaves the menu open; leaving the menu rebuilds the main page with
        // class size2.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("class=\"size2\""));
    }

    @Test
    public void about() {
        addUser("Aiko");
        installer("com.android.vending");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Human Japanese Lite for Android", text(about, txtAboutProductName));
        // With this installer the build line carries the suffix shown; Credits then sets
        // ShowCredits in About's result.
        assertEquals("Version 1.0 (1.g)", text(about, txtAboutBuildNumber));
        click(about, btnAboutCredits);
        assertTrue(shadowOf(about).getResultIntent().getBooleanExtra("ShowCredits", false));
    }

    @Test
    public void bookmarksScreen() {
        addUser("Aiko");
        MainActivity main = main();
        tap(main.findViewById(btnBookmarkFlag));
        // A bookmark on page 1, then a move to page 2, so the list has one row and Add New
        // bookmarks page 2.
        main.btnNext_Pressed(null);
        idle(1500);
        MainMenuActivity menu = menu(main);
        click(menu, btnBookmarks);
        BookmarksActivity list = open(menu, BookmarksActivity.class);
        ViewGroup rows = list.findViewById(pnlBookmarksList);
        assertEquals(1, rows.getChildCount());
        assertEquals("Introduction, Page 1", ((TextView) rows.getChildAt(0).findViewById(txtBookmarkListItemLocation)).getText().toString());
        click(list, btnAction);
        EditBookmarkActivity edit = open(list, EditBookmarkActivity.class);
        assertEquals("Introduction, Page 2", text(edit, txtEditBookmarkLocation));
        type(edit, txtEditBookmarkNotes, "Counting");
        click(edit, btnBack);
        back(edit);
        // The new bookmark lands as the second row with its note.
        assertEquals("Counting", ((TextView) rows.getChildAt(1).findViewById(txtBookmarkListItemNote)).getText().toString());
        rows.getChildAt(0).performClick();
        edit = open(list, EditBookmarkActivity.class);
        click(edit, btnEditBookmarkJumpToLocation);
        back(edit);
        back(list);
        back(menu);
        // Jumping to the first bookmark takes the main screen back to page 1, whose bookmark has
        // no note.
        assertEquals("Page 1 of 3", text(main, txtPageNumber));
        assertEquals("(Touch to add notes.)", text(main, txtBookmarkNotes));
    }

    @Test
    public void bookmarkDeleteAsksFirst() {
        addUser("Aiko");
        db.updateBookmark(db.addBookmark(), "Kana");
        BookmarksActivity list = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        ViewGroup rows = list.findViewById(pnlBookmarksList);
        rows.getChildAt(0).performClick();
        EditBookmarkActivity edit = open(list, EditBookmarkActivity.class);
        assertEquals("Kana", text(edit, txtEditBookmarkNotes));
        click(edit, btnEditBookmarkDelete);
        // No keeps the screen and the bookmark; Yes deletes it, and the list drops the row once
        // the result arrives.
        press(dialog("Delete bookmark?"), BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());
        assertEquals(1, db.getBookmarks().size());
        click(edit, btnEditBookmarkDelete);
        press(dialog("Delete bookmark?"), BUTTON_POSITIVE);
        back(edit);
        assertEquals(0, rows.getChildCount());
        assertNull(db.getBookmark());
    }

    @Test
    public void otherApps() {
        addUser("Aiko");
        MainMenuActivity menu = menu(main());
        click(menu, btnOtherApps);
        OtherAppsActivity other = open(menu, OtherAppsActivity.class);
        click(other, btnOtherShowIntermediate);
        assertEquals("market://details?id=com.weldanix.HumanJapaneseIntermediate", link(other));
    }

    /** Every store button, with the store the app came from. */
    static String storeLinks(String store) {
        // Sets the installer, builds the three screens, then collects the build line and the
        // upgrade, other-app, rate and follow links in that order.
        installer(store);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        OtherAppsActivity other = Robolectric.buildActivity(OtherAppsActivity.class).setup().get();
        String links = text(about, txtAboutBuildNumber);
        click(menu, btnUpgrade);
        links += " " + link(menu);
        click(other, btnOtherShowIntermediate);
        links += " " + link(other);
        press(about, "Rate us");
        links += " " + link(about);
        press(about, "Follow us");
        return links + " " + link(about);
    }

    static void press(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches ignoring case and as a substring, and the first view found is
        // clicked.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void storeLinks() {
        addUser("Aiko");
        // Each installer value picks its own build suffix and store links, with another package
        // for the other app in one case; the follow link is the same for both.
        assertEquals("Version 1.0 (1) market://details?id=com.weldanix.HumanJapanese"
                + " market://details?id=com.weldanix.HumanJapaneseIntermediate"
                + " market://details?id=com.weldanix.HumanJapaneseLite https://www.facebook.com/humanjapanese", storeLinks(null));
        assertEquals("Version 1.0 (1.a) amzn://apps/android?p=com.weldanix.HumanJapanese"
                + " amzn://apps/android?p=com.weldanix.amzn.HumanJapaneseIntermediate"
                + " amzn://apps/android?p=com.weldanix.HumanJapaneseLite https://www.facebook.com/humanjapanese", storeLinks("com.amazon.venezia"));
        // Nothing was started through the application context.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void webLinkWithoutStoreApp() {
        addUser("Aiko");
        // checkActivities(true) makes a start fail unless something resolves the intent; here only
        // the web page intent resolves, so Rate us falls back to it.
        shadowOf(app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.weldanix.HumanJapaneseLite"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        press(about, "Rate us");
        assertEquals(web.getDataString(), link(about));
        // No fallback for this link: nothing opens.
        press(about, "Follow us");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** A quick horizontal finger stroke from one x to another. */
    static void swipe(View view, float from, float to) {
        drag(view, from, 100, to, 100);
    }

    /** A quick finger stroke from one point to another. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Four moves 10 ms apart, then up at 50 ms: from x 300 to 20 the finger passes 230, 160
        // and 90, a fast even stroke read as a swipe.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(700);
    }

    /** Two fingers on a view moving apart, from 200 to 300 pixels, about the point (160, 200). */
    static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        // Pointer IDs must differ, and both start at 0.
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        // second puts pointer index 1 into the action for the second finger's down and up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, move = MotionEvent.ACTION_MOVE;
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, move, move, move, move, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++) {
            // half stays 100 for events 0 and 1, then grows by 12.5 to 150 at event 5 and holds,
            // so the fingers go from x 60 and 260 to 10 and 310.
            float half = 100 + 50 * Math.min(Math.max(i - 1, 0), 4) / 4f;
            at[0].x = 160 - half;
            at[1].x = 160 + half;
            at[0].y = at[1].y = 200;
            // Events 0 and 7 carry one pointer, the rest two.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], i == 0 || i == 7 ? 1 : 2, fingers, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
        idle(700);
    }
}
