/*
 * Wraps one SQLiteDatabase, opened read-write from a file path, and runs DatabaseCommand objects
 * against it. Each query method first reopens the database if it is null or closed. It then either
 * runs raw SQL or sends the command through bindAndQuery. That step strips comments, swaps
 * parameter tags for positional placeholders, and writes the expanded SQL and bind arguments back
 * onto the command. queryScalar and queryValue reduce the cursor to its first cell through
 * readFirstValue; executeUpdate reads SQLite's change count afterwards.
 */
package app.loader;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;

/**
 Encapsulates a SQLite database connection.
 */
public final class DatabaseConnection {

    // =========================================================================================================================
    // Fields & Properties
    // =========================================================================================================================

    String databasePath;
    SQLiteDatabase database;

	// =========================================================================================================================
    // Constructors
    // =========================================================================================================================

    public DatabaseConnection() {
    }

    /**
     * Opens the file at once, so a path SQLite cannot open throws here rather than at the first
     * query; the no-argument constructor leaves both the path and the handle null.
     */
    public DatabaseConnection(String databasePath) {
        this();
        this.databasePath = databasePath;
        this.database = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    // =========================================================================================================================
    // Methods
    // =========================================================================================================================


    public final Cursor query(DatabaseCommand command) {
        // Reopens from the stored path whenever the handle is null or closed, so callers may close
        // the database between calls; the returned cursor stays open and the caller must close it.
        if (this.database == null || !this.database.isOpen()) this.database = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        return this.bindAndQuery(command);
    }

    /**
     Helper for scalar queries.
     @param command The database command to execute.
     @return The value of the first field of the first row.
     */
    public final Object queryScalar(String command) {
        if (this.database == null || !this.database.isOpen()) this.database = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

        // The text runs as given with no bind arguments, so parameter tags are not expanded here,
        // unlike queryValue.
        Cursor cursor = this.database.rawQuery(command, null);
        cursor.moveToPosition(-1);

        Object result = DatabaseConnection.readFirstValue(cursor);

        if(cursor != null && !cursor.isClosed()) cursor.close();

        return result;
    }

    /**
     * Gives the same first-cell result as queryScalar, but the SQL goes through tag binding first;
     * the cursor is closed before returning, after the value has been read out.
     */
    public final Object queryValue(DatabaseCommand command) {
        if (this.database == null || !this.database.isOpen()) this.database = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

        Cursor cursor = this.bindAndQuery(command);
        Object result = DatabaseConnection.readFirstValue(cursor);

        if(cursor != null && !cursor.isClosed()) cursor.close();

        return result;
    }

    /**
     * Runs the command through the same binding path and throws the cursor away; the count then
     * comes from SQLite's changes(), which reports rows touched by the most recent INSERT, UPDATE
     * or DELETE on this connection.
     */
    public final int executeUpdate(DatabaseCommand command) {
        if (this.database == null || !this.database.isOpen()) this.database = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

        Cursor cursor = this.bindAndQuery(command);
        if(cursor != null && !cursor.isClosed()) cursor.close();
        return this.getAffectedRowCount();
    }

    /**
     * Returns null when there is no row, but returns the DbDataType.Null marker when the first
     * cell exists and holds SQL NULL, so callers can tell the two apart. Integers are boxed as
     * Integer and floats as Float; any other type falls back to the string form.
     */
    private static Object readFirstValue(Cursor cursor) {
        Object value = null;

        if (cursor != null && cursor.moveToFirst()) {
            switch (cursor.getType(0)) {
                case Cursor.FIELD_TYPE_FLOAT:
                    value = cursor.getFloat(0);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    value = cursor.getInt(0);
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    value = DbDataType.Null;
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    value = cursor.getBlob(0);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                default:
                    value = cursor.getString(0);
                    break;
            }
        }

        return value;
    }

    private Cursor bindAndQuery(DatabaseCommand command) {
        String rawQuery = command.source;

        // Strip comments embedded in the command text
        rawQuery = DatabaseCommand.COMMENT_PATTERN.matcher(rawQuery).replaceAll("");
        rawQuery = DatabaseCommand.LINE_COMMENT_PATTERN.matcher(rawQuery).replaceAll("");

        ArrayList<String> tags = new ArrayList<String>();

        // Tags are gathered only after comments are stripped, so a tag written inside a comment is
        // never bound; a tag that appears twice is listed twice.
        Matcher matcher = DatabaseCommand.TAG_PATTERN.matcher(rawQuery);

        while (matcher.find()) {
            tags.add(matcher.group());
        }

        // Replace each tag with a placeholder (or NULL) and collect its bind argument
        Hashtable<String, DatabaseParameter> index = command.buildIndex();

        ArrayList<String> qmarks = new ArrayList<String>();

        // Tags are handled in order of appearance, and replaceFirst hits the earliest copy not yet
        // replaced, so each ? lines up with its value in qmarks; tags with no parameter stay in
        // the text unchanged. Example: if TAG_PATTERN matches @A and @B in "WHERE a = @A AND b =
        // @B", with @A an Int valued "5" and @B null, the SQL becomes "WHERE a = CAST(? AS INT)
        // AND b = NULL" and bindArgs is ["5"].
        for (String tag : tags) {
            DatabaseParameter parameter = index.get(DatabaseCommand.normalize(tag));
            // The whole tag only, not the start of a longer one such as @WhenLastAnsweredCorrectly.
            String wholeTag = tag + "(?![a-zA-Z0-9])";

            if (parameter != null) {
                if ((parameter.value == null)) {
                    // cannot be null in QMarks
                    rawQuery = rawQuery.replaceAll(wholeTag, "NULL");
                } else {
                    String castQMark;

                    // hack to cast string to something SQLite will accept...
                    if (parameter.dataType == DbDataType.Boolean ||
                        parameter.dataType == DbDataType.Int ||
                        parameter.dataType == DbDataType.Int16 ||
                        parameter.dataType == DbDataType.Int32) {
                        // Every bind argument is a string, so boolean and integer types are
                        // wrapped in a CAST so that SQLite treats them as numbers rather than
                        // text.
                        castQMark = "CAST(? AS INT)";
                    } else if (parameter.dataType == DbDataType.Float ||
                               parameter.dataType == DbDataType.Double) {
                        castQMark = "CAST(? AS REAL)";
                    } else {
                        castQMark = "?";
                    }

                    rawQuery = rawQuery.replaceFirst(wholeTag, castQMark);
                    qmarks.add(parameter.value);
                }
            }
        }

        // Storing the final SQL and arguments on the command lets callers see exactly what was
        // sent to SQLite.
        command.expandedSql = rawQuery;
        command.bindArgs = qmarks.toArray(new String[]{});

        Cursor cursor = this.database.rawQuery(command.expandedSql, command.bindArgs);
        // Rewinds to before the first row, so a caller's first moveToNext lands on row 0.
        cursor.moveToPosition(-1);

        return cursor;
    }

    /**
     * Any exception while reading changes() yields 0; the cursor is closed in finally either way,
     * and the long count is narrowed to int.
     */
    final int getAffectedRowCount() {
        Cursor cursor = null;
        int result = 0;

        try {
            cursor = this.database.rawQuery("SELECT changes() AS affected_row_count", null);

            if (cursor != null && (cursor.getCount() > 0) && cursor.moveToFirst()) {
                result = (int)cursor.getLong(cursor.getColumnIndex("affected_row_count"));
            }
        } catch (Exception ex) {
            return 0;
        } finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }
}
