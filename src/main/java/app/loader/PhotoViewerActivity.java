/*
 * Full-screen photo pager for the current chapter. onCreate loads the chapter's photos, opens the
 * one whose code matches the FullScreenPhotoCode extra, and shows its caption and counter. Each
 * page is a PhotoView whose drawable is loaded from the app's external files directory when the
 * pager asks for it. Changing page fades the overlay out, then after 300 ms updates the caption
 * and number and fades it back in; toggleControls flips it. Closing, by button or by back, uses a
 * fade transition.
 */
package app.loader;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldanix.HumanJapaneseLite.R;

import java.util.ArrayList;

public class PhotoViewerActivity extends Activity implements PageChangeListener {
    private final long animDuration = 300;
    private TextView captionView = null;
    private Button closeButton = null;
    /**
     * Holds the last requested visibility so toggleControls can invert it; it is set at once, even
     * while the fade is still running.
     */
    private boolean controlsVisible = false;
    private TextView numberView = null;
    /**
     * Ordered list shared by the adapter, for count and file names, and by showPhoto, for caption
     * and index; it is filled once in onCreate.
     */
    private ArrayList<Photo> photos = null;

    public static final class PhotoPagerAdapter extends PageAdapterBase {
        public PhotoViewerActivity activity = null;

        public PhotoPagerAdapter(PhotoViewerActivity activity) {
            this.activity = activity;
        }

        public final int getCount() {
            return this.activity.photos.size();
        }

        public final boolean isViewFromObject(View view, PhotoView object) {
            return view == object;
        }

        public final PhotoView instantiateItem(PagerContainer container, int position) {
            // The path is the external files dir plus /images/fullscreenphotos/ plus fileName. If
            // that file is missing or cannot be decoded, createFromPath yields null and the page
            // shows no image.
            Drawable originalImage = Drawable.createFromPath(this.activity.getExternalFilesDir(null).getAbsolutePath()+"/"+("images/fullscreenphotos/" + this.activity.photos.get(position).fileName));
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setImageDrawable(originalImage);
            photoView.setOnViewTapListener(new TapListener(this));
            // The view is added here and removed in destroyItem; the view itself is returned as
            // the page object, which is what isViewFromObject compares.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        public final void destroyItem(PagerContainer container, PhotoView view) {
            container.removeView(view);
        }
    }

    public static void toggleControls(PhotoViewerActivity activity) {
        // Inverts the tracked flag, not the views' current alpha, so toggling during a fade
        // reverses the fade.
        activity.setControlsVisible(!activity.controlsVisible);
    }

    static final class PageRunnable implements Runnable {
        private final PhotoViewerActivity activity;
        /**
         * Page index to show once the post delay expires.
         */
        private int newIndex = 0;

        PageRunnable(PhotoViewerActivity activity, int index) {
            this.activity = activity;
            this.newIndex = index;
        }

        public final void run() {
            // Runs after the fade-out delay, so the text changes while the controls are hidden and
            // then fades back in.
            this.activity.showPhoto(this.newIndex);
            this.activity.setControlsVisible(true);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.photo_viewer);
        FrameLayout panel = (FrameLayout) findViewById(R.id.pnlPhotoViewerContainer);
        this.captionView = (TextView) findViewById(R.id.txtPhotoViewerCaption);
        this.numberView = (TextView) findViewById(R.id.txtPhotoViewerNumber);
        this.closeButton = (Button) findViewById(R.id.btnPhotoViewerClose);
        String photoCode = getIntent().getStringExtra("FullScreenPhotoCode");
        UserDataRepository session = ((JapaneseApplication) getApplication()).database;
        // Only photos for the chapter in the current location are shown.
        this.photos = session.getPhotos(session.getCurrentLocation().chapterId);
        int selectedIndex = 0;
        PagerContainer pager = new PagerContainer(this);
        panel.addView(pager);
        // The adapter reads photos, so it must be set after the list is loaded.
        pager.setAdapter(new PhotoPagerAdapter(this));
        pager.setOnPageChangeListener(this);
        // Linear search for the first photo whose code matches, ignoring case. With no match or a
        // null extra, selectedIndex stays 0.
        int i = 0;
        while (true) {
            if (i >= this.photos.size()) {
                break;
            } else if (this.photos.get(i).photoCode.equalsIgnoreCase(photoCode)) {
                selectedIndex = i;
                break;
            } else {
                i++;
            }
        }
        pager.setCurrentItem(selectedIndex);
        // The first page's text and controls are set here at once, with none of the 300 ms delay
        // used on later page changes.
        showPhoto(selectedIndex);
        setControlsVisible(true);
    }

    public void btnClose_Pressed(View target) {
        finish();
        // Must follow finish so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public final void onPageSelected(int position) {
        setControlsVisible(false);
        // The 300 ms delay matches the fade length, so the text swaps once the controls are
        // invisible. Each page change posts its own runnable.
        new Handler().postDelayed(new PageRunnable(this, position), 300);
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same fade as the close button after the default back handling finishes the
        // activity.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void setControlsVisible(boolean visible) {
        float opacity = 0.0f;
        if (visible) {
            opacity = 1.0f;
        }
        // Duration is set on each view's animator before alpha starts it; a new alpha call takes
        // over any running fade from the current value.
        this.numberView.animate().setDuration(300);
        this.captionView.animate().setDuration(300);
        this.closeButton.animate().setDuration(300);
        this.numberView.animate().alpha(opacity);
        this.captionView.animate().alpha(opacity);
        this.closeButton.animate().alpha(opacity);
        this.controlsVisible = visible;
    }

    void showPhoto(int index) {
        Photo photo = this.photos.get(index);
        this.captionView.setText(photo.caption);
        // The number is 1-based, so index 0 of 5 photos shows Photo 1 of 5.
        this.numberView.setText(String.format("Photo %d of %d", new Object[]{Integer.valueOf(index + 1), Integer.valueOf(this.photos.size())}));
    }
}
