/*
 * Builds one bookmark row by inflating a layout into itself, then filling a location line from the
 * chapter name and page number and a note line from the note. When the note is null or blank, the
 * note view is hidden and the location line is pushed down by a density-scaled top margin.
 */
package app.loader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldanix.HumanJapaneseLite.R;

public final class BookmarkListItemView extends RelativeLayout {

    /**
     * Top margin in pixels for the location line; -1 means it has not been computed yet.
     */
    private int topMargin;

    Bookmark bookmark;

    private BookmarksActivity context;

    public BookmarkListItemView(BookmarksActivity context, Bookmark bookmark) {
        super(context);
        this.topMargin = -1;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Inflates with this view as parent, so the two text views below are looked up on this
            // view.
            inflater.inflate(LayoutRes.bookmark_list_item, this);
        }
        this.context = context;
        this.bookmark = bookmark;
        TextView location = (TextView) findViewById(R.id.txtBookmarkListItemLocation);
        TextView note = (TextView) findViewById(R.id.txtBookmarkListItemNote);
        // Shows location.pageNumber as the page, so a null location throws here.
        location.setText(String.format("%s, Page %d", bookmark.location.name, Integer.valueOf(bookmark.location.pageNumber)));
        if (bookmark.note == null || bookmark.note.trim().length() <= 0) {
            // INVISIBLE, so the hidden note still takes up its space.
            note.setVisibility(View.INVISIBLE);
            LayoutParams paramsl = (LayoutParams) location.getLayoutParams();
            if (this.topMargin == -1) {
                // Converts 18 dp to pixels, e.g. densityDpi 320 gives 320 / 160 * 18 = 36.
                this.topMargin = (int) ((((float) this.context.getResources().getDisplayMetrics().densityDpi) / 160.0f) * 18.0f);
            }
            paramsl.setMargins(paramsl.leftMargin, this.topMargin, paramsl.rightMargin, paramsl.bottomMargin);
            location.setLayoutParams(paramsl);
            // Returns before setText, so a hidden note keeps whatever text the layout gave it.
            return;
        }
        note.setText(bookmark.note);
    }
}
