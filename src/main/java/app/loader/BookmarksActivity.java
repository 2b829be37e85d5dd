/*
 * Shows the user's bookmarks as a vertical list and opens an editor for a tapped or newly added
 * bookmark. onCreate gets the repository from the application and builds a chapter lookup by id
 * once. It then calls reloadBookmarks, which rebuilds the list from the repository and fills in
 * each bookmark's location name from that lookup. The add button and the row click listener both
 * start EditBookmarkActivity with the same five extras under request code 5. onActivityResult
 * either passes the editor's extras back to this screen's caller and closes, or reloads the list
 * after a delete or an update.
 */
package app.loader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.weldanix.HumanJapaneseLite.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class BookmarksActivity extends BaseActivity
{
	private UserDataRepository bookmarkRepository;
	private LinearLayout listContainer;
	private BookmarkClickListener itemClickListener = new BookmarkClickListener(this);
	/**
	 * Filled once in onCreate. Hashtable.get returns null for a chapter id that is not in it, and
	 * the name lookups below then dereference that null.
	 */
	private Hashtable<Integer, Chapter> chaptersById;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_bookmarks);

        HeaderBar header = (HeaderBar) findViewById(R.id.pnlMenuHeader);
        header.setBackButtonText("Main Menu");
        header.setTitleText("Bookmarks");
        header.setActionButtonText("Add New");

		JapaneseApplication app = (JapaneseApplication) getApplication();
		bookmarkRepository = app.database;

		chaptersById = new Hashtable<Integer, Chapter>();
		for (Chapter chapter : bookmarkRepository.getChapters())
			chaptersById.put(chapter.id, chapter);

        listContainer = (LinearLayout) findViewById(R.id.pnlBookmarksList);

        reloadBookmarks();
	}

	private void reloadBookmarks()
	{
		// The old rows are cleared first, so a reload after editing replaces the rows instead of
		// appending a second copy of them.
		listContainer.removeAllViews();

        ArrayList<Bookmark> bookmarks = bookmarkRepository.getBookmarks();
        for (int i = 0; i < bookmarks.size(); i++)
        {
        	Bookmark renderItem = bookmarks.get(i);
        	Chapter itemChapter = chaptersById.get(renderItem.location.chapterId);
        	// The chapter name is written onto the bookmark object itself, so anything that later
        	// reads location.name, such as the editor extras, sees the current chapter name.
        	renderItem.location.name = itemChapter.name;

            BookmarkListItemView item = new BookmarkListItemView(this, renderItem);
			item.setOnClickListener(itemClickListener);
            listContainer.addView(item);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnValues)
    {
		// Only results of the bookmark editor (request code 5) are handled here
        if (resultCode == RESULT_OK && requestCode == 5)
        {
        	Bundle returnedValues = returnValues.getExtras();
        	// ExitToMainText takes priority over the other flags. The editor's extras are
        	// forwarded to whoever started this screen, and the list is not reloaded.
        	if (returnedValues.getBoolean("ExitToMainText"))
        	{
        		setResult(RESULT_OK, getIntent().putExtras(returnedValues));
				finish();
        	}
        	else if (returnedValues.getBoolean("BookmarkDeleted") || returnedValues.getBoolean("BookmarkUpdated"))
        		reloadBookmarks();
        }
    }

    public void btnAction_Pressed(@SuppressWarnings("UnusedParameters") View view)
	{
    	// The new bookmark is obtained by calling getBookmark right after addBookmark, and the
    	// editor opens on that object.
    	bookmarkRepository.addBookmark();
    	Bookmark newBookmark = bookmarkRepository.getBookmark();
    	Chapter itemChapter = chaptersById.get(newBookmark.location.chapterId);
    	newBookmark.location.name = itemChapter.name;

        Intent intent = new Intent(this, EditBookmarkActivity.class);
		intent.putExtra("BookmarkID", newBookmark.id);
		intent.putExtra("BookmarkChapterID", newBookmark.location.chapterId);
		intent.putExtra("BookmarkChapterName", newBookmark.location.name);
		intent.putExtra("BookmarkPageNumber", newBookmark.location.pageNumber);
		intent.putExtra("BookmarkNote", newBookmark.note);
		// Request code 5 is the value onActivityResult checks, so this launch and the row click
		// launch must both use it.
		startActivityForResult(intent, 5);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * One instance serves every row, because it finds the bookmark through the clicked view.
	 */
	final class BookmarkClickListener implements View.OnClickListener
	{
		private BookmarksActivity activity;

		public BookmarkClickListener(BookmarksActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View view)
		{
			BookmarkListItemView clickedView = (BookmarkListItemView) view;
			Bookmark bookmark = clickedView.bookmark;

            Intent intent = new Intent(activity, EditBookmarkActivity.class);
			intent.putExtra("BookmarkID", bookmark.id);
			intent.putExtra("BookmarkChapterID", bookmark.location.chapterId);
			intent.putExtra("BookmarkChapterName", bookmark.location.name);
			intent.putExtra("BookmarkPageNumber", bookmark.location.pageNumber);
			intent.putExtra("BookmarkNote", bookmark.note);
			activity.startActivityForResult(intent, 5);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
