/*
 * What a quiz screen offers: progress, photos, secondary HTML content, click sound, controlling
 * activity.
 */
package app.loader;

public interface QuizView {

	public void dismissSecondaryContent();
	void showProgress(int leftStep, int rightStep, int xp);
	void showFullScreenPhoto(String photoCode);
	void showSecondaryContent(String html, int mode);
	MainActivity getController();
	void playClickSound();

}
