/*
 * Maps one SQLite file of users, chapter progress, quizzes, quiz configurations, per-question
 * answer metrics, settings, bookmarks and photos onto model objects, and writes changes back. The
 * constructor copies the bundled database asset when no copy exists, opens it and runs numbered
 * upgrade scripts. Named queries from SqlQueryProvider run through DatabaseCommand objects whose
 * parameter values are set, or changed between runs, before execution. Two caches are shared:
 * currentUser, set by getCurrentUser and read by the settings, location, bookmark and metrics
 * methods, and chapters, loaded once by getChapters. Multi-step writes run between raw BEGIN and
 * COMMIT and, on any exception, roll back and rethrow wrapped.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * One instance owns a DatabaseConnection and a query provider, and the caches are instance fields,
 * so callers sharing an instance share the same current user and chapter list.
 */
public final class UserDataRepository
{
    /**
     * Leaves context, connection, sqlQueries and both caches null; the methods below dereference
     * connection or sqlQueries, so an instance built here cannot reach the database unless the
     * package-private connection and sqlQueries fields are assigned afterwards.
     */
    public UserDataRepository()
    {
    }

    /**
     * Order matters here: the database file must exist before DatabaseConnection points at it, and
     * both connection and sqlQueries must be set before upgradeDatabase, which reads and writes
     * settings through named queries.
     */
    public UserDataRepository(Context context, String basePath)
    {
        this.initialized = false;
        this.context = context;
        this.dataPath = basePath;
        // The working copy lives under basePath at the same relative path as the asset; the
        // existence check means an existing copy, with its user data, is kept, and the asset is
        // copied only when no file is there yet.
        String databaseFilename = (new File(dataPath, "database/HJI1-d.db")).getPath();
        if (!(new File(databaseFilename)).exists())
        {
            FileUtil.copyAsset("database/HJI1-d.db", databaseFilename, this.context);
        }
        // Created before the connection and the upgrade because every named query, including the
        // settings queries that upgradeDatabase uses, is looked up through it.
        this.sqlQueries = new SqlQueryProvider(context);
        // Builds the same path as databaseFilename above, so the connection opens the file that
        // was just checked or copied.
        this.connection = new DatabaseConnection((new File(dataPath, "database/HJI1-d.db")).getPath());
        // Runs last, once the file, the query provider and the connection are all in place, so any
        // pending upgrade script is applied before the constructor returns.
        this.upgradeDatabase();
    }

    // Users
    //{
    public ArrayList<User> getAllUsers()
    {
        // Runs the GetAllUsers text with no parameters through queryUsers; a database with no
        // users gives an empty list, not null.
        return this.queryUsers(this.sqlQueries.getQuery("GetAllUsers"));
    }

    /**
     * Marks userID as current by updating an existing row or, when the update changes none,
     * inserting one, then reloads the current user so currentUser and the chapter progress flags
     * reflect it. Returns false when neither write changed a row or when the reload does not find
     * exactly one current user.
     */
    public boolean setCurrentUser(int userID)
    {
        // One parameter object is attached to both the update and the insert command, so the value
        // set once serves both.
        DatabaseParameter userIDParameter = new DatabaseParameter("@ID", DbDataType.Int32);
        userIDParameter.value = String.valueOf(userID);

        DatabaseCommand setCurrentUserUpdateCommand =
                new DatabaseCommand(sqlQueries.getQuery("SetCurrentUserUpdate"));
        setCurrentUserUpdateCommand.parameters.add(userIDParameter);

        // The result of executeUpdate is read as a count of changed rows: 0 means no row was
        // updated, so the insert below runs; any other count skips it.
        if (0 == this.connection.executeUpdate(setCurrentUserUpdateCommand))
        {
            DatabaseCommand setCurrentUserInsertCommand =
                    new DatabaseCommand(sqlQueries.getQuery("SetCurrentUserInsert"));
            setCurrentUserInsertCommand.parameters.add(userIDParameter);

            // Both writes changing nothing returns false before any reload, leaving currentUser as
            // it was.
            if (0 == this.connection.executeUpdate(setCurrentUserInsertCommand))
            {
                return false;
            }
        }

        // Set the internal current user object to the value set using ID
        User newUser = this.getCurrentUser();
        // getCurrentUser returns null when its query yields zero or several rows; in that case the
        // currentUser field keeps its earlier value while this method reports false.
        if (null == newUser)
        {
            return false;
        }
        return true;
    }

    /**
     * Reads the current user with GetCurrentUser and, when exactly one row comes back, stores it
     * in currentUser and loads that user's chapter progress into the chapters cache.
     */
    public User getCurrentUser()
    {
        ArrayList<User> users = this.queryUsers(sqlQueries.getQuery("GetCurrentUser"));

        // Zero rows, or more than one such as two users both marked current, return null without
        // touching currentUser.
        if (1 != users.size())
        {
            return null;
        }
        // The cache is replaced before loadCurrentUserProgress runs, so on return both currentUser
        // and the lock and unlock fields of the cached chapters have been refreshed.
        currentUser = users.get(0);
        this.loadCurrentUserProgress();

        return this.currentUser;
    }

    /**
     * Copies unlock datetime and lock state from the GetCurrentUserProgress rows onto the cached
     * Chapter objects, pairing them by position rather than by chapter ID, so the progress rows
     * must come back in the same order and number as the GetAllChapters rows.
     */
    void loadCurrentUserProgress()
    {
        // Positional pairing below needs the chapter list, so it is loaded first when nothing has
        // been cached yet.
        if (null == chapters)
        {
            this.getChapters();
        }

        String progressQuery = this.sqlQueries.getQuery("GetCurrentUserProgress");
        // Opens the stored path read-write when the handle is missing or closed; most raw rawQuery
        // and execSQL calls in this class are preceded by this same check.
        if ((null == this.connection.database) || !this.connection.database.isOpen())
        {
            this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        Cursor sqlCursor = this.connection.database.rawQuery(progressQuery, null);
        // Moves to before the first row so the moveToNext loop starts with row 0.
        sqlCursor.moveToPosition(-1);
        int i = 0;
        while (sqlCursor.moveToNext())
        {
            // Row i updates chapters.get(i): with three cached chapters, rows 0, 1 and 2 go to
            // chapters 0, 1 and 2; a fourth row would make get(3) throw IndexOutOfBoundsException,
            // and missing rows leave later chapters with their previous values.
            Chapter currentChapter = chapters.get(i++);

            // A NULL UnlockedDatetime becomes DateTimeUtil.maxDate, the sentinel used across this
            // class for a date that has not happened; otherwise the text is parsed as ISO.
            currentChapter.unlockDate = sqlCursor.isNull(sqlCursor
                    .getColumnIndex("UnlockedDatetime")) ? DateTimeUtil.maxDate :
                DateTimeUtil.parseIso(sqlCursor.getString(sqlCursor
                        .getColumnIndex("UnlockedDatetime")));
            // A NULL IsLocked counts as locked; otherwise any nonzero value, such as 1, means
            // locked and 0 means unlocked.
            currentChapter.isLocked = sqlCursor.isNull(sqlCursor.getColumnIndex("IsLocked"))
                ? true : (0 != sqlCursor.getInt(sqlCursor.getColumnIndex("IsLocked")) ? true
                    : false);
        }

        sqlCursor.close();
    }

    /**
     * Inserts a user, stores a starting location at page 1 of the first cached chapter and applies
     * the default chapter and quiz unlocks, all in one transaction. Returns the new ID, or -1
     * after a rollback when the insert did not change exactly one row or the identity read is
     * negative; other failures roll back and throw.
     */
    public int addUser(String username, String avatarFilename)
    {
        // Loaded before BEGIN because chapters.get(0) is read inside the transaction; with no
        // chapters that call throws and the catch rolls back.
        this.getChapters();
        // Built with the connection, so addUserCommand.connection is set and the check below
        // passes; the query text is assigned afterwards through source.
        DatabaseCommand addUserCommand = new DatabaseCommand(connection);
        addUserCommand.source = sqlQueries.getQuery("AddUser");
        DatabaseParameter usernameParameter = new DatabaseParameter("@Name", DbDataType.String);
        addUserCommand.parameters.add(usernameParameter);
        DatabaseParameter avatarParameter =
                new DatabaseParameter("@AvatarImageFilePath", DbDataType.String);
        addUserCommand.parameters.add(avatarParameter);

        // start the transaction
        if ((null == this.connection.database) || !this.connection.database.isOpen())
        {
            this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        // Everything up to COMMIT runs inside this transaction on the same handle: the insert, the
        // identity read, the location write and both unlocks.
        this.connection.database.execSQL("BEGIN TRANSACTION;");

        try
        {
            // Values are set after the parameters are attached; the command reads them when it
            // executes.
            usernameParameter.value = username;
            avatarParameter.value = avatarFilename;

            if (null == addUserCommand.connection)
            {
                throw new RuntimeException("Execute non-query can only be called on a DatabaseCommand object that has been associated with a database.");
            }
            // Anything other than exactly one changed row rolls back and returns -1 without
            // throwing.
            if (1 != addUserCommand.connection.executeUpdate(addUserCommand))
            {
                this.connection.database.execSQL("ROLLBACK TRANSACTION;");
                return -1;
            }
            // Get the new user's ID
            int newUserID = (Integer)this.connection.queryScalar(this.sqlQueries
                    .getQuery("LastIdentityInserted"));
            // LastIdentityInserted is read on the same connection inside the transaction, right
            // after the insert; the cast requires queryScalar to return an Integer, and a
            // ClassCastException lands in the catch and rolls back. A negative ID rolls back and
            // returns -1.
            if (0 > newUserID)
            {
                this.connection.database.execSQL("ROLLBACK TRANSACTION;");
                return -1;
            }

            // Set current position and default unlocks and store in the database
            this.setCurrentLocation(newUserID, this.chapters //first chapter
                    .get(0).id, 1);
            // The same minimum date goes to both default-unlock queries, and unlockQuiz formats it
            // as ISO text for @UnlockedDatetime, with the new user ID bound as @UserID.
            Date minDate = DateTimeUtil.minDate;
            // The code argument is not used by the queries for these two (below)
            this.unlockQuiz("NotUsedInThisQuery", newUserID, minDate,
                    "AddUserDefaultUnlockedChapters");
            this.unlockQuiz("NotUsedInThisQuery", newUserID, minDate,
                    "AddUserDefaultUnlockedQuizzes");
            // Finish the transaction
            if ((null == this.connection.database) || !this.connection.database.isOpen())
            {
                this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            }
            // The ID is returned only after COMMIT succeeds; a failure in COMMIT itself goes to
            // the catch.
            this.connection.database.execSQL("COMMIT TRANSACTION;");

            return newUserID;
        }
        catch (Exception ex)
        {
            // Any exception from the steps above rolls the transaction back and is rethrown as a
            // RuntimeException with the original as its cause, so these failures never surface as
            // a -1 return.
            if ((null == this.connection.database) || !this.connection.database.isOpen())
            {
                this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            }
            this.connection.database.execSQL("ROLLBACK TRANSACTION;");
            throw new RuntimeException(ex);
        }
    }

    /**
     * Runs eight purge queries, each given the recycle-bin size and the user ID, then DeleteUser
     * for id, all in one transaction, and afterwards clears the currentUser cache if it held that
     * user. Returns true whenever it does not throw.
     */
    public boolean deleteUser(int id)
    {
        // Get the settings
        int userRecycleBinSize = this.getSystemSettingInt("UserRecycleBinSize", 5);

        // The bin size is read before BEGIN, falling back to 5 when the setting is missing; both
        // parameter objects are shared by every purge command, and the ID parameter also by
        // DeleteUser.
        DatabaseParameter userIDParameter = new DatabaseParameter("@ID", DbDataType.Int32);
        DatabaseParameter userRecycleBinSizeParameter =
                new DatabaseParameter("@UserRecycleBinSize", DbDataType.Int32);

        // start the transaction
        if ((null == this.connection.database) || !this.connection.database.isOpen())
        {
            this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        // BEGIN runs before the values are filled in and the commands are built, so any failure
        // from here on reaches the rollback in the catch.
        this.connection.database.execSQL("BEGIN TRANSACTION;");


        try
        {
            userIDParameter.value = String.valueOf(id);
            userRecycleBinSizeParameter.value = String.valueOf(userRecycleBinSize);

            // Purge the user's related data
            DatabaseCommand purgeUserSetting =
                    new DatabaseCommand(sqlQueries.getQuery("PurgeOldestDeletedUserSetting"));
            purgeUserSetting.parameters.add(userRecycleBinSizeParameter);
            purgeUserSetting.parameters.add(userIDParameter);
            DatabaseCommand purgeUserQuiz =
                    new DatabaseCommand(sqlQueries.getQuery("PurgeOldestDeletedUserQuiz"));
            purgeUserQuiz.parameters.add(userRecycleBinSizeParameter);
            purgeUserQuiz.parameters.add(userIDParameter);
            DatabaseCommand purgeUserQuestionResponse =
                    new DatabaseCommand(sqlQueries.getQuery("PurgeOldestDeletedUserQuestionResponse"));
            purgeUserQuestionResponse.parameters.add(userRecycleBinSizeParameter);
            purgeUserQuestionResponse.parameters.add(userIDParameter);
            DatabaseCommand purgeUserQuestionMetrics =
                    new DatabaseCommand(sqlQueries.getQuery("PurgeOldestDeletedUserQuestionMetrics"));
            purgeUserQuestionMetrics.parameters.add(userRecycleBinSizeParameter);
            purgeUserQuestionMetrics.parameters.add(userIDParameter);
            DatabaseCommand purgeUserChapter =
                    new DatabaseCommand(sqlQueries.getQuery("PurgeOldestDeletedUserChapter"));
            purgeUserChapter.parameters.add(userRecycleBinSizeParameter);
            purgeUserChapter.parameters.add(userIDParameter);

            DatabaseCommand purgeUserBookmark =
                    new DatabaseCommand(sqlQueries.getQuery("PurgeOldestDeletedUserBookmark"));
            purgeUserBookmark.parameters.add(userRecycleBinSizeParameter);
            purgeUserBookmark.parameters.add(userIDParameter);

            DatabaseCommand purgeUser =
                    new DatabaseCommand(sqlQueries.getQuery("PurgeOldestDeletedUser"));
            purgeUser.parameters.add(userRecycleBinSizeParameter);
            purgeUser.parameters.add(userIDParameter);
            DatabaseCommand purgeUserSystemSetting =
                    new DatabaseCommand(sqlQueries.getQuery("PurgeCurrentUserSystemSetting"));
            purgeUserSystemSetting.parameters.add(userRecycleBinSizeParameter);
            purgeUserSystemSetting.parameters.add(userIDParameter);

            // The purges run in this fixed order, settings, quiz, responses, metrics, chapters and
            // bookmarks before the user and system-setting purges, and their changed-row counts
            // are not checked, so a purge that matches nothing does not stop the delete.
            this.connection.executeUpdate(purgeUserSetting);
            this.connection.executeUpdate(purgeUserQuiz);
            this.connection.executeUpdate(purgeUserQuestionResponse);
            this.connection.executeUpdate(purgeUserQuestionMetrics);
            this.connection.executeUpdate(purgeUserChapter);
            this.connection.executeUpdate(purgeUserBookmark);
            this.connection.executeUpdate(purgeUser);
            this.connection.executeUpdate(purgeUserSystemSetting);

            // Delete the user
            DatabaseCommand deleteUserCommand =
                    new DatabaseCommand(sqlQueries.getQuery("DeleteUser"));
            deleteUserCommand.parameters.add(userIDParameter);

            // DeleteUser runs after all purges and receives only @ID; its row count is not checked
            // either, so deleting an unknown ID still commits and returns true.
            this.connection.executeUpdate(deleteUserCommand);

            // Finish the transaction
            if ((null == this.connection.database) || !this.connection.database.isOpen())
            {
                this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            }
            // The commit happens before the cache is touched below, so the cache is only cleared
            // for a delete that was stored.
            this.connection.database.execSQL("COMMIT TRANSACTION;");

        }
        catch (Exception ex)
        {
            if ((null == this.connection.database) || !this.connection.database.isOpen())
            {
                this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            }
            // On failure the transaction is rolled back and the exception rethrown wrapped, so the
            // currentUser cache below is left alone.
            this.connection.database.execSQL("ROLLBACK TRANSACTION;");
            throw new RuntimeException(ex);
        }
        // Clear the current user if the value passed in was the current user
        if (null != this.currentUser)
        {
            // Only the cached object's userId is compared; deleting any other user leaves
            // currentUser set.
            if (id == this.currentUser.userId)
            {
                this.currentUser = null;
            }
        }

        return true;
    }

    /**
     * Runs caller-supplied SQL with no bound parameters and maps each row to a User; the result
     * must contain ID, Name, AvatarImageFilePath and ExperiencePoints columns. getAllUsers and
     * getCurrentUser both build their lists through it.
     */
    final ArrayList<User> queryUsers(String sql)
    {
        if ((null == this.connection.database) || !this.connection.database.isOpen())
        {
            this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        Cursor sqlCursor = this.connection.database.rawQuery(sql, null);
        // Reset to before the first row so the loop visits every row from the start.
        sqlCursor.moveToPosition(-1);

        ArrayList<User> items = new ArrayList<User>();
        while (sqlCursor.moveToNext())
        {
            User currentItem = new User();

            currentItem.userId =
                    sqlCursor.getInt(sqlCursor.getColumnIndex("ID"));
            currentItem.username =
                    sqlCursor.getString(sqlCursor.getColumnIndex("Name"));
            currentItem.avatarName =
                    sqlCursor.getString(sqlCursor.getColumnIndex("AvatarImageFilePath"));
            currentItem.experiencePoints =
                    sqlCursor.getInt(sqlCursor.getColumnIndex("ExperiencePoints"));

            items.add(currentItem);
        }
        // Closed after the loop; an empty result gives an empty list.
        sqlCursor.close();

        return items;
    }
    //} Users


    // User settings methods
    //{
    public int getCurrentUserSettingInt(String settingCode)
    {
        // Reads an integer setting for the current user in two queries, first the stored data
        // type, then the value. A missing type or value yields 1, and currentUser must be set
        // since its userId is bound.
        DatabaseParameter userIDParameter = new DatabaseParameter("@UserID", DbDataType.Int32);
        DatabaseParameter codeParameter = new DatabaseParameter("@Code", DbDataType.String);

        // A null currentUser throws NullPointerException here, before any query runs.
        userIDParameter.value = String.valueOf(currentUser.userId);
        codeParameter.value = settingCode;

        DatabaseCommand getCurrentUserSettingDataTypeCommand = new DatabaseCommand(
                this.sqlQueries.getQuery("GetCurrentUserSettingDataType"));
        getCurrentUserSettingDataTypeCommand.parameters.add(userIDParameter);
        getCurrentUserSettingDataTypeCommand.parameters.add(codeParameter);

        // queryValue signals no value in two ways, null and DbDataType.Null, and both are treated
        // as missing.
        Object dataType = this.connection.queryValue(getCurrentUserSettingDataTypeCommand);
        if (null == dataType)
        {
            return 1;
        }
        if (DbDataType.Null == dataType)
        {
            return 1;
        }

        // The type text is trimmed and compared ignoring case, so "int " or "INT" pass, while a
        // setting stored with another type such as "String" throws.
        if (!dataType.toString().trim().equalsIgnoreCase("Int"))
        {
            throw new RuntimeException("Type mismatch:  Attempted to retrieve a non-integer current user setting using the integer access method.");
        }

        // get the value
        DatabaseCommand getCurrentUserSettingCommand = new DatabaseCommand(
                this.sqlQueries.getQuery("GetCurrentUserSetting"));
        // The same two parameter objects, still holding the user ID and code, are attached to the
        // value command.
        getCurrentUserSettingCommand.parameters.add(userIDParameter);
        getCurrentUserSettingCommand.parameters.add(codeParameter);

        Object value = this.connection.queryValue(getCurrentUserSettingCommand);
        if (null == value)
        {
            return 1;
        }
        if (DbDataType.Null == value)
        {
            return 1;
        }

        // The value is cast to String and parsed, so it must come back as decimal text: "12" gives
        // 12, while text such as "12a" throws NumberFormatException.
        return Integer.parseInt((String)value);
    }

    /**
     * Writes an integer setting for the current user through SetCurrentUserSetting, always tagging
     * it with data type "Int" so getCurrentUserSettingInt accepts it when it is read back.
     * currentUser must be set.
     */
    public void setCurrentUserSetting(String settingCode, int settingValue)
    {
        DatabaseCommand setCurrentUserSettingCommand = new DatabaseCommand(this.connection);
        setCurrentUserSettingCommand.source = this.sqlQueries.getQuery("SetCurrentUserSetting");
        DatabaseParameter userIDParameter = new DatabaseParameter("@UserID", DbDataType.Int32);
        setCurrentUserSettingCommand.parameters.add(userIDParameter);
        DatabaseParameter codeParameter = new DatabaseParameter("@Code", DbDataType.String);
        setCurrentUserSettingCommand.parameters.add(codeParameter);
        DatabaseParameter dataTypeParameter = new DatabaseParameter("@DataType", DbDataType.String);
        setCurrentUserSettingCommand.parameters.add(dataTypeParameter);
        DatabaseParameter valueParameter = new DatabaseParameter("@Value", DbDataType.String);
        setCurrentUserSettingCommand.parameters.add(valueParameter);

        userIDParameter.value = String.valueOf(currentUser.userId);
        codeParameter.value = settingCode;
        dataTypeParameter.value = "Int";
        // Stored as decimal text, so -3 becomes "-3", which Integer.parseInt turns back into -3 on
        // read.
        valueParameter.value = Integer.toString(settingValue);

        if (null == setCurrentUserSettingCommand.connection)
        {
            throw new RuntimeException("Execute non-query can only be called on a DatabaseCommand object that has been associated with a database.");
        }
        // The changed-row count is not checked.
        setCurrentUserSettingCommand.connection.executeUpdate(setCurrentUserSettingCommand);
    }

    public int getSystemSettingInt(String settingCode, int defaultValue)
    {
        DatabaseParameter codeParameter = new DatabaseParameter("@Code", DbDataType.String);
        codeParameter.value = settingCode;

        DatabaseCommand getSystemSettingDataTypeCommand = new DatabaseCommand(
                this.sqlQueries.getQuery("GetSystemSettingDataType"));
        getSystemSettingDataTypeCommand.parameters.add(codeParameter);

        // null and DbDataType.Null both mean the setting does not exist, so defaultValue is
        // returned without reading a value.
        Object dataType = this.connection.queryValue(getSystemSettingDataTypeCommand);
        if (null == dataType)
        {
            return defaultValue;
        }
        if (DbDataType.Null == dataType)
        {
            return defaultValue;
        }

        // A type other than "Int", after trimming and ignoring case, throws rather than falling
        // back to defaultValue.
        if (!dataType.toString().trim().equalsIgnoreCase("Int"))
        {
            throw new RuntimeException("Type mismatch:  Attempted to retrieve a non-integer system setting using the integer access method.");
        }

        // get the value
        DatabaseCommand getSystemSettingCommand = new DatabaseCommand(
                this.sqlQueries.getQuery("GetSystemSetting"));
        // Reuses the code parameter, which still holds settingCode.
        getSystemSettingCommand.parameters.add(codeParameter);

        Object value = this.connection.queryValue(getSystemSettingCommand);
        if (null == value)
        {
            return defaultValue;
        }
        if (DbDataType.Null == value)
        {
            return defaultValue;
        }

        // The value text must be a decimal integer; "1004", for example, gives 1004.
        return Integer.parseInt((String)value);
    }

    /**
     * Counterpart of getSystemSettingInt that stores settingValue as decimal text with data type
     * "Int"; upgradeDatabase records each applied script version through it. The changed-row count
     * is not checked.
     */
    public void setSystemSetting(String settingCode, int settingValue)
    {
        DatabaseCommand setSystemSettingCommand = new DatabaseCommand(this.connection);
        setSystemSettingCommand.source = this.sqlQueries.getQuery("SetSystemSetting");
        DatabaseParameter codeParameter = new DatabaseParameter("@Code", DbDataType.String);
        setSystemSettingCommand.parameters.add(codeParameter);
        DatabaseParameter dataTypeParameter = new DatabaseParameter("@DataType", DbDataType.String);
        setSystemSettingCommand.parameters.add(dataTypeParameter);
        DatabaseParameter valueParameter = new DatabaseParameter("@Value", DbDataType.String);
        setSystemSettingCommand.parameters.add(valueParameter);

        codeParameter.value = settingCode;
        dataTypeParameter.value = "Int";
        valueParameter.value = Integer.toString(settingValue);

        if (null == setSystemSettingCommand.connection)
        {
            throw new RuntimeException("Execute non-query can only be called on a DatabaseCommand object that has been associated with a database.");
        }
        setSystemSettingCommand.connection.executeUpdate(setSystemSettingCommand);
    }
    //} User settings methods

    // Lessons
    //{
    public ArrayList<Chapter> getChapters()
    {
        // Returns the cached list on every call after the first, the same object each time rather
        // than a copy, so changes made to it, including the lock fields loadCurrentUserProgress
        // writes, are seen by every later caller.
        if (null != this.chapters)
        {
            return this.chapters;
        }

        // The field is assigned before the query runs, and rows are appended straight into the
        // cached list.
        this.chapters = new ArrayList<Chapter>();

        String chaptersQuery = this.sqlQueries.getQuery("GetAllChapters");
        if ((null == this.connection.database) || !this.connection.database.isOpen())
        {
            this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        Cursor sqlCursor = this.connection.database.rawQuery(chaptersQuery, null);
        // Reset to before the first row so the loop visits every row.
        sqlCursor.moveToPosition(-1);

        while (sqlCursor.moveToNext())
        {
            Chapter currentItem = new Chapter();

            // Each row must carry every column read below; all the flag columns map 0 to false and
            // any other integer to true.
            currentItem.id = sqlCursor.getInt(sqlCursor.getColumnIndex("ID"));
            currentItem.order = sqlCursor.getInt(sqlCursor.getColumnIndex("Order"));
            currentItem.name = sqlCursor.getString(sqlCursor.getColumnIndex("Name"));
            currentItem.length = sqlCursor.getInt(sqlCursor.getColumnIndex("Length"));
            currentItem.publishOutputPrefix =
                    sqlCursor.getString(sqlCursor.getColumnIndex("PublishOutputPrefix"));
            currentItem.markupFilename =
                    sqlCursor.getString(sqlCursor.getColumnIndex("MarkupFilename"));
            currentItem.isUnlockedByDefault =
                    (0 != sqlCursor.getInt(sqlCursor.getColumnIndex("IsUnlockedByDefault")));
            currentItem.showInVocabQuizConfiguration =
                    (0 != sqlCursor.getInt(sqlCursor
                            .getColumnIndex("ShowInVocabQuizConfiguration")));
            currentItem.showInConjugationQuizConfiguration =
                    (0 != sqlCursor.getInt(sqlCursor
                            .getColumnIndex("ShowInConjugationQuizConfiguration")));
            currentItem.showInKanjiFlashCardConfiguration =
                    (0 != sqlCursor.getInt(sqlCursor
                            .getColumnIndex("ShowInKanjiFlashCardConfiguration")));
            currentItem.showInKanjiStrokeOrderConfiguration =
                    (0 != sqlCursor.getInt(sqlCursor
                            .getColumnIndex("ShowInKanjiStrokeOrderConfiguration")));
            currentItem.showInKanjiWritingPracticeConfiguration =
                (0 != sqlCursor.getInt(sqlCursor
                        .getColumnIndex("ShowInKanjiWritingPracticeConfiguration")));

            this.chapters.add(currentItem);
        }
        sqlCursor.close();

        return this.chapters;
    }

    /**
     * Reads the current user's chapter and page. chapterId receives the chapter ID and
     * pageNumber the page number, and bookmarks use the same layout. A missing or NULL value falls
     * back to the first cached chapter's ID and page 1. currentUser must be set.
     */
    public ChapterPageLocation getCurrentLocation()
    {
        ChapterPageLocation retval = new ChapterPageLocation();

        // Query parameters
        DatabaseParameter userIDParameter = new DatabaseParameter("@UserID", DbDataType.Int32);
        DatabaseParameter codeParameter = new DatabaseParameter("@Code", DbDataType.String);
        // currentUser.userId is bound here, so a null currentUser throws NullPointerException
        // before any query.
        userIDParameter.value = String.valueOf(currentUser.userId);

        // query for Chapter
        DatabaseCommand getCurrentLocationQueryCommand = new DatabaseCommand(
                this.sqlQueries.getQuery("GetCurrentLocation"));
        getCurrentLocationQueryCommand.parameters.add(userIDParameter);
        getCurrentLocationQueryCommand.parameters.add(codeParameter);
        // One command runs twice: @Code is "ChapterID" for this run and is changed to "PageNumber"
        // later, and each run uses the value the parameter holds at that moment.
        codeParameter.value = "ChapterID";
        Object index = this.connection.queryValue(getCurrentLocationQueryCommand);
        if (null == index)
        {
            // The fallback reads this.chapters, so the chapter cache must already be loaded, as
            // getCurrentUser does through loadCurrentUserProgress.
            retval.chapterId = this.chapters.get(0).id;
        }
        else
        {
            if (DbDataType.Null == index)
            {
                retval.chapterId = this.chapters.get(0).id;
            }
            else
            {
                // Values come back as text; "4" becomes chapter ID 4.
                retval.chapterId = Integer.parseInt((String)index);
            }
        }
        // query for PageNumber
        codeParameter.value = "PageNumber";
        // Second run of the same command, now with @Code set to "PageNumber".
        index = this.connection.queryValue(getCurrentLocationQueryCommand);
        if (null == index)
        {
            retval.pageNumber = 1;
        }
        else
        {
            if (DbDataType.Null == index)
            {
                retval.pageNumber = 1;
            }
            else
            {
                // Parsed the same way as the chapter ID; "12" gives page 12.
                retval.pageNumber = Integer.parseInt((String)index);
            }
        }

        return retval;
    }

    /**
     * Writes chapter and page for the userID argument in one command, not for currentUser, which
     * lets addUser set a location for a user who is not current yet. The changed-row count is not
     * checked.
     */
    public void setCurrentLocation(int userID, int chapterID, int pageNumber)
    {
        //Peeks into the database and populating the internal cache
        this.getChapters();

        // Query parameters
        DatabaseParameter userIDParameter = new DatabaseParameter("@UserID", DbDataType.Int32);
        DatabaseParameter chapterIDParameter = new DatabaseParameter("@ChapterID", DbDataType.Int32);
        DatabaseParameter pageNumberParameter = new DatabaseParameter("@PageNumber", DbDataType.Int32);

        userIDParameter.value = String.valueOf(userID);
        chapterIDParameter.value = String.valueOf(chapterID);

        pageNumberParameter.value = String.valueOf(pageNumber);

        DatabaseCommand setCurrentLocationChapterAndPageCommand = new DatabaseCommand(
                this.sqlQueries.getQuery("SetCurrentLocationChapterAndPage"));
        setCurrentLocationChapterAndPageCommand.parameters.add(userIDParameter);
        setCurrentLocationChapterAndPageCommand.parameters.add(chapterIDParameter);
        setCurrentLocationChapterAndPageCommand.parameters.add(pageNumberParameter);

        this.connection.executeUpdate(setCurrentLocationChapterAndPageCommand);
    }
    //} Lessons

    // Quizzes
    //{
    public ArrayList<ChapterProgress> getQuizzes()
    {
        // Lists the rows of GetQuizzes with @Code bound to null, whereas getQuiz binds a single
        // code to the same query; unlike getQuiz, no quiz configuration is loaded here.
        ArrayList<ChapterProgress> items = new ArrayList<ChapterProgress>();

        DatabaseCommand getQuizzesQueryCommand = new DatabaseCommand(
                this.sqlQueries.getQuery("GetQuizzes"));
        DatabaseParameter codeParameter = new DatabaseParameter("@Code", DbDataType.String);
        getQuizzesQueryCommand.parameters.add(codeParameter);
        codeParameter.value = null;
        Cursor sqlCursor = this.connection.query(getQuizzesQueryCommand);
        while (sqlCursor.moveToNext())
        {
            ChapterProgress currentItem = new ChapterProgress();

            // Code and QuizConfigCode are trimmed while Name and Subtitle are not; Code must not
            // be NULL or trim() throws NullPointerException.
            currentItem.code = sqlCursor.getString(sqlCursor.getColumnIndex("Code")).trim();
            // The QuizTypeCode text is mapped to the enum through QuizType.fromName.
            currentItem.type =
                    QuizType.fromName(sqlCursor.getString(sqlCursor.getColumnIndex("QuizTypeCode")));
            currentItem.quizConfigCode =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("QuizConfigCode")) ? null :
                        sqlCursor.getString(sqlCursor.getColumnIndex("QuizConfigCode")).trim();
            currentItem.name =
                    sqlCursor.getString(sqlCursor.getColumnIndex("Name"));
            currentItem.subtitle =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("Subtitle")) ? null :
                        sqlCursor.getString(sqlCursor.getColumnIndex("Subtitle"));
            currentItem.isUnlockedByDefault = (0 !=
                    sqlCursor.getInt(sqlCursor.getColumnIndex("IsUnlockedByDefault")));
            currentItem.showInMenus = (0 !=
                    sqlCursor.getInt(sqlCursor.getColumnIndex("ShowInMenus")));
            // A NULL FirstPassedDatetime means never passed and is stored as DateTimeUtil.maxDate.
            currentItem.firstPassedDate =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("FirstPassedDatetime")) ?
                            DateTimeUtil.maxDate :
                        DateTimeUtil.parseIso(sqlCursor.getString(sqlCursor
                        .getColumnIndex("FirstPassedDatetime")));

            // Some quizzes have stars, others not
            currentItem.mostRecentNumberOfStars =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("MostRecentNumberOfStars")) ? -1 :
                        sqlCursor.getInt(sqlCursor.getColumnIndex("MostRecentNumberOfStars"));

            // -1 stands for no star data in both star fields, so a NULL MaxNumberOfStars gives -1.
            currentItem.maxNumberOfStars =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("MaxNumberOfStars")) ? -1 :
                        sqlCursor.getInt(sqlCursor.getColumnIndex("MaxNumberOfStars"));
            currentItem.unlockedDate =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("UnlockedDatetime")) ?
                            DateTimeUtil.maxDate :
                        DateTimeUtil.parseIso(sqlCursor.getString(sqlCursor
                            .getColumnIndex("UnlockedDatetime")));
            // A NULL IsLocked counts as locked, the same rule loadCurrentUserProgress applies to
            // chapters.
            currentItem.isLocked =
                sqlCursor.isNull(sqlCursor.getColumnIndex("IsLocked")) ?
                        true :
                    0 != sqlCursor.getInt(sqlCursor
                        .getColumnIndex("IsLocked"));
            currentItem.isFreestyle = 0 != sqlCursor.getInt(sqlCursor.getColumnIndex("IsFreestyle"));
            currentItem.other = null;
            try
            {
                // When GetQuizzes has no Other column, reading it throws
                // IndexOutOfBoundsException; the catch keeps the rest of the row, and other stays
                // null.
                int otherColumnIndex = sqlCursor.getColumnIndex("Other");
                currentItem.other =
                        sqlCursor.isNull(otherColumnIndex) ? null :
                            sqlCursor.getString(otherColumnIndex);
            }
            catch (IndexOutOfBoundsException ex)
            {
                // discard, not in this query
            }

            items.add(currentItem);

        }
        // The cursor is closed after the last row; items keeps the query's order.
        sqlCursor.close();

        return items;
    }

    /**
     * Throws on a null or blank code. Returns null when no quiz matches, and reads only the first
     * row if several do. It then loads the configuration named by quizConfigCode: a NULL QuizConfigCode
     * makes getQuizConfiguration throw, and an unknown code leaves quizConfiguration null.
     */
    public ChapterProgress getQuiz(String code)
    {
        // Validate the quiz code parameter
        if (null == code)
        {
            throw new RuntimeException("The quiz code parameter must not be null.");
        }
        else if ((null == code) || (0 == code.trim().length()))
        {
            throw new RuntimeException("A non-whitespace quiz code value must be specified.");
        }
        // Same GetQuizzes query as getQuizzes, here with @Code bound to the requested code.
        DatabaseCommand getQuizzesQueryCommand = new DatabaseCommand(
                this.sqlQueries.getQuery("GetQuizzes"));
        DatabaseParameter codeParameter = new DatabaseParameter("@Code", DbDataType.String);
        getQuizzesQueryCommand.parameters.add(codeParameter);

        codeParameter.value = code;
        Cursor sqlCursor = this.connection.query(getQuizzesQueryCommand);
        // An empty result closes the cursor before returning null, so no cursor is left open.
        if (!sqlCursor.moveToNext())
        {
            //Do not throw as is legitimate
            sqlCursor.close();
            return null;
        }

        ChapterProgress retval = new ChapterProgress();
        // Fields are mapped as in getQuizzes: trimmed codes, maxDate for NULL dates, -1 for NULL
        // star counts and locked for a NULL IsLocked.
        retval.code = sqlCursor.getString(sqlCursor.getColumnIndex("Code")).trim();
        retval.type = QuizType.fromName(sqlCursor.getString(sqlCursor.getColumnIndex("QuizTypeCode")));
        retval.quizConfigCode = sqlCursor.isNull(sqlCursor.getColumnIndex("QuizConfigCode")) ? null :
            sqlCursor.getString(sqlCursor.getColumnIndex("QuizConfigCode")).trim();
        retval.name = sqlCursor.getString(sqlCursor.getColumnIndex("Name"));
        retval.subtitle =
                sqlCursor.isNull(sqlCursor.getColumnIndex("Subtitle")) ? null :
                    sqlCursor.getString(sqlCursor.getColumnIndex("Subtitle"));
        retval.isUnlockedByDefault = (0 !=
                sqlCursor.getInt(sqlCursor.getColumnIndex("IsUnlockedByDefault")));
        retval.showInMenus =
                (0 != sqlCursor.getInt(sqlCursor.getColumnIndex("ShowInMenus")));
        retval.firstPassedDate =
                sqlCursor.isNull(sqlCursor.getColumnIndex("FirstPassedDatetime")) ?
                        DateTimeUtil.maxDate :
                    DateTimeUtil.parseIso(sqlCursor.getString(sqlCursor
                    .getColumnIndex("FirstPassedDatetime")));

        retval.mostRecentNumberOfStars = sqlCursor.isNull(sqlCursor.getColumnIndex("MostRecentNumberOfStars")) ?
                -1 : sqlCursor.getInt(sqlCursor.getColumnIndex("MostRecentNumberOfStars"));
        retval.maxNumberOfStars = sqlCursor.isNull(sqlCursor.getColumnIndex("MaxNumberOfStars")) ?
                -1 : sqlCursor.getInt(sqlCursor.getColumnIndex("MaxNumberOfStars"));
        retval.unlockedDate = sqlCursor.isNull(sqlCursor.getColumnIndex("UnlockedDatetime")) ?
                DateTimeUtil.maxDate : DateTimeUtil.parseIso(sqlCursor.getString(sqlCursor
                .getColumnIndex("UnlockedDatetime")));
        retval.isLocked = sqlCursor.isNull(sqlCursor.getColumnIndex("IsLocked")) ? true :
            0 != sqlCursor.getInt(sqlCursor.getColumnIndex("IsLocked"));
        retval.isFreestyle = 0 != sqlCursor.getInt(sqlCursor.getColumnIndex("IsFreestyle"));
        retval.other = null;
        try
        {
            int otherColumnIndex = sqlCursor.getColumnIndex("Other");
            retval.other = sqlCursor.isNull(otherColumnIndex) ? null : sqlCursor
                    .getString(otherColumnIndex);
        }
        catch (IndexOutOfBoundsException ex)
        {
            // discard, not in this query
        }
        // Closed before getQuizConfiguration opens its own cursor.
        sqlCursor.close();

        retval.quizConfiguration = this.getQuizConfiguration(retval.quizConfigCode);
        return retval;
    }
    //} Quizzes

    // Quiz configuration methods
    //{
    public ChapterContent getQuizConfiguration(String quizConfigurationName)
    {
        // Validate the quiz configuration name parameter
        if (null == quizConfigurationName)
        {
            throw new RuntimeException("The quiz configuration code parameter must not be null.");
        }
        else if ((null == quizConfigurationName) || (0 == quizConfigurationName.trim().length()))
        {
            // After the null check, a blank name such as "   " trims to length 0 and throws here.
            throw new RuntimeException("A non-whitespace quiz configuration code value must be specified.");
        }

        // Query for quiz type first, type specific data follows
        DatabaseCommand getQuizConfigurationQueryCommand = new DatabaseCommand(
                this.sqlQueries.getQuery("GetQuizConfiguration"));
        // Reads the configuration row for the code; Conjugation configurations then get their
        // property, category and form lists from three more queries.
        DatabaseParameter codeParameter = new DatabaseParameter("@Code", DbDataType.String);
        getQuizConfigurationQueryCommand.parameters.add(codeParameter);

        codeParameter.value = quizConfigurationName;
        Cursor sqlCursor = this.connection.query(getQuizConfigurationQueryCommand);

        // No matching row closes the cursor and returns null, which getQuiz stores as
        // quizConfiguration.
        if (!sqlCursor.moveToNext())
        {
            // Do not throw as this is legitimate
            sqlCursor.close();
            return null;
        }

        // The quiz type is read first because it decides whether loadConjugationProperties runs
        // once the cursor is closed.
        QuizType quizType = QuizType.fromName(sqlCursor.getString(sqlCursor
                .getColumnIndex("QuizTypeCode")));

        ChapterContent retval = new ChapterContent();
        retval.chapterId = sqlCursor.getInt(sqlCursor.getColumnIndex("ChapterID"));
        retval.code = (sqlCursor.getString(sqlCursor.getColumnIndex("Code")));
        // NULL flags read as false; otherwise any nonzero integer is true.
        retval.includePreviousChapters =
                sqlCursor.isNull(sqlCursor.getColumnIndex("IncludePreviousChapters")) ?
                        false :
                    0 != sqlCursor.getInt(sqlCursor.getColumnIndex("IncludePreviousChapters"));
        retval.topMissedMode =
                sqlCursor.isNull(sqlCursor.getColumnIndex("TopMissedMode")) ?
                        false :
                    0 != sqlCursor.getInt(sqlCursor.getColumnIndex("TopMissedMode"));
        // A NULL StartFormCode becomes VerbForm.Unspecified, so startForm is never null on an
        // object built here, and the startForm.name() call in saveQuizConfiguration works on it.
        retval.startForm =
                sqlCursor.isNull(sqlCursor.getColumnIndex("StartFormCode")) ?
                        VerbForm.Unspecified :
                    VerbForm.fromName(sqlCursor.getString(sqlCursor.getColumnIndex("StartFormCode")));
        // Closed before the conjugation queries so only one cursor from this method is open at a
        // time.
        sqlCursor.close();
        // Other quiz types leave properties, categories and targetForms unassigned here.
        if (QuizType.Conjugation == quizType)
        {
            this.loadConjugationProperties(retval, quizConfigurationName);
        }
        return retval;
    }

    private void loadConjugationProperties(ChapterContent retval, String quizConfigurationCode)
    {
        // New empty lists replace whatever the object held, so a configuration with no rows still
        // ends with three empty lists, not nulls.
        retval.properties = new ArrayList<VerbProperty>();
        retval.categories = new ArrayList<VerbCategory>();
        retval.targetForms = new ArrayList<VerbForm>();

        // Query parameter
        DatabaseParameter codeParameter = new DatabaseParameter("@Code", DbDataType.String);
        codeParameter.value = quizConfigurationCode;

        // Query for list of properties
        DatabaseCommand getQuizConfigurationQueryCommand = new DatabaseCommand(
                this.sqlQueries.getQuery("GetConjugationQuizConfigurationProperties"));
        getQuizConfigurationQueryCommand.parameters.add(codeParameter);

        Cursor sqlCursor = this.connection.query(getQuizConfigurationQueryCommand);
        while (sqlCursor.moveToNext())
        {
            // Each VerbPropertyCode is mapped through VerbProperty.fromName and added in row
            // order.
            retval.properties.add(VerbProperty.fromName(
                    sqlCursor.getString(sqlCursor.getColumnIndex("VerbPropertyCode"))));
        }
        sqlCursor.close();

        // Query for list of categories
        getQuizConfigurationQueryCommand.source =
                this.sqlQueries.getQuery("GetConjugationQuizConfigurationCategories");
        // Changing source keeps the attached @Code parameter, so the categories query runs for the
        // same configuration code.
        sqlCursor = this.connection.query(getQuizConfigurationQueryCommand);
        while (sqlCursor.moveToNext())
        {
            // Categories are mapped with VerbCategory.parse, not a fromName lookup.
            retval.categories.add(VerbCategory.parse(sqlCursor.getString(sqlCursor
                    .getColumnIndex("VerbCategoryCode"))));
        }
        sqlCursor.close();

        // Query for list of verb forms
        getQuizConfigurationQueryCommand.source =
                this.sqlQueries.getQuery("GetConjugationQuizConfigurationForms");
        // Third reuse of the same command and parameter, now for the target verb forms.
        sqlCursor = this.connection.query(getQuizConfigurationQueryCommand);
        while (sqlCursor.moveToNext())
        {
            retval.targetForms.add(VerbForm.fromName(sqlCursor.getString(sqlCursor
                    .getColumnIndex("VerbFormCode"))));
        }
        sqlCursor.close();
    }

    public ArrayList<QuizQuestion> getQuizQuestions(QuizType quizType,
            ChapterContent quizConfiguration)
    {
        // Validate the quiz type parameter
        if (QuizType.Unspecified == quizType)
        {
            // Unspecified is rejected first, before the null check on quizConfiguration.
            throw new RuntimeException("The value of the quizType parameter must not be QuizType.Unspecified.");
        }
        // Validate the quiz configuration reference parameter
        if (null == quizConfiguration)
        {
            throw new RuntimeException("The quizConfiguration reference parameter must not be null.");
        }

        // Builds up to 10 questions for one quiz: non-conjugation types splice a selection
        // fragment into the shared randomization template, bind the configuration's chapter and
        // flags, trim the list with limitQuestionSet, then load answers per question and, for
        // KanjiStrokes only, sorted answers and kanji readings.
        ArrayList<QuizQuestion> retval = new ArrayList<QuizQuestion>();
        // need to see conjugation first, bc final SQL depends on value
        if (QuizType.Conjugation == quizType)
        {
            // The conjugation path binds @QuizConfigCode and may save a default configuration
            // first; none of the chapter parameters below apply to it.
            return this.getConjugationQuizQuestions(quizConfiguration);
        }
        String getQuizQuestionQuery = null;
        // String.replace swaps every occurrence of the placeholder for the fragment's text. Vocab
        // gets its own selection fragment; every other type, including the kanji types and
        // Grammar, shares the general one.
        switch (quizType)
        {
            case Vocab:
                String getVocabQuizQuestionFragment =
                this.sqlQueries.getQuery("GetVocabularyQuizQuestionSelectionQueryFragment");
                getQuizQuestionQuery = this.sqlQueries.getQuery("GetQuizQuestionOrderRandomizationTemplate")
                        .replace("{GetQuizQuestionSelectionQueryFragment}",
                                getVocabQuizQuestionFragment);
                break;
            default:
                getQuizQuestionQuery =
                this.sqlQueries.getQuery("GetQuizQuestionOrderRandomizationTemplate").replace(
                        "{GetQuizQuestionSelectionQueryFragment}",
                        this.sqlQueries.getQuery("GetQuizQuestionSelectionQueryFragment"));
                break;
        }

        // Question query parameters
        DatabaseCommand getQuizQuestionsQueryCommand = new DatabaseCommand(this.connection);
        // The five question parameters are attached now and filled after the answer command is
        // built.
        getQuizQuestionsQueryCommand.source = getQuizQuestionQuery;
        DatabaseParameter numberParameter = new DatabaseParameter("@Number", DbDataType.Int32);
        getQuizQuestionsQueryCommand.parameters.add(numberParameter);
        DatabaseParameter quizTypeCodeParameter =
                new DatabaseParameter("@QuizTypeCode", DbDataType.String);
        getQuizQuestionsQueryCommand.parameters.add(quizTypeCodeParameter);
        DatabaseParameter pertainsToChapterIDParameter =
        new DatabaseParameter("@PertainsToChapterID", DbDataType.Int32);
        getQuizQuestionsQueryCommand.parameters.add(pertainsToChapterIDParameter);
        DatabaseParameter includePreviousChaptersParameter =
        new DatabaseParameter("@IncludePreviousChapters", DbDataType.Boolean);
        getQuizQuestionsQueryCommand.parameters.add(includePreviousChaptersParameter);
        DatabaseParameter topMissedModeParameter =
                new DatabaseParameter("@TopMissedMode", DbDataType.Boolean);
        getQuizQuestionsQueryCommand.parameters.add(topMissedModeParameter);

        String getQuizQuestionAnswersFragment = null;
        // Answer SQL follows the same split: Vocab has its own answers query, and all other types
        // share GetQuizQuestionAnswers.
        switch (quizType)
        {
            case Vocab:
                getQuizQuestionAnswersFragment =
                this.sqlQueries.getQuery("GetVocabularyQuizQuestionAnswers");
                break;
            default:
                getQuizQuestionAnswersFragment =
                        this.sqlQueries.getQuery("GetQuizQuestionAnswers");
                break;
        }

        // Answer query parameters
        DatabaseCommand getQuizQuestionAnswersQueryCommand = new DatabaseCommand(this.connection);
        getQuizQuestionAnswersQueryCommand.source = getQuizQuestionAnswersFragment;

        // The answer command gets its own parameter objects even where names match the question
        // command's, so setting one set does not change the other.
        DatabaseParameter getQuizQuestionAnswersQueryInternalPertainsToChapterIDParameter =
                new DatabaseParameter("@PertainsToChapterID", DbDataType.Int32);
        getQuizQuestionAnswersQueryCommand.parameters.add(getQuizQuestionAnswersQueryInternalPertainsToChapterIDParameter);
        DatabaseParameter getQuizQuestionAnswersQueryInternalIncludePreviousChaptersParameter =
                new DatabaseParameter("@IncludePreviousChapters", DbDataType.Boolean);
        getQuizQuestionAnswersQueryCommand.parameters.add(getQuizQuestionAnswersQueryInternalIncludePreviousChaptersParameter);
        DatabaseParameter getQuizQuestionAnswersQueryInternalQuestionId =
                new DatabaseParameter("@QuestionID", DbDataType.Int32);
        getQuizQuestionAnswersQueryCommand.parameters.add(getQuizQuestionAnswersQueryInternalQuestionId);

        // Fill in the constant parameters
        numberParameter.value = "10"; // Restrict to 10, no matter what
        // Enum names are bound as text, so Vocab is sent as "Vocab"; the chapter ID goes as
        // decimal text and both flags as "1" or "0".
        quizTypeCodeParameter.value = quizType.name();
        pertainsToChapterIDParameter.value = String.valueOf(quizConfiguration.chapterId);
        includePreviousChaptersParameter.value = quizConfiguration.includePreviousChapters ? "1" : "0";
        topMissedModeParameter.value = quizConfiguration.topMissedMode ? "1" : "0";

        // Query for the questions and auxilliary per-question data
        if (null == getQuizQuestionsQueryCommand.connection)
        {
            throw new RuntimeException("Execute query can only be called on a DatabaseCommand object that has been associated with a database.");
        }
        // connection.query runs the spliced template with the five bound values.
        Cursor sqlCursor = getQuizQuestionsQueryCommand.connection.query(getQuizQuestionsQueryCommand);
        while (sqlCursor.moveToNext())
        {
            QuizQuestion currentQuestion = new QuizQuestion();
            // Every column read below must exist in the result; nullable text columns map to null.
            currentQuestion.id = sqlCursor.getInt(sqlCursor.getColumnIndex("ID"));
            currentQuestion.prompt =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("Prompt")) ? null :
                            sqlCursor.getString(sqlCursor.getColumnIndex("Prompt"));

            currentQuestion.questionText =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("QuestionText")) ? null :
                            sqlCursor.getString(sqlCursor.getColumnIndex("QuestionText"));
            currentQuestion.imagePath =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("QuestionImagePath")) ?
                        null :
                    sqlCursor.getString(sqlCursor.getColumnIndex("QuestionImagePath"));
            currentQuestion.soundPath =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("QuestionSoundPath")) ?
                        null :
                    sqlCursor.getString(sqlCursor.getColumnIndex("QuestionSoundPath"));

            currentQuestion.helpText = sqlCursor.isNull(sqlCursor.getColumnIndex("HelpText")) ?
                    null :
                sqlCursor.getString(sqlCursor.getColumnIndex("HelpText"));
            currentQuestion.meaning =
                sqlCursor.isNull(sqlCursor.getColumnIndex("Meaning")) ?
                        null :
                    sqlCursor.getString(sqlCursor.getColumnIndex("Meaning"));
            // A NULL Category becomes VerbCategory.NotApplicable.
            currentQuestion.category = sqlCursor.isNull(sqlCursor.getColumnIndex("Category")) ?
                        VerbCategory.NotApplicable :
                    VerbCategory.parse(sqlCursor.getString(sqlCursor.getColumnIndex("Category")));
            currentQuestion.answers = new ArrayList<QuizQuestionAnswer>();
            currentQuestion.fromVerbForm =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("FromVerbForm")) ?
                        VerbForm.NotApplicable :
                    VerbForm.fromName(sqlCursor.getString(sqlCursor.getColumnIndex("FromVerbFormCode")));
            currentQuestion.targetVerbForm =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("TargetVerbForm")) ?
                        VerbForm.NotApplicable :
                    VerbForm.fromName(sqlCursor
                        .getString(sqlCursor.getColumnIndex("TargetVerbFormCode")));
            // Readings start null and are filled only in the KanjiStrokes step further down.
            currentQuestion.onReadings = null;
            currentQuestion.kunReadings = null;
            // Integer.MIN_VALUE marks a question with no kanji; the KanjiStrokes step later binds
            // this value as @KanjiID unchanged.
            currentQuestion.kanjiId =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("KanjiID")) ?
                        Integer.MIN_VALUE:
                    sqlCursor.getInt(sqlCursor.getColumnIndex("KanjiID"));
            // NULL metric counts read as 0, so a question never answered has all five counts at 0.
            currentQuestion.totalExperiencePointsEarned = sqlCursor.isNull
                    (sqlCursor.getColumnIndex("TotalExperiencePointsEarned")) ?
                        0 :
                sqlCursor.getInt(sqlCursor.getColumnIndex("TotalExperiencePointsEarned"));
            currentQuestion.consecutiveCorrectCount =
                sqlCursor.isNull(sqlCursor.getColumnIndex("ConsecutiveCorrectCount")) ?
                        0 :
                        sqlCursor.getInt(sqlCursor.getColumnIndex("ConsecutiveCorrectCount"));
            currentQuestion.maxConsecutiveCorrectCount =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("MaxConsecutiveCorrectCount")) ?
                                0 :
                    sqlCursor.getInt(sqlCursor.getColumnIndex("MaxConsecutiveCorrectCount"));
            currentQuestion.overallCorrectCount =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("OverallCorrectCount")) ?
                            0 :
                    sqlCursor.getInt(sqlCursor.getColumnIndex("OverallCorrectCount"));
            currentQuestion.overallIncorrectCount =
                sqlCursor.isNull(sqlCursor.getColumnIndex("OverallIncorrectCount")) ?
                        0 :
                        sqlCursor.getInt(sqlCursor.getColumnIndex("OverallIncorrectCount"));
            // NULL answer dates become DateTimeUtil.maxDate, meaning never answered.
            currentQuestion.whenLastAnswered =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("WhenLastAnswered")) ?
                        DateTimeUtil.maxDate :
                    DateTimeUtil.parseIso(sqlCursor.getString(sqlCursor
                        .getColumnIndex("WhenLastAnswered")));
            currentQuestion.whenLastAnsweredCorrectly =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("WhenLastAnsweredCorrectly")) ?
                        DateTimeUtil.maxDate :
                    DateTimeUtil.parseIso(sqlCursor.getString(sqlCursor
                        .getColumnIndex("WhenLastAnsweredCorrectly")));
            currentQuestion.whenLastAnsweredIncorrectly =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("WhenLastAnsweredIncorrectly")) ?
                        DateTimeUtil.maxDate :
                    DateTimeUtil.parseIso(sqlCursor.getString(sqlCursor
                        .getColumnIndex("WhenLastAnsweredIncorrectly")));
            // QuizChapterInd sets isActive, with NULL meaning inactive; limitQuestionSet uses this
            // flag to decide which questions to keep.
            currentQuestion.isActive =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("QuizChapterInd")) ?
                        false :
                    0 !=
                        sqlCursor.getInt(sqlCursor.getColumnIndex("QuizChapterInd"));

            retval.add(currentQuestion);
        }
        // The question cursor is closed before any answer query runs.
        sqlCursor.close();

        // Limit the set of questions
        UserDataRepository.limitQuestionSet(retval);

        // Query for the answers and auxilliary per-answer data
        getQuizQuestionAnswersQueryInternalPertainsToChapterIDParameter.value =
                String.valueOf(quizConfiguration.chapterId);
        // Answer parameters are filled only after trimming, so removed questions never trigger an
        // answer query; the chapter and flag values match the question query's.
        getQuizQuestionAnswersQueryInternalIncludePreviousChaptersParameter.value =
                quizConfiguration.includePreviousChapters ? "1" : "0";

        // One answer query per kept question: ten questions mean ten queries, each run after
        // @QuestionID is changed.
        for (QuizQuestion currentQuestion : retval)
        {
            getQuizQuestionAnswersQueryInternalQuestionId.value =
                    String.valueOf(currentQuestion.id);
            if (null == getQuizQuestionAnswersQueryCommand.connection)
            {
                throw new RuntimeException("Execute query can only be called on a DatabaseCommand object that has been associated with a database.");
            }
            sqlCursor = getQuizQuestionAnswersQueryCommand.connection.query(getQuizQuestionAnswersQueryCommand);

            while (sqlCursor.moveToNext())
            {
                QuizQuestionAnswer currentAnswer = new QuizQuestionAnswer();

                // Answers are appended in query order; IsCorrect maps nonzero to true and a NULL
                // AnswerSoundPath to null.
                currentAnswer.text = sqlCursor.getString(sqlCursor.getColumnIndex("AnswerText"));
                currentAnswer.isCorrect =
                        0 != sqlCursor.getInt(sqlCursor.getColumnIndex("IsCorrect"));
                currentAnswer.soundPath =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("AnswerSoundPath")) ? null :
                        sqlCursor.getString(sqlCursor.getColumnIndex("AnswerSoundPath"));

                currentQuestion.answers.add(currentAnswer);
            }
            sqlCursor.close();
        }

        // Fetch kanji reading information
        if (QuizType.KanjiStrokes == quizType)
        {
            // Only KanjiStrokes questions get sorted answers and reading lists; for every other
            // type onReadings and kunReadings stay null.
            DatabaseCommand getKanjiStrokeOrderQuizQuestionReadingsQueryCommand =
                    new DatabaseCommand(this.connection);
            getKanjiStrokeOrderQuizQuestionReadingsQueryCommand.source =
                    this.sqlQueries.getQuery("GetKanjiStrokeOrderQuizQuestionReadings");
            DatabaseParameter kanjiIDParameter =
                    new DatabaseParameter("@KanjiID", DbDataType.Int32);
            getKanjiStrokeOrderQuizQuestionReadingsQueryCommand.parameters.add(kanjiIDParameter);

            for (QuizQuestion currentQuestion : retval)
            {
                // Answers are sorted in place with the padding comparator: texts "10", "2" and "7"
                // compare as "10", "02" and "07", giving the order 2, 7, 10.
                Comparator answerTextComparator = new AnswerTextComparator();
                Collections.sort(currentQuestion.answers, answerTextComparator);
                // Fresh lists are created before querying, so a kanji with no readings still gets
                // two empty lists.
                currentQuestion.onReadings = new ArrayList<KanjiReading>();
                currentQuestion.kunReadings = new ArrayList<KanjiReading>();
                // kanjiId carries the KanjiID read earlier. A question whose KanjiID was NULL
                // binds Integer.MIN_VALUE here.
                kanjiIDParameter.value = String.valueOf(currentQuestion.kanjiId);
                if (null == getKanjiStrokeOrderQuizQuestionReadingsQueryCommand.connection)
                {
                    throw new RuntimeException("Execute query can only be called on a DatabaseCommand object that has been associated with a database.");
                }
                sqlCursor = getKanjiStrokeOrderQuizQuestionReadingsQueryCommand.connection
                        .query(getKanjiStrokeOrderQuizQuestionReadingsQueryCommand);

                while (sqlCursor.moveToNext())
                {
                    // The reading type read first decides below which list the reading joins;
                    // Yomigana and Okurigana are copied as is.
                    KanjiReadingType readingType = KanjiReadingType.fromName(sqlCursor.getString(sqlCursor
                            .getColumnIndex("KanjiReadingTypeCode")));
                    KanjiReading currentReading = new KanjiReading();
                    currentReading.readingType = readingType;
                    currentReading.yomigana = sqlCursor.getString(sqlCursor.getColumnIndex("Yomigana"));
                    currentReading.okurigana = sqlCursor.getString(sqlCursor.getColumnIndex("Okurigana"));

                    // On readings go to onReadings and Kun readings to kunReadings. Any other
                    // reading type aborts the whole call with a RuntimeException, and no questions
                    // are returned.
                    switch (readingType)
                    {
                        case On:
                            currentQuestion.onReadings.add(currentReading);
                            break;
                        case Kun:
                            currentQuestion.kunReadings.add(currentReading);
                            break;
                        default:
                            throw new RuntimeException("Unimplemented KanjiReadingType value.");
                    }
                }
                // Closed per question before the next kanji is queried.
                sqlCursor.close();
            }
        }

        return retval;
    }

    /**
     * Builds up to 10 conjugation questions for quizConfiguration.code, then loads answers for
     * each question kept. Unlike the other types there is no chapter filter and no kanji data, and
     * kanjiId is always Integer.MIN_VALUE.
     */
    private ArrayList<QuizQuestion> getConjugationQuizQuestions(ChapterContent quizConfiguration)
    {
        // Validate the quiz configuration reference parameter
        if (null == quizConfiguration)
        {
            throw new RuntimeException("The quizConfiguration reference parameter must not be null.");
        }

        ArrayList<QuizQuestion> retval = new ArrayList<QuizQuestion>();
        String getConjugationQuizQuestionsQueryText = null;

        if (null
                == quizConfiguration.code)
        {
            // A configuration without a code is stored as _default before use, because the code
            // is what gets bound as @QuizConfigCode below. This writes to the database inside its
            // own transaction and changes the caller's object, so later calls with the same object
            // reuse the _default code.
            quizConfiguration.code = "_default"; // was never configured, set defaults this time

            // create the default quiz configuration
            this.saveQuizConfiguration(QuizType.Conjugation, quizConfiguration,
                    quizConfiguration.code);
        }
        // Same template and placeholder as the other types, spliced with the conjugation selection
        // fragment.
        getConjugationQuizQuestionsQueryText =
            this.sqlQueries.getQuery("GetQuizQuestionOrderRandomizationTemplate").replace(
                "{GetQuizQuestionSelectionQueryFragment}",
                this.sqlQueries.getQuery("GetConjugationQuizQuestionSelectionQueryFragment"));

        // Question query parameters
        DatabaseCommand getConjugationQuizQuestionsQueryCommand = new DatabaseCommand(
                this.connection);
        getConjugationQuizQuestionsQueryCommand.source = getConjugationQuizQuestionsQueryText;
        DatabaseParameter internalNumberParameter =
                new DatabaseParameter("@Number", DbDataType.Int32);
        getConjugationQuizQuestionsQueryCommand.parameters.add(internalNumberParameter);
        DatabaseParameter internalQuizConfigCodeParameter =
                new DatabaseParameter("@QuizConfigCode", DbDataType.String);
        getConjugationQuizQuestionsQueryCommand.parameters.add(internalQuizConfigCodeParameter);

        // Answer query parameters
        DatabaseCommand getConjugationQuizQuestionAnswersQueryCommand =
                new DatabaseCommand(this.connection);
        getConjugationQuizQuestionAnswersQueryCommand.source =
                this.sqlQueries.getQuery("GetConjugationQuizQuestionAnswers");
        DatabaseParameter internalQuestionIDParameter =
                new DatabaseParameter("@QuestionID", DbDataType.Int32);
        getConjugationQuizQuestionAnswersQueryCommand.parameters.add(internalQuestionIDParameter);

        // fill in the constants
        internalNumberParameter.value = "10"; // Restrict to 10, no matter what
        // Bound after the block above, so a configuration that had no code is queried as
        // "_default".
        internalQuizConfigCodeParameter.value = quizConfiguration.code;

        // Query for the questions and auxilliary per-question data
        if (null == getConjugationQuizQuestionsQueryCommand.connection)
        {
            throw new RuntimeException("Execute query can only be called on a DatabaseCommand object that has been associated with a database.");
        }
        Cursor sqlCursor = getConjugationQuizQuestionsQueryCommand.connection
                .query(getConjugationQuizQuestionsQueryCommand);
        while (sqlCursor.moveToNext())
        {
            QuizQuestion currentQuestion = new QuizQuestion();
            currentQuestion.id = sqlCursor.getInt(sqlCursor.getColumnIndex("ID"));

            currentQuestion.questionText =
                sqlCursor.isNull(sqlCursor.getColumnIndex("QuestionText")) ? null :
                    sqlCursor.getString(sqlCursor.getColumnIndex("QuestionText"));
            currentQuestion.imagePath =
                sqlCursor.isNull(sqlCursor.getColumnIndex("QuestionImagePath")) ? null :
                    sqlCursor.getString(sqlCursor.getColumnIndex("QuestionImagePath"));
            currentQuestion.soundPath =
                sqlCursor.isNull(sqlCursor.getColumnIndex("QuestionSoundPath")) ? null :
                    sqlCursor.getString(sqlCursor.getColumnIndex("QuestionSoundPath"));
            currentQuestion.helpText = sqlCursor.isNull(sqlCursor.getColumnIndex("HelpText")) ? null :
                sqlCursor.getString(sqlCursor.getColumnIndex("HelpText"));
            currentQuestion.meaning =
                sqlCursor.isNull(sqlCursor.getColumnIndex("Meaning")) ? null :
                    sqlCursor.getString(sqlCursor.getColumnIndex("Meaning"));

            currentQuestion.category = sqlCursor.isNull(sqlCursor.getColumnIndex("Category")) ?
                    VerbCategory.NotApplicable :
                VerbCategory.parse(sqlCursor.getString(sqlCursor.getColumnIndex("Category")));
            currentQuestion.answers = new ArrayList<QuizQuestionAnswer>();
            // The from and target forms come from FromVerbFormCode and ToVerbFormCode and are read
            // without a NULL check.
            currentQuestion.fromVerbForm =
                    VerbForm.fromName(sqlCursor.getString(sqlCursor.getColumnIndex("FromVerbFormCode")));
            currentQuestion.targetVerbForm =
                VerbForm.fromName(sqlCursor.getString(sqlCursor.getColumnIndex("ToVerbFormCode")));
            currentQuestion.onReadings = null;
            currentQuestion.kunReadings = null;

            currentQuestion.kanjiId = Integer.MIN_VALUE;

            currentQuestion.totalExperiencePointsEarned =
                sqlCursor.isNull(sqlCursor.getColumnIndex("TotalExperiencePointsEarned")) ?
                    0 :
                        sqlCursor.getInt(sqlCursor.getColumnIndex("TotalExperiencePointsEarned"));
            currentQuestion.consecutiveCorrectCount =
                sqlCursor.isNull(sqlCursor.getColumnIndex("ConsecutiveCorrectCount")) ?
                        0 :
                    sqlCursor.getInt(sqlCursor.getColumnIndex("ConsecutiveCorrectCount"));
            currentQuestion.maxConsecutiveCorrectCount =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("MaxConsecutiveCorrectCount")) ?
                            0 :
                        sqlCursor.getInt(sqlCursor.getColumnIndex("MaxConsecutiveCorrectCount"));
            currentQuestion.overallCorrectCount =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("OverallCorrectCount")) ?
                            0 :
                        sqlCursor.getInt(sqlCursor.getColumnIndex("OverallCorrectCount"));
            currentQuestion.overallIncorrectCount =
                sqlCursor.isNull(sqlCursor.getColumnIndex("OverallIncorrectCount")) ?
                    0 :
                        sqlCursor.getInt(sqlCursor.getColumnIndex("OverallIncorrectCount"));

            currentQuestion.whenLastAnswered =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("WhenLastAnswered")) ?
                        DateTimeUtil.maxDate :
                        DateTimeUtil.parseIso(sqlCursor.getString(sqlCursor.getColumnIndex("WhenLastAnswered")));

            currentQuestion.whenLastAnsweredCorrectly =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("WhenLastAnsweredCorrectly")) ?
                        DateTimeUtil.maxDate :
                    DateTimeUtil.parseIso
                            (sqlCursor.getString(sqlCursor.getColumnIndex("WhenLastAnsweredCorrectly")));

            // Prompt is not read for conjugation questions and stays null.
            currentQuestion.prompt = null;
            currentQuestion.whenLastAnsweredIncorrectly =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("WhenLastAnsweredIncorrectly")) ?
                            DateTimeUtil.maxDate :
                        DateTimeUtil.parseIso
                                (sqlCursor.getString(sqlCursor.getColumnIndex("WhenLastAnsweredIncorrectly")));

            // isActive comes from QuizChapterInd as in getQuizQuestions and drives the same
            // trimming.
            currentQuestion.isActive =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("QuizChapterInd")) ?
                        false :
                    0 !=
                        sqlCursor.getInt(sqlCursor.getColumnIndex("QuizChapterInd"));

            retval.add(currentQuestion);
        }
        sqlCursor.close();

        //Filter questions
        UserDataRepository.limitQuestionSet(retval);

        // Query for the answers and auxilliary per-answer data
        for (QuizQuestion currentQuestion : retval)
        {
            // One answer query per kept question, as for the other types, but only AnswerText and
            // IsCorrect are read, so soundPath is not set.
            internalQuestionIDParameter.value = String.valueOf(currentQuestion.id);
            if (null == getConjugationQuizQuestionAnswersQueryCommand.connection)
            {
                throw new RuntimeException("Execute query can only be called on a DatabaseCommand object that has been associated with a database.");
            }
            sqlCursor = getConjugationQuizQuestionAnswersQueryCommand.connection
                    .query(getConjugationQuizQuestionAnswersQueryCommand);
            while (sqlCursor.moveToNext())
            {
                QuizQuestionAnswer currentAnswer = new QuizQuestionAnswer();
                currentAnswer.text = sqlCursor.getString(sqlCursor.getColumnIndex("AnswerText"));
                currentAnswer.isCorrect =
                        0 != sqlCursor.getInt(sqlCursor.getColumnIndex("IsCorrect"));

                currentQuestion.answers.add(currentAnswer);
            }
            sqlCursor.close();
        }

        return retval;
    }

    // Trims the question list to at most 10 entries, keeping no more than 7 active questions
    // ahead of the rest; returns the number of active questions left
    private static int limitQuestionSet(ArrayList<QuizQuestion> retval)
    {
        // Worked example: 14 questions, actives at positions 0 to 8 and inactives at 9 to 13. The
        // first pass keeps actives 0 to 6 and removes the next two, leaving 12; the second pass
        // removes inactives from the end until 10 remain, so 7 active and 3 inactive are kept and
        // 7 is returned.
        final int ACTIVE_QUESTION_LIMIT = 7;

        int activeQuestionCount = 0;

        // Post-decrement: the test sees 7, 6, ..., 1 for the first seven actives and 0 for the
        // eighth, so the eighth and later actives are removed while the list is still above 10.
        int activeQuestionBoundary = ACTIVE_QUESTION_LIMIT;
        // Both conditions are rechecked on each pass, so the first pass stops as soon as the list
        // is down to 10; with 11 questions all active, only the eighth is removed and 10 actives
        // remain.
        for (int i = 0; i < retval.size() && retval.size() > 10;)
        {
            QuizQuestion currentQuestion = retval.get(i);
            // check that we are in the active question set first
            if (currentQuestion.isActive)
            {
                // Check the active question boundary
                if (0 >= activeQuestionBoundary--)
                {
                    // Limit previously reached, remove all subsequent active questions
                    retval.remove(i);
                    // i is not advanced after a removal because the next question has shifted into
                    // slot i.
                    continue;
                }
            }
            // move to the next spot
            i++;
        }
        // Remove excess inactive questions first
        for (int i = retval.size() - 1; i >= 0 && retval.size() > 10; i--)
        {
            // Walking backwards means a removal only shifts indexes already visited, so i-- stays
            // correct, and the inactives nearest the end go first.
            QuizQuestion currentQuestion = retval.get(i);

            if (!currentQuestion.isActive)
            {
                retval.remove(i);
            }
        }

        // Remove all excess questions in general
        while (retval.size() > 10)
        {
            // Anything still above 10 is dropped from the end regardless of isActive.
            retval.remove(retval.size() - 1);
        }

        if (retval.size() > 10)
        {
            throw new RuntimeException("Did not restrict question set to the desired number of questions.");
        }

        // Counts the actives left after trimming for the return value.
        for (QuizQuestion currentQuestion : retval)
        {
            if (currentQuestion.isActive)
            {
                ++activeQuestionCount;
            }
        }
        return activeQuestionCount;
    }

    /**
     * Upserts the configuration row under quizConfigurationName, deletes that name's property,
     * category and form rows, and for Conjugation re-inserts them from the object's lists, all in
     * one transaction. The name is passed separately and is not read from quizConfiguration.code.
     */
    private void saveQuizConfiguration(QuizType quizType, ChapterContent quizConfiguration,
            String quizConfigurationName)
    {
        // Validate the quiz type parameter
        if (QuizType.Unspecified == quizType)
        {
            throw new RuntimeException("The value of the quizType parameter must not be QuizType.Unspecified.");
        }

        // Validate the quiz configuration reference parameter
        if (null == quizConfiguration)
        {
            throw new RuntimeException("The quizConfiguration reference parameter must not be null.");
        }

        // Validate the quiz configuration name parameter
        if ((null == quizConfigurationName) || (0 == quizConfigurationName.trim().length()))
        {
            // A blank name such as "  " trims to length 0 and throws before anything is written.
            throw new RuntimeException("The value of the quiz configuration code parameter must not be null, the empty String, or all whitespace.");
        }

        DatabaseCommand addOrUpdateQuizConfigurationDataCommand = new DatabaseCommand(
                this.connection);
        addOrUpdateQuizConfigurationDataCommand.source =
                this.sqlQueries.getQuery("AddOrUpdateQuizConfigurationData");
        DatabaseParameter quizConfigCodeParameter =
                new DatabaseParameter("@QuizConfigCode", DbDataType.String);
        addOrUpdateQuizConfigurationDataCommand.parameters.add(quizConfigCodeParameter);
        DatabaseParameter quizTypeCodeParameter =
            new DatabaseParameter("@QuizTypeCode", DbDataType.String);
        addOrUpdateQuizConfigurationDataCommand.parameters.add(quizTypeCodeParameter);
        DatabaseParameter chapterIdParameter =
                new DatabaseParameter("@ChapterID", DbDataType.Int32);
        addOrUpdateQuizConfigurationDataCommand.parameters.add(chapterIdParameter);
        DatabaseParameter startFormCodeParameter =
            new DatabaseParameter("@StartFormCode", DbDataType.String);
        addOrUpdateQuizConfigurationDataCommand.parameters.add(startFormCodeParameter);
        DatabaseParameter includePreviousChaptersParameter =
                new DatabaseParameter("@IncludePreviousChapters", DbDataType.Boolean);
        addOrUpdateQuizConfigurationDataCommand.parameters.add(includePreviousChaptersParameter);
        DatabaseParameter topMissedModeParameter =
                new DatabaseParameter("@TopMissedMode", DbDataType.Boolean);
        addOrUpdateQuizConfigurationDataCommand.parameters.add(topMissedModeParameter);
        // Binds the name, the type's enum name and the chapter ID; the remaining three parameters
        // depend on the type below.
        quizConfigCodeParameter.value = quizConfigurationName;
        quizTypeCodeParameter.value = quizType.name();
        chapterIdParameter.value = String.valueOf(quizConfiguration.chapterId);
        // A type with no case here reaches the default and throws before BEGIN, so nothing is
        // written for it.
        switch (quizType)
        {
            case Vocab:
            case KanjiFlashcard:
            case KanjiStrokes:
            case KanjiWriting:

                // includePreviousChapters feeds @IncludePreviousChapters and topMissedMode feeds @TopMissedMode.
                // These are the same fields getQuizConfiguration fills from those columns, so a
                // saved configuration reads back with the same flags.
                startFormCodeParameter.value = null;
                includePreviousChaptersParameter.value = quizConfiguration.includePreviousChapters ? "1" : "0";
                topMissedModeParameter.value = quizConfiguration.topMissedMode ? "1" : "0";


                break;
            case Grammar:

                // Grammar stores no start form, IncludePreviousChapters "0" and a NULL
                // TopMissedMode, whatever the object holds.
                startFormCodeParameter.value = null;
                includePreviousChaptersParameter.value = "0";
                topMissedModeParameter.value = null;

                break;
            case Conjugation:

                // startForm must be non-null for conjugation. Its enum name is stored as
                // StartFormCode, which getQuizConfiguration maps back with VerbForm.fromName.
                startFormCodeParameter.value = quizConfiguration.startForm.name();
                // Conjugation stores NULL for both flags, which getQuizConfiguration reads back as
                // false.
                includePreviousChaptersParameter.value = null;
                topMissedModeParameter.value = null;

                break;
            default:
                throw new RuntimeException("Invalid QuizConfiguration object type.");
        }

        // Begin the transaction
        if ((null == this.connection.database) || !this.connection.database.isOpen())
        {
            this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        // The upsert, the three deletes and any inserts below commit or roll back together.
        this.connection.database.execSQL("BEGIN TRANSACTION;");

        try
        {
            // The upsert runs first; its changed-row count is not checked.
            this.connection.executeUpdate(addOrUpdateQuizConfigurationDataCommand);

            // Delete the previous property / category / form related data
            // parameter shared by the deletions on all three tables
            DatabaseParameter deleteQuizConfigCodeParameter =
                    new DatabaseParameter("@QuizConfigCode", DbDataType.String);
            // One parameter object serves all three deletes, and the deletes run for every quiz
            // type, so saving any type under a name clears property, category and form rows stored
            // under that name.
            deleteQuizConfigCodeParameter.value = quizConfigurationName;
            DatabaseCommand deleteConjugationQuizConfigurationPropertiesCommand =
                    new DatabaseCommand(this.sqlQueries.getQuery("DeleteConjugationQuizConfigurationProps"));
            deleteConjugationQuizConfigurationPropertiesCommand
                .parameters.add(deleteQuizConfigCodeParameter);
            DatabaseCommand deleteConjugationQuizConfigurationCategoriesCommand =
                    new DatabaseCommand(this.sqlQueries.getQuery("DeleteConjugationQuizConfigurationCats"));
            deleteConjugationQuizConfigurationCategoriesCommand
            .parameters.add(deleteQuizConfigCodeParameter);
            DatabaseCommand deleteConjugationQuizConfigurationFormsCommand =
                    new DatabaseCommand(this.sqlQueries.getQuery("DeleteConjugationQuizConfigurationForms"));
            deleteConjugationQuizConfigurationFormsCommand
            .parameters.add(deleteQuizConfigCodeParameter);

            // The deletes run before the conjugation inserts, so the saved lists replace earlier
            // rows instead of adding to them.
            this.connection.executeUpdate(deleteConjugationQuizConfigurationPropertiesCommand);
            this.connection.executeUpdate(deleteConjugationQuizConfigurationCategoriesCommand);
            this.connection.executeUpdate(deleteConjugationQuizConfigurationFormsCommand);

            // Only conjugation re-inserts child rows. properties, categories and targetForms must all be
            // non-null here; an empty list inserts nothing.
            if (QuizType.Conjugation == quizType)
            {
                // Insert the new property data
                DatabaseCommand conjugationAddCommand = new DatabaseCommand(this.connection);
                conjugationAddCommand.source =
                        this.sqlQueries.getQuery("AddConjugationQuizConfigurationProperty");
                DatabaseParameter propertyQuizConfigCodeParameter =
                        new DatabaseParameter("@QuizConfigCode", DbDataType.String);
                conjugationAddCommand.parameters.add(propertyQuizConfigCodeParameter);
                DatabaseParameter verbPropertyCodeParameter =
                        new DatabaseParameter("@VerbPropertyCode", DbDataType.String);
                conjugationAddCommand.parameters.add(verbPropertyCodeParameter);

                propertyQuizConfigCodeParameter.value = quizConfigurationName;

                // One insert per list entry through one reused command: properties [A, B] run
                // AddConjugationQuizConfigurationProperty twice, with @VerbPropertyCode "A" then
                // "B" and the same @QuizConfigCode.
                for (VerbProperty currentVerbProperty : quizConfiguration.properties)
                {
                    verbPropertyCodeParameter.value = currentVerbProperty.name();
                    this.connection.executeUpdate(conjugationAddCommand);
                }

                // Insert the new category data
                conjugationAddCommand = new DatabaseCommand(this.connection);
                // A new command is built because the category insert uses a different query and
                // parameter names.
                conjugationAddCommand.source =
                        this.sqlQueries.getQuery("AddConjugationQuizConfigurationCategory");
                DatabaseParameter categoryQuizConfigCodeParameter =
                new DatabaseParameter("@QuizConfigCode", DbDataType.String);
                conjugationAddCommand.parameters.add(categoryQuizConfigCodeParameter);
                DatabaseParameter verbCategoryCodeParameter =
                        new DatabaseParameter("@VerbCategoryCode", DbDataType.String);
                conjugationAddCommand.parameters.add(verbCategoryCodeParameter);

                categoryQuizConfigCodeParameter.value = quizConfigurationName;

                for (VerbCategory currentVerbCategory : quizConfiguration.categories)
                {
                    verbCategoryCodeParameter.value = currentVerbCategory.name();

                    this.connection.executeUpdate(conjugationAddCommand);
                }

                // Insert the new verb form data
                conjugationAddCommand = new DatabaseCommand(this.connection);
                // Same pattern for verb forms, storing each VerbForm's enum name.
                conjugationAddCommand.source =
                        this.sqlQueries.getQuery("AddConjugationQuizConfigurationForm");
                DatabaseParameter formQuizConfigCodeParameter =
                        new DatabaseParameter("@QuizConfigCode", DbDataType.String);
                conjugationAddCommand.parameters.add(formQuizConfigCodeParameter);
                DatabaseParameter verbFormCodeParameter =
                        new DatabaseParameter("@VerbFormCode", DbDataType.String);
                conjugationAddCommand.parameters.add(verbFormCodeParameter);

                formQuizConfigCodeParameter.value = quizConfigurationName;

                for (VerbForm currentVerbForm : quizConfiguration.targetForms)
                {
                    verbFormCodeParameter.value = currentVerbForm.name();
                    this.connection.executeUpdate(conjugationAddCommand);
                }
            }

            // All done, commit the changes
            if ((null == this.connection.database) || !this.connection.database.isOpen())
            {
                this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            }
            this.connection.database.execSQL("COMMIT TRANSACTION;");

        }
        catch (Exception ex)
        {
            if ((null == this.connection.database) || !this.connection.database.isOpen())
            {
                this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            }
            // Any failure, including one from a delete or insert, rolls back the whole save and
            // rethrows wrapped; getConjugationQuizQuestions does not catch it, so the question
            // request fails as well.
            this.connection.database.execSQL("ROLLBACK TRANSACTION;");
            throw new RuntimeException(ex);
        }
    }
    // End quiz configuration methods

    // Quiz metrics manipulation
    //{
    public int recordQuestionResponse(int questionID, boolean correct)
    {
        // Get the setting
        int topMissedQueueSize = getSystemSettingInt("TopMostMissedResponseQueueSize", 8);
        // Records one answer for currentUser, updates that question's metrics and the user's
        // experience, and returns the points granted. The queue size is read before BEGIN with a
        // default of 8, and answerDate is taken once so every write in this call carries the same
        // timestamp.
        Date answerDate = DateTimeUtil.now();
        int experienceGained = 0;
        // Start the transaction
        if ((null == this.connection.database) || !this.connection.database.isOpen())
        {
            this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        // All the writes and the metrics read below share this transaction.
        this.connection.database.execSQL("BEGIN TRANSACTION;");
        try
        {
            // Insert the user question response
            DatabaseCommand insertUserQuestionResponseCommand =
                    new DatabaseCommand(this.connection);
            insertUserQuestionResponseCommand.source =
                    this.sqlQueries.getQuery("InsertUserQuestionResponse");

            // The user, question and answer-date parameter objects are built once and attached to
            // several commands below, so the values set here serve every step.
            DatabaseParameter userIDParameter = new DatabaseParameter("@UserID", DbDataType.Int32);

            insertUserQuestionResponseCommand.parameters.add(userIDParameter);

            DatabaseParameter questionIDParameter =
                new DatabaseParameter("@QuestionID", DbDataType.Int32);
            insertUserQuestionResponseCommand.parameters.add(questionIDParameter);

            DatabaseParameter whenLastAnsweredParameter =
                new DatabaseParameter("@WhenLastAnswered", DbDataType.DateTime);
            insertUserQuestionResponseCommand.parameters.add(whenLastAnsweredParameter);

            DatabaseParameter correctIndParameter =
                    new DatabaseParameter("@CorrectInd", DbDataType.Boolean);
            insertUserQuestionResponseCommand.parameters.add(correctIndParameter);

            // currentUser must be set; a null cache throws inside the try and is rolled back and
            // rethrown wrapped.
            userIDParameter.value = String.valueOf(this.currentUser.userId);

            questionIDParameter.value = String.valueOf(questionID);
            // The answer time is sent as ISO text.
            whenLastAnsweredParameter.value = DateTimeUtil.formatIso(answerDate);
            // Correctness is sent as "1" or "0".
            correctIndParameter.value = correct ? "1" : "0";

            if (null == insertUserQuestionResponseCommand.connection)
            {
                throw new RuntimeException("Execute non-query can only be called on a DatabaseCommand object that has been associated with a database.");
            }
            insertUserQuestionResponseCommand.connection.executeUpdate(insertUserQuestionResponseCommand);

            // Trim the current user's response data
            DatabaseCommand deleteUserQuestionResponseCommand =
                    new DatabaseCommand(this.connection);
            deleteUserQuestionResponseCommand.source =
                    this.sqlQueries.getQuery("DeleteUserQuestionResponse");
            // DeleteUserQuestionResponse receives the user, the question and the queue size; with
            // the default, 8 goes to @TopMostMissedResponseQueueSize.
            deleteUserQuestionResponseCommand.parameters.add(userIDParameter);
            deleteUserQuestionResponseCommand.parameters.add(questionIDParameter);

            DatabaseParameter topMissedResponseQueueSizeParameter =
            new DatabaseParameter("@TopMostMissedResponseQueueSize", DbDataType.Int32);
            deleteUserQuestionResponseCommand.parameters.add(topMissedResponseQueueSizeParameter);
            topMissedResponseQueueSizeParameter.value = String.valueOf(topMissedQueueSize);

            if (null == deleteUserQuestionResponseCommand.connection)
            {
                throw new RuntimeException("Execute non-query can only be called on a DatabaseCommand object that has been associated with a database.");
            }
            deleteUserQuestionResponseCommand.connection.executeUpdate(deleteUserQuestionResponseCommand);

            // Add the user question metrics
            DatabaseCommand addUserQuestionMetricsCommand =
                    new DatabaseCommand(this.connection);
            // AddUserQuestionMetrics runs before the read below, which throws when no metrics row
            // exists for the user and question afterwards.
            addUserQuestionMetricsCommand.source = this.sqlQueries.getQuery("AddUserQuestionMetrics");
            addUserQuestionMetricsCommand.parameters.add(userIDParameter);
            addUserQuestionMetricsCommand.parameters.add(questionIDParameter);
            addUserQuestionMetricsCommand.parameters.add(whenLastAnsweredParameter);
            if (null == addUserQuestionMetricsCommand.connection)
            {
                throw new RuntimeException("Execute non-query can only be called on a DatabaseCommand object that has been associated with a database.");
            }
            addUserQuestionMetricsCommand.connection.executeUpdate(addUserQuestionMetricsCommand);

            // Query for and extract the current metrics for the question answered
            DatabaseCommand getUserQuestionMetricsCommand =
                    new DatabaseCommand(this.connection);
            getUserQuestionMetricsCommand.source = this.sqlQueries.getQuery("GetUserQuestionMetrics");
            getUserQuestionMetricsCommand.parameters.add(userIDParameter);
            getUserQuestionMetricsCommand.parameters.add(questionIDParameter);

            if (null == getUserQuestionMetricsCommand.connection)
            {
                throw new RuntimeException("Execute query can only be called on a DatabaseCommand object that has been associated with a database.");
            }
            Cursor sqlCursor = getUserQuestionMetricsCommand.connection.query(getUserQuestionMetricsCommand);
            // A missing metrics row closes the cursor and throws, and the catch then rolls back
            // the response insert as well.
            if (!sqlCursor.moveToNext())
            {
                sqlCursor.close();
                throw new RuntimeException("User question metrics record was not created as expected.");
            }

            // The counts are read here without NULL checks, unlike in the question queries.
            int totalExperience =
                    sqlCursor.getInt(sqlCursor.getColumnIndex("TotalExperiencePointsEarned"));
            int consecutive =
                sqlCursor.getInt(sqlCursor.getColumnIndex("ConsecutiveCorrectCount"));
            int maxConsecutive =
                    sqlCursor.getInt(sqlCursor.getColumnIndex("MaxConsecutiveCorrectCount"));
            int overallCorrect =
                    sqlCursor.getInt(sqlCursor.getColumnIndex("OverallCorrectCount"));
            int overallIncorrect =
                    sqlCursor.getInt(sqlCursor.getColumnIndex("OverallIncorrectCount"));
            // NULL last-correct and last-incorrect dates become the maxDate sentinel, which the
            // update step turns back into NULL.
            Date whenLastCorrect = sqlCursor.isNull(sqlCursor.getColumnIndex
                (("WhenLastAnsweredCorrectly"))) ?
                            DateTimeUtil.maxDate :
                        DateTimeUtil.parseIso(sqlCursor.getString(sqlCursor
                            .getColumnIndex("WhenLastAnsweredCorrectly")));
            Date whenLastIncorrect =
                    sqlCursor.isNull(sqlCursor.getColumnIndex("WhenLastAnsweredIncorrectly")) ?
                            DateTimeUtil.maxDate :
                        DateTimeUtil.parseIso(sqlCursor.getString(sqlCursor
                            .getColumnIndex("WhenLastAnsweredIncorrectly")));

            sqlCursor.close();

            // Modify the examination properties
            // counts
            consecutive = correct ? ++consecutive : 0;
            // Worked example, a correct answer with consecutive 3 and max 3: consecutive becomes
            // 4, newMaxConsecutive 4, and overallCorrect rises by one. An incorrect answer resets
            // consecutive to 0, keeps the max and adds one to overallIncorrect.
            int newMaxConsecutive = consecutive > maxConsecutive ? consecutive : maxConsecutive;
            overallCorrect = correct ? ++overallCorrect : overallCorrect;
            overallIncorrect = !correct ? ++overallIncorrect : overallIncorrect;
            // dates
            whenLastCorrect = correct ? answerDate : whenLastCorrect;
            // Only the date matching this answer moves to answerDate; the other keeps its stored
            // value or sentinel.
            whenLastIncorrect = (!correct) ? answerDate : whenLastIncorrect;
            // experience, granted only when the streak beats the previous best
            experienceGained = 0;
            if (correct)
            {
                // Compared with the max read before this answer, so only a new best streak earns
                // points: consecutive 2 against max 5 earns nothing.
                if (consecutive > maxConsecutive)
                {
                    // Points by new best streak: 1, 2 and 3 give 5 each, 4 gives 10, and 5 or more
                    // give 0. Starting from a max of 0, one question can therefore earn at most 5
                    // + 5 + 5 + 10 = 25 points.
                    switch (consecutive)
                    {
                        case 1:
                            experienceGained = 5;
                            break;
                        case 2:
                            experienceGained = 5;
                            break;
                        case 3:
                            experienceGained = 5;
                            break;
                        case 4:
                            experienceGained = 10;
                            break;
                        default:
                            experienceGained = 0;
                            break;
                    }
                }
            }
            // The question's total grows by the same amount that is added to the user below.
            totalExperience += experienceGained;

            // Update the user question metrics
            DatabaseCommand updateUserQuestionMetricsCommand =
                    new DatabaseCommand(this.connection);
            updateUserQuestionMetricsCommand.source =
                    this.sqlQueries.getQuery("UpdateUserQuestionMetrics");
            // The update gets the shared user and question parameters plus new ones for each
            // recomputed value; whenLastAnsweredParameter is attached again and still holds
            // answerDate.
            updateUserQuestionMetricsCommand.parameters.add(userIDParameter);
            updateUserQuestionMetricsCommand.parameters.add(questionIDParameter);

            DatabaseParameter totalExperiencePointsEarnedParameter =
            new DatabaseParameter("@TotalExperiencePointsEarned", DbDataType.Int32);
            updateUserQuestionMetricsCommand.parameters
                    .add(totalExperiencePointsEarnedParameter);

            DatabaseParameter consecutiveCorrectCountParameter =
                    new DatabaseParameter("@ConsecutiveCorrectCount", DbDataType.Int32);
            updateUserQuestionMetricsCommand.parameters.add(consecutiveCorrectCountParameter);

            DatabaseParameter maxConsecutiveCorrectCountParameter =
            new DatabaseParameter("@MaxConsecutiveCorrectCount", DbDataType.Int32);
            updateUserQuestionMetricsCommand.parameters.add(maxConsecutiveCorrectCountParameter);

            DatabaseParameter overallCorrectCountParameter =
                    new DatabaseParameter("@OverallCorrectCount", DbDataType.Int32);
            updateUserQuestionMetricsCommand.parameters.add(overallCorrectCountParameter);

            DatabaseParameter overallIncorrectCountParameter =
            new DatabaseParameter("@OverallIncorrectCount", DbDataType.Int32);
            updateUserQuestionMetricsCommand.parameters.add(overallIncorrectCountParameter);
            updateUserQuestionMetricsCommand.parameters.add(whenLastAnsweredParameter);

            DatabaseParameter whenLastAnsweredCorrectlyParameter =
            new DatabaseParameter("@WhenLastAnsweredCorrectly", DbDataType.DateTime);
            updateUserQuestionMetricsCommand.parameters.add(whenLastAnsweredCorrectlyParameter);

            DatabaseParameter whenLastAnsweredIncorrectlyParameter =
                new DatabaseParameter("@WhenLastAnsweredIncorrectly", DbDataType.DateTime);
            updateUserQuestionMetricsCommand.parameters.add(whenLastAnsweredIncorrectlyParameter);

            totalExperiencePointsEarnedParameter.value = String.valueOf(totalExperience);
            consecutiveCorrectCountParameter.value = String.valueOf(consecutive);
            maxConsecutiveCorrectCountParameter.value = String.valueOf(newMaxConsecutive);
            overallCorrectCountParameter.value = String.valueOf(overallCorrect);
            overallIncorrectCountParameter.value = String.valueOf(overallIncorrect);

            // Compared by reference: only a date that came from the NULL branch above is the
            // maxDate object itself, so a date that was never set is written back as NULL instead
            // of the sentinel's text.
            whenLastAnsweredCorrectlyParameter
                    .value = (DateTimeUtil.maxDate == whenLastCorrect) ?
                            null :
                            DateTimeUtil.formatIso(whenLastCorrect);
            whenLastAnsweredIncorrectlyParameter.value = (DateTimeUtil.maxDate == whenLastIncorrect) ?
                            null :
                        DateTimeUtil.formatIso(whenLastIncorrect);

            if (null == updateUserQuestionMetricsCommand.connection)
            {
                throw new RuntimeException("Execute non-query can only be called on a DatabaseCommand object that has been associated with a database.");
            }
            updateUserQuestionMetricsCommand.connection.executeUpdate(updateUserQuestionMetricsCommand);

            // Update the user experience points
            DatabaseCommand addExperiencePointsCommand =
                    new DatabaseCommand(this.connection);
            addExperiencePointsCommand.source = this.sqlQueries.getQuery("AddUserExperiencePoints");
            addExperiencePointsCommand.parameters.add(userIDParameter);
            DatabaseParameter addExperiencePointsParameter =
                new DatabaseParameter("@AddExperiencePoints", DbDataType.Int32);
            addExperiencePointsCommand.parameters.add(addExperiencePointsParameter);
            // Bound even when the gain is 0, so the experience command runs on every response.
            addExperiencePointsParameter.value = String.valueOf(experienceGained);
            if (null == addExperiencePointsCommand.connection)
            {
                throw new RuntimeException("Execute non-query can only be called on a DatabaseCommand object that has been associated with a database.");
            }
            addExperiencePointsCommand.connection.executeUpdate(addExperiencePointsCommand);

            // The cached user grows by the same amount, so currentUser.experiencePoints matches
            // the stored total without reloading.
            this.currentUser.experiencePoints += experienceGained;

            // Finish the transaction
            if ((null == this.connection.database) || !this.connection.database.isOpen())
            {
                this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            }
            this.connection.database.execSQL("COMMIT TRANSACTION;");
        }
        catch (Exception ex)
        {
            if ((null == this.connection.database) || !this.connection.database.isOpen())
            {
                this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            }
            // The rollback undoes the response insert and metric changes; the exception is then
            // rethrown wrapped.
            this.connection.database.execSQL("ROLLBACK TRANSACTION;");
            throw new RuntimeException(ex);
        }

        // return the experience granted
        return experienceGained;
    }

    //} Quiz metrics methods

    // Unlock methods
    //{
    void unlockQuiz(String code, int userID, Date date, String queryName)
    {
        // Runs the unlock query named by queryName with a user ID, quiz code and date, so the
        // caller picks the SQL, as addUser does with its two default-unlock queries. The
        // changed-row count is not checked.
        DatabaseCommand unlockCommand = new DatabaseCommand(this.connection);
        unlockCommand.source = this.sqlQueries.getQuery(queryName);
        DatabaseParameter userIDParameter = new DatabaseParameter("@UserID", DbDataType.Int32);
        unlockCommand.parameters.add(userIDParameter);
        DatabaseParameter codeParameter = new DatabaseParameter("@QuizCode", DbDataType.String);
        unlockCommand.parameters.add(codeParameter);
        DatabaseParameter dateParameter = new DatabaseParameter("@UnlockedDatetime", DbDataType.DateTime);
        unlockCommand.parameters.add(dateParameter);

        //fill in
        userIDParameter.value = String.valueOf(userID);
        codeParameter.value = code;
        // The date is sent as ISO text; addUser passes DateTimeUtil.minDate.
        dateParameter.value = DateTimeUtil.formatIso(date);

        if (null == unlockCommand.connection)
        {
            throw new RuntimeException("Execute non-query can only be called on a DatabaseCommand object that has been associated with a database.");
        }
        unlockCommand.connection.executeUpdate(unlockCommand);
    }
    //} Unlock methods

    // Bookmarks
    //{
    public ArrayList<Bookmark> getBookmarks()
    {
        // Lists the current user's bookmarks with @ChapterID bound to null; currentUser must be
        // set.
        ArrayList<Bookmark> retval = new ArrayList<Bookmark>();

        DatabaseCommand getAllBookmarksForUserCommand = new DatabaseCommand(this.connection);
        getAllBookmarksForUserCommand.source = this.sqlQueries.getQuery("GetAllBookmarksForUser");

        DatabaseParameter userIDParameter = new DatabaseParameter("@UserID", DbDataType.Int32);
        getAllBookmarksForUserCommand.parameters.add(userIDParameter);
        DatabaseParameter chapterIDParameter =
            new DatabaseParameter("@ChapterID", DbDataType.Int32);
        getAllBookmarksForUserCommand.parameters.add(chapterIDParameter);

        userIDParameter.value = String.valueOf(this.currentUser.userId);
        chapterIDParameter.value = null;
        if (null == getAllBookmarksForUserCommand.connection)
        {
            throw new RuntimeException("Execute query can only be called on a DatabaseCommand object that has been associated with a database.");
        }
        Cursor sqlCursor = getAllBookmarksForUserCommand.connection.query(getAllBookmarksForUserCommand);

        // The finally block closes the cursor even if a column read throws.
        try
        {
            while (sqlCursor.moveToNext())
            {
                Bookmark currentBookmark = new Bookmark();

                currentBookmark.id = sqlCursor.getInt(sqlCursor.getColumnIndex("BookmarkID"));

                ChapterPageLocation location = new ChapterPageLocation();
                // chapterId holds the chapter ID and pageNumber the page number, the same
                // layout getCurrentLocation returns.
                location.chapterId = sqlCursor.getInt(sqlCursor.getColumnIndex("ChapterID"));
                location.pageNumber = sqlCursor.getInt(sqlCursor.getColumnIndex("PageNumber"));
                currentBookmark.location = location;

                currentBookmark.note = sqlCursor.isNull(sqlCursor.getColumnIndex("Note"))
                        ? null : sqlCursor.getString(sqlCursor.getColumnIndex("Note"));

                retval.add(currentBookmark);
            }
        }
        finally
        {
            sqlCursor.close();
        }

        return retval;
    }

    public Bookmark getBookmark()
    {
        // Looks up the bookmark at the current location: returns null when none matches and throws
        // when more than one row does. Needs currentUser and the chapter cache, as
        // getCurrentLocation does.
        ChapterPageLocation location = getCurrentLocation();

        DatabaseCommand getBookmarkForUserCommand = new DatabaseCommand(this.connection);
        getBookmarkForUserCommand.source = this.sqlQueries.getQuery("GetBookmarkForUser");
        DatabaseParameter userIDParameter = new DatabaseParameter("@UserID", DbDataType.Int32);
        getBookmarkForUserCommand.parameters.add(userIDParameter);
        DatabaseParameter chapterIDParameter = new DatabaseParameter("@ChapterID", DbDataType.Int32);
        getBookmarkForUserCommand.parameters.add(chapterIDParameter);
        DatabaseParameter pageNumberParameter =
            new DatabaseParameter("@PageNumber", DbDataType.Int32);
        getBookmarkForUserCommand.parameters.add(pageNumberParameter);

        userIDParameter.value = String.valueOf(this.currentUser.userId);
        chapterIDParameter.value = String.valueOf(location.chapterId);
        pageNumberParameter.value = String.valueOf(location.pageNumber);

        if (null == getBookmarkForUserCommand.connection)
        {
            throw new RuntimeException("Execute query can only be called on a DatabaseCommand object that has been associated with a database.");
        }
        Cursor sqlCursor = getBookmarkForUserCommand.connection.query(getBookmarkForUserCommand);

        try
        {
            // The finally block still closes the cursor on this early return.
            if (!sqlCursor.moveToNext())
            {
                return null;
            }

            Bookmark currentBookmark = new Bookmark();
            currentBookmark.id = sqlCursor.getInt(sqlCursor.getColumnIndex("BookmarkID"));

            ChapterPageLocation bookmarkLocation = new ChapterPageLocation();
            bookmarkLocation.chapterId = sqlCursor.getInt(sqlCursor.getColumnIndex("ChapterID"));
            bookmarkLocation.pageNumber = sqlCursor.getInt(sqlCursor.getColumnIndex("PageNumber"));
            currentBookmark.location = bookmarkLocation;

            currentBookmark.note = sqlCursor.isNull(sqlCursor.getColumnIndex("Note")) ? null
                    : sqlCursor.getString(sqlCursor.getColumnIndex("Note"));

            // A second row means the location matched more than one bookmark; the finally closes
            // the cursor before the exception leaves.
            if (sqlCursor.moveToNext())
            {
                throw new RuntimeException("The get bookmark operation did not get exactly one bookmark.");
            }

            return currentBookmark;
        }
        finally
        {
            sqlCursor.close();
        }
    }

    public int addBookmark()
    {
        // Inserts a bookmark at the current location with a null note and returns its ID from
        // LastIdentityInserted, read on the same connection right after the insert.
        ChapterPageLocation location = getCurrentLocation();

        DatabaseCommand addBookmarkForUserCommand = new DatabaseCommand(this.connection);
        addBookmarkForUserCommand.source = this.sqlQueries.getQuery("AddBookmarkForUser");
        DatabaseParameter userIDParameter = new DatabaseParameter("@UserID", DbDataType.Int32);
        addBookmarkForUserCommand.parameters.add(userIDParameter);
        DatabaseParameter chapterIDParameter = new DatabaseParameter("@ChapterID", DbDataType.Int32);
        addBookmarkForUserCommand.parameters.add(chapterIDParameter);
        DatabaseParameter pageNumberParameter =
            new DatabaseParameter("@PageNumber", DbDataType.Int32);
        addBookmarkForUserCommand.parameters.add(pageNumberParameter);
        DatabaseParameter noteParameter = new DatabaseParameter("@Note", DbDataType.String);
        addBookmarkForUserCommand.parameters.add(noteParameter);

        userIDParameter.value = String.valueOf(this.currentUser.userId);
        chapterIDParameter.value = String.valueOf(location.chapterId);
        pageNumberParameter.value = String.valueOf(location.pageNumber);
        noteParameter.value = null;

        if (null == addBookmarkForUserCommand.connection)
        {
            throw new RuntimeException("Execute non-query can only be called on a DatabaseCommand object that has been associated with a database.");
        }
        // Only more than one inserted row throws; a count of 0 or 1 goes on to the identity read.
        if (1 < addBookmarkForUserCommand.connection.executeUpdate(addBookmarkForUserCommand))
        {
            throw new RuntimeException("The add bookmark operation inserted an unexpected number of bookmarks.");
        }

        int newID =
                (Integer)this.connection.queryScalar(this.sqlQueries.getQuery("LastIdentityInserted"));
        // A negative ID throws instead of being returned.
        if (0 > newID)
        {
            throw new RuntimeException("Unable to retrieve the ID of the new bookmark.");
        }

        return newID;
    }

    public void updateBookmark(int id, String newNote)
    {
        // Updates bookmark id for the current user with the new note, binding chapter and page as
        // null; a changed-row count other than exactly one throws.
        DatabaseCommand updateBookmarkForUserCommand = new DatabaseCommand(this.connection);
        updateBookmarkForUserCommand.source = this.sqlQueries.getQuery("UpdateBookmarkForUser");
        DatabaseParameter bookmarkIDParameter = new DatabaseParameter("@BookmarkID", DbDataType.Int32);
        updateBookmarkForUserCommand.parameters.add(bookmarkIDParameter);
        DatabaseParameter userIDParameter = new DatabaseParameter("@UserID", DbDataType.Int32);
        updateBookmarkForUserCommand.parameters.add(userIDParameter);
        DatabaseParameter chapterIDParameter = new DatabaseParameter("@ChapterID", DbDataType.Int32);
        updateBookmarkForUserCommand.parameters.add(chapterIDParameter);
        DatabaseParameter pageNumberParameter =
            new DatabaseParameter("@PageNumber", DbDataType.Int32);
        updateBookmarkForUserCommand.parameters.add(pageNumberParameter);
        DatabaseParameter noteParameter = new DatabaseParameter("@Note", DbDataType.String);
        updateBookmarkForUserCommand.parameters.add(noteParameter);

        bookmarkIDParameter.value = String.valueOf(id);
        userIDParameter.value = String.valueOf(this.currentUser.userId);
        chapterIDParameter.value = null;
        pageNumberParameter.value = null;

        if (null == newNote)
        {
            noteParameter.value = null;
        }
        else
        {
            noteParameter.value = newNote;
        }

        if (null == updateBookmarkForUserCommand.connection)
        {
            throw new RuntimeException("Execute non-query can only be called on a DatabaseCommand object that has been associated with a database.");
        }
        if (1 != updateBookmarkForUserCommand.connection.executeUpdate(updateBookmarkForUserCommand))
        {
            throw new RuntimeException("The update bookmark operation did not update exactly one bookmark.");
        }
    }

    public void deleteBookmark(int id)
    {
        // Binds both the bookmark ID and the current user's ID; a changed-row count other than
        // exactly one throws.
        DatabaseCommand deleteBookmarkForUserCommand = new DatabaseCommand(this.connection);
        deleteBookmarkForUserCommand.source = this.sqlQueries.getQuery("DeleteBookmarkForUser");
        DatabaseParameter bookmarkIDParameter = new DatabaseParameter("@BookmarkID", DbDataType.Int32);
        deleteBookmarkForUserCommand.parameters.add(bookmarkIDParameter);
        DatabaseParameter userIDParameter = new DatabaseParameter("@UserID", DbDataType.Int32);
        deleteBookmarkForUserCommand.parameters.add(userIDParameter);

        bookmarkIDParameter.value = String.valueOf(id);
        userIDParameter.value = String.valueOf(this.currentUser.userId);

        if (null == deleteBookmarkForUserCommand.connection)
        {
            throw new RuntimeException("Execute non-query can only be called on a DatabaseCommand object that has been associated with a database.");
        }
        if (1 != deleteBookmarkForUserCommand.connection.executeUpdate(deleteBookmarkForUserCommand))
        {
            throw new RuntimeException("The delete bookmark operation did not delete exactly one bookmark.");
        }
    }
    //} Bookmark methods

    // Photos
    //{
    public ArrayList<Photo> getPhotos(int chapterID)
    {
        // Lists photos for chapterID with @Code bound to null, in query order; the finally block
        // closes the cursor even if a read throws.
        ArrayList<Photo> retval = new ArrayList<Photo>();

        DatabaseCommand getPhotosCommand =
            new DatabaseCommand(this.sqlQueries.getQuery("GetPhotos"));
        DatabaseParameter chapterIDParameter = new DatabaseParameter("@ChapterID", DbDataType.Int32);
        getPhotosCommand.parameters.add(chapterIDParameter);
        DatabaseParameter codeParameter = new DatabaseParameter("@Code", DbDataType.String);
        getPhotosCommand.parameters.add(codeParameter);

        chapterIDParameter.value = String.valueOf(chapterID);
        codeParameter.value = null;

        Cursor sqlCursor = this.connection.query(getPhotosCommand);
        try
        {
            while (sqlCursor.moveToNext())
            {
                Photo currentPhoto = new Photo();
                // Code is trimmed and must not be NULL; Order, ChapterID, Filename and Caption are
                // copied as read.
                currentPhoto.photoCode = sqlCursor.getString(sqlCursor.getColumnIndex("Code")).trim();
                currentPhoto.order = sqlCursor.getInt(sqlCursor.getColumnIndex("Order"));
                currentPhoto.chapterId = sqlCursor.getInt(sqlCursor.getColumnIndex("ChapterID"));
                currentPhoto.fileName = sqlCursor.getString(sqlCursor.getColumnIndex("Filename"));
                currentPhoto.caption = sqlCursor.getString(sqlCursor.getColumnIndex("Caption"));

                retval.add(currentPhoto);
            }
        }
        finally
        {
            sqlCursor.close();
        }

        return retval;
    }
    //} Photo methods

    // Miscellaneous
    //{

    // Orders answers by text, padding single-character answers with a leading zero
    final class AnswerTextComparator implements Comparator
    {
        /**
         * Private, so only code inside UserDataRepository creates it, as the KanjiStrokes step of
         * getQuizQuestions does.
         */
        private AnswerTextComparator()
        {
        }

        /**
         * Texts of length 0 or 1 get a leading "0" so single digits sort before two-digit ones.
         * For "5" against "12", the strings compared are "05" and "12", so "5" comes first;
         * unpadded, "12" would sort before "5". Longer texts are not padded, so "100" still sorts
         * before "20". Otherwise this is plain case-sensitive String.compareTo, and a null text
         * throws NullPointerException.
         */
        @Override
        public int compare(Object x, Object y)
        {
            // Raw Comparator, so both arguments are cast; anything other than a QuizQuestionAnswer
            // throws ClassCastException.
            QuizQuestionAnswer argX = (QuizQuestionAnswer)x;
            QuizQuestionAnswer argY = (QuizQuestionAnswer)y;

            String itemX = argX.text.length() <= 1
                    ? "0" + argX.text : argX.text;
            String itemY = argY.text.length() <= 1
                    ? "0" + argY.text : argY.text;

            return itemX.compareTo(itemY);
        }
    }
    //} Miscellaneous

    // Database upgrade
    //{
    private void upgradeDatabase()
    {
        // Get the current version number
        int nextVersion = this.getSystemSettingInt("CurrentDataVersionNumber", 1000) + 1;

        // See if the next version's upgrade script exists as an asset
        String scriptFilename = String.format("database/database-upgrade-script-%d.sql", nextVersion);
        // Applies consecutive upgrade scripts: with a stored version of 1003 the loop looks for
        // script 1004, runs it, stores 1004, then tries 1005, and stops at the first number with
        // no asset. A missing version setting counts as 1000, so the first script looked for is
        // 1001.
        while (FileUtil.assetExists(scriptFilename, this.context))
        {
            // Get the script text
            String sqlScript = FileUtil.readAssetText(scriptFilename, this.context);

            // A null or empty script runs nothing, yet the version below still advances past it.
            if ((null != sqlScript) && (0 < sqlScript.length()))
            {
                // Run the database script
                String[] statements = sqlScript.split("--SPLIT-HERE--");

                // Statements are separated by the --SPLIT-HERE-- marker and run one at a time in
                // file order.
                for (int i = 0; i < statements.length; i++)
                {
                    String currentStatement = statements[i];
                    Cursor statementCursor = null;
                    try
                    {
                        if ((null == this.connection.database) || !this.connection.database.isOpen())
                        {
                            this.connection.database = SQLiteDatabase.openDatabase(this.connection.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
                        }
                        // Each statement goes through rawQuery; moving the cursor makes it
                        // execute, and it is closed right after.
                        statementCursor = this.connection.database.rawQuery(currentStatement, null);
                        statementCursor.moveToPosition(-1);
                        if ((null != statementCursor) && !statementCursor.isClosed())
                        {
                            statementCursor.close();
                        }
                        this.connection.getAffectedRowCount();
                    }
                    catch (Exception ignored)
                    {
                        //probably already done, carry on...
                        if (null != statementCursor)
                        {
                            // A failing statement is skipped and the rest of the script still
                            // runs; its cursor is closed when one was created.
                            statementCursor.close();
                        }
                    }
                }
            }
            // Report that we're done performing this upgrade and set the next version to
            // be upgraded
            this.setSystemSetting("CurrentDataVersionNumber", nextVersion);
            // The version is saved after each script, even when some of its statements failed, so
            // that script is not run again on later starts.
            nextVersion++;
            scriptFilename = String.format("database/database-upgrade-script-%d.sql", nextVersion);
        }
    }
    //} Database upgrade methods

    // "Prerequisites"
    //{
    private Context context;

    /**
     * Base folder passed to the constructor; the working database file sits under it.
     */
    private String dataPath;

    /**
     * Set by getCurrentUser, cleared by deleteUser when that user is deleted and raised by
     * recordQuestionResponse; many methods bind its userId, so it must be non-null before they
     * run.
     */
    public User currentUser;
    /**
     * Lazy cache filled once by getChapters; loadCurrentUserProgress writes lock and unlock fields
     * into its elements.
     */
    private ArrayList<Chapter> chapters;
    private boolean initialized;
    /**
     * Holds the database path and the open handle that the guards in this class reopen when it is
     * missing or closed.
     */
    DatabaseConnection connection;
    /**
     * Source of every named SQL text, looked up with getQuery.
     */
    SqlQueryProvider sqlQueries;
    //} Prerequisites

}
