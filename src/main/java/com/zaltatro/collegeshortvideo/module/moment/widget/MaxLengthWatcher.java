/*
 * Caps an EditText's length by undoing the edit that overflowed it. beforeTextChanged saves where
 * the edit starts, how many characters it inserts and the text it replaces, and afterTextChanged
 * puts that text back, cuts what is still too long and restores the cursor.
 */
package com.zaltatro.collegeshortvideo.module.moment.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaxLengthWatcher implements TextWatcher{
	
	private int maxLength;
	
	private EditText editText;
	
	private int start;
	private int after;
	private String oldText;

	public MaxLengthWatcher(int maxLength, EditText editText) {
		this.maxLength = maxLength;
		this.editText = editText;
	}
	
	

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		this.start = start;
		this.after = after;

		// The text about to be replaced, which is empty for a pure insertion.
		oldText = s.subSequence(start, start + count).toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Example with max 5: "abcd" with "xyz" pasted at 4 gives start 4, after 3 and oldText "",
		// so replace(4, 7, "") brings back "abcd" and the cursor returns to 4.
		if(s.length() > maxLength) {

			if(overflowListener != null) {
				overflowListener.onOverflow(editText, s);
			}

			// 超出长度时恢复被替换的原文本，仍超出则截断
			int temp = start;
			s.replace(start, start + after, oldText);

			editText.setText(s.length() > maxLength ? s.subSequence(0, maxLength) : s);
			// temp holds the old start because setText fires this watcher again and overwrites the
			// start field.
			editText.setSelection(temp);
		}
	}

	private OverflowListener overflowListener;

	public interface OverflowListener {
		void onOverflow(EditText editText, Editable s);
	}
}
