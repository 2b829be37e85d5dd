/*
 * A mutable record with public fields and no behaviour; fields left unset keep Java defaults of 0,
 * null or false.
 */
package app.loader;

import java.util.Date;

/**
 * One chapter of the book as read by UserDataRepository. unlockDate and isLocked hold the current
 * user's progress; isCurrentChapter is set for the quiz page's chapter list.
 */
public final class Chapter {
    public int id, order, length;
    public String name, publishOutputPrefix, markupFilename;
    /**
     * Each flag says whether the chapter appears in that quiz or practice type's configuration
     * list.
     */
    public boolean isUnlockedByDefault, showInVocabQuizConfiguration, showInConjugationQuizConfiguration,
            showInKanjiFlashCardConfiguration, showInKanjiStrokeOrderConfiguration,
            showInKanjiWritingPracticeConfiguration;
    public Date unlockDate;
    public boolean isLocked;
    public boolean isCurrentChapter;
}
