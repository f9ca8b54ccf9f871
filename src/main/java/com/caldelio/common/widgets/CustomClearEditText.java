/*
 * EditText that hides the right-hand drawable set in XML until the field has focus and holds at
 * least one character, and clears the text when that drawable is tapped. Focus changes and text
 * edits each recompute visibility through setClearDrawableVisible.
 */
package com.caldelio.common.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class CustomClearEditText extends EditText {
	public Drawable clearDrawable;
	public boolean focusFlag;

	public CustomClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CustomClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/** 初始化清除图标和监听器 */
	public final void initView() {
		// The drawable is captured before it is hidden so that it can be restored later; if XML
		// sets none, this stays null and nothing ever shows.
		clearDrawable = getCompoundDrawables()[2];
		setOnFocusChangeListener(new FocusChangeHandler());
		addTextChangedListener(new ClearTextWatcher());
		setClearDrawableVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The hit band runs from the start of the total right padding to the end of the plain
			// padding. With width 300, padding 10 and a visible 40-pixel drawable with no drawable
			// padding, the band is 250 to 290. A hidden drawable makes both bounds 290, so no tap
			// clears the text.
			if (event.getX() > getWidth() - getTotalPaddingRight() && (event.getX() < getWidth() - getPaddingRight())) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	/** 焦点改变监听 */
	public class FocusChangeHandler implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			focusFlag = hasFocus;
			if (focusFlag) {
				boolean visible = getText().toString().length() >= 1;
				setClearDrawableVisible(visible);
			} else {
				setClearDrawableVisible(false);
			}
		}
	}

	/** 输入框监听 */
	public class ClearTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			boolean visible = getText().toString().length() >= 1;
			setClearDrawableVisible(visible);
		}
	}

	public void setClearDrawableVisible(boolean isVisible) {
		Drawable drawable = null;
		if (isVisible) {
			drawable = clearDrawable;
		}
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], drawable,
				getCompoundDrawables()[3]);
	}
}
