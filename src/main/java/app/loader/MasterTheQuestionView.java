/*
 * Animates two bars, the correct images and the mostEverCorrect images, each built from three
 * images that are scaled and shifted along one axis, next to checkpoint, master and
 * experience-points views. The constructor reads an "orientation" attribute, inflates the matching
 * layout, finds the child views, converts its dp constants to pixels using screen density, and
 * calls resetViews. Because the constructor runs resetViews while mode is still 0, a caller must
 * call setMode and then resetViews to change visibility. animateSteps moves one bar between step
 * positions 0 to 4.
 */
package app.loader;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldanix.HumanJapaneseLite.R.id;

public class MasterTheQuestionView extends RelativeLayout {
    ImageView correctLeft;
    ImageView correctMiddle;
    ImageView correctRight;
    ImageView mostEverCorrectLeft;
    ImageView mostEverCorrectMiddle;
    ImageView mostEverCorrectRight;
    private ImageView checkpoint1;
    private ImageView checkpoint2;
    private ImageView checkpoint3;
    ImageView masterOn;
    private ImageView masterOff;
    TextView experiencePointsText;
    private ImageView progressBackground;
    private ImageView textImage;

    ObjectAnimator leftAnimator;
    ObjectAnimator rightAnimator;
    ObjectAnimator middleAnimator;

    /**
     * 1 shows every part and 2 hides all but the experience-points label; any other value,
     * including the initial 0, leaves visibility as the layout set it.
     */
    private int mode;
    // 1 = horizontal, 2 = vertical
    private int orientation;
    private String primaryProperty;
    private String secondaryProperty;

    /**
     * Scale given to rightTranslate in the compact state; it is also added back when computing
     * leftCompactOffset.
     */
    private float overlapOffset = 2f;

    /**
     * Indexed by step 0 to 4 in dp; animateSteps subtracts baseOffset and multiplies by density to
     * get the overlap image's translation, so step 2 horizontal gives (74 - 8) dp.
     */
    private final float[] horizontalPositions = { 0, 36f, 74, 112f, 145f };
    private final float[] verticalPositions = { 0, 30f, 56, 82f, 110f };

    /**
     * baseScale is a raw scale factor; scaledScale is the same number converted to pixels and used
     * as a translation.
     */
    private float baseScale;
    private float scaledScale;

    private float baseOffset;
    private float scaledOffset;

    private LinearInterpolator interpolator;

    private Context context;

    /**
     * Set in the constructor to horizontalTranslate or verticalTranslate in pixels, e.g. -25 dp at
     * 320 dpi gives -50 px.
     */
    float startOffsetPx;

    private final float horizontalTranslate = -25f;
    private final float verticalTranslate = -18f;

    /**
     * Zeroed by resetViews along with the bar scales.
     */
    int leftStep = 0;
    int rightStep = 0;

    public MasterTheQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get orientation attribute from xml
        String attr = attrs.getAttributeValue(null, "orientation");
        // Reads the attribute without a namespace; anything other than trimmed, case-insensitive
        // "vertical", including a missing attribute, gives horizontal.
        if (attr != null && attr.trim().equalsIgnoreCase("vertical")) this.orientation = 2;
        else this.orientation = 1;

        // we need to setup view context
        this.context = context;

        // setup the view
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every findViewById below relies on this layout having been inflated into this view.
        if (inflater != null) {
            int layout;

            if (this.orientation == 1) layout = LayoutRes.master_the_question;
            else layout = LayoutRes.master_the_question_vertical;

            inflater.inflate(layout, this);
        }
        progressBackground = (ImageView) findViewById(id.imgMasterTheQuestionProgressBackground);
        textImage = (ImageView) findViewById(id.imgMasterTheQuestionText);
        correctLeft = (ImageView) findViewById(id.imgMasterTheQuestionConsecutiveCorrectLeft);
        correctMiddle = (ImageView) findViewById(id.imgMasterTheQuestionConsecutiveCorrectMiddle);
        correctRight = (ImageView) findViewById(id.imgMasterTheQuestionConsecutiveCorrectRight);
        mostEverCorrectLeft = (ImageView) findViewById(id.imgMasterTheQuestionMostEverConsecutiveCorrectLeft);
        mostEverCorrectMiddle = (ImageView) findViewById(id.imgMasterTheQuestionMostEverConsecutiveCorrectMiddle);
        mostEverCorrectRight = (ImageView) findViewById(id.imgMasterTheQuestionMostEverConsecutiveCorrectRight);

        checkpoint1 = (ImageView) findViewById(id.imgMasterTheQuestionCheckpoint1);
        checkpoint2 = (ImageView) findViewById(id.imgMasterTheQuestionCheckpoint2);
        checkpoint3 = (ImageView) findViewById(id.imgMasterTheQuestionCheckpoint3);

        masterOn = (ImageView) findViewById(id.imgMasterTheQuestionMasterOn);
        masterOff = (ImageView) findViewById(id.imgMasterTheQuestionMasterOff);

        experiencePointsText = (TextView) findViewById(id.txtMasterTheQuestionExperiencePointsEarned);

        baseScale = 8f;
        // densityDpi / 160 converts dp to px: at 320 dpi the factor is 2, so scaledScale and
        // scaledOffset both become 16.
        scaledScale = baseScale * ((float)this.context.getResources().getDisplayMetrics().densityDpi / 160f);

        baseOffset = 8f;
        scaledOffset = baseOffset * ((float)this.context.getResources().getDisplayMetrics().densityDpi / 160f);

        interpolator = new LinearInterpolator();

        // Fixes which properties animateSteps drives: scale and translation on X for horizontal,
        // on Y for vertical.
        if (this.orientation == 1) {
            primaryProperty = "scaleX";
            secondaryProperty = "translationX";
            startOffsetPx = horizontalTranslate * ((float)this.context.getResources().getDisplayMetrics().densityDpi / 160f);
        } else {
            primaryProperty = "scaleY";
            secondaryProperty = "translationY";
            startOffsetPx = verticalTranslate * ((float)this.context.getResources().getDisplayMetrics().densityDpi / 160f);
        }

        // mode is still 0 here, so only scales, translations, alphas and step counters are reset.
        resetViews();
    }

    /**
     * Has no visible effect until resetViews is next called.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public final void resetViews() {
        if (this.mode == 1) {
            progressBackground.setVisibility(View.VISIBLE);
            textImage.setVisibility(View.VISIBLE);
            correctLeft.setVisibility(View.VISIBLE);
            correctMiddle.setVisibility(View.VISIBLE);
            correctRight.setVisibility(View.VISIBLE);
            mostEverCorrectLeft.setVisibility(View.VISIBLE);
            mostEverCorrectMiddle.setVisibility(View.VISIBLE);
            mostEverCorrectRight.setVisibility(View.VISIBLE);

            checkpoint1.setVisibility(View.VISIBLE);
            checkpoint2.setVisibility(View.VISIBLE);
            checkpoint3.setVisibility(View.VISIBLE);
            masterOn.setVisibility(View.VISIBLE);
            masterOff.setVisibility(View.VISIBLE);

            experiencePointsText.setTranslationX(0f);

        } else if (this.mode == 2) {
            progressBackground.setVisibility(View.GONE);
            textImage.setVisibility(View.GONE);
            correctLeft.setVisibility(View.GONE);
            correctMiddle.setVisibility(View.GONE);
            correctRight.setVisibility(View.GONE);
            mostEverCorrectLeft.setVisibility(View.GONE);
            mostEverCorrectMiddle.setVisibility(View.GONE);
            mostEverCorrectRight.setVisibility(View.GONE);

            checkpoint1.setVisibility(View.GONE);
            checkpoint2.setVisibility(View.GONE);
            checkpoint3.setVisibility(View.GONE);
            masterOn.setVisibility(View.GONE);
            masterOff.setVisibility(View.GONE);

            // In horizontal, the label moves left by 24 dp, which is 48 px at 320 dpi; vertical
            // keeps the label in place.
            if (this.orientation == 1) experiencePointsText.setTranslationX(-24f * ((float)this.context.getResources().getDisplayMetrics().densityDpi / 160f));
        }

        // put those marks on day zero...
        if (this.orientation == 1) {
            // Scale 0 collapses all six bar images to nothing; this is the step-0 state that
            // animateSteps opens from.
            correctLeft.setScaleX(0);
            correctMiddle.setScaleX(0);
            correctRight.setScaleX(0);

            mostEverCorrectLeft.setScaleX(0);
            mostEverCorrectMiddle.setScaleX(0);
            mostEverCorrectRight.setScaleX(0);

            correctLeft.setTranslationX(0f);
            correctMiddle.setTranslationX(0f);
            correctRight.setTranslationX(0f);

            mostEverCorrectLeft.setTranslationX(0f);
            mostEverCorrectMiddle.setTranslationX(0f);
            mostEverCorrectRight.setTranslationX(0f);
        } else {
            correctLeft.setScaleY(0);
            correctMiddle.setScaleY(0);
            correctRight.setScaleY(0);

            mostEverCorrectLeft.setScaleY(0);
            mostEverCorrectMiddle.setScaleY(0);
            mostEverCorrectRight.setScaleY(0);

            correctLeft.setTranslationY(0f);
            correctMiddle.setTranslationY(0f);
            correctRight.setTranslationY(0f);

            mostEverCorrectLeft.setTranslationY(0f);
            mostEverCorrectMiddle.setTranslationY(0f);
            mostEverCorrectRight.setTranslationY(0f);
        }

        // The label and masterOn stay in the layout but are fully transparent after a reset.
        experiencePointsText.setAlpha(0);
        experiencePointsText.setTranslationY(0f);

        masterOn.setAlpha(0);

        leftStep = 0;
        rightStep = 0;
    }

    /**
     * Moves one bar from fromStep to toStep using its three images. Both steps are clamped to 0..4
     * so they index the five-entry position arrays, and equal steps do nothing. There are three
     * cases: opening from 0, closing to 0, and moving between two nonzero steps.
     */
    final void animateSteps(int fromStep, int toStep, ImageView leftOverlap, ImageView rightTranslate, ImageView rightOverlap) {
        if (fromStep < 0) fromStep = 0;
        if (fromStep >= 5) fromStep = 4;

        if (toStep < 0) toStep = 0;
        if (toStep >= 5) toStep = 4;

        if (fromStep != toStep) {
            int steps = Math.abs(toStep - fromStep);

            AnimatorSet animator = new AnimatorSet();
            animator.setInterpolator(interpolator);

            int closeDuration = 150;
            // Bigger jumps get a faster first phase: 0 to 1 gives round(150 / 1.5) = 100 ms, 0 to
            // 2 gives 50 ms, and 0 to 4 gives 25 ms.
            int transitionDuration = Math.round((float)closeDuration / ((float)steps * 1.5f));

            float[] marks;
            int translationDirection;

            if (this.orientation == 1) {
                marks = horizontalPositions;
                translationDirection = 1;
            } else {
                marks = verticalPositions;
                // Vertical bars grow upward, so every translation is negated.
                translationDirection = -1;
            }

            // Opening first snaps the three images into a compact cluster over transitionDuration,
            // then stretches rightTranslate and slides rightOverlap to the target over 150 ms.
            // Example, horizontal 0 to 2 at 320 dpi: rightCompactOffset = 74 - 8 = 66,
            // rightScaledOffset = 132 px, leftCompactOffset = 66 - 8 + 2 = 60, and
            // leftScaledOffset = 7 * 2 = 14 px.
            if (fromStep == 0 && toStep > 0) {
                float rightCompactOffset = (marks[toStep] - baseOffset);
                float rightScaledOffset = rightCompactOffset * ((float)this.context.getResources().getDisplayMetrics().densityDpi / 160f);
                float leftCompactOffset = rightCompactOffset - baseScale + overlapOffset;
                float leftScaledOffset = (baseScale - 1f) * ((float)this.context.getResources().getDisplayMetrics().densityDpi / 160f); // translation gap between rightTranslate and rightOverlap

                ObjectAnimator firstTransition = ObjectAnimator.ofFloat(leftOverlap, primaryProperty, new float[] { baseScale }).setDuration(transitionDuration);
                ObjectAnimator secondTransition = ObjectAnimator.ofFloat(rightTranslate, secondaryProperty, new float[] { (translationDirection * leftScaledOffset) }).setDuration(transitionDuration);
                ObjectAnimator thirdTransition = ObjectAnimator.ofFloat(rightTranslate, primaryProperty, new float[] { overlapOffset }).setDuration(transitionDuration); // scale right receptor
                ObjectAnimator fourthTransition = ObjectAnimator.ofFloat(rightOverlap, primaryProperty, new float[] { baseOffset }).setDuration(transitionDuration);
                ObjectAnimator fifthTransition = ObjectAnimator.ofFloat(rightOverlap, secondaryProperty, new float[] { (translationDirection * scaledScale) }).setDuration(transitionDuration); // translate actual overlap

                ObjectAnimator timeline1 = ObjectAnimator.ofFloat(rightTranslate, primaryProperty, new float[] { leftCompactOffset }).setDuration(closeDuration);
                ObjectAnimator timeline2 = ObjectAnimator.ofFloat(rightOverlap, secondaryProperty, new float[] { (translationDirection * rightScaledOffset) }).setDuration(closeDuration);

                // Delaying the stretch by transitionDuration makes it begin only once the compact
                // cluster is in place, even though playTogether starts all animators at once.
                timeline1.setStartDelay(transitionDuration);
                timeline2.setStartDelay(transitionDuration);

                animator.playTogether(firstTransition, secondTransition, thirdTransition, fourthTransition, fifthTransition, timeline1, timeline2);
            } else if (fromStep > 0 && toStep == 0) {
                // compress left
                ObjectAnimator firstTransition = ObjectAnimator.ofFloat(rightTranslate, primaryProperty, new float[] { overlapOffset }).setDuration(closeDuration); // scale right receptor
                ObjectAnimator secondTransition = ObjectAnimator.ofFloat(rightOverlap, secondaryProperty, new float[] { (translationDirection * scaledScale) }).setDuration(closeDuration); // translate actual overlap

                // close timeline
                ObjectAnimator timeline1 = ObjectAnimator.ofFloat(leftOverlap, primaryProperty, new float[] { 0f }).setDuration(transitionDuration);
                ObjectAnimator timeline2 = ObjectAnimator.ofFloat(rightTranslate, primaryProperty, new float[] { 0f }).setDuration(transitionDuration);
                ObjectAnimator timeline3 = ObjectAnimator.ofFloat(rightTranslate, secondaryProperty, new float[] { 0f }).setDuration(transitionDuration);
                ObjectAnimator timeline4 = ObjectAnimator.ofFloat(rightOverlap, primaryProperty, new float[] { 0f }).setDuration(transitionDuration);
                ObjectAnimator timeline5 = ObjectAnimator.ofFloat(rightOverlap, secondaryProperty, new float[] { 0f }).setDuration(transitionDuration);

                // Closing runs in reverse: for 150 ms rightTranslate shrinks to scale 2 and
                // rightOverlap returns to scaledScale px. After that delay, all three images go to
                // scale 0 and translation 0, the same state resetViews sets.
                timeline1.setStartDelay(closeDuration);
                timeline2.setStartDelay(closeDuration);
                timeline3.setStartDelay(closeDuration);
                timeline4.setStartDelay(closeDuration);
                timeline5.setStartDelay(closeDuration);

                animator.playTogether(firstTransition, secondTransition, timeline1, timeline3, timeline2, timeline4, timeline5);
            } else {
                // Between two nonzero steps only rightTranslate's scale and rightOverlap's
                // translation change, over 150 ms, and leftOverlap keeps its opening scale.
                // Example, horizontal 2 to 3 at 320 dpi: scale 112 - 8 - 8 + 2 = 98, translation
                // (112 - 8) * 2 = 208 px.
                float rightCompactOffset = (marks[toStep] - baseOffset);
                float rightScaledOffset = rightCompactOffset * ((float)this.context.getResources().getDisplayMetrics().densityDpi / 160f);

                float leftCompactOffset = rightCompactOffset - baseScale + overlapOffset;

                // forward
                ObjectAnimator firstTransition = ObjectAnimator.ofFloat(rightTranslate, primaryProperty, new float[] { leftCompactOffset }).setDuration(closeDuration); // scale right receptor
                ObjectAnimator secondTransition = ObjectAnimator.ofFloat(rightOverlap, secondaryProperty, new float[] { (translationDirection * rightScaledOffset) }).setDuration(closeDuration); // translate actual overlap

                animator.playTogether(firstTransition, secondTransition);
            }
            // Each ObjectAnimator given a single value starts from the property's current value,
            // so each case relies on the images being where the previous call left them.
            animator.start();
        }

    }
}
