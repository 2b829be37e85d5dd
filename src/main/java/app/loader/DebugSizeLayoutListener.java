/*
 * Runs once after the first global layout of the browser container. It unregisters itself, records
 * the container's size on the activity, places four browser views around the visible area by
 * translation and makes them visible. If both debug size files exist in the external files
 * directory, their dp values are converted to pixels and replace the views' layout sizes and the
 * recorded size.
 */
package app.loader;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.io.File;

final class DebugSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    @Override
    @SuppressWarnings("deprecation")
    public final void onGlobalLayout() {
        View browserContainer = holder.browserContainer;
        // The listener is removed first so that later layout passes do not repeat this setup.
        // Below API 16, only the older removal method is available.
        if (Build.VERSION.SDK_INT < 16) {
            browserContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            browserContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        holder.browserWidth = holder.browserContainer.getWidth();
        holder.browserHeight = holder.browserContainer.getHeight();
        // Current sits one width to the left, previous at the origin, next one width to the right,
        // and secondary one height below. A width of 1080 gives -1080, 0 and 1080.
        holder.currentBrowser.setTranslationX((float) (-holder.browserWidth));
        holder.previousBrowser.setTranslationX(0.0f);
        holder.nextBrowser.setTranslationX((float) holder.browserWidth);
        holder.secondaryBrowser.setTranslationY((float) holder.browserHeight);
        holder.currentBrowser.setVisibility(View.VISIBLE);
        holder.previousBrowser.setVisibility(View.VISIBLE);
        holder.nextBrowser.setVisibility(View.VISIBLE);
        holder.secondaryBrowser.setVisibility(View.VISIBLE);
        // Optional size override in dp, read from debug files in the external files directory
        String debugDirectory = context.getExternalFilesDir(null).getAbsolutePath() + "/";
        String widthFile = debugDirectory + "debug-width.txt";
        String heightFile = debugDirectory + "debug-height.txt";
        // Both files must exist, and each must hold text that parses as an integer, or parseInt
        // throws.
        if (new File(widthFile).exists() && new File(heightFile).exists()) {
            int debugWidth = Integer.parseInt(FileUtil.readFileText(widthFile));
            int debugHeight = Integer.parseInt(FileUtil.readFileText(heightFile));
            // Converts dp to px by densityDpi/160, so 360 dp at densityDpi 480 becomes 1080 px.
            debugWidth = Math.round(((float) debugWidth) * (((float) holder.getResources().getDisplayMetrics().densityDpi) / 160.0f));
            debugHeight = Math.round(((float) debugHeight) * (((float) holder.getResources().getDisplayMetrics().densityDpi) / 160.0f));
            holder.currentBrowser.getLayoutParams().width = debugWidth;
            holder.nextBrowser.getLayoutParams().width = debugWidth;
            holder.previousBrowser.getLayoutParams().width = debugWidth;
            holder.secondaryBrowser.getLayoutParams().width = debugWidth;
            holder.currentBrowser.getLayoutParams().height = debugHeight;
            holder.nextBrowser.getLayoutParams().height = debugHeight;
            holder.previousBrowser.getLayoutParams().height = debugHeight;
            holder.secondaryBrowser.getLayoutParams().height = debugHeight;
            // Only the recorded size is replaced; the translations set above still use the
            // measured size.
            holder.browserWidth = debugWidth;
            holder.browserHeight = debugHeight;
        }
    }

    private MainActivity holder;
    private MainActivity context;

    /**
     * The same activity may be passed for both. holder supplies the views and resources, and
     * context only the files directory.
     */
    DebugSizeLayoutListener(MainActivity mai, MainActivity con) {
        holder = mai;
        context = con;
    }
}
