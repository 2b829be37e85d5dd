/*
 * Plain data record; readingType tells whether the reading is on or kun.
 */
package app.loader;

/**
 * One on or kun reading of a kanji: the reading in kana and its okurigana.
 */
public final class KanjiReading {
    public KanjiReadingType readingType;
    public String yomigana;
    public String okurigana;
}
