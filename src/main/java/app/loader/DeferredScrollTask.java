/*
 * Captures a bridge and three integers at construction and, when run, passes the integers in the
 * same order to showProgress on the bridge's activity.
 */
package app.loader;

final class DeferredScrollTask implements Runnable
{
	private int first, second, third;
	private QuizJsBridge activity;

	DeferredScrollTask(QuizJsBridge activity, int first, int second, int third)
	{
		this.activity = activity;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public final void run()
	{
		this.activity.activity.showProgress(first, second, third);
	}
}
