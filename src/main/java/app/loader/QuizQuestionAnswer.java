package app.loader;

/**
 * One option of a question: its label, its answer text and whether it counts as correct.
 */
public class QuizQuestionAnswer {
	public String answer;
	public String label;
	public boolean isCorrect;
}
