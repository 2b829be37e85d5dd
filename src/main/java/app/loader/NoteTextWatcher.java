/*
 * Flags the bookmark note as edited, so EditBookmarkActivity saves it only when the text actually
 * changed.
 */
package app.loader;

import android.text.Editable;
import android.text.TextWatcher;

final class NoteTextWatcher implements TextWatcher
{
	private EditBookmarkActivity activity;

	NoteTextWatcher(EditBookmarkActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) { }

	@Override
	public final void afterTextChanged(Editable s)
	{
		// Never reset here; onCreate fills the field before attaching this watcher, so the initial
		// text doesn't count.
		activity.noteChanged = true;
	}
}
