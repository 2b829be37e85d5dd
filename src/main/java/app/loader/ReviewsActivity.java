package app.loader;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.weldanix.HumanJapaneseLite.R;

import java.util.ArrayList;

/**
 * Lists the reviews shown in menus and returns the chosen review's title to the caller.
 */
public class ReviewsActivity extends BaseActivity
{
	private ReviewClickListener clickListener = new ReviewClickListener(this);
	private ArrayList<ChapterProgress> reviews;
	private boolean chapterLockingEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reviews);

        HeaderBar header = (HeaderBar) findViewById(R.id.pnlMenuHeader);
        header.setBackButtonText("Done");
        header.setTitleText("Reviews");

        // Set to true, so the back handlers in BaseActivity skip the push-right transition.
        skipBackTransition = true;

        JapaneseApplication app = (JapaneseApplication) getApplication();
        UserDataRepository database = app.database;
        ResultHolder resources = app.userRepository;

        ArrayList<ChapterProgress> allReviews = database.getQuizzes();
        reviews = new ArrayList<ChapterProgress>();
        for (ChapterProgress review : allReviews)
		{
			// Only reviews shown in menus are listed; position and click lookups index into this
			// filtered list.
			if (review.showInMenus)
				reviews.add(review);
		}

        int setting = resources.content.getCurrentUserSettingInt("ChapterLockingEnabled");
        chapterLockingEnabled = setting != 0;

		// The free version enables locking-related limits on the list.
		boolean lockingActive = app.isFreeVersion();

        LinearLayout reviewListTable = (LinearLayout) findViewById(R.id.pnlReviewsList);
		LessonStage learningLevel = app.getEdition();
		ChapterProgress previousReview = null;

		int itemsToShow = reviews.size();
		// In the free version the list stops at the first 9 (Intro) or 11 (Intermediate) unlocked
		// reviews, or at the end of a shorter list.
		if (lockingActive && learningLevel == LessonStage.Intro)
			itemsToShow = Math.min(9, reviews.size());
		else if (lockingActive && learningLevel == LessonStage.Intermediate)
			itemsToShow = Math.min(11, reviews.size());

		for (int i = 0, position = 0; i < itemsToShow; i++, position++)
		{
			ChapterProgress review = reviews.get(i);
			boolean isLast = i == itemsToShow - 1;
            ReviewListItemView item = new ReviewListItemView(this, review, previousReview, position, chapterLockingEnabled, isLast, learningLevel, lockingActive);
            item.setOnClickListener(clickListener);
            reviewListTable.addView(item);
			// Each row is given the row above it, which is used for its "complete ... to unlock"
			// note.
			previousReview = review;
		}
    }

    public void btnAction_Pressed(View view)
	{
    }

	final class ReviewClickListener implements View.OnClickListener
	{
		ReviewsActivity activity;

		public ReviewClickListener(ReviewsActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public final void onClick(View view)
		{
			// Throttle the rate at which this event can be fired
			if (!ThrottleGate.isIntervalElapsed("GeneralPurposeChromeButtonPress", ContentPolicy.chromeButtonInterval))
				return;

			ReviewListItemView item = (ReviewListItemView) view;
			ChapterProgress itemReview = item.review;

			// A locked row counts as locked only while chapter locking is on.
			if (itemReview.isLocked && activity.chapterLockingEnabled)
			{
				// The review just before the first one still waiting to be unlocked
				ChapterProgress reviewToLaunch = null;
				for (int i = 0; i < activity.reviews.size(); i++)
				{
					// The first locked review marks the start of the locked part of the list, so
					// the row just before it is offered.
					if (activity.reviews.get(i).isLocked)
					{
						if (i > 0)
							reviewToLaunch = activity.reviews.get(i - 1);
						break;
					}
				}

				// With no row before it, the prompt names no quiz and offers no launch.
				String message = "This review is locked. You can unlock it by successfully completing the reviews for the previous chapters. ";
				if (reviewToLaunch != null)
					message += String.format("The next chapter review you need to pass is \"%s.\" Launch that quiz now?\n\n", reviewToLaunch.subtitle);
				message += "(Alternatively, if you prefer, you can turn off the chapter locking feature so that you can roam freely in Menu > Preferences.)";

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Review locked")
					.setMessage(message)
					.setNegativeButton("Cancel", null);
				if (reviewToLaunch != null)
					builder.setPositiveButton("Launch Quiz", new LaunchQuizListener(this, reviewToLaunch));
				builder.show();
			}
			else
			{
				// The launching intent is reused as the result, so its existing extras go back
				// along with ReviewCode.
				Intent returnValues = activity.getIntent();
				returnValues.putExtra("ReviewCode", itemReview.code);

				activity.setResult(RESULT_OK, returnValues);
				activity.finish();
			}
		}
	}
}
