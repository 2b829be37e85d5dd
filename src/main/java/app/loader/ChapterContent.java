package app.loader;

import java.util.ArrayList;

/**
 * chapterId links a quiz configuration to its row in ChapterListActivity.
 */
public final class ChapterContent {
	public VerbCategory category;
	public ArrayList<VerbCategory> categories;
	public ArrayList<VerbForm> targetForms;
	public ArrayList<VerbProperty> properties;
	public int chapterId;
	public String code;
	public boolean includePreviousChapters;
	public boolean topMissedMode;
	public VerbForm startForm;
}
