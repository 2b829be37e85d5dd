/*
 * Exposes Java operations to JavaScript running in a lesson WebView: sound playback, UI actions,
 * loading quiz, chapter and question data, and recording results. UI work is wrapped in small task
 * objects and handed to the controller's runOnUiThread. Data requests read from the
 * UserDataRepository, build JSON, Base64-encode it and post a named JavaScript callback back
 * through the WebView. The quiz and webView fields are not set by either constructor, so they must
 * be assigned before any load or record method runs, and every load method reads quiz. Database
 * writes are wrapped in explicit BEGIN and COMMIT statements; on failure they issue a ROLLBACK and
 * rethrow the error as a RuntimeException.
 */
package app.loader;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Bridge object for interop with Java. Its public methods are exposed as a Javascript API that mobile lesson pages
 * can call for interacting with data in the underlying data store.
 */
public final class QuizJsBridge {

    /**
     * Quiz being shown. Its type, code, configuration and freestyle flag drive every load and
     * record method. It is assigned outside the constructors.
     */
    ChapterProgress quiz;
    /**
     * Source of the application object and owner of the most-missed alert dialog; UI tasks go
     * through activity instead.
     */
    MainActivity context;
    JapaneseApplication app;
    MainActivity activity;
    /**
     * Target of every JavaScript callback. The load methods post to it, so it must be set before
     * they are called.
     */
    WebView webView;
    /**
     * Taken from the application's database in the constructor; the no-argument constructor leaves
     * it null.
     */
    private UserDataRepository repository;
    /**
     * Written only by loadFreestyleQuestionData and never read within this class.
     */
    boolean freestyleStarted;

    /**
     * Leaves every field unset, so the bridge cannot serve calls until its package-visible fields
     * are assigned.
     */
    public QuizJsBridge() {
        super();
    }

    public QuizJsBridge(MainActivity context, MainActivity activity) {
        super();
        this.context = context;
        // The application object supplies the database and sound player that later calls depend
        // on.
        this.app = ((JapaneseApplication) this.context.getApplicationContext());
        this.repository = this.app.database;
        this.activity = activity;
    }

    @JavascriptInterface
    public final void playSound(String fileName) {
        // Discards any names still waiting in the queue, so only this file is queued before
        // playback starts.
        SoundPlayer player = this.app.soundPlayer;
        player.mSoundQueue.clear();
        player.mSoundQueue.offer(fileName);
        player.playNext();
    }

    @JavascriptInterface
    public final void playSounds(String fileNames) {
        // A list such as "a.mp3,b.mp3" becomes two queue entries in that order. split keeps
        // spaces, so "a.mp3, b.mp3" queues " b.mp3" with a leading space, and an empty string
        // queues one empty name.
        String[] names = fileNames.split(",");
        SoundPlayer player = this.app.soundPlayer;
        if(names == null) {
            return;
        }

        // Clearing first makes this call replace the pending sequence instead of extending it.
        player.mSoundQueue.clear();
        for(int i = 0; i < names.length; ++i) {
            player.mSoundQueue.offer(names[i]);
        }

        player.playNext();
    }

    @JavascriptInterface
    public final void showIngredients(String quizCode) {
        // JavaScript interface calls arrive off the UI thread, so view changes are wrapped in
        // tasks and handed to the controller's runOnUiThread.
        this.activity.getController().runOnUiThread(new DeferredTextRunnable(this, quizCode));
    }

    @JavascriptInterface
    public final void dismissIngredients() {
        this.activity.getController().runOnUiThread(new ViewUpdateTask(this));
    }

    @JavascriptInterface
    public final void showFullScreenPhoto(String photoCode) {
        this.activity.getController().runOnUiThread(new FullScreenPhotoTask(this, photoCode));
    }

    @JavascriptInterface
    public final void handleButtonPress(String action) {
        // Names are matched case-insensitively, so "KANJI_PRACTICE_PDF" starts the same task as
        // "kanji_practice_pdf".
        if(action.equalsIgnoreCase("kanji_practice_pdf")) {
            this.activity.getController().runOnUiThread(new KanjiSheetTask(this));
        }
        else if(action.equalsIgnoreCase("appendix_deducing_dictionary_form")) {
            this.activity.getController().runOnUiThread(new MasuGuideTask(this));
        }
        else if(action.equalsIgnoreCase("upgrade_to_full_version")) {
            this.activity.getController().runOnUiThread(new OpenLinkTask(this));
        }
        else if(action.equalsIgnoreCase("launch_facebook_page")) {
            this.activity.getController().runOnUiThread(new FacebookTask(this));
        }
        else if(action.equalsIgnoreCase("launch_human_japanese_intermediate_page")) {
            this.activity.getController().runOnUiThread(new OpenAppStoreTask(this));
        }
        else {
            // Any action not named above falls through here and is passed unchanged to
            // SelectItemTask.
            this.activity.getController().runOnUiThread(new SelectItemTask(this, action));
        }
    }

    @JavascriptInterface
    public final void loadQuizData() {
        // Builds a JSON object by hand from the current quiz and sends it to quizDataCallback.
        // Fields appear in this order: name, subtitle, type, code, firstPassedDatetime, isPassed,
        // maxNumberOfStars, previousNumberOfStars, isFreestyle, other.
        ChapterProgress current = this.quiz;
        StringBuilder data = new StringBuilder();
        data.append("{");
        // type is sent as the enum constant's name, for example "Vocab" for QuizType.Vocab.
        StringBuilder fields = data.append(ContentManager2.PackFile.toJsonField(current.name, "name")).append(",").append(ContentManager2.PackFile.toJsonField(current.subtitle, "subtitle")).append(",").append(ContentManager2.PackFile.toJsonField(current.type.name(), "type")).append(",").append(ContentManager2.PackFile.toJsonField(current.code, "code")).append(",");
        Date firstPassed = current.firstPassedDate;
        // A missing pass date is written as an unquoted JSON null, giving
        // "firstPassedDatetime":null.
        if(firstPassed == null) {
            fields.append(String.format("\"%s\":null", "firstPassedDatetime"));
        }
        else {
            fields.append(String.format("\"%s\":\"%s\"", "firstPassedDatetime", DateTimeUtil.formatIso(firstPassed)));
        }

        // isPassed is false when there is no date and also when the date is the very object held
        // in DateTimeUtil.maxDate. The check compares by identity, not by value. Star counts are
        // written with %d as bare JSON numbers.
        fields.append(",").append(ContentManager2.PackFile.toJsonBoolField(current.firstPassedDate != null && current.firstPassedDate != DateTimeUtil.maxDate, "isPassed")).append(",").append(String.format("\"%s\":%d", "maxNumberOfStars", Integer.valueOf(current.maxNumberOfStars))).append(",").append(String.format("\"%s\":%d", "previousNumberOfStars", Integer.valueOf(current.mostRecentNumberOfStars))).append(",").append(ContentManager2.PackFile.toJsonBoolField(current.isFreestyle, "isFreestyle")).append(",").append(ContentManager2.PackFile.toJsonField(current.other, "other")).append("}");
        // Base64 keeps quotes and backslashes in the JSON from ending the single-quoted JavaScript
        // string argument early.
        String script = String.format("quizDataCallback(\'%s\');", QuizJsBridge.encodeBase64(data.toString()));
        final WebView view = this.webView;
        // View.post runs the ScriptCallbackTask on the WebView's UI thread, not on the interface
        // thread that called this method.
        view.post(new ScriptCallbackTask(this, view, script));
    }

    @JavascriptInterface
    public final void loadChapterData() throws Throwable {
        // Sends the chapters that offer the current quiz type to chapterDataCallback and marks the
        // chapter at the reader's current location.
        ArrayList<Chapter> chapters = this.repository.getChapters();
        Object module = this.app.book;
        boolean trial;
        // the flag is read reflectively from the book
        try {
            trial = (Boolean) DexBootstrap.loadClass("o.\u0406").getMethod("\u02cb", null).invoke(module, null);
        }
        catch(Throwable e) {
            throw e.getCause();
        }

        // location must not be null; its chapterId decides which chapters get isCurrentChapter set
        // to true.
        ChapterPageLocation location = this.repository.getCurrentLocation();
        ArrayList<Chapter> matching = new ArrayList<Chapter>();
        int i;
        for(i = 0; i < chapters.size(); ++i) {
            Chapter chapter = chapters.get(i);
            // The chapter list is cached, so the flag is set on every chapter, not only the current one.
            chapter.isCurrentChapter = chapter.id == location.chapterId;

            // Chapters are still counted by their position in the full list, not among matches.
            // With the flag set, only indices 0 to 8 (the first nine chapters) can be sent. Every
            // chapter is still visited so isCurrentChapter gets set.
            if(QuizJsBridge.matchesQuizType(chapter, this.quiz.type) && (!trial || i <= 8)) {
                matching.add(chapter);
            }
        }

        // Chapters outside the quiz type or past the limit are left out entirely, so the page
        // receives only the filtered list.
        String script = String.format("chapterDataCallback(\'%s\');", QuizJsBridge.encodeBase64(ContentManager2.PackFile.toJsonList(matching)));
        final WebView view = this.webView;
        view.post(new ScriptCallbackTask(this, view, script));
    }

    @JavascriptInterface
    public final void loadQuestionData() {
        // Questions come from the quiz's saved configuration. Kanji quizzes get image paths, and
        // intro-edition vocab quizzes get their readings normalized before sending.
        ArrayList<QuizQuestion> questions = this.repository.getQuizQuestions(this.quiz.type, this.quiz.quizConfiguration);
        this.markImagePaths(questions);
        // A Vocab quiz in the intro edition whose configuration has chapterId 14 qualifies here;
        // chapterId 15 does not.
        if(this.isIntroEligible(this.quiz, this.quiz.quizConfiguration)) {
            ContentManager2.PackDirectory.normalizeReadings(questions);
        }

        String script = String.format("questionDataCallback(\'%s\');", QuizJsBridge.encodeBase64(ContentManager2.PackFile.toJsonList(questions)));
        final WebView view = this.webView;
        view.post(new ScriptCallbackTask(this, view, script));
    }

    @JavascriptInterface
    public final void loadFreestyleQuestionData(String query) {
        // freestyleStarted is set only when the quiz's isFreestyle flag is false.
        if(!this.quiz.isFreestyle) {
            this.freestyleStarted = true;
        }

        // Builds a question configuration from the query string the page passes in. It then
        // fetches matching questions, applies the most-missed corrections and sends the result the
        // same way loadQuestionData does.
        QueryParser parser = new QueryParser(query);
        ArrayList<Chapter> chapters = this.repository.getChapters();
        ChapterContent config = new ChapterContent();
        config.code = null;
        String mostMissed = parser.getParameter("mostMissedMode");
        // Defaults to false when the parameter is absent. parseBoolean also gives false for any
        // value other than "true", in any letter case.
        boolean mostMissedMode = mostMissed != null ? Boolean.parseBoolean(mostMissed) : false;
        if(this.quiz.type != QuizType.Conjugation) {
            // Non-conjugation quizzes are configured by chapter. chapterID must be present and
            // numeric, or parseInt throws a NumberFormatException.
            config.chapterId = Integer.parseInt(parser.getParameter("chapterID"));
            config.includePreviousChapters = Boolean.parseBoolean(parser.getParameter("includePrevious"));
            config.topMissedMode = mostMissedMode;
        }
        else {
            // Conjugation quizzes fill three lists instead. Target forms are always filled; after
            // that, categories are filled for the chapter filter and properties for any other
            // filter.
            config.targetForms = new ArrayList();
            config.categories = new ArrayList();
            config.properties = new ArrayList();
            // filter must be present. Surrounding spaces and letter case are ignored, so " Chapter
            // " selects the chapter branch.
            boolean byChapter = parser.getParameter("filter").trim().equalsIgnoreCase("chapter");
            config.startForm = VerbForm.fromName(parser.getParameter("fromForm"));
            String[] values = parser.getParameters("targetForms");
            int count = values.length;
            int i = 0;
            while(i < count) {
                config.targetForms.add(VerbForm.fromName(values[i]));
                ++i;
            }

            if(byChapter) {
                values = parser.getParameters("category");
                count = values.length;
                i = 0;
                while(i < count) {
                    config.categories.add(VerbCategory.parse(values[i]));
                    ++i;
                }
            }
            else {
                values = parser.getParameters("properties");
                count = values.length;
                i = 0;
                while(i < count) {
                    config.properties.add(VerbProperty.fromName(values[i]));
                    ++i;
                }

                // Outside the chapter filter all three verb categories are included, and the
                // properties list narrows the questions instead.
                config.categories.add(VerbCategory.Ichidan);
                config.categories.add(VerbCategory.Godan);
                config.categories.add(VerbCategory.Irregular);
                // chapterId becomes the id of the last chapter in the list, for example the tenth
                // of ten. With a null or empty list it is not set here.
                if(chapters != null && chapters.size() > 0) {
                    Chapter last = chapters.get(chapters.size() - 1);
                    if(last != null) {
                        config.chapterId = last.id;
                    }
                }
            }
        }

        ArrayList<QuizQuestion> questions = this.repository.getQuizQuestions(this.quiz.type, config);
        // Only most-missed results below ten are changed. Fewer than five triggers the fallback
        // chapter; five to nine are padded up to ten. Other modes send whatever count came back.
        if(mostMissedMode && questions.size() < 10) {
            if(questions.size() < 5) {
                new AlertDialog.Builder(this.context).setIcon(android.R.drawable.ic_dialog_info).setTitle("Missed history too short").setMessage("You\'ve selected most-missed mode, but you haven\'t yet missed enough questions for us to put together such a quiz. Try again after you\'ve missed a few more. In the meantime, here are a few lovely questions from an early chapter.").setNegativeButton("OK", null).show();
                Chapter fallback = null;
                if(chapters != null) {
                    for(int index = 0; index < chapters.size(); ++index) {
                        Chapter candidate = chapters.get(index);
                        if(QuizJsBridge.matchesQuizType(candidate, this.quiz.type)) {
                            fallback = candidate;
                            break;
                        }
                    }
                }

                // Reached only when no chapter in the list offers this quiz type.
                if(fallback == null) {
                    throw new RuntimeException("Could not find any chapters related to the requested quiz type.");
                }

                ChapterContent fallbackConfig = new ChapterContent();
                fallbackConfig.chapterId = fallback.id;
                // The fallback includes previous chapters and turns most-missed selection off.
                fallbackConfig.includePreviousChapters = true;
                fallbackConfig.topMissedMode = false;
                // The fallback result replaces the short list and is not padded, so its size is
                // whatever that chapter query returns.
                questions = this.repository.getQuizQuestions(this.quiz.type, fallbackConfig);
            }
            else {
                // pad up to ten questions by repeating from the start of the list
                int index = 0;
                // With 6 questions, indices 0 to 3 are appended, giving 10. Because at least five
                // originals exist, index never reaches an appended entry.
                while(questions.size() < 10) {
                    questions.add(questions.get(index));
                    ++index;
                }
            }
        }

        // Runs on the final padded or fallback list. The intro check still uses the quiz's saved
        // configuration, not the config built above.
        this.markImagePaths(questions);
        if(this.isIntroEligible(this.quiz, this.quiz.quizConfiguration)) {
            ContentManager2.PackDirectory.normalizeReadings(questions);
        }

        String script = String.format("questionDataCallback(\'%s\');", QuizJsBridge.encodeBase64(ContentManager2.PackFile.toJsonList(questions)));
        WebView view = this.webView;
        view.post(new ScriptCallbackTask(this, view, script));
    }

    @JavascriptInterface
    public final void updateMasterTheQuestionInterface(int correctAnswer, int selectedAnswer) {
        // Passes both answer indices on to a UI-thread task, with a fixed 0 as the last argument.
        this.activity.getController().runOnUiThread(new SetSelectionRunnable(this, correctAnswer, selectedAnswer, 0));
    }

    @JavascriptInterface
    public final void recordQuizQuestionResult(int questionId, boolean wasCorrect, int screenX, int screenY) {
        // Stores the answer, reports any points gained to the page, then passes the tap position
        // and the points to a UI-thread task.
        int earned = this.repository.recordQuestionResponse(questionId, wasCorrect);
        // The page is notified only when points were actually earned. Zero or negative results
        // skip the callback, which is posted to the WebView's thread like the others.
        if(earned > 0) {
            this.webView.post(new ScriptCallbackTask(this, this.webView, String.format("experiencePointsEarnedCallback(%d);", Integer.valueOf(earned))));
        }

        // This UI task runs even when nothing was earned, in which case it receives 0 or less.
        this.activity.getController().runOnUiThread(new DeferredScrollTask(this, screenX, screenY, earned));
    }

    @JavascriptInterface
    public final void recordQuizResult(int stars) throws Throwable {
        // Saves the star count for the current quiz in one transaction. On three or more stars it
        // then unlocks the following content and stamps the first-pass time in a second
        // transaction.
        UserDataRepository repo = this.repository;
        String code = this.quiz.code;
        // quiz must be set. A null, empty or all-space code stops the method before any database
        // work.
        if(code == null) {
            throw new RuntimeException("The quiz code parameter must not be null.");
        }

        if(code.trim().length() == 0) {
            throw new RuntimeException("A non-whitespace quiz code value must be specified.");
        }

        // The accepted range is 0 to 5 inclusive, so -1 or 6 throws.
        if(stars < 0 || 5 < stars) {
            throw new RuntimeException("The stars parameter value must be between 0 and 5.");
        }

        DatabaseParameter userId = new DatabaseParameter("@UserID", DbDataType.Int32);
        DatabaseParameter quizCode = new DatabaseParameter("@QuizCode", DbDataType.String);
        DatabaseParameter firstPassed = new DatabaseParameter("@FirstPassedDatetime", DbDataType.DateTime);
        DatabaseParameter numberOfStars = new DatabaseParameter("@NumberOfStars", DbDataType.Int16);
        DatabaseParameter unlocked = new DatabaseParameter("@UnlockedDatetime", DbDataType.DateTime);
        DatabaseParameter isLocked = new DatabaseParameter("@IsLocked", DbDataType.Boolean);
        DatabaseConnection connection = repo.connection;
        // The database is reopened read-write whenever it is missing or closed. The same check
        // repeats before each BEGIN, COMMIT and ROLLBACK below.
        if(connection.database == null || !connection.database.isOpen()) {
            connection.database = SQLiteDatabase.openDatabase(connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        connection.database.execSQL("BEGIN TRANSACTION;");
        try {
            userId.value = String.valueOf(repo.currentUser.userId);
            quizCode.value = code;
            firstPassed.value = null;
            numberOfStars.value = String.valueOf(stars);
            unlocked.value = null;
            isLocked.value = null;
            // The insert is tried first with null first-pass, unlock and lock values; only the
            // user, code and star count carry data.
            DatabaseCommand command = new DatabaseCommand(repo.sqlQueries.getQuery("AddUserQuiz"));
            command.parameters.add(userId);
            command.parameters.add(quizCode);
            command.parameters.add(firstPassed);
            command.parameters.add(numberOfStars);
            command.parameters.add(unlocked);
            command.parameters.add(isLocked);
            // When the insert affects zero rows or fewer, the same command and parameter list are
            // switched to the update query and run again.
            if(repo.connection.executeUpdate(command) <= 0) {
                command.source = repo.sqlQueries.getQuery("UpdateUserQuiz");
                repo.connection.executeUpdate(command);
            }

            DatabaseConnection committing = repo.connection;
            if(committing.database == null || !committing.database.isOpen()) {
                committing.database = SQLiteDatabase.openDatabase(committing.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            }

            committing.database.execSQL("COMMIT TRANSACTION;");
        }
        catch(Exception e) {
            DatabaseConnection rollingBack = repo.connection;
            if(rollingBack.database == null || !rollingBack.database.isOpen()) {
                rollingBack.database = SQLiteDatabase.openDatabase(rollingBack.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            }

            rollingBack.database.execSQL("ROLLBACK TRANSACTION;");
            throw new RuntimeException(e);
        }

        // Three stars is the pass mark. A result of 0 to 2 stars ends here, with only the star
        // count saved.
        if(stars >= 3) {
            UserDataRepository unlockRepo = this.repository;
            ChapterProgress passed = this.quiz;
            if(passed == null) {
                throw new RuntimeException("The quiz reference parameter must not be null.");
            }

            String passedCode = passed.code;
            if(passedCode == null) {
                throw new RuntimeException("The quiz code parameter value must not be null.");
            }

            if(passedCode.trim().length() == 0) {
                throw new RuntimeException("A non-whitespace quiz code value must be specified.");
            }

            // One timestamp is shared by all four unlock queries and the first-pass record, so
            // they all carry the same time.
            Date now = DateTimeUtil.now();
            DatabaseConnection unlockConnection = unlockRepo.connection;
            if(unlockConnection.database == null || !unlockConnection.database.isOpen()) {
                unlockConnection.database = SQLiteDatabase.openDatabase(unlockConnection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            }

            unlockConnection.database.execSQL("BEGIN TRANSACTION;");
            try {
                // Each named query runs with the same code, user and time, in the order shown:
                // chapters then quizzes, insert before update.
                unlockRepo.unlockQuiz(passedCode, unlockRepo.currentUser.userId, now, "UnlockChaptersInsert");
                unlockRepo.unlockQuiz(passedCode, unlockRepo.currentUser.userId, now, "UnlockChaptersUpdate");
                unlockRepo.unlockQuiz(passedCode, unlockRepo.currentUser.userId, now, "UnlockQuizzesInsert");
                unlockRepo.unlockQuiz(passedCode, unlockRepo.currentUser.userId, now, "UnlockQuizzesUpdate");
                DatabaseCommand insert = new DatabaseCommand(unlockRepo.connection);
                // Like the star save, the first-pass time is written by an insert and then an
                // update, but here both statements always run.
                insert.source = unlockRepo.sqlQueries.getQuery("UserQuizFirstPassedInsert");
                DatabaseParameter passedUserId = new DatabaseParameter("@UserID", DbDataType.Int32);
                insert.parameters.add(passedUserId);
                DatabaseParameter passedQuizCode = new DatabaseParameter("@QuizCode", DbDataType.String);
                insert.parameters.add(passedQuizCode);
                DatabaseParameter passedDatetime = new DatabaseParameter("@FirstPassedDatetime", DbDataType.DateTime);
                insert.parameters.add(passedDatetime);
                passedUserId.value = String.valueOf(unlockRepo.currentUser.userId);
                passedQuizCode.value = passedCode;
                passedDatetime.value = DateTimeUtil.formatIso(now);
                if(insert.connection == null) {
                    throw new RuntimeException("Execute non-query can only be called on a DatabaseCommand object that has been associated with a database.");
                }

                insert.connection.executeUpdate(insert);
                DatabaseCommand update = new DatabaseCommand(unlockRepo.connection);
                update.source = unlockRepo.sqlQueries.getQuery("UserQuizFirstPassedUpdate");
                // The update reuses the parameter objects already filled for the insert, so their
                // values carry over unchanged.
                update.parameters.add(passedUserId);
                update.parameters.add(passedQuizCode);
                update.parameters.add(passedDatetime);
                if(update.connection == null) {
                    throw new RuntimeException("Execute non-query can only be called on a DatabaseCommand object that has been associated with a database.");
                }

                update.connection.executeUpdate(update);
                DatabaseConnection committing = unlockRepo.connection;
                if(committing.database == null || !committing.database.isOpen()) {
                    committing.database = SQLiteDatabase.openDatabase(committing.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
                }

                committing.database.execSQL("COMMIT TRANSACTION;");
            }
            catch(Exception e) {
                DatabaseConnection rollingBack = unlockRepo.connection;
                if(rollingBack.database == null || !rollingBack.database.isOpen()) {
                    rollingBack.database = SQLiteDatabase.openDatabase(rollingBack.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
                }

                rollingBack.database.execSQL("ROLLBACK TRANSACTION;");
                throw new RuntimeException(e);
            }

            // Called after the commit; its return value is not kept here.
            unlockRepo.getCurrentUser();
            Object module = this.app.book;
            // invoked reflectively on the book
            try {
                DexBootstrap.loadClass("o.\u0406").getMethod("\u02ce", null).invoke(module, null);
            }
            catch(Throwable e) {
                throw e.getCause();
            }
        }
    }

    @JavascriptInterface
    public final void recordExperiencePointsAdHoc(int amount) {
        // Adds the given number of points to the current user in one transaction, then mirrors the
        // change in memory and updates the UI.
        UserDataRepository repo = this.repository;
        DatabaseParameter userId = new DatabaseParameter("@UserID", DbDataType.Int32);
        DatabaseParameter points = new DatabaseParameter("@AddExperiencePoints", DbDataType.Int32);
        DatabaseConnection connection = repo.connection;
        if(connection.database == null || !connection.database.isOpen()) {
            connection.database = SQLiteDatabase.openDatabase(connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        connection.database.execSQL("BEGIN TRANSACTION;");
        try {
            userId.value = String.valueOf(repo.currentUser.userId);
            points.value = String.valueOf(amount);
            DatabaseCommand command = new DatabaseCommand(repo.sqlQueries.getQuery("AddUserExperiencePoints"));
            command.parameters.add(userId);
            command.parameters.add(points);
            repo.connection.executeUpdate(command);
            DatabaseConnection committing = repo.connection;
            if(committing.database == null || !committing.database.isOpen()) {
                committing.database = SQLiteDatabase.openDatabase(committing.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            }

            committing.database.execSQL("COMMIT TRANSACTION;");
        }
        catch(Exception e) {
            DatabaseConnection rollingBack = repo.connection;
            if(rollingBack.database == null || !rollingBack.database.isOpen()) {
                rollingBack.database = SQLiteDatabase.openDatabase(rollingBack.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            }

            rollingBack.database.execSQL("ROLLBACK TRANSACTION;");
            throw new RuntimeException(e);
        }

        // Reached only after the commit succeeds, so a failed write rethrows first and leaves the
        // in-memory total unchanged.
        repo.currentUser.experiencePoints += amount;
        this.activity.getController().runOnUiThread(new DeferredViewScrollTask(this, amount));
    }

    @JavascriptInterface
    public final void dismissCredits() {
        // Uses the same ViewUpdateTask as dismissIngredients.
        this.activity.getController().runOnUiThread(new ViewUpdateTask(this));
    }

    private static boolean matchesQuizType(Chapter chapter, QuizType type) {
        // True when the chapter's flag for this quiz type is set, so a Conjugation quiz matches
        // only chapters with showInConjugationQuizConfiguration. A type outside these four matches
        // no chapter.
        return type == QuizType.Vocab && chapter.showInVocabQuizConfiguration || type == QuizType.Conjugation && chapter.showInConjugationQuizConfiguration || type == QuizType.KanjiFlashcard && chapter.showInKanjiFlashCardConfiguration || type == QuizType.KanjiStrokes && chapter.showInKanjiStrokeOrderConfiguration;
    }

    /**
     * Encodes the UTF-8 bytes, so kana and kanji travel as plain ASCII. Any encoding failure
     * becomes a RuntimeException that carries the input.
     */
    private static String encodeBase64(String value) {
        try {
            // Without NO_WRAP the encoder inserts line breaks, which would end the JavaScript
            // string literal early.
            return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
        }
        catch(Exception e) {
            throw new RuntimeException("Could not base-64 encode " + value);
        }
    }

    /**
     * Changes the question objects in place and returns nothing.
     */
    private void markImagePaths(ArrayList<QuizQuestion> questions) {
        // Only kanji quizzes are changed. Their sound path, which holds the kanji image's file name,
        // becomes a path under the matching image folder, so each list must pass through here once.
        if(this.quiz != null && (this.quiz.type == QuizType.KanjiStrokes || this.quiz.type == QuizType.KanjiFlashcard)) {
            // The prefix ends with a slash, so a file name such as x.png becomes
            // images/kanjiflashcard/x.png.
            String prefix = null;
            if(this.quiz.type == QuizType.KanjiStrokes) {
                prefix = "images/kanjistrokeorder/";
            }
            else if(this.quiz.type == QuizType.KanjiFlashcard) {
                prefix = "images/kanjiflashcard/";
            }

            // A padded list holds some questions twice; each question object is prefixed once.
            Iterator<QuizQuestion> iterator = new LinkedHashSet<QuizQuestion>(questions).iterator();
            while(iterator.hasNext()) {
                QuizQuestion question = iterator.next();
                question.soundPath = prefix + question.soundPath;
            }
        }
    }

    private boolean isIntroEligible(ChapterProgress quiz, ChapterContent config) {
        // All three conditions must hold: intro edition, a vocab quiz, and a chapterId of 14 or
        // below. Chapter 0 or a negative id therefore also qualifies.
        return this.app.getEdition() == LessonStage.Intro && quiz.type == QuizType.Vocab && config.chapterId <= 14;
    }
}
