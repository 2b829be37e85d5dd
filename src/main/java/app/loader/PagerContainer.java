/*
 * Keeps exactly one adapter page as its child: reload destroys the current page and instantiates
 * the target one. reload reads the adapter, so setAdapter must come before setCurrentItem. A
 * GestureDetector sees every touch. Once a scroll is mostly horizontal over an unzoomed photo, the
 * container takes the gesture, and a horizontal fling moves one page and tells the listener.
 */
package app.loader;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Shows one page of an adapter at a time. A horizontal swipe moves to the next or previous page
 * and tells the page change listener; taps, and drags on a zoomed photo, still reach the page.
 */
public final class PagerContainer extends FrameLayout {
    private PageAdapterBase adapter;
    private PageChangeListener listener;
    private PhotoView page;
    private GestureDetector detector;
    /**
     * Set once the current gesture counts as a page swipe, and cleared on every down.
     */
    private boolean swiping;
    // The page shown
    int target;

    public PagerContainer(Context context) {
        super(context);
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                swiping = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once true, it stays true for the rest of the gesture, so a later vertical
                // movement does not hand the touch back.
                swiping = swiping || (!page.isZoomed() && Math.abs(distanceX) > Math.abs(distanceY));
                return swiping;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A negative velocityX is a leftward fling, which shows the next page: from page
                // 2, it goes to 3.
                if (swiping && Math.abs(velocityX) > Math.abs(velocityY))
                    navigate(velocityX < 0 ? target + 1 : target - 1);
                return true;
            }
        });
    }

    public void setAdapter(PageAdapterBase adapter) {
        this.adapter = adapter;
        reload(this);
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        this.target = item;
        reload(this);
    }

    // Replaces the page on view with the target page
    static void reload(PagerContainer pager) {
        if (pager.page != null)
            pager.adapter.destroyItem(pager, pager.page);
        // A target at or past the count leaves no page, so setCurrentItem(5) with 5 pages shows
        // nothing.
        pager.page = pager.target < pager.adapter.getCount() ? pager.adapter.instantiateItem(pager, pager.target) : null;
    }

    // Moves to a page that exists and tells the listener
    void navigate(int position) {
        // Out-of-range and same-page moves return early, so the listener hears only real changes.
        if (position < 0 || position >= this.adapter.getCount() || position == this.target)
            return;
        this.target = position;
        reload(this);
        this.listener.onPageSelected(position);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        this.detector.onTouchEvent(event);
        // Returning swiping takes the rest of the gesture from the page only once it is judged a
        // swipe; until then, taps and zoomed drags reach the page.
        return this.swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.detector.onTouchEvent(event);
        return true;
    }
}
