package app.loader;

// Ordinal lookup tables for switches over KanjiReadingType and QuizType
final class EnumSwitchMaps {
    /**
     * Indexed by ordinal. A slot left at 0 matches no case, so mapped constants start at 1.
     */
    static final int[] $SwitchMap$app$loader$KanjiReadingType = new int[KanjiReadingType.values().length];
    static final int[] $SwitchMap$app$loader$QuizType;

    static {
        // Each entry is guarded on its own, so a constant missing at run time leaves its slot 0
        // without failing class initialisation.
        try {
            $SwitchMap$app$loader$KanjiReadingType[KanjiReadingType.Kun.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$loader$KanjiReadingType[KanjiReadingType.On.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$loader$QuizType = new int[QuizType.values().length];
        try {
            $SwitchMap$app$loader$QuizType[QuizType.Vocab.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$loader$QuizType[QuizType.Grammar.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$loader$QuizType[QuizType.Conjugation.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$loader$QuizType[QuizType.KanjiFlashcard.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$loader$QuizType[QuizType.KanjiStrokes.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$loader$QuizType[QuizType.KanjiWriting.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
