/*
 * Dialog button handler that finishes the given DownloadScreen's controller, whichever button was
 * pressed.
 */
package app.loader;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener
{
	private DownloadScreen activity;

	ExitClickListener(DownloadScreen activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.controller.finish();
	}
}
