package app.loader;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldanix.HumanJapaneseLite.R;

/**
 * Edits the note of one bookmark. Results travel back on the same intent that started this
 * activity.
 */
public class EditBookmarkActivity extends BaseActivity
{
	private EditText noteField;

	int bookmarkId;
	private int pageNumber;
	private int chapterId;

	private String note;
	private String chapterName;

	private boolean isQuickEdit;
	private boolean isNew;
	UserDataRepository database;
	/**
	 * This is set by NoteTextWatcher on any edit, even one that restores the original text, and it
	 * is never cleared.
	 */
	boolean noteChanged;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_edit_bookmark);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Load the controls for easy access.
		HeaderBar header = (HeaderBar)findViewById(R.id.pnlMenuHeader);
		Button btnDelete = (Button)findViewById(R.id.btnEditBookmarkDelete);
		Button btnJumpTo = (Button)findViewById(R.id.btnEditBookmarkJumpToLocation);

		// Get the data repository instance.
		database = ((JapaneseApplication) getApplication()).database;

		// Get the settings passed to us from the caller.
		Intent sender = getIntent();
		// A missing ID defaults to 0, and a missing page defaults to 1.
		this.bookmarkId = sender.getIntExtra("BookmarkID", 0);
		this.chapterId = sender.getIntExtra("BookmarkChapterID", 0);
		this.chapterName = sender.getStringExtra("BookmarkChapterName");
		this.pageNumber = sender.getIntExtra("BookmarkPageNumber", 1);
		this.note = sender.getStringExtra("BookmarkNote");
		this.isNew = sender.getBooleanExtra("BookmarkIsNew", false);
		this.isQuickEdit = sender.getBooleanExtra("BookmarkIsQuickEdit", false);

		// Set the text fields.
		TextView txtLocation = (TextView)this.findViewById(R.id.txtEditBookmarkLocation);
		noteField = (EditText)findViewById(R.id.txtEditBookmarkNotes);
		txtLocation.setText(String.format("%s, Page %d", chapterName, pageNumber));
		// The initial note is set before the watcher is attached, so loading it does not count as
		// a change.
		if (note != null) noteField.setText(note);

		// Add the text watcher.
		noteField.addTextChangedListener(new NoteTextWatcher(this));

		// Tweak button and header text based on source.
		if (isQuickEdit) {
			header.setBackButtonText("Done");
			header.setTitleText("Edit Bookmark");
		} else {
			header.setBackButtonText("Bookmarks");
			header.setTitleText("Edit Bookmark");
			header.setActionButtonText("Done");
		}
		// A new bookmark cannot be deleted or jumped to from here.
		if (isNew) {
			btnDelete.setVisibility(View.GONE);
			btnJumpTo.setVisibility(View.GONE);
		}
	}

	@Override
	public void btnBack_Pressed(View view)
	{
		// Save the note if it has changed.
		if (noteChanged) database.updateBookmark(bookmarkId, noteField.getText().toString());

		// Tell anyone who cares that we updated something.
		Intent sender = getIntent();
		// BookmarkUpdated is reported even when no note was saved.
		sender.putExtra("BookmarkUpdated", true);
		setResult(RESULT_OK, sender);

		// Return to the caller.
		super.btnBack_Pressed(view);

		// Add animation if we're doing a quick edit.
		if (isQuickEdit) overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void btnAction_Pressed(View view)
	{
		// Save the note if it changed.
		if (noteChanged) database.updateBookmark(bookmarkId, noteField.getText().toString());

		// Tell anyone who cares that we updated something.
		Intent sender = getIntent();
		sender.putExtra("BookmarkUpdated", true);
		sender.putExtra("ExitToMainText", true);
		setResult(RESULT_OK, sender);
		finish();
	}

	public void btnJumpToLocation_Pressed(View view)
	{
		// Send the requested bookmark navigation data back to the caller.
		Intent sender = getIntent();
		sender.putExtra("JumpToBookmark", true);
		sender.putExtra("ExitToMainText", true);
		// The IDs received are returned as they are. A changed note is not saved on this path.
		sender.putExtra("BookmarkID", bookmarkId);
		sender.putExtra("BookmarkChapterID", chapterId);
		sender.putExtra("BookmarkPageNumber", pageNumber);
		setResult(RESULT_OK, sender);
		finish();
	}

	public void btnDelete_Pressed(View view)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setTitle("Delete bookmark?");
		alert.setMessage("Are you sure you want to delete this bookmark and associated notes?");
		// Deletion happens only in DeleteBookmarkListener, after the user confirms.
		alert.setPositiveButton("Delete", new DeleteBookmarkListener(this));
		alert.setNegativeButton("Cancel", null);
		alert.show();
	}

	@Override
	public void onBackPressed()
	{
		// Save the note if it has changed.
		if (noteChanged) database.updateBookmark(bookmarkId, noteField.getText().toString());

		// Tell anyone who cares that we updated something.
		Intent sender = getIntent();
		sender.putExtra("BookmarkUpdated", true);
		setResult(RESULT_OK, sender);

		super.onBackPressed();
	}
}
