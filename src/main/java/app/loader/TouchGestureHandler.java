/*
 * Turns raw MotionEvents into scroll, fling and scale callbacks on a GestureListener. The handlers
 * are stacked by inheritance. SimpleTouchHandler detects drags past the touch slop and flings
 * above the minimum velocity, MultiTouchHandler chooses which pointer's coordinates to read, and
 * ScaleGestureHandler also feeds each event to a ScaleGestureDetector. Each subclass updates its
 * own state before calling up the chain. listener has to be set before a drag, because drags and
 * flings call it without a check.
 */
package app.loader;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class TouchGestureHandler {
    public interface GestureListener {
        public void onScroll(float x, float y);
        public void onFling(float velocityX, float velocityY);
        public void onScale(float scale, float focusX, float focusY);
    }
    GestureListener listener;

    abstract public boolean onTouchEvent(MotionEvent event);
    abstract public boolean isScaling();

    @TargetApi(8)
    final static class ScaleGestureHandler extends MultiTouchHandler {

        private final ScaleGestureDetector detector;
        /**
         * A field initializer runs before the constructor body, so the adapter already exists when
         * the detector is built with it.
         */
        private final ScaleGestureAdapter scaleListener = new ScaleGestureAdapter(this);

        public ScaleGestureHandler(Context context) {
            super(context);
            detector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public final boolean isScaling() {
            return detector.isInProgress();
        }

        @Override
        public final boolean onTouchEvent(MotionEvent event) {
            // The detector sees each event first, and the event then still goes through pointer
            // choice and drag handling, so scrolls can fire during a pinch.
            detector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }
    }

    @TargetApi(5)
    static class MultiTouchHandler extends SimpleTouchHandler {

        public MultiTouchHandler(Context context) {
            super(context);
        }

        private int activePointerId = -1;
        private int activePointerIndex = 0;

        @Override
        final float getPointerX(MotionEvent event) {
            // If reading at the stored index throws, for example after findPointerIndex returned
            // -1, the first pointer's coordinate is used instead. getPointerY does the same.
            try {
                return event.getX(activePointerIndex);
            } catch (Exception e) {
                return event.getX();
            }
        }
        @Override
        final float getPointerY(MotionEvent event) {
            try {
                return event.getY(activePointerIndex);
            } catch (Exception e) {
                return event.getY();
            }
        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // Pointer down
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    break;
                // Pointer up
                case  MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = -1;
                    break;
                // Secondary pointer up
                case MotionEvent.ACTION_POINTER_UP:
                    // The pointer index sits in bits 8 to 15 of the action. For example, 0x0106 is
                    // ACTION_POINTER_UP for index 1.
                    final int pointerIndex = (event.getAction() >> 8) & 0xff;
                    final int activePointerId = event.getPointerId(pointerIndex);
                    // The local name shadows the field. Tracking moves only if the lifted pointer
                    // was the tracked one: to index 1 if index 0 left, otherwise to index 0.
                    // Resetting lastX and lastY keeps the next move from reporting a jump between
                    // fingers.
                    if (activePointerId == this.activePointerId) {
                        final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                        this.activePointerId = event.getPointerId(newPointerIndex);
                        lastX = event.getX(newPointerIndex);
                        lastY = event.getY(newPointerIndex);
                    }
                    break;
            }
            // With no active pointer, this looks up pointer ID 0. An absent ID gives -1, which the
            // getPointer fallbacks absorb.
            activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
            return super.onTouchEvent(event);
        }
    }

    static class SimpleTouchHandler extends TouchGestureHandler {
        float lastX, lastY;
        private VelocityTracker velocityTracker;
        private boolean isDragging;
        private float touchSlop;
        private float minFlingVelocity;

        public SimpleTouchHandler(Context context) {
            // The scaled values are pixels for this screen's density.
            final ViewConfiguration conf = ViewConfiguration.get(context);
            minFlingVelocity = conf.getScaledMinimumFlingVelocity();
            touchSlop = conf.getScaledTouchSlop();
        }
        float getPointerX(MotionEvent event) {
            return event.getX();
        }
        float getPointerY(MotionEvent event) {
            return event.getY();
        }

        @Override
        public boolean isScaling() {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The action is not masked here, so secondary pointer down and up events match no
            // case.
            switch (event.getAction()) {
                // Pointer down
                case MotionEvent.ACTION_DOWN:
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    lastX = getPointerX(event);
                    lastY = getPointerY(event);
                    isDragging = false;
                    break;
                // Pointer up
                case  MotionEvent.ACTION_UP:
                    // Only a gesture that became a drag can fling. A tap just releases the
                    // tracker.
                    if (isDragging && velocityTracker != null) {
                        lastX = getPointerX(event);
                        lastY = getPointerY(event);

                        // Calculate the velocity.
                        velocityTracker.addMovement(event);
                        // 1000 gives pixels per second. For example, vX = 1200 passes the check
                        // below if minFlingVelocity is 50.
                        velocityTracker.computeCurrentVelocity(1000);
                        final float vX = velocityTracker.getXVelocity(),
                                vY = velocityTracker.getYVelocity();

                        // If the velocity is sufficient, start a fling.
                        if (Math.max(Math.abs(vX), Math
                                .abs(vY)) >= minFlingVelocity) {
                            // Fling velocities are negated, while onScroll keeps the finger's own
                            // direction.
                            listener.onFling(-vX, -vY);
                        }
                    }
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Until a drag starts, lastX and lastY stay at the down point, so the delta is
                    // the total travel. For example, 6 px right and 8 px down gives 10, which is a
                    // drag if touchSlop is 10 or less.
                    final float x = getPointerX(event),
                            y = getPointerY(event),
                            scrollX = x - lastX,
                            scrollY = y - lastY;
                    if (!isDragging) {
                        // Use Pythagoras to see if drag length is larger than
                        // touch slop
                        isDragging = Math.sqrt((scrollX * scrollX)
                                + (scrollY * scrollY)) >= touchSlop;
                    }
                    // The first scroll carries the whole distance that crossed the slop, and later
                    // scrolls are per-move steps. Moves made before the drag starts never reach
                    // the velocity tracker.
                    if (isDragging) {
                        listener.onScroll(scrollX, scrollY);
                        lastX = x;
                        lastY = y;

                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }
                    }
                    break;
            }
            return true;
        }
    }
}
