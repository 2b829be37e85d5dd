/*
 * Lesson stages, each holding an integer code from 0 to 2.
 */
package app.loader;

public enum LessonStage {
	NotSet(0),
	Intro(1),
	Intermediate(2);
	
	private final int value;
	
	LessonStage(int i) {
		value = i;
	}
}
