/*
 * Bridges the photo view's tap callback to the viewer activity, reaching it through the adapter's
 * activity field on each tap instead of holding the activity itself.
 */
package app.loader;

import android.view.View;

/**
 * A tap on a photo shows or hides the viewer's caption, number and close button.
 */
final class TapListener implements PhotoView.OnViewTapListener {
    private PhotoViewerActivity.PhotoPagerAdapter adapter;

    TapListener(PhotoViewerActivity.PhotoPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onViewTap(View view) {
        PhotoViewerActivity.toggleControls(this.adapter.activity);
    }
}
