/*
 * Dialog button handler that closes the reviews screen with RESULT_OK. It puts the chosen review's
 * code under "ReviewCode" into the screen's own launch intent and returns that intent as the
 * result. It reaches the activity through the click listener's activity field.
 */
package app.loader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class LaunchQuizListener implements DialogInterface.OnClickListener
{
	private ReviewsActivity.ReviewClickListener activityRef;
	private ChapterProgress review;

	LaunchQuizListener(ReviewsActivity.ReviewClickListener activity, ChapterProgress review)
	{
		this.activityRef = activity;
		this.review = review;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		Intent returnValues = activityRef.activity.getIntent().putExtra("ReviewCode", review.code);
		activityRef.activity.setResult(Activity.RESULT_OK, returnValues);
		activityRef.activity.finish();
	}
}
