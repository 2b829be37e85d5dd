/*
 * Builds one row of the reviews list entirely in its constructor, from an inflated layout. The
 * title, star count, background and notes line are chosen from the review's fields together with
 * the chapter-locking setting, the edition and the row's position. The preceding shown review
 * supplies the name used in a locked row's unlock hint. Whenever the notes line is hidden,
 * applyTopMargin pushes the title down by a density-scaled margin. That margin is computed once
 * and cached in a static field shared by all rows.
 */
package app.loader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldanix.HumanJapaneseLite.R;

public final class ReviewListItemView extends RelativeLayout
{
	private ReviewsActivity activity;
	private ChapterProgress previousReview;
	private int position;
	private boolean chapterLockingEnabled;
	private boolean isLast;
	private LessonStage learningLevel;
	private boolean lockingActive;
	/**
	 * -1 means the margin is not yet computed. The value depends only on screen density, so the
	 * first row that needs it fills it in for every later row.
	 */
	private static int cachedTopMargin = -1;

	/**
	 * Read by ReviewsActivity's click listener to learn which review a tapped row stands for.
	 */
	ChapterProgress review;

	public ReviewListItemView(ReviewsActivity activity, ChapterProgress review, ChapterProgress previousReview, int position, boolean chapterLockingEnabled, boolean isLast, LessonStage learningLevel, boolean lockingActive)
	{
		super(activity);

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// If no inflater is returned, nothing is inflated, and the findViewById lookups below
		// return null.
		if (inflater != null)
			inflater.inflate(R.layout.review_list_item, this);

		this.activity = activity;
		this.review = review;
		this.previousReview = previousReview;
		this.position = position;
		this.chapterLockingEnabled = chapterLockingEnabled;
		this.isLast = isLast;
		this.learningLevel = learningLevel;
		this.lockingActive = lockingActive;

		RelativeLayout outerContainer = (RelativeLayout) findViewById(R.id.pnlReviewListItemOutermostContainer);
		ImageView star1 = (ImageView) findViewById(R.id.imgReviewListStar1);
		ImageView star2 = (ImageView) findViewById(R.id.imgReviewListStar2);
		ImageView star3 = (ImageView) findViewById(R.id.imgReviewListStar3);
		ImageView star4 = (ImageView) findViewById(R.id.imgReviewListStar4);
		ImageView star5 = (ImageView) findViewById(R.id.imgReviewListStar5);
		View bottomSeparator = findViewById(R.id.pnlReviewListBottomSeparator);
		TextView txtReviewName = (TextView) findViewById(R.id.txtReviewListReviewName);
		TextView txtReviewNotes = (TextView) findViewById(R.id.txtReviewListReviewNotes);
		TextView txtReviewStarsDescription = (TextView) findViewById(R.id.txtReviewListReviewStarsDescription);

		// The row title reads "name: subtitle".
		txtReviewName.setText(String.format("%s: %s", review.name, review.subtitle));

		// One row per edition gets 4dp of extra height
		int topReviewIndex = learningLevel == LessonStage.Intro ? 2 : 3;
		// Positions count shown rows from zero. With the Intro edition the third row (index 2) is
		// made taller; otherwise the fourth row (index 3) is.
		if (position == topReviewIndex)
		{
			RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) outerContainer.getLayoutParams();
			// Converts 4dp to pixels, since densityDpi/160 is the dp scale. At 320 dpi this adds
			// 2.0*4 = 8 pixels. The compound assignment narrows the float sum back to an int.
			containerLayoutParams.height += activity.getResources().getDisplayMetrics().densityDpi / 160.0f * 4.0f;
			outerContainer.setLayoutParams(containerLayoutParams);

			RelativeLayout.LayoutParams separatorLayoutParams = (RelativeLayout.LayoutParams) bottomSeparator.getLayoutParams();
			separatorLayoutParams.height += activity.getResources().getDisplayMetrics().densityDpi / 160.0f * 4.0f;
			bottomSeparator.setLayoutParams(separatorLayoutParams);
		}

		// Freestyle rows label their stars as the most recent result; other rows show the all-time
		// result.
		if (review.isFreestyle)
			txtReviewStarsDescription.setText("MOST RECENT");
		else
			txtReviewStarsDescription.setText("ALL TIME");

		int overallRating;
		// For freestyle rows the star count comes from mostRecentNumberOfStars instead of maxNumberOfStars.
		if (review.isFreestyle)
			overallRating = review.mostRecentNumberOfStars;
		else
			overallRating = review.maxNumberOfStars;

		// Stars are cumulative: a rating of 3 lights stars 1 to 3. A rating of 0 or less leaves
		// all five stars as the layout defines them.
		if (overallRating > 0)
			star1.setImageResource(R.drawable.star_small_on);
		if (overallRating >= 2)
			star2.setImageResource(R.drawable.star_small_on);
		if (overallRating >= 3)
			star3.setImageResource(R.drawable.star_small_on);
		if (overallRating >= 4)
			star4.setImageResource(R.drawable.star_small_on);
		if (overallRating >= 5)
			star5.setImageResource(R.drawable.star_small_on);

		// The freestyle state takes priority. The inactive look is used only when chapter locking is
		// on and the review is locked.
		boolean isHighlighted = review.isFreestyle;
		if (isHighlighted)
			outerContainer.setBackgroundResource(R.drawable.selector_menu_item_special_background);
		else if (chapterLockingEnabled && review.isLocked)
			outerContainer.setBackgroundResource(R.drawable.selector_menu_item_inactive_background);
		else
			outerContainer.setBackgroundResource(R.drawable.selector_menu_item_active_background);

		// With chapter locking off, the notes line is hidden whatever the review's state.
		if (!chapterLockingEnabled)
		{
			txtReviewNotes.setVisibility(View.GONE);
			applyTopMargin(txtReviewName);
		}
		else
		{
			// Only grammar reviews can show a notes line; every other type hides it.
			if (review.type == QuizType.Grammar)
			{
				if (review.isLocked)
				{
					// The hint names the row shown just before this one. The first row has no
					// previous row, so a locked first row shows no hint.
					if (previousReview != null)
						txtReviewNotes.setText(String.format("Complete \"%s\" chapter review to unlock", previousReview.subtitle));
					else
					{
						txtReviewNotes.setVisibility(View.GONE);
						applyTopMargin(txtReviewName);
					}
				}
				else if (review.isUnlockedByDefault)
				{
					txtReviewNotes.setVisibility(View.GONE);
					applyTopMargin(txtReviewName);
				}
				else
					txtReviewNotes.setText(String.format("Unlocked on %s at %s",
							DateTimeUtil.formatDate(review.unlockedDate),
							DateTimeUtil.formatTime(review.unlockedDate)));
			}
			else
			{
				txtReviewNotes.setVisibility(View.GONE);
				applyTopMargin(txtReviewName);
			}
		}
	}

	private void applyTopMargin(TextView txtReviewName)
	{
		RelativeLayout.LayoutParams txtLayoutParams = (RelativeLayout.LayoutParams) txtReviewName.getLayoutParams();
		if (cachedTopMargin == -1)
			cachedTopMargin = (int) (activity.getResources().getDisplayMetrics().densityDpi / 160.0f * 19.0f);
		// Only the top margin changes; the left, right and bottom margins are kept from the
		// current params.
		txtLayoutParams.setMargins(
				txtLayoutParams.leftMargin,
				cachedTopMargin,
				txtLayoutParams.rightMargin,
				txtLayoutParams.bottomMargin);
		txtReviewName.setLayoutParams(txtLayoutParams);
	}
}
