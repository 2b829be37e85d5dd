package app.loader;

/**
 * Plays the click first; showSecondaryContent then replaces any earlier content.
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
		owner.activity.playClickSound();
		owner.activity.showSecondaryContent(message, 2);
	}
}
