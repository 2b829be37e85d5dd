package app.loader;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.weldanix.HumanJapaneseLite.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Lists the chapters, scrolls to the current one, and returns the chosen chapter's id as the
 * "ChapterID" extra with RESULT_OK.
 */
public class ChapterListActivity extends BaseActivity {

    private ArrayList<Chapter> chapters;
    private boolean chapterLockingEnabled;
    private boolean chapterLockingActive;
    private Hashtable<Integer, ChapterProgress> progressById;
    private ChapterClickListener clickListener = new ChapterClickListener(this);

    public void btnAction_Pressed(View view) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.chapters);
        HeaderBar header = (HeaderBar) findViewById(R.id.pnlMenuHeader);
        header.setBackButtonText("Done");
        header.setTitleText("Chapters");
        this.skipBackTransition = true;

        JapaneseApplication app = (JapaneseApplication) getApplication();
        UserDataRepository database = app.database;
        ResultHolder repository = app.userRepository;
        this.chapters = database.getChapters();
        ArrayList<ChapterProgress> quizzes = database.getQuizzes();
        int currentChapter = database.getCurrentLocation().chapterId;
        this.progressById = new Hashtable<>();
        Iterator<ChapterProgress> iter = quizzes.iterator();
        while (iter.hasNext()) {
            ChapterProgress quiz = iter.next();
            // Only Grammar quizzes are kept, keyed by their configuration's chapter id; a later
            // quiz for the same chapter replaces an earlier one.
            if (quiz.type == QuizType.Grammar) {
                if (quiz == null) {
                    throw new RuntimeException("The quiz reference parameter must not be null.");
                }
                quiz.quizConfiguration = database.getQuizConfiguration(quiz.quizConfigCode);
                int chapterId = quiz.quizConfiguration.chapterId;
                this.progressById.put(chapterId, quiz);
            }
        }
        this.chapterLockingEnabled = repository.content.getCurrentUserSettingInt("ChapterLockingEnabled") != 0;
        int limitedEditionChapterLock = 9;
        // The free edition turns on the sneak-preview limit in every row.
        this.chapterLockingActive = app.isFreeVersion();
        app.getEdition();
        LessonStage edition = LessonStage.Intro;

        int currentChapterIndex = 0;
        LinearLayout pnlChaptersList = (LinearLayout) findViewById(R.id.pnlChaptersList);
        Chapter currentVisibleChapter = null;
        int numberOfChapters = this.chapters.size();
        int index = 0;
        while (index < numberOfChapters) {
            Chapter chapter = this.chapters.get(index);
            boolean isLast;
            if (index == numberOfChapters - 1) {
                isLast = true;
            } else {
                isLast = false;
            }
            boolean isCurrent;
            if (chapter.id == currentChapter) {
                isCurrent = true;
            } else {
                isCurrent = false;
            }
            if (isCurrent) {
                currentChapterIndex = index;
            }
            ChapterProgress progress = null;
            if (this.progressById.containsKey(chapter.id)) {
                progress = this.progressById.get(chapter.id);
            }
            // currentVisibleChapter is the previous row's chapter, null for the first row. index
            // is also the displayed number, so the first row shows its bare title.
            ChapterListItemView chapterEntry = new ChapterListItemView(this, chapter, currentVisibleChapter, progress, index, isCurrent, isLast, this.chapterLockingEnabled, this.chapterLockingActive, limitedEditionChapterLock);
            chapterEntry.setOnClickListener(this.clickListener);
            pnlChaptersList.addView(chapterEntry);
            currentVisibleChapter = chapter;
            index++;
        }
        ScrollView scrChaptersList = (ScrollView) findViewById(R.id.scrChaptersList);
        // Scrolling waits for layout, because row positions are unknown until then.
        scrChaptersList.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutCompletionListener(this, scrChaptersList, pnlChaptersList, currentChapterIndex));
    }

    final class ChapterClickListener implements View.OnClickListener {
        ChapterListActivity activity;
        private ChapterListActivity outer;

        public ChapterClickListener(ChapterListActivity activity) {
            this.outer = ChapterListActivity.this;
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // This throttle key is shared with other chrome buttons, so a rapid second tap is
            // dropped.
            if (ThrottleGate.isIntervalElapsed("GeneralPurposeChromeButtonPress", ContentPolicy.DEFAULT_INTERVAL)) {
                ChapterListItemView chapterEntry = (ChapterListItemView) view;
                Chapter chapter = chapterEntry.chapter;
                int chapterNumber = chapterEntry.chapterNumber;
                // Locked chapters raise the unlock prompt while locking is on. In the free edition
                // only rows up to 8 do; locked rows past that fall through and are returned as a
                // selection.
                if (this.activity.chapterLockingEnabled && chapter.isLocked && (!this.activity.chapterLockingActive || (this.activity.chapterLockingActive && chapterNumber <= 8))) {
                    // Find the chapter before the first locked one; its review unlocks the rest
                    Chapter previousChapter = null;
                    ArrayList chapters;
                    int i;
                    for (i = 0; i < this.activity.chapters.size(); i++) {
                        chapters = this.activity.chapters;
                        if (((Chapter) chapters.get(i)).isLocked) {
                            if (i > 0) {
                                previousChapter = (Chapter) this.activity.chapters.get(i - 1);
                            }
                            break;
                        }
                    }
                    // The prompt uses the review before the first locked chapter overall, which
                    // may not be the one just before the tapped row.
                    // With no chapter before it, or no review for that chapter, the prompt names no
                    // quiz and offers no launch.
                    ChapterProgress chapterProgress = previousChapter == null ? null : this.activity.progressById.get(previousChapter.id);
                    String message = "You can unlock this chapter by successfully completing the reviews for the previous chapters. ";
                    if (chapterProgress != null)
                        message = message + String.format("The next chapter review you need to pass is \"%s.\" Launch that quiz now?\n\n", new Object[]{chapterProgress.subtitle});
                    message = message + "(Alternatively, if you prefer, you can turn off the chapter locking feature so that you can roam freely in Menu > Preferences.)";
                    // Launch Quiz passes this quiz record to ReviewLaunchListener; Cancel only
                    // dismisses the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Chapter locked").setMessage(message).setNegativeButton("Cancel", null);
                    if (chapterProgress != null)
                        builder.setPositiveButton("Launch Quiz", new ReviewLaunchListener(this, chapterProgress));
                    builder.show();
                    return;
                }

                int selectedChapterId = chapterEntry.chapter.id;
                // Reuses the launching intent as the result and adds the ChapterID extra.
                Intent data = this.activity.getIntent().putExtra("ChapterID", selectedChapterId);
                this.activity.setResult(RESULT_OK, data);
                this.activity.finish();
            }
        }
    }
}
