/*
 * Holds a bridge and a photo code until run, then asks the bridge's activity to show that photo
 * full screen.
 */
package app.loader;

/**
 * Opens the photo viewer at the photo a page names.
 */
final class FullScreenPhotoTask implements Runnable {
    private QuizJsBridge host;
    private String photoCode;

    FullScreenPhotoTask(QuizJsBridge host, String photoCode) {
        this.host = host;
        this.photoCode = photoCode;
    }

    @Override
    public final void run() {
        this.host.activity.showFullScreenPhoto(this.photoCode);
    }
}
