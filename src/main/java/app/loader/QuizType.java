/*
 * Quiz kinds with integer codes that don't follow declaration order (KanjiStrokes is 6,
 * KanjiWriting 5). fromName matches names ignoring case, or yields null.
 */
package app.loader;

public enum QuizType {
	Unspecified(0),
	Grammar(1),
	Vocab(2),
	Conjugation(3),
	KanjiFlashcard(4),
	KanjiStrokes(6),
	KanjiWriting(5),
	KanaMatching(7),
	Numbers(8),
	ConjugationFourSquare(9),
	ConjugationCopula(10),
	ConjugationMasu(11),
	ConjugationTai(12),
	ConjugationAdjectives(13),
	ConjugationProgressives(14);

	private final int code;

	QuizType(int code) {
		this.code = code;
	}
	public static QuizType fromName(String name) {
		return DatabaseParameter.findByName(values(), name);
	}
}
