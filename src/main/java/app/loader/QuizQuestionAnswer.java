package app.loader;

/**
 * One option of a question: its text, its sound path and whether it counts as correct.
 */
public class QuizQuestionAnswer {
	public String soundPath;
	public String text;
	public boolean isCorrect;
}
