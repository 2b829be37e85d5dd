package app.loader;

/**
 * When run, it hides the given screen's quiz buttons as for a grammar quiz.
 */
final class GrammarModeTask implements Runnable {
	private MainActivity quizScreen;
	GrammarModeTask(MainActivity screen) {
		quizScreen = screen;
	}
	
	@Override
	public final void run() {
		MainActivity.hideQuizButtons(quizScreen, QuizType.Grammar);
	}
};
