/*
 * Minimal adapter contract for PagerContainer. Subclasses must report a count, match views to
 * items, and override instantiateItem and destroyItem, whose defaults throw
 * UnsupportedOperationException. observable holds a DataSetObservable for change notification.
 */
package app.loader;

import android.database.DataSetObservable;
import android.view.View;

public abstract class PageAdapterBase {
    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, PhotoView photoView);

    DataSetObservable observable = new DataSetObservable();

    public PhotoView instantiateItem(PagerContainer container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(PagerContainer container, PhotoView photoView) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }
}
