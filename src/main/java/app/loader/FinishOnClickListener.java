/*
 * Dialog button listener that finishes the SplashActivity it was built with, whichever button was
 * pressed.
 */
package app.loader;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	private SplashActivity activity;

	FinishOnClickListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		activity.finish();
	}
}
