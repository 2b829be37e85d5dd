/*
 * Robolectric tests that drive the main screen and its secondary web view through the JavaScript
 * bridge the page reaches as "Android". They check the chapter and review menus, quiz page
 * loading, data callbacks, experience points, sound playback and locking rules. The bridge answers
 * the page by loading a javascript: URL whose single-quoted argument is Base64-encoded UTF-8 JSON,
 * so the helpers recover what was sent by parsing the last URL loaded. Screens started for a
 * result are built from the recorded intent, and their result is handed back to the main screen.
 * Counts, names and question ids all come from the fixture content that installContent puts in
 * place.
 */
package app.loader;

import static app.loader.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldanix.HumanJapaneseLite.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.FramedWebView.class)
public class QuizTest {
    /**
     * Rebuilt before every test: bridge is the object the page calls, and db is the application's
     * repository, so tests can read and change user state directly.
     */
    MainActivity main;
    QuizJsBridge bridge;
    UserDataRepository db;

    @Before
    public void setUp() throws Exception {
        // A static field outlives each test instance, so it is cleared here to keep one test's
        // throttling from leaking into the next.
        ThrottleGate.timestamps = null;
        installContent();
        addUser("Aiko");
        db = app().database;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        // The interface is taken from the shadow after setup so tests call the same bridge
        // instance the page itself would call.
        bridge = (QuizJsBridge) shadowOf(main.secondaryBrowser).getJavascriptInterface("Android");
    }

    /** A page button with a quiz code; the quiz page loads and slides in. */
    void open(String code) {
        bridge.handleButtonPress(code);
        idle(2000);
    }

    /**
     * Only the most recent URL is kept, so each check must follow the bridge call it is checking,
     * before anything else loads a script.
     */
    String script() {
        return shadowOf(main.secondaryBrowser).getLastLoadedUrl();
    }

    /**
     * The HTML passed through loadDataWithBaseURL shows which page template was rendered, for
     * example the quiz div class or the credits text.
     */
    String loaded() {
        return shadowOf(main.secondaryBrowser).getLastLoadDataWithBaseURL().data;
    }

    /** The data the bridge posted to the page's callback. */
    Object data(String callback) throws Exception {
        // Base64 output never contains a quote, so the text between the first and last single
        // quote is exactly the payload. nextValue gives a JSONObject or JSONArray depending on the
        // payload, and callers cast it to match the callback.
        idle(10);
        String s = script();
        // The actual script is the failure message, so a failed check shows what was loaded
        // instead.
        assertTrue(s, s.startsWith("javascript:" + callback + "('"));
        byte[] json = Base64.decode(s.substring(s.indexOf('\'') + 1, s.lastIndexOf('\'')), Base64.DEFAULT);
        return new JSONTokener(new String(json, "UTF-8")).nextValue();
    }

    JSONArray questions(String query) throws Exception {
        bridge.loadFreestyleQuestionData(query);
        return (JSONArray) data("questionDataCallback");
    }

    boolean quizShowing() {
        // Both conditions are required: a view that is visible but still sliding, or slid
        // off-screen, has a non-zero translation and does not count as showing.
        return main.secondaryBrowser.getVisibility() == View.VISIBLE && main.secondaryBrowser.getTranslationY() == 0;
    }

    String text(View view) {
        return ((TextView) view).getText().toString();
    }

    boolean starOn(View row, int id) {
        // A star is lit when its drawable was created from the star_small_on resource; any other
        // drawable counts as off.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.star_small_on;
    }

    String page() {
        return text(main.findViewById(R.id.txtChapterName)) + " " + text(main.findViewById(R.id.txtPageNumber));
    }

    /** The screen the main screen started for a result. */
    <T extends Activity> T menu(Class<T> type) {
        // Peek leaves the request in the queue so back can later take it with
        // getNextStartedActivityForResult, which means menu must be called before back for the
        // same screen.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        idle(600);
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /** The screen's result, back to the main screen. */
    void back(Activity screen) {
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The recorded request intent is the key receiveResult uses to deliver the screen's code
        // and data to the main screen.
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(2000);
    }

    @Test
    public void reviewsListAndLaunch() throws Throwable {
        open("review01");
        // Four stars on the first review passes it, which unlocks the second review but not the
        // third.
        bridge.recordQuizResult(4);
        main.findViewById(R.id.btnQuizSidebarClose).performClick();
        idle(1000);
        tap(main.findViewById(R.id.btnReviews));
        ReviewsActivity reviews = menu(ReviewsActivity.class);
        ViewGroup list = reviews.findViewById(R.id.pnlReviewsList);
        // Nine rows is the number of fixture reviews shown in menus; row 0 is the first review,
        // and its star row shows four of five lit.
        assertEquals(9, list.getChildCount());
        assertEquals("Chapter Review: Introduction", text(list.getChildAt(0).findViewById(R.id.txtReviewListReviewName)));
        assertTrue(text(list.getChildAt(1).findViewById(R.id.txtReviewListReviewNotes)).startsWith("Unlocked on "));
        assertEquals("Complete \"Greetings\" chapter review to unlock", text(list.getChildAt(2).findViewById(R.id.txtReviewListReviewNotes)));
        assertTrue(starOn(list.getChildAt(0), R.id.imgReviewListStar4));
        assertFalse(starOn(list.getChildAt(0), R.id.imgReviewListStar5));
        // Tapping the unlocked second row finishes the screen with RESULT_OK and that review's
        // code, which the main screen then opens.
        list.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(reviews).getResultCode());
        assertEquals("review02", shadowOf(reviews).getResultIntent().getStringExtra("ReviewCode"));
        back(reviews);
        assertTrue(quizShowing());
        bridge.loadQuizData();
        // The subtitle shows which quiz the main screen opened from the returned code.
        assertEquals("Greetings", ((JSONObject) data("quizDataCallback")).getString("subtitle"));
    }

    @Test
    public void lockedReviewOffersThePreviousOne() {
        tap(main.findViewById(R.id.btnReviews));
        ReviewsActivity reviews = menu(ReviewsActivity.class);
        ((ViewGroup) reviews.findViewById(R.id.pnlReviewsList)).getChildAt(2).performClick();
        // Tapping the locked third row raises a dialog that names the chapter whose review must
        // come first; the positive button returns that earlier review instead.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("\"Introduction.\""));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("review01", shadowOf(reviews).getResultIntent().getStringExtra("ReviewCode"));
    }

    @Test
    public void chaptersListJumpAndLockedReview() throws Throwable {
        tap(main.findViewById(R.id.btnChapters));
        ChapterListActivity chapters = menu(ChapterListActivity.class);
        ViewGroup list = chapters.findViewById(R.id.pnlChaptersList);
        // Eleven chapter rows: row 2 waits on the Greetings review, row 9 is a preview, and row 0
        // has the current-chapter background.
        assertEquals(11, list.getChildCount());
        TextView note = list.getChildAt(2).findViewById(R.id.txtChapterListChapterNotes);
        assertEquals("Complete the \"Greetings\" chapter review to unlock", note.getText());
        note = list.getChildAt(9).findViewById(R.id.txtChapterListChapterNotes);
        assertEquals("Sneak preview", note.getText());
        assertEquals(R.drawable.selector_menu_item_current_background,
                shadowOf(list.getChildAt(0).findViewById(R.id.pnlChapterListItemOutermostContainer).getBackground()).getCreatedFromResId());
        // Tapping locked row 4 offers the first review through the positive button, just as the
        // reviews menu does.
        list.getChildAt(4).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("review01", shadowOf(chapters).getResultIntent().getStringExtra("ReviewCode"));
        back(chapters);
        assertTrue(quizShowing());
        // Three stars on the review then unlock Greetings, so row 1 jumps to its first page once
        // the result is back.
        bridge.recordQuizResult(3);
        main.onBackPressed();
        idle(1000);
        assertFalse(quizShowing());

        tap(main.findViewById(R.id.btnChapters));
        chapters = menu(ChapterListActivity.class);
        list = chapters.findViewById(R.id.pnlChaptersList);
        assertTrue(starOn(list.getChildAt(0), R.id.imgChapterListStar3));
        assertFalse(starOn(list.getChildAt(0), R.id.imgChapterListStar4));
        list.getChildAt(1).performClick();
        back(chapters);
        assertEquals("Greetings Page 1 of 3", page());
    }

    @Test
    public void lockedFirstRowsAndAShortReviewList() {
        // This user's first chapter and review are locked, and the menus list five reviews.
        db.connection.database.execSQL("UPDATE UserChapter SET IsLocked = 1");
        db.connection.database.execSQL("UPDATE UserQuiz SET IsLocked = 1");
        db.connection.database.execSQL("UPDATE Quiz SET ShowInMenus = 0 WHERE \"Order\" > 5");
        // Reloading the current user picks up the SQL edits above, which bypass the repository.
        db.setCurrentUser(db.currentUser.userId);
        tap(main.findViewById(R.id.btnChapters));
        ChapterListActivity chapters = menu(ChapterListActivity.class);
        ((ViewGroup) chapters.findViewById(R.id.pnlChaptersList)).getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Chapter locked", shadowOf(dialog).getTitle());
        // With the first chapter locked there is no earlier review to offer, so the dialog hides
        // its positive button.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        back(chapters);
        tap(main.findViewById(R.id.btnReviews));
        ReviewsActivity reviews = menu(ReviewsActivity.class);
        ViewGroup list = reviews.findViewById(R.id.pnlReviewsList);
        // Only reviews whose Order is 5 or less still have ShowInMenus set, leaving five rows.
        assertEquals(5, list.getChildCount());
        list.getChildAt(0).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Review locked", shadowOf(dialog).getTitle());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void quizBridge() throws Throwable {
        // Pairs of button code and expected quiz type. The first is a chapter review, and the rest
        // are freestyle types, so isFreestyle and the settings button apply only from the second
        // pair on.
        String[] types = { "review03", "Grammar", "vocab", "Vocab", "conjugation", "Conjugation",
                "kanjiflashcard", "KanjiFlashcard", "kanjistrokes", "KanjiStrokes" };
        JSONObject q = null;
        for (int i = 0; i < types.length; i += 2) {
            open(types[i]);
            // The type decides the class of the div the template puts before the quiz script.
            assertTrue(loaded().contains("class=\"" + types[i + 1] + "\"></div><script src=\"js/quiz.js\">"));
            assertTrue(quizShowing());
            assertEquals(0f, main.findViewById(R.id.pnlQuizSidebar).getTranslationY(), 0);
            assertEquals(i > 0, main.findViewById(R.id.btnQuizSidebarSettings).getVisibility() == View.VISIBLE);
            bridge.loadQuizData();
            JSONObject quiz = (JSONObject) data("quizDataCallback");
            assertEquals(types[i + 1], quiz.getString("type"));
            assertEquals(i > 0, quiz.getBoolean("isFreestyle"));
            bridge.loadQuestionData();
            q = ((JSONArray) data("questionDataCallback")).getJSONObject(0);
            assertTrue(q.getJSONArray("answers").length() >= 3);
        }
        // q is the first question from the last pair, the stroke-order quiz, so its sound path and
        // readings belong to that type.
        assertTrue(q.getString("sound").startsWith("images/kanjistrokeorder/kanji"));
        assertTrue(q.getJSONArray("onReadings").getJSONObject(0).getString("yomigana").length() > 0);
        // The phone settings button calls showSettings in the page rather than opening a native
        // screen.
        main.findViewById(R.id.btnQuizSidebarSettings).performClick();
        idle(10);
        assertEquals("javascript:showSettings();", script());

        open("vocab");
        bridge.loadChapterData();
        JSONArray chapters = (JSONArray) data("chapterDataCallback");
        assertEquals(2, chapters.length());
        assertEquals("Greetings", chapters.getJSONObject(0).getString("name"));
        assertEquals(4, questions("chapterID=2&includePrevious=false&mostMissedMode=false").length());
        MasterTheQuestionView panel = main.findViewById(R.id.pnlMasterTheQuestionVertical);
        // Two correct answers out of four move leftStep to 2. The current-streak marker rises, the
        // best-ever marker sits higher still, and the mastery indicator becomes fully opaque.
        bridge.updateMasterTheQuestionInterface(2, 4);
        idle(500);
        assertEquals(2, panel.leftStep);
        assertTrue(panel.correctRight.getTranslationY() < 0 && panel.mostEverCorrectRight.getTranslationY() < panel.correctRight.getTranslationY());
        assertEquals(1f, panel.masterOn.getAlpha(), 0);
        int xp = db.currentUser.experiencePoints;
        // Earned points are measured as the change in the user's total. The same amount goes to
        // the page's callback and the panel label, and leftStep drops to 1.
        bridge.recordQuizQuestionResult(101, true, 1, 3);
        idle(10);
        int earned = db.currentUser.experiencePoints - xp;
        assertTrue(earned > 0);
        assertEquals("javascript:experiencePointsEarnedCallback(" + earned + ");", script());
        assertEquals(earned + " XP", panel.experiencePointsText.getText());
        assertEquals(1, panel.leftStep);
        // Ad hoc points are added straight away: both the label and the stored user show the old
        // total plus earned plus 50.
        bridge.recordExperiencePointsAdHoc(50);
        assertEquals("XP: " + (xp + earned + 50), text(main.findViewById(R.id.txtExperiencePoints)));
        assertEquals(xp + earned + 50, db.getCurrentUser().experiencePoints);

        open("conjugation");
        // The two ids may come in either order, so their sum is compared against 205 plus 206, and
        // the same is done with 201 and 202 below.
        JSONArray te = questions("filter=chapter&fromForm=Dictionary&targetForms=Te&category=Godan");
        assertEquals(2, te.length());
        assertEquals(205 + 206, te.getJSONObject(0).getInt("id") + te.getJSONObject(1).getInt("id"));
        JSONArray masu = questions("filter=properties&fromForm=Dictionary&targetForms=Masu&properties=GodanAmbassador");
        assertEquals(201 + 202, masu.getJSONObject(0).getInt("id") + masu.getJSONObject(1).getInt("id"));
        assertEquals(2, masu.length());

        // The credits page uses the same sliding browser as quizzes, and dismissCredits slides it
        // back out.
        main.showSecondaryContent("credits", 3);
        idle(2000);
        assertTrue(loaded().contains("Credits"));
        assertTrue(quizShowing());
        bridge.dismissCredits();
        idle(1000);
        assertFalse(quizShowing());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenLayout() throws Throwable {
        // The large layout has no moveable sidebar and instead shows user details and a tablet
        // settings button in the main screen.
        assertNull(main.findViewById(R.id.pnlMoveableSidebar));
        assertEquals("Aiko Level: 1 Rank: Novice XP: 0", text(main.findViewById(R.id.txtUsername)) + " " + text(main.findViewById(R.id.txtLevel))
                + " " + text(main.findViewById(R.id.txtRank)) + " " + text(main.findViewById(R.id.txtExperiencePoints)));
        main.findViewById(R.id.btnNext).performClick();
        idle(1500);
        assertEquals("Introduction Page 2 of 3", page());
        main.findViewById(R.id.btnPrevious).performClick();
        idle(1500);
        assertEquals("Introduction Page 1 of 3", page());
        View settings = main.findViewById(R.id.btnQuizTabletSidebarSettings);
        open("vocab");
        assertTrue(quizShowing());
        // The tablet settings button shows only for freestyle quizzes: visible for vocab, gone
        // after dismissal and gone again for the review.
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        idle(10);
        assertEquals("javascript:showSettings();", script());
        MasterTheQuestionView panel = main.findViewById(R.id.pnlMasterTheQuestion);
        assertEquals(1f, panel.getAlpha(), 0);
        bridge.recordQuizQuestionResult(101, true, 1, 3);
        idle(10);
        assertEquals(1, panel.leftStep);
        // This user starts at 0 XP, so the panel's text equals the total stored for the user after
        // one correct answer.
        assertEquals(db.currentUser.experiencePoints + " XP", panel.experiencePointsText.getText());
        main.findViewById(R.id.btnDismissSecondaryContent).performClick();
        idle(1000);
        assertFalse(quizShowing());
        assertEquals(View.GONE, settings.getVisibility());
        open("review01");
        assertTrue(quizShowing());
        assertEquals(View.GONE, settings.getVisibility());
    }

    @Test
    public void pageExtras() throws Exception {
        // Each file-descriptor source becomes "at" plus its offset, so the checks tell sounds
        // apart by their offset in the packaged sound file.
        DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
        // Every clip reports a 100 ms duration with no preparation delay, so playback order can be
        // checked by stepping the clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer player = shadowOf(app().soundPlayer.mMediaPlayer);
        bridge.playSound("konnichiwa");
        assertEquals(DataSource.toDataSource("at 609"), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The queue starts its first sound at once. After 150 ms, past the first clip's 100 ms,
        // the player has moved on to the second sound, whose offset matches the single konnichiwa
        // sound above.
        bridge.playSounds("ohayou,konnichiwa,nihon");
        assertEquals(DataSource.toDataSource("at 192"), player.getDataSource());
        idle(150);
        assertEquals(DataSource.toDataSource("at 609"), player.getDataSource());

        bridge.showIngredients("greet");
        idle(1000);
        assertTrue(loaded().contains("kon (this)"));
        idle(1000);
        assertTrue(quizShowing());
        // Sounds still queued when the ingredients are dismissed are dropped: the player stops and
        // the queue is left empty.
        bridge.playSounds("sensei,hito");
        bridge.dismissIngredients();
        idle(1000);
        assertFalse(quizShowing());
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
        assertTrue(app().soundPlayer.mSoundQueue.isEmpty());

        bridge.showFullScreenPhoto("photo2");
        Intent photo = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("photo2", photo.getStringExtra("FullScreenPhotoCode"));
        // Pairs of button code and the data URI its external view intent must carry.
        String[] buttons = { "kanji_practice_pdf", "http://www.product.example/redirects/extras/kanji-practice-sheet/",
                "appendix_deducing_dictionary_form", "http://www.product.example/redirects/extras/working-backwards-from-masu/",
                "upgrade_to_full_version", "market://details?id=com.weldanix.HumanJapanese",
                "launch_facebook_page", "https://www.facebook.com/productpage",
                "launch_human_japanese_intermediate_page", "market://details?id=com.example.SecondCourse" };
        for (int i = 0; i < buttons.length; i += 2) {
            bridge.handleButtonPress(buttons[i]);
            assertEquals(buttons[i + 1], shadowOf(main).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void mostMissedFallbackAndPadding() throws Exception {
        open("vocab");
        // Missed-mode query for chapter 3 including previous chapters. Before any misses it shows
        // the too-short dialog and falls back to the ordinary four questions, whose first id is
        // 104 or less.
        String query = "chapterID=3&includePrevious=true&mostMissedMode=true";
        JSONArray qs = questions(query);
        assertEquals("Missed history too short", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(4, qs.length());
        assertTrue(qs.getJSONObject(0).getInt("id") <= 104);
        // Six wrong answers give enough history. The list is then padded to ten, and the check
        // below shows the first four entries repeated at positions 6 to 9.
        for (int id = 105; id <= 110; id++)
            bridge.recordQuizQuestionResult(id, false, 0, 0);
        ShadowAlertDialog.reset();
        qs = questions(query);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(10, qs.length());
        for (int i = 0; i < 4; i++)
            assertEquals(qs.getJSONObject(i).getInt("id"), qs.getJSONObject(i + 6).getInt("id"));

        // A padded kanji list: a repeated question keeps a single image folder.
        open("kanjiflashcard");
        for (int id = 301; id <= 305; id++)
            bridge.recordQuizQuestionResult(id, false, 0, 0);
        qs = questions("chapterID=9&includePrevious=true&mostMissedMode=true");
        assertEquals(10, qs.length());
        // The pattern allows exactly one folder level and one digit, so a repeated entry must not
        // gain a second folder prefix.
        for (int i = 0; i < 10; i++)
            assertTrue(qs.getJSONObject(i).getString("sound").matches("images/kanjiflashcard/kanji\\d\\.png"));
    }

    @Test
    public void trialChapterLimit() throws Throwable {
        open("conjugation");
        bridge.loadChapterData();
        JSONArray chapters = (JSONArray) data("chapterDataCallback");
        // Only chapter 7 is available to the conjugation quiz in this content.
        assertEquals(1, chapters.length());
        assertEquals(7, chapters.getJSONObject(0).getInt("id"));
    }

    @Test
    public void threeStarReviewUnlocksNextChapter() throws Throwable {
        for (int i = 0; i < 3; i++) {
            // From page 1 of 3, two presses reach page 3, and the third is blocked by the
            // locked-chapter dialog.
            main.btnNext_Pressed(null);
            idle(1500);
        }
        assertEquals("Next chapter locked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Introduction Page 3 of 3", page());
        // A two-star result is recorded and then a three-star one. Only after that does the next
        // press reach Greetings and the second review become unlocked.
        for (int stars = 2; stars <= 3; stars++) {
            open("review01");
            bridge.recordQuizResult(stars);
            main.findViewById(R.id.btnQuizSidebarClose).performClick();
            idle(1000);
            main.btnNext_Pressed(null);
            idle(1500);
        }
        assertEquals("Greetings Page 1 of 3", page());
        assertFalse(db.getQuiz("review02").isLocked);
        open("review01");
        bridge.loadQuizData();
        JSONObject quiz = (JSONObject) data("quizDataCallback");
        // The review stays marked as passed and keeps the best result, three stars.
        assertTrue(quiz.getBoolean("isPassed"));
        assertEquals(3, quiz.getInt("maxNumberOfStars"));
    }

    @Test
    public void starsOutOfRangeRefused() throws Throwable {
        open("review01");
        // Values just outside 0 to 5 on each side are both rejected with the same message.
        for (int stars : new int[] { -1, 6 }) {
            try {
                bridge.recordQuizResult(stars);
                fail();
            } catch (RuntimeException e) {
                assertEquals("The stars parameter value must be between 0 and 5.", e.getMessage());
            }
        }
        // The refused calls leave the stored best at -1, the value it had before any result was
        // recorded.
        assertEquals(-1, db.getQuiz("review01").maxNumberOfStars);
    }
}
