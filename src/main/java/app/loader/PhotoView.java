/*
 * Draws its drawable through an image matrix rebuilt by update. The drawable is fitted and
 * centred, then the stored zoom matrix is applied, then a shift keeps the edges in bounds.
 * TouchGestureHandler reports pinches, drags and flings through the GestureListener methods, and
 * each one changes zoom and calls update. A fling is animated by posting this Runnable each frame
 * until FlingScroller stops, and a touch that never moved becomes a click for the tap listener.
 */
package app.loader;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * One page of the photo viewer: the photo, fitted to the page. A pinch zooms it about the fingers,
 * up to three times its fitted size; a drag pans a zoomed photo within its edges, and a fling
 * carries the pan on. A tap, with no drag or pinch, is reported to a listener.
 */
public final class PhotoView extends ImageView implements View.OnClickListener, TouchGestureHandler.GestureListener, Runnable {
    interface OnViewTapListener {
        void onViewTap(View view);
    }

    private final float maxScale = 3f;
    private OnViewTapListener tapListener;
    private final TouchGestureHandler gestures;
    private final FlingScroller scroller;
    // The zoom and pan over the fitted photo, and the zoom factor in it
    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    // True once the touch is a drag or a pinch rather than a tap
    private boolean moved;
    private int flingX, flingY;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        this.gestures = new TouchGestureHandler.ScaleGestureHandler(context);
        this.gestures.listener = this;
        this.scroller = new FlingScroller.OverScrollerImpl(context);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.tapListener = listener;
        setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // setOnViewTapListener registers this handler together with the listener, so tapListener
        // is set whenever this runs.
        this.tapListener.onViewTap(this);
    }

    boolean isZoomed() {
        return this.scale > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.moved = false;
            // A new touch stops any running fling, so the photo does not keep moving under the
            // finger.
            this.scroller.forceFinished();
        }
        // A second finger marks the touch as a pinch, so lifting the fingers is never taken as a
        // tap.
        this.moved |= event.getPointerCount() > 1;
        this.gestures.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !this.moved)
            performClick();
        return true;
    }

    @Override
    public void onScale(float factor, float focusX, float focusY) {
        // The new factor is clamped to 1 through 3, and the matrix is scaled by the ratio: zoom
        // 2.5 with a 1.5 pinch becomes 3, a 1.2 step.
        float next = Math.max(1f, Math.min(this.maxScale, this.scale * factor));
        this.zoom.postScale(next / this.scale, next / this.scale, focusX, focusY);
        this.scale = next;
        this.moved = true;
        update();
    }

    @Override
    public void onScroll(float x, float y) {
        this.zoom.postTranslate(x, y);
        this.moved = true;
        update();
    }

    // The velocity is in scroll direction: positive moves the photo left or up.
    @Override
    public void onFling(float velocityX, float velocityY) {
        RectF photo = update();
        this.flingX = 0;
        this.flingY = 0;
        // The bounds are the pan room on each side. With the photo spanning -200 to 1280 in a
        // 1080-wide view, x may run from -200 to 200.
        this.scroller.fling(0, 0, (int) velocityX, (int) velocityY, Math.round(Math.min(0, photo.left)), Math.round(Math.max(0, photo.right - getWidth())),
                Math.round(Math.min(0, photo.top)), Math.round(Math.max(0, photo.bottom - getHeight())));
        postOnAnimation(this);
    }

    // One frame of a fling
    @Override
    public void run() {
        if (!this.scroller.computeScrollOffset())
            return;
        // The scroller reports positions measured from the fling's start at 0, so only the change
        // since the last frame is applied.
        this.zoom.postTranslate(this.flingX - this.scroller.getCurrentX(), this.flingY - this.scroller.getCurrentY());
        this.flingX = this.scroller.getCurrentX();
        this.flingY = this.scroller.getCurrentY();
        update();
        postOnAnimation(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    // Fits the photo to the view, then zooms and pans it, keeping the pan within the photo's
    // edges; returns where the photo now lies.
    private RectF update() {
        Drawable image = getDrawable();
        if (image == null)
            return new RectF();
        RectF photo = new RectF(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setRectToRect(photo, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(this.zoom);
        matrix.mapRect(photo);
        float dx = edge(photo.left, photo.right, getWidth()), dy = edge(photo.top, photo.bottom, getHeight());
        // The correction is also folded into zoom itself, so the stored pan never drifts past the
        // edges.
        this.zoom.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        photo.offset(dx, dy);
        setImageMatrix(matrix);
        return photo;
    }

    // The shift that keeps a photo side from start to end covering the view's side, or centred
    // when it is smaller
    private static float edge(float start, float end, float size) {
        if (end - start <= size)
            return (size - start - end) / 2;
        // A larger side shifts only when a gap shows: a left edge at 50 shifts by -50, and a right
        // edge at 900 in a 1000-wide view shifts by 100.
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
