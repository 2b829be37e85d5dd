package app.loader;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;
import android.widget.Scroller;

/**
 * Common fling interface, so callers can use OverScroller or the older Scroller without branching.
 */
public abstract class FlingScroller {

    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY);

    public abstract void forceFinished();

    public abstract int getCurrentX();

    public abstract int getCurrentY();

    /**
     * Create only on API 9 or later, where OverScroller exists.
     */
    @TargetApi(value = 9)
    static final class OverScrollerImpl extends FlingScroller {
        private OverScroller scroller;

        public OverScrollerImpl(Context context) {
            this.scroller = new OverScroller(context);
        }

        @Override
        public final void forceFinished() {
            // Stops where it is; getCurrentX and getCurrentY keep returning that position.
            this.scroller.forceFinished(true);
        }

        @Override
        public final int getCurrentX() {
            return this.scroller.getCurrX();
        }

        @Override
        public final int getCurrentY() {
            return this.scroller.getCurrY();
        }

        @Override
        public final boolean computeScrollOffset() {
            // Returns false once the fling has ended. Call it each frame and read the position
            // only after it returns true.
            return this.scroller.computeScrollOffset();
        }

        @Override
        public final void fling(int startX, int startY, int velocityX,
                                int velocityY, int minX, int maxX,
                                int minY, int maxY) {
            // Overscroll distances are 0, so the fling stops at the min and max bounds, matching
            // PlatformScroller.
            this.scroller.fling(startX, startY, velocityX, velocityY,
                    minX, maxX, minY, maxY, 0, 0);
        }
    }

    static final class PlatformScroller extends FlingScroller {
        private Scroller scroller;

        public PlatformScroller(Context context) {
            this.scroller = new Scroller(context);
        }

        @Override
        public final void forceFinished() {
            this.scroller.forceFinished(true);
        }

        @Override
        public final int getCurrentX() {
            return this.scroller.getCurrX();
        }

        @Override
        public final int getCurrentY() {
            return this.scroller.getCurrY();
        }

        @Override
        public final boolean computeScrollOffset() {
            return this.scroller.computeScrollOffset();
        }

        @Override
        public final void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
            this.scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }
    }
}
