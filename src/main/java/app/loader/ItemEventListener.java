/*
 * Callback contract for changes to list items, where each item is identified by its integer
 * position.
 */
package app.loader;

public interface ItemEventListener
{
	void onItemRemoved(int position);
	void onItemChanged(int position);
	void onItemSelected(int position);
}
