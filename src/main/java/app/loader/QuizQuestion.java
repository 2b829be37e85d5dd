package app.loader;

import java.util.ArrayList;
import java.util.Date;

/**
 * Plain holder with public fields and no checks; unset fields stay null, 0 or false.
 */
public class QuizQuestion {
	public String text;
	public boolean isActive;
	public int level;
	public String description;
	public String label;
	public int lessonId;
	public int strokeCount;
	public int wordCount;
	public int readingCount;
	public String kanji;
	public String reading;
	public String meaning;
	public int difficulty;
	public ArrayList<KanjiReading> exercises;
	public ArrayList<KanjiReading> bonusExercises;
	public ArrayList<QuizQuestionAnswer> notes;
	public int sortOrder;
	public VerbForm quiz;
	public Date createdDate;
	public Date startDate;
	public Date endDate;
	public VerbCategory section;
	public VerbForm reviewQuiz;
}
