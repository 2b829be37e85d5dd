package app.loader;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.weldanix.HumanJapaneseLite.R;

/**
 * One-shot layout pass that measures sidebar parts and hides those that do not fit.
 */
final class SidebarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	private MainActivity parent;
	private MainActivity sidebar;

	SidebarLayoutListener(MainActivity sidebar, MainActivity parent)
	{
		this.sidebar = sidebar;
		this.parent = parent;
	}

	@Override
	@SuppressWarnings("deprecation")
	public final void onGlobalLayout()
	{
		View targetView = sidebar.outermostContainer;
		// Only needed once; the removal method was renamed in API level 16
		if (Build.VERSION.SDK_INT < 16)
			targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		else
			targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

		// These fields take the measured heights of the footer and the sneakPeekBanner.
		sidebar.footerOffset = sidebar.footer.getHeight();
		sidebar.bannerHeight = sidebar.sneakPeekBanner.getHeight();

		View logo = sidebar.findViewById(R.id.imgSidebarLogo);
		// The logo is hidden below 660dp of container height; at 320 dpi that is 1320 px.
		if (logo != null && sidebar.outermostContainer.getHeight() < (parent.getResources().getDisplayMetrics().densityDpi/160.0f * 660.0f))
			logo.setVisibility(View.GONE);

		// Layout is complete, so we should now be able to obtain the actual height of the control
		int maxLines = sidebar.bookmarkNotesText.getHeight() / sidebar.bookmarkNotesText.getLineHeight();
		sidebar.bookmarkNotesText.setMaxLines(maxLines);

		// Hide the bookmark block entirely on tiny screens
		if (sidebar.outermostContainer.getHeight() / (parent.getResources().getDisplayMetrics().densityDpi / 160.0f) < 360.0f)
		{
			sidebar.bookmarkNotesText.setVisibility(View.GONE);
			sidebar.bookmarkHeaderText.setVisibility(View.GONE);
			sidebar.bookmarkBackground.setVisibility(View.GONE);
		}
	}
}
