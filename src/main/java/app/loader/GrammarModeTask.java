package app.loader;

/**
 * When run, it starts the given screen in grammar mode.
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
