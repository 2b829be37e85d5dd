package app.loader;

import java.util.Date;

/**
 * Per-quiz record; maxNumberOfStars sets how many of the five row stars are lit.
 */
public final class ChapterProgress {
    public boolean isUnlockedByDefault;
    public boolean showInMenus;
    public Date firstPassedDate;
    public Date unlockedDate;
    public boolean isLocked;
    public ChapterContent quizConfiguration;
    public boolean isFreestyle;
    public String code;
    public QuizType type;
    public String other;
    public String quizConfigCode;
    public String name;
    public int mostRecentNumberOfStars;
    public String subtitle;
    public int maxNumberOfStars;
}
