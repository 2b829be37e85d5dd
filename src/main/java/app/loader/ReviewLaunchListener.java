/*
 * Dialog button handler for the chapter list. It sets LaunchReviewPending to true and adds the
 * review's code to the activity's own launch intent, then returns that intent as an OK result and
 * finishes the activity. The extras are added to the existing intent, so any extras it arrived
 * with are returned as well.
 */
package app.loader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ReviewLaunchListener implements DialogInterface.OnClickListener
{
	private ChapterListActivity.ChapterClickListener activityRef;
	private ChapterProgress review;

	ReviewLaunchListener(ChapterListActivity.ChapterClickListener activity, ChapterProgress review)
	{
		this.activityRef = activity;
		this.review = review;
	}

	public void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which)
	{
		Intent returnValues = activityRef.activity.getIntent();
		returnValues.putExtra("LaunchReviewPending", true);
		returnValues.putExtra("ReviewCode", review.code);

		activityRef.activity.setResult(Activity.RESULT_OK, returnValues);
		activityRef.activity.finish();
	}
}
