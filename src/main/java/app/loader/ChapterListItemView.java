package app.loader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldanix.HumanJapaneseLite.R;

/**
 * One chapter-list row: a title, up to five stars, and a note on lock or preview state.
 */
public final class ChapterListItemView extends RelativeLayout {

    private ChapterListActivity activity;
    private Chapter previousChapter;
    Chapter chapter;
    private ChapterProgress progress;
    int chapterNumber;
    private boolean isCurrent;
    private boolean isLast;
    private boolean isLocked;
    private boolean isSneakPreview;
    private int sneakPreviewLimit;
    /**
     * Shared by all rows; -1 means not yet computed.
     */
    private static int topMarginPx = -1;

    public ChapterListItemView(ChapterListActivity activity, Chapter chapter, Chapter previousChapter, ChapterProgress progress, int chapterNumber, boolean isCurrent, boolean isLast, boolean isLocked, boolean isSneak, int freePreviewChapters) {
        super(activity);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.chapter_list_item, this);
        }

        this.activity = activity;
        this.chapter = chapter;
        this.previousChapter = previousChapter;
        this.progress = progress;
        this.chapterNumber = chapterNumber;
        this.isCurrent = isCurrent;
        this.isLast = isLast;
        this.isLocked = isLocked;
        this.isSneakPreview = isSneak;
        // Fixed at 9, so when isSneak is set, rows numbered 9 and up count as sneak preview.
        this.sneakPreviewLimit = 9;

        RelativeLayout outermostContainer = (RelativeLayout) findViewById(R.id.pnlChapterListItemOutermostContainer);
        ImageView star1Image = (ImageView) findViewById(R.id.imgChapterListStar1);
        ImageView star2Image = (ImageView) findViewById(R.id.imgChapterListStar2);
        ImageView star3Image = (ImageView) findViewById(R.id.imgChapterListStar3);
        ImageView star4Image = (ImageView) findViewById(R.id.imgChapterListStar4);
        ImageView star5Image = (ImageView) findViewById(R.id.imgChapterListStar5);
        View borderView = findViewById(R.id.pnlChapterListBottomSeparator);
        TextView nameTextView = (TextView) findViewById(R.id.txtChapterListChapterName);
        TextView notesTextView = (TextView) findViewById(R.id.txtChapterListChapterNotes);

        // Number 0 shows the bare title; e.g. 3 and "Greetings" give "3. Greetings".
        if (this.chapterNumber == 0) {
            nameTextView.setText(this.chapter.name);
        } else {
            nameTextView.setText(String.format("%d. %s", new Object[]{Integer.valueOf(this.chapterNumber), this.chapter.name}));
        }

        // The last row drops its bottom separator.
        if (this.isLast) {
            borderView.setVisibility(View.GONE);
        }

        // Current wins over inactive. A row is inactive when locking is on and the chapter is
        // locked, or when it lies past the preview limit.
        if (this.isCurrent) {
            outermostContainer.setBackgroundResource(R.drawable.selector_menu_item_current_background);
        } else if ((this.isLocked && this.chapter.isLocked) || (this.isSneakPreview && this.chapterNumber >= this.sneakPreviewLimit)) {
            outermostContainer.setBackgroundResource(R.drawable.selector_menu_item_inactive_background);
        } else {
            outermostContainer.setBackgroundResource(R.drawable.selector_menu_item_active_background);
        }

        // Light one star per star earned on the chapter review
        if (this.progress == null) {
            // INVISIBLE rather than GONE keeps the stars' space, so titles stay aligned across
            // rows.
            star1Image.setVisibility(View.INVISIBLE);
            star2Image.setVisibility(View.INVISIBLE);
            star3Image.setVisibility(View.INVISIBLE);
            star4Image.setVisibility(View.INVISIBLE);
            star5Image.setVisibility(View.INVISIBLE);
        } else {
            int numStars = this.progress.maxNumberOfStars;
            // Stars beyond the count keep their layout image. A count above 5 lights all five; 0
            // or below lights none.
            if (numStars > 0) {
                star1Image.setImageResource(R.drawable.star_small_on);
            }
            if (numStars >= 2) {
                star2Image.setImageResource(R.drawable.star_small_on);
            }
            if (numStars >= 3) {
                star3Image.setImageResource(R.drawable.star_small_on);
            }
            if (numStars >= 4) {
                star4Image.setImageResource(R.drawable.star_small_on);
            }
            if (numStars >= 5) {
                star5Image.setImageResource(R.drawable.star_small_on);
            }
        }

        // The preview note takes precedence over any lock note.
        if (this.isSneakPreview && this.chapterNumber >= this.sneakPreviewLimit) {
            notesTextView.setText("Sneak preview");
        } else {
            if (this.isLocked) {
                if (this.chapter.isLocked) {
                    // Names the previous chapter's review; the first row has no previous chapter
                    // and gets an empty note. Each note case returns early and leaves the note
                    // visible.
                    if (this.previousChapter != null) {
                        notesTextView.setText(String.format("Complete the \"%s\" chapter review to unlock", new Object[]{this.previousChapter.name}));
                        return;
                    } else {
                        notesTextView.setText("");
                        return;
                    }
                } else if (!this.chapter.isUnlockedByDefault) {
                    // The chapter is not review-locked but not yet unlocked, so show when it
                    // unlocks.
                    notesTextView.setText(String.format("Unlocked on %s at %s", new Object[]{DateTimeUtil.formatDate(this.chapter.unlockDate), DateTimeUtil.formatTime(this.chapter.unlockDate)}));
                    return;
                }
            }

            // With no note, hide it and move the title down into its place.
            notesTextView.setVisibility(View.GONE);
            LayoutParams layoutParams = (LayoutParams) nameTextView.getLayoutParams();
            if (topMarginPx == -1) {
                // 18 dp in pixels; e.g. densityDpi 320 gives 320 / 160 * 18 = 36 px.
                topMarginPx = (int) (this.activity.getResources().getDisplayMetrics().densityDpi / 160.0f * 18.0f);
            }
            layoutParams.setMargins(layoutParams.leftMargin, topMarginPx, layoutParams.rightMargin, layoutParams.bottomMargin);
            nameTextView.setLayoutParams(layoutParams);
        }
    }
}
