/*
 * Robolectric tests running UserDataRepository against the database the application sets up,
 * checked through the repository and, where it hides the result, through raw SQL via sql(). setUp
 * adds Aiko before each test, so every test starts with one user who is current. reopen builds a
 * second repository on the same directory to see what persists and what opening does. bridge()
 * starts the full MainActivity with installed content, waits, and points a QuizJsBridge at one
 * quiz so bridge calls write through to the same database.
 */
package app.loader;

import static app.loader.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The data layer through UserDataRepository (and the quiz bridge) on the real database asset. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.FramedWebView.class)
public class DataTest {
    UserDataRepository db;
    User aiko;

    @Before
    public void setUp() {
        db = app().database;
        aiko = addUser("Aiko");
    }

    Object sql(String query) {
        // Returns the single value a query yields, such as a COUNT(*).
        return db.connection.queryScalar(query);
    }

    UserDataRepository reopen() {
        // Built on the same external files directory as the application's repository, so both open
        // one database file.
        return new UserDataRepository(app(), app().getExternalFilesDir(null).getAbsolutePath() + "/");
    }

    List<QuizQuestion> questions(String quizCode) {
        ChapterProgress quiz = db.getQuiz(quizCode);
        return db.getQuizQuestions(quiz.type, quiz.quizConfiguration);
    }

    QuizJsBridge bridge(String quizCode) throws Exception {
        installContent();
        // setup() takes the activity through create, start and resume; 2000 ms of idle lets its
        // startup work finish before the bridge is made.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        QuizJsBridge bridge = new QuizJsBridge(activity, activity);
        // The quiz is set straight on the bridge's field instead of through a page.
        bridge.quiz = db.getQuiz(quizCode);
        return bridge;
    }

    /**
     * The database file exists, is at data version 1002 with two logged upgrade scripts, and a
     * second repository on the same directory still sees Aiko and the same version, so opening
     * again keeps existing data.
     */
    @Test
    public void freshDataDirectoryGetsAssetOnceAndUpgraded() {
        assertTrue(new File(app().getExternalFilesDir(null), "database/HJI1-d.db").isFile());
        assertEquals(1002, db.getSystemSettingInt("CurrentDataVersionNumber", 0));
        assertEquals(2, sql("SELECT COUNT(*) FROM UpgradeLog"));
        UserDataRepository again = reopen();
        assertEquals("Aiko", again.getAllUsers().get(0).username);
        assertEquals(1002, again.getSystemSettingInt("CurrentDataVersionNumber", 0));
    }

    @Test
    public void users() {
        int ken = db.addUser("Ken", "avatar");
        // Adding Ken leaves Aiko current; setCurrentUser is what moves it.
        assertEquals(aiko.userId, db.getCurrentUser().userId);
        assertTrue(db.setCurrentUser(ken));
        assertEquals("Ken", db.currentUser.username);
        ChapterPageLocation at = db.getCurrentLocation();
        // A new user starts at chapter 1, page 1, with the first chapter and review01 unlocked and
        // the next ones locked.
        assertEquals(1, at.chapterId);
        assertEquals(1, at.pageNumber);
        assertFalse(db.getChapters().get(0).isLocked);
        assertTrue(db.getChapters().get(1).isLocked);
        assertFalse(db.getQuiz("review01").isLocked);
        assertTrue(db.getQuiz("review02").isLocked);
        assertEquals(2, db.getAllUsers().size());

        // Deleted users wait in a recycle bin of five; the oldest is purged with its data.
        db.deleteUser(aiko.userId);
        for (int i = 0; i < 5; i++) {
            db.deleteUser(db.addUser("Temp" + i, "avatar"));
        }
        // Six deletions against a bin of five: after Temp4 goes, Aiko's rows are gone from User
        // and UserSetting, Temp0 to Temp4 remain with a DeletedDatetime, and Ken is the one live
        // user and still current.
        assertEquals(1, db.getAllUsers().size());
        assertEquals("Ken", db.currentUser.username);
        assertEquals(0, sql("SELECT COUNT(*) FROM User WHERE ID = " + aiko.userId));
        assertEquals(0, sql("SELECT COUNT(*) FROM UserSetting WHERE UserID = " + aiko.userId));
        assertEquals(5, sql("SELECT COUNT(*) FROM User WHERE DeletedDatetime IS NOT NULL"));
    }

    @Test
    public void settingsAndTheirDefaults() {
        // TextSize reads 1 for a new user, an unset system setting returns the fallback given (7),
        // and UserRecycleBinSize is 5 in the database as installed.
        assertEquals(1, db.getCurrentUserSettingInt("TextSize"));
        db.setCurrentUserSetting("TextSize", 2);
        assertEquals(2, db.getCurrentUserSettingInt("TextSize"));
        assertEquals(7, db.getSystemSettingInt("ShowedWelcomeMessageKey", 7));
        db.setSystemSetting("ShowedWelcomeMessageKey", 0);
        assertEquals(0, db.getSystemSettingInt("ShowedWelcomeMessageKey", 7));
        assertEquals(5, db.getSystemSettingInt("UserRecycleBinSize", 0));
    }

    @Test
    public void currentLocation() {
        // Chapter 3 page 2 is stored for Aiko and read back for the current user, who is Aiko.
        db.setCurrentLocation(aiko.userId, 3, 2);
        ChapterPageLocation at = db.getCurrentLocation();
        assertEquals(3, at.chapterId);
        assertEquals(2, at.pageNumber);
    }

    @Test
    public void chaptersWithLockState() {
        ArrayList<Chapter> chapters = db.getChapters();
        // The asset holds 11 chapters; for a new user index 0 is unlocked and indexes 1 to 10 are
        // locked.
        assertEquals(11, chapters.size());
        assertEquals("Introduction", chapters.get(0).name);
        assertEquals(3, chapters.get(0).length);
        assertFalse(chapters.get(0).isLocked);
        for (Chapter chapter : chapters.subList(1, 11)) {
            assertTrue(chapter.isLocked);
        }
    }

    @Test
    public void quizzesAndConfigurations() {
        ArrayList<ChapterProgress> quizzes = db.getQuizzes();
        assertEquals(14, quizzes.size());
        assertEquals("review01", quizzes.get(0).code);
        // An unknown quiz code gives null rather than throwing.
        assertNull(db.getQuiz("nothing"));
        ChapterContent conjugation = db.getQuiz("conjugation").quizConfiguration;
        assertEquals(VerbForm.Dictionary, conjugation.startForm);
        assertEquals(Arrays.asList(VerbForm.Masu, VerbForm.Te), conjugation.targetForms);
        assertEquals(Arrays.asList(VerbCategory.Ichidan, VerbCategory.Godan, VerbCategory.Irregular), conjugation.categories);
        assertEquals(Arrays.asList(VerbProperty.GodanAmbassador), conjugation.properties);

        // A conjugation filter with no name is saved as _default before its questions are read.
        ChapterContent filter = new ChapterContent();
        // The filter has no code yet, so the questions call has to store it first.
        filter.chapterId = 10;
        filter.startForm = VerbForm.Dictionary;
        filter.targetForms = new ArrayList<>(Arrays.asList(VerbForm.Te));
        filter.categories = new ArrayList<>();
        filter.properties = new ArrayList<>();
        List<QuizQuestion> te = db.getQuizQuestions(QuizType.Conjugation, filter);
        // The caller's own filter object gains the code, not just the stored row, and chapter 10
        // with target Te yields two questions.
        assertEquals("_default", filter.code);
        assertEquals(2, te.size());
        ChapterContent saved = db.getQuizConfiguration("_default");
        assertEquals(10, saved.chapterId);
        assertEquals(Arrays.asList(VerbForm.Te), saved.targetForms);
        assertEquals(VerbForm.Dictionary, saved.startForm);
    }

    @Test
    public void questionsForEachQuizType() {
        List<QuizQuestion> grammar = questions("review01");
        // review01 gives two questions, each with three answers, all active.
        assertEquals(2, grammar.size());
        for (QuizQuestion question : grammar) {
            assertEquals(3, question.answers.size());
            assertTrue(question.isActive);
        }
        for (QuizQuestion question : questions("vocab")) {
            assertEquals(4, question.answers.size());
            // Every vocab question offers four answers with exactly one correct.
            assertEquals(1, question.answers.stream().filter(answer -> answer.isCorrect).count());
        }
        assertEquals(4, questions("conjugation").size());
        assertEquals(5, questions("kanjiflashcard").size());
        List<QuizQuestion> strokes = questions("kanjistrokes");
        assertEquals(5, strokes.size());
        // Readings keep their stored order; kanji 4 has two on and two kun readings, and its first
        // on reading is checked by text.
        QuizQuestion day = strokes.stream().filter(question -> question.kanjiId == 4).findFirst().get();
        assertEquals("ニチ", day.onReadings.get(0).yomigana);
        assertEquals(2, day.onReadings.size());
        assertEquals(2, day.kunReadings.size());
    }

    @Test
    public void questionSetIsLimitedToTenWithSevenFromTheQuizChapter() {
        // vocab: chapter 3 (8 words) with previous chapters (4 more); the order is random, so repeat
        for (int i = 0; i < 5; i++) {
            // 12 candidate words are cut to 10, of which 7 are active, the ones from the quiz's
            // own chapter, so the other 3 come from earlier chapters.
            List<QuizQuestion> vocab = questions("vocab");
            assertEquals(10, vocab.size());
            assertEquals(7, vocab.stream().filter(question -> question.isActive).count());
        }
    }

    @Test
    public void recordingAnAnswer() {
        // A first correct answer earns 5 points; the metrics read current streak, best streak,
        // right, wrong and points as 1/1/1/0/5, and the points reach both the cached and the
        // stored user.
        assertEquals(5, db.recordQuestionResponse(101, true));
        assertEquals("1/1/1/0/5", sql("SELECT ConsecutiveCorrectCount || '/' || MaxConsecutiveCorrectCount || '/' || "
                + "OverallCorrectCount || '/' || OverallIncorrectCount || '/' || TotalExperiencePointsEarned "
                + "FROM UserQuestionMetrics WHERE QuestionID = 101"));
        assertEquals(5, db.currentUser.experiencePoints);
        assertEquals(5, db.getAllUsers().get(0).experiencePoints);
    }

    @Test
    public void streaksAndExperienceRules() {
        int[] earned = new int[10];
        boolean[] answers = {true, true, true, true, true, false, true, true, true, true};
        for (int i = 0; i < answers.length; i++) {
            earned[i] = db.recordQuestionResponse(102, answers[i]);
        }
        // 5, 5, 5, 10 for a new best streak of 1 to 4; nothing beyond, after a miss or below the best
        assertArrayEquals(new int[] {5, 5, 5, 10, 0, 0, 0, 0, 0, 0}, earned);
        // Final row: current streak 4 after the miss, best 5, 9 right, 1 wrong, and 5+5+5+10=25
        // points, matching the user's total; ten answers leave 8 response rows.
        assertEquals("4/5/9/1/25", sql("SELECT ConsecutiveCorrectCount || '/' || MaxConsecutiveCorrectCount || '/' || "
                + "OverallCorrectCount || '/' || OverallIncorrectCount || '/' || TotalExperiencePointsEarned "
                + "FROM UserQuestionMetrics WHERE QuestionID = 102"));
        assertEquals(25, db.getAllUsers().get(0).experiencePoints);
        assertEquals(8, sql("SELECT COUNT(*) FROM UserQuestionResponse WHERE QuestionID = 102"));
    }

    @Test
    public void quizResultUnlocksNextChapterFromThreeStars() throws Throwable {
        QuizJsBridge bridge = bridge("review01");
        // Two stars are kept as the best but leave review02 locked; four stars replace the best,
        // set a first-passed date and unlock review02 and chapter index 1, but not index 2.
        bridge.recordQuizResult(2);
        assertEquals(2, db.getQuiz("review01").maxNumberOfStars);
        assertTrue(db.getQuiz("review02").isLocked);
        bridge.recordQuizResult(4);
        // Idle before reading back, so work the second call queued has run.
        idle(1000);
        ChapterProgress passed = db.getQuiz("review01");
        assertEquals(4, passed.maxNumberOfStars);
        assertNotSame(DateTimeUtil.maxDate, passed.firstPassedDate);
        assertFalse(db.getQuiz("review02").isLocked);
        assertFalse(db.getChapters().get(1).isLocked);
        assertTrue(db.getChapters().get(2).isLocked);

        // The lock state follows the current user.
        db.setCurrentUser(db.addUser("Ken", "avatar"));
        assertTrue(db.getChapters().get(1).isLocked);
    }

    @Test
    public void adHocExperiencePoints() throws Exception {
        // 20 points given straight through the bridge show on the cached current user and on the
        // stored row alike.
        bridge("vocab").recordExperiencePointsAdHoc(20);
        idle(1000);
        assertEquals(20, db.currentUser.experiencePoints);
        assertEquals(20, db.getAllUsers().get(0).experiencePoints);
    }

    @Test
    public void aNullParameterLeavesALongerTagWhole() {
        // @Name is a prefix of @NameSuffix and stays null: the result x shows the null did not
        // swallow the start of @NameSuffix, and IFNULL turned it into an empty string.
        DatabaseCommand command = new DatabaseCommand("SELECT IFNULL(@Name, '') || @NameSuffix");
        command.parameters.add(new DatabaseParameter("@Name", DbDataType.String));
        DatabaseParameter suffix = new DatabaseParameter("@NameSuffix", DbDataType.String);
        suffix.value = "x";
        command.parameters.add(suffix);
        assertEquals("x", db.connection.queryValue(command));
    }

    @Test
    public void bookmarks() {
        // A bookmark takes the current location when added and starts with no note; getBookmark
        // finds it there, and after deletion both the list and getBookmark are empty.
        db.setCurrentLocation(aiko.userId, 2, 3);
        int id = db.addBookmark();
        Bookmark here = db.getBookmark();
        assertEquals(id, here.id);
        assertEquals(2, here.location.chapterId);
        assertEquals(3, here.location.pageNumber);
        assertNull(here.note);
        db.updateBookmark(id, "remember");
        assertEquals("remember", db.getBookmarks().get(0).note);
        db.deleteBookmark(id);
        assertTrue(db.getBookmarks().isEmpty());
        assertNull(db.getBookmark());
    }

    @Test
    public void bookmarkUpdateMatchingNoRowThrows() {
        int id = db.addBookmark();
        // id + 1 names no bookmark, and the update must throw instead of changing nothing quietly.
        assertThrows(RuntimeException.class, () -> db.updateBookmark(id + 1, "lost"));
    }

    @Test
    public void photosOfAChapter() {
        // Chapter 1's three photos come back in order with code, file and caption; chapter 2 has
        // none and gives an empty list, not null.
        ArrayList<Photo> photos = db.getPhotos(1);
        assertEquals(3, photos.size());
        assertEquals("photo1", photos.get(0).photoCode);
        assertEquals("photo1.png", photos.get(0).fileName);
        assertEquals("A quiet street in the morning", photos.get(0).caption);
        assertTrue(db.getPhotos(2).isEmpty());
    }

    @Test
    public void upgradeScriptsRunInOrderAndStopAtAGap() {
        // 1002 writes into the table 1001 creates: its row is there only if 1001 ran first.
        db.connection.database.execSQL("DROP TABLE UpgradeLog");
        // With the version set back to 1000, reopening reruns 1001 then 1002 on the database
        // already open.
        db.setSystemSetting("CurrentDataVersionNumber", 1000);
        reopen();
        assertEquals(1002, db.getSystemSettingInt("CurrentDataVersionNumber", 0));
        assertEquals(2, sql("SELECT COUNT(*) FROM UpgradeLog"));

        // No script 1000: nothing after the gap runs.
        db.connection.database.execSQL("DROP TABLE UpgradeLog");
        // From 999 the next script needed is 1000, so the version stays 999 and the dropped
        // UpgradeLog is not recreated.
        db.setSystemSetting("CurrentDataVersionNumber", 999);
        reopen();
        assertEquals(999, db.getSystemSettingInt("CurrentDataVersionNumber", 0));
        assertEquals(0, sql("SELECT COUNT(*) FROM sqlite_master WHERE name = 'UpgradeLog'"));
    }

    @Test
    public void deletingTheCurrentUserClearsIt() {
        // Deleting the only user, who is current, leaves the cached field and the lookup null and
        // the user list empty.
        db.deleteUser(aiko.userId);
        assertNull(db.currentUser);
        assertNull(db.getCurrentUser());
        assertTrue(db.getAllUsers().isEmpty());
    }
}
