/*
 * Waits for the splash content panel's first global layout, unregisters itself, and one second
 * later runs DelayedLaunchRunnable with the activity's contentCheck.
 */
package app.loader;

import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

final class LayoutWaiter implements ViewTreeObserver.OnGlobalLayoutListener {

    private SplashActivity owner;

    LayoutWaiter(SplashActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        View rootView = this.owner.contentPanel;
        // removeOnGlobalLayoutListener exists only from API 16; removing the listener first keeps
        // later layouts from posting another launch.
        if (Build.VERSION.SDK_INT < 16) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        SplashActivity owner = this.owner;
        new Handler().postDelayed(new DelayedLaunchRunnable(owner, owner, owner.contentCheck), 1000);
    }
}
