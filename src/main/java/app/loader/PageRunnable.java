/*
 * Carries a fixed index so that a later run shows that photo on the given PhotoViewerActivity.
 */
package app.loader;

final class PageRunnable implements Runnable {

    private PhotoViewerActivity target;

    private int index;

    PageRunnable(PhotoViewerActivity target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        // Uses the index captured at construction, not a value read when run.
        this.target.showPhoto(this.index);
    }
}
