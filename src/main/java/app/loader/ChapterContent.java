package app.loader;

import java.util.ArrayList;

/**
 * chapterId links a quiz configuration to its row in ChapterListActivity.
 */
public final class ChapterContent {
	public VerbCategory section;
	public ArrayList<VerbCategory> sections;
	public ArrayList<VerbForm> quizzes;
	public ArrayList<VerbProperty> items;
	public int chapterId;
	public String title;
	public boolean isLocked;
	public boolean isSneakPreview;
	public VerbForm reviewQuiz;
}
