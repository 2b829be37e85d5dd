/*
 * When run, calls showProgress on the bridge's activity with zero for the first two arguments and
 * the captured position as the third.
 */
package app.loader;

final class DeferredViewScrollTask implements Runnable
{
	private int position;
	private QuizJsBridge activity;

	DeferredViewScrollTask(QuizJsBridge activity, int position)
	{
		this.activity = activity;
		this.position = position;
	}

	public final void run()
	{
		this.activity.activity.showProgress(0, 0, position);
	}
}
