/*
 * A reply input that can start with a coloured "@name: " prefix placed by setAtWho, whose length
 * is kept in atLength. getString strips that prefix from what the user typed. A delete key press
 * that leaves the prefix one character short clears the whole input and resets atLength.
 */
package com.caldelio.Smarthelper.voochat.weibo.detail;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class ReplyEditTextView extends EditText implements View.OnKeyListener {

	/**
	 * Length of the prefix at the start of the text; 0 means there is no prefix.
	 */
	public int atLength;

	public ReplyEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnKeyListener(this);
	}

	public boolean isBlank() {
		return getString().trim().length() <= 0;
	}

	public boolean hasAtMention() {
		return getAtLength() > 0;
	}

	public void clearInput() {
		setText("");
		atLength = 0;
	}

	public int getAtLength() {
		return atLength;
	}

	public String getString() { // is not atString
		String content = getText().toString();
		// remove atString if have
		if (content.startsWith("@")) {
			return content.substring(Math.min(getAtLength(), content.length()), content.length());
		} else {
			return content;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			String currentInput = getText().toString();
			// delete at String if no other text input.
			if (currentInput.length() == getAtLength() - 1 && currentInput.startsWith("@")) {
				clearInput();
			}
		}
		return false;
	}

	public void setAtLength(int atLength) {
		this.atLength = atLength;
	}

	public void setAtWho(String woShuoID) {
		String atString = "@" + woShuoID + ": ";
		int atStringLength = atString.length();

		SpannableString text = new SpannableString(atString);
		text.setSpan(new ForegroundColorSpan(0xff4AACFF), 0, atStringLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(text);
		setSelection(atStringLength);// set cursor to last.
		setAtLength(atStringLength);
	}
}
