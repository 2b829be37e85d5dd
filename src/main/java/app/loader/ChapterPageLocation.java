package app.loader;

/**
 * Summary for one chapter: its name, score, and correct and total counts.
 */
public final class ChapterPageLocation {
	public String name;
	public int score,
		correctCount,
		totalCount;
}
