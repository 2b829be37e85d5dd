/*
 * Plain data holder pairing a bookmark id and optional note with a chapter page location.
 */
package app.loader;

public final class Bookmark {

    public int id;

    public String note;

    public ChapterPageLocation location;
}
