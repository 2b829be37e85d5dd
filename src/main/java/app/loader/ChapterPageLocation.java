package app.loader;

/**
 * A place in the book: the chapter's name and ID, the 1-based page number and the chapter's page
 * count.
 */
public final class ChapterPageLocation {
	public String name;
	public int pageCount,
		chapterId,
		pageNumber;
}
