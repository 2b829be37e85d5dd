/*
 * A one-shot layout listener that scrolls a ScrollView so the chosen child row of the list sits at
 * the top.
 */
package app.loader;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Once the chapter list is laid out, scrolls it to one row (the current chapter), a single time.
 */
final class LayoutCompletionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private ScrollView scrollView;
    private LinearLayout list;
    private int index;

    LayoutCompletionListener(ChapterListActivity activity, ScrollView scrollView, LinearLayout list, int index) {
        this.scrollView = scrollView;
        this.list = list;
        this.index = index;
    }

    @Override
    public final void onGlobalLayout() {
        // Removing itself first makes the scroll happen only once; otherwise every later layout
        // would jump back to that row.
        this.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.scrollView.scrollTo(0, this.list.getChildAt(this.index).getTop());
    }
}
