/*
 * Groups one quiz question's text, media paths, answers, kanji readings, verb forms and the user's
 * answer statistics in public fields.
 */
package app.loader;

import java.util.ArrayList;
import java.util.Date;

/**
 * Plain holder with public fields and no checks; unset fields stay null, 0 or false.
 */
public class QuizQuestion {
	public String soundPath;
	public boolean isActive;
	public int overallIncorrectCount;
	public String meaning;
	public String helpText;
	public int id;
	public int totalExperiencePointsEarned;
	public int overallCorrectCount;
	/**
	 * The current and maximum streaks are separate fields; nothing here keeps the maximum at least
	 * as large as the current streak.
	 */
	public int consecutiveCorrectCount;
	public String prompt;
	public String questionText;
	public String imagePath;
	public int maxConsecutiveCorrectCount;
	public ArrayList<KanjiReading> onReadings;
	public ArrayList<KanjiReading> kunReadings;
	public ArrayList<QuizQuestionAnswer> answers;
	public int kanjiId;
	public VerbForm targetVerbForm;
	public Date whenLastAnswered;
	public Date whenLastAnsweredCorrectly;
	public Date whenLastAnsweredIncorrectly;
	public VerbCategory category;
	public VerbForm fromVerbForm;
}
