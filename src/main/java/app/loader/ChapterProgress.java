package app.loader;

import java.util.Date;

/**
 * Per-quiz record; starCount sets how many of the five row stars are lit.
 */
public final class ChapterProgress {
    public boolean hasReviewed;
    public boolean isUnlocked;
    public Date unlockDate;
    public Date completionDate;
    public boolean isPassed;
    public ChapterContent chapterContent;
    public boolean isLocked;
    public String title;
    public QuizType type;
    public String notes;
    public String quizKey;
    public String quizTitle;
    public int chapterId;
    public String reviewTitle;
    public int starCount;
}
