package app.loader;

/**
 * Dismisses the bridge activity's secondary content when run.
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
		this.activity.activity.dismissSecondaryContent();
	}
}
