/*
 * Button that swaps its left icon, its text color and a linked layout's background between an on
 * set and an off set while it is touched. The constructor reads the colors and icons from XML
 * attributes, with defaults, and installs a touch listener. Press and move apply the on set
 * through applyStyle, and release applies the off set.
 */
package com.caldelio.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caldelio.frame.R;

public class ButtonOnTouchView extends Button {

	public int offTextColor, onTextColor;
	public int offIconRes, onIconRes;
	public int offBackgroundColor, onBackgroundColor;
	public LinearLayout layout;
	public Drawable iconDrawable;

	public ButtonOnTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public final void initAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomColor);
		offTextColor = typedArray.getColor(R.styleable.CustomColor_btnOffColor, Color.parseColor("#A8A9AB"));
		onTextColor = typedArray.getColor(R.styleable.CustomColor_btnOnColor, Color.parseColor("#FFFFFF"));
		onIconRes = typedArray.getResourceId(R.styleable.CustomColor_resourcesOn, R.drawable.fairway_icon_on);
		offIconRes = typedArray.getResourceId(R.styleable.CustomColor_resourcesOff, R.drawable.fairway_icon_off);
		// The listener returns false, so the Button still handles the touch and click listeners
		// keep firing. ACTION_CANCEL falls to the default branch, so a cancelled touch leaves the
		// on style in place.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					applyStyle(onIconRes, onTextColor, layout, onBackgroundColor);
					break;
				case MotionEvent.ACTION_MOVE:
					applyStyle(onIconRes, onTextColor, layout, onBackgroundColor);
					break;
				case MotionEvent.ACTION_UP:
					applyStyle(offIconRes, offTextColor, layout, offBackgroundColor);
					break;
				default:
					break;
				}
				return false;
			}
		});
		typedArray.recycle();
	}

	/** 切换图标、文字颜色和背景色 */
	public final void applyStyle(int iconRes, int textColor, LinearLayout layout, int backgroudColor) {
		iconDrawable = getResources().getDrawable(iconRes);
		// setCompoundDrawables draws nothing without bounds, so the icon is first sized to its
		// minimum width and height.
		iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
		setCompoundDrawables(iconDrawable, null, null, null);
		setTextColor(textColor);
		layout.setBackgroundColor(backgroudColor);
	}
}
