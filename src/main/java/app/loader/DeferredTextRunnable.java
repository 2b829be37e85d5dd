package app.loader;

/**
 * Clears the display first so the message replaces any earlier content.
 */
final class DeferredTextRunnable implements Runnable {
	private QuizJsBridge owner;
	private String message;

	DeferredTextRunnable(QuizJsBridge owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public final void run() {
		owner.activity.clearDisplay();
		owner.activity.showMessage(message, 2);
	}
}
