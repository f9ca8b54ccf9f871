/*
 * Compound field inflated from a layout: an EditText plus a TextView button that clears it. The
 * button's label shows how many characters remain under maxLength, and text over the limit is
 * rolled back to the last accepted value. Each key event rewrites the text through
 * TextInputUtils.filterText, and the button is visible only while the field holds text.
 */
package com.caldelio.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.common.utils.TextInputUtils;
import com.caldelio.frame.R;

public class CustomClearEditTextExtra extends RelativeLayout {

	public EditText editText;
	public TextView clearButton;
	public int maxLength;
	public String previousText;

	public CustomClearEditTextExtra(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_edit_textview, this);

		editText = findViewById(R.id.et_content);
		editText.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 重新填入经过处理的文本
				String text = editText.getText().toString();
				// The cursor is saved before the text is replaced and is then clamped to the new
				// length, so a cursor at 8 over a 5-character result lands at 5.
				int selection = editText.getSelectionStart();
				editText.setText("");
				editText.append(TextInputUtils.filterText(text));
				if (selection >= 0) {
					editText.setSelection(Math.min(selection, editText.length()));
				}
				// Returning false lets the key event go on to normal handling.
				return false;
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				clearButton.setText(Integer.toString(maxLength - s.length()));
				// With maxLength 10, an eleventh character sets the label to -1 and restores the
				// saved 10-character text. That restore fires its own change event, which resets
				// the label to 0.
				if (s.length() == maxLength) {
					previousText = s.toString();
				} else if (s.length() > maxLength) {
					editText.setText(previousText);
				} else {
					previousText = s.toString();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean visible = getText().toString().length() >= 1;
				setClearDrawableVisible(visible);
			}
		});

		clearButton = findViewById(R.id.ed_clear_btn);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
				clearButton.setVisibility(GONE);
			}
		});

		// The first label holds the current length. maxLength is read from XML only afterwards and
		// is 0 when the attribute is absent, so any non-empty text is then rolled back.
		clearButton.setText(Integer.toString(editText.getText().toString().length()));
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.clearEditText);
		maxLength = t.getInteger(R.styleable.clearEditText_maxLength, 0);
		t.recycle();
	}

	public void setClearDrawableVisible(boolean isVisible) {
		if (isVisible) {
			clearButton.setVisibility(VISIBLE);
		} else {
			clearButton.setVisibility(GONE);
		}
	}

	public CustomClearEditTextExtra(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setText(CharSequence s) {
		editText.setText(s);
	}

	public CharSequence getText() {
		return editText.getText();
	}

	public void setSelection(int i) {
		editText.setSelection(i);
	}
}
