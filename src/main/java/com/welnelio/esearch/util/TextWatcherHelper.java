/*
 * Caps an EditText at max characters. beforeTextChanged keeps the text, and onTextChanged moves
 * the cursor to the end of the inserted run. When the kept text is longer than max,
 * afterTextChanged shows a toast at the given gravity and deletes the excess just before the
 * cursor.
 */
package com.welnelio.esearch.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

public class TextWatcherHelper implements TextWatcher {
	private CharSequence text;
	private int selectionStart;
	private int selectionEnd;
	private int max = 0;
	private Activity mActivity;
	private EditText mEditText;
	private int gravity;
	
	public TextWatcherHelper(Activity activity, EditText editText, int len, int gravity) {
		this.mActivity = activity;
		this.max = len;
		this.mEditText = editText;
		this.gravity = gravity;
	}

	public TextWatcherHelper(Activity activity, EditText editText, int len) {
		this(activity, editText, len, Gravity.CENTER);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		text = s;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mEditText.setSelection(start + count);
	}

	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = mEditText.getSelectionStart();
		selectionEnd = mEditText.getSelectionEnd();
		if (text.length() > max) {
			Toast toast = Toast.makeText(mActivity, "不可超过" + max + "字", Toast.LENGTH_SHORT);
			toast.setGravity(gravity, 0, 0);
			toast.show();
			// With max 10 and 13 characters after a paste that ends at cursor 13, 13 - (13 - 10) =
			// 10, so characters 10 to 13 are removed.
			s.delete(selectionStart - (text.length() - max), selectionEnd);
			int tempSelection = selectionStart;
			// setText fires this watcher again, but the text is now within max, so nothing more is
			// cut; the saved start then restores the cursor.
			mEditText.setText(s);
			mEditText.setSelection(tempSelection);
		}
	}
}
