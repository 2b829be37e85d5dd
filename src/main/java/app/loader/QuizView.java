package app.loader;

/**
 * Operations a quiz screen exposes. getController returns the owning MainActivity.
 */
public interface QuizView {

	public void refresh();
	void showProgress(int point, int good, int bad);
	void showMessage(String message);
	void showSecondaryContent(String html, int mode);
	MainActivity getController();
	void finish2();

}
