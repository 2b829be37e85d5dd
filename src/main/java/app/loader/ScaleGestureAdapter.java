/*
 * Passes a ScaleGestureDetector's callbacks to a ScaleGestureHandler, sending each step's scale
 * factor and focus point to that handler's GestureListener.
 */
package app.loader;

import android.view.ScaleGestureDetector;

final class ScaleGestureAdapter implements ScaleGestureDetector.OnScaleGestureListener {
    
    private TouchGestureHandler.ScaleGestureHandler adapterTarget;
    
    ScaleGestureAdapter(TouchGestureHandler.ScaleGestureHandler target) {
        adapterTarget = target;
    }
    
    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        adapterTarget.listener.onScale(
                detector.getScaleFactor(), 
                detector.getFocusX(), 
                detector.getFocusY());
        // Returning true marks the step as handled, so the detector measures the next factor from
        // this step.
        return true;
    }
    
    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
    }
};
