/*
 * Turns fling and single-tap gestures on one view into calls on the given MainActivity. Every
 * fling reports a direction code through onNavigate, and every single tap is passed to
 * onSingleTap. The swipe thresholds come from the platform's ViewConfiguration and are kept in
 * static fields shared by all instances.
 */
package app.loader;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{
    private static int pagingTouchSlop;
    private static int minFlingVelocity;
    private static int touchSlop3;

    private MainActivity context;
    private MainActivity tapListener;
    private View view;

    public SwipeGestureListener(MainActivity context, MainActivity tapListener, View webView)
    {
        this.context = context;
        this.tapListener = tapListener;
        this.view = webView;

        // A threshold still at zero means the static fields were never filled, so the first
        // instance loads all three and later instances reuse them.
        if (pagingTouchSlop == 0 || touchSlop3 == 0 || minFlingVelocity == 0)
        {
	        ViewConfiguration vc = ViewConfiguration.get(this.context);
	        pagingTouchSlop = vc.getScaledPagingTouchSlop();
	        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
            touchSlop3 = vc.getScaledTouchSlop() * 3;
        }
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
		// 1 = no swipe, 3 = swipe to the left, 2 = swipe to the right
		int direction = 1;

        // A fling that moves vertically by more than three touch slops is reported as no swipe
        // (direction 1), however large its horizontal motion.
        boolean isVerticalGesture = Math.abs(e1.getY() - e2.getY()) > touchSlop3;
        if (!isVerticalGesture)
    	{
    		// A swipe needs both a horizontal travel greater than the paging slop and a horizontal
    		// speed above the minimum fling velocity. Whichever way the finger travels decides
    		// between direction 3 and direction 2.
    		if (e1.getX() - e2.getX() > pagingTouchSlop && Math.abs(velocityX) > minFlingVelocity)
    			direction = 3;
    		else if (e2.getX() - e1.getX() > pagingTouchSlop && Math.abs(velocityX) > minFlingVelocity)
    			direction = 2;
    	}

		tapListener.onNavigate(view, direction);

        // Returning false reports the event as not consumed.
        return false;
    }

    @Override
	public final boolean onSingleTapUp(MotionEvent e)
	{
	    tapListener.onSingleTap(view);
	    return false;
	}
}
