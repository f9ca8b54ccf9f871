/*
 * EditText that shows a clear icon at its right edge only while it has focus and holds text,
 * clears the text when that icon is tapped, and forwards each text change to an optional listener.
 * Focus and text listeners are attached at construction. setup must run before the icon can
 * appear, because onTouchEvent reads the width of clearIcon.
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

import com.caldelio.frame.R;

/**
 * @ClassName: ClearEditText
 * @Description: 自定义 EditText 控件：能够显示输入的内容并且可以清除整个输入
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener,
		TextWatcher {
	public Drawable clearIcon;
	public boolean clearOnFocus;
	public TextChangeListener listener; // 输入字符串变化监听器，将文本传递出去

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addListeners();
	}

	// 初始化 EditText 的响应事件处理器
	public final void addListeners() {
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	// 初始化“输入内容清除按钮”
	public void setup(boolean clearOnFocus, TextChangeListener listener) {
		this.clearOnFocus = clearOnFocus;
		this.listener = listener;

		// 获得图标资源
		clearIcon = this.getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(R.drawable.app_edit_clear_bg);
		}
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
				clearIcon.getIntrinsicHeight());

		// 将“输入内容清除按钮”设为隐藏状态
		setClearIconVisible(false);
	}

	/**
	 * ClearEditText 焦点变化处理
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) { // 获得焦点
			setClearIconVisible(getText().length() > 0);
		} else { // 失去焦点
			setClearIconVisible(false);
		}
	}

	/**
	 * TextWatcher 实现
	 */
	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count,
			int after) {

	}

	/**
	 * TextWatcher 实现输入框内容变化处理
	 */
	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		// 输入内容变化时，处理“输入内容清除按钮”的显示逻辑
		setClearIconVisible(charSequence.length() > 0);

		// 如果有监听，则将当前的文本内容传递出去
		if (listener != null) {
			listener.onTextChange(charSequence.toString()); // 将文本传递出去
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	/**
	 * 为“输入内容清除按钮”添加触摸处理，当点击“输入内容清除按钮”时，就清除输入框的内容
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null) {
			// A tap counts when the finger lifts inside the icon's horizontal band, and height is
			// not checked. With width 300, right padding 10 and a 40-pixel icon, x must lie
			// strictly between 250 and 290.
			boolean isClicked = (event.getAction() == MotionEvent.ACTION_UP)
					&& (event.getX() > (getWidth() - getPaddingRight() - clearIcon
							.getIntrinsicWidth()))
					&& (event.getX() < ((getWidth() - getPaddingRight())));
			if (isClicked) {
				// Clearing fires onTextChanged, which hides the icon and passes an empty string to
				// the listener.
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 设置“输入内容清除按钮”是否显示
	 * @param visible 显示或隐藏标识
	 */
	public void setClearIconVisible(boolean visible) {
		Drawable rightIcon = (visible) ? clearIcon : null;
		// All four compound drawables are passed back, so only the right one changes.
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], rightIcon,
				getCompoundDrawables()[3]);
	}

	/**
	 * 输入内容变化监听
	 */
	public interface TextChangeListener {
		/**
		 * 处理输入框内容变化
		 * @param text 变化后的文本
		 */
		void onTextChange(String text);
	}
}
