/*
 * Deletes a bookmark in one of two modes, chosen by constructor. With a main screen and a
 * bookmark, it removes that bookmark's id and refreshes the display. With an editor, it deletes
 * the editor's bookmark and returns a result.
 */
package app.loader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Delete button of a bookmark's confirmation dialog, on the main screen or in the bookmark editor.
 * The editor closes and reports BookmarkDeleted to its caller.
 */
final class DeleteBookmarkListener implements DialogInterface.OnClickListener {
    private MainActivity mainActivity;
    private Bookmark bookmark;
    private EditBookmarkActivity editor;

    DeleteBookmarkListener(MainActivity activity, Bookmark bookmark) {
        this.mainActivity = activity;
        this.bookmark = bookmark;
    }

    DeleteBookmarkListener(EditBookmarkActivity editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the editor constructor sets editor, so null means main-screen mode.
        if (this.editor == null) {
            this.mainActivity.userRepository.deleteBookmark(this.bookmark.id);
            this.mainActivity.updateBookmarkDisplay();
            return;
        }
        this.editor.database.deleteBookmark(this.editor.bookmarkId);
        // Reusing the launching intent as the result means the caller gets back its own extras
        // plus BookmarkDeleted.
        Intent sender = this.editor.getIntent();
        sender.putExtra("BookmarkDeleted", true);
        this.editor.setResult(Activity.RESULT_OK, sender);
        this.editor.finish();
    }
}
