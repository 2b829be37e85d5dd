package app.loader;

/**
 * Refreshes the bridge activity when run.
 */
final class ViewUpdateTask implements Runnable
{
	private QuizJsBridge activity;

	ViewUpdateTask(QuizJsBridge activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		this.activity.activity.refresh();
	}
}
