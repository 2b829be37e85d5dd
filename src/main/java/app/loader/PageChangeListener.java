/*
 * A single callback that takes the zero-based index of the newly shown page.
 */
package app.loader;

/**
 * Told by the photo pager which page the user moved to.
 */
public interface PageChangeListener {
    void onPageSelected(int position);
}
