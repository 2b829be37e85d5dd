/*
 * Carries a start and end value from QuizJsBridge and, when run, passes them to the activity's
 * showProgress with a fixed 0 as the third argument.
 */
package app.loader;

final class SetSelectionRunnable implements Runnable
{
	private QuizJsBridge owner;
	
	private int start;
	private int end;
	private int extra;
	
	SetSelectionRunnable(QuizJsBridge owner, int start, int end, int extra)
	{
		this.owner = owner;
		
		this.start = start;
		this.end = end;
		this.extra = 0;
	}
	
	@Override
	public final void run()
	{
		this.owner.activity.showProgress(this.start, this.end, 0);
	}
}
