/*
 * Styles a tab-like TextView in either an on or an off look. initAttributes reads both looks from
 * XML once, at construction: text colors, background colors, top icons and text sizes.
 * setTextViewOnChenga and setTextViewOffChenga each pass one set to applyStyle, which swaps the
 * icon, text color, background, text size and top padding together.
 */
package com.caldelio.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.caldelio.frame.R;

public class TextViewOnClickView extends TextView {

	/**
	 * Holds the icon most recently set by applyStyle, and is null until the first call.
	 */
	public Drawable Drawable;
    public int textOnColor;
    public int textOffColor;
    public int bgOnColor;
    public int bgOffColor;
    
    public int onIconRes;
    public int offIconRes;
    public float textOnSize;
    public float textOffSize;
	
	public TextViewOnClickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context,attrs);
	}

	/**
     * 设置颜色值
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        // Each default below applies when the attribute is absent from the XML, and the array is
        // recycled only after the last read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomColor_home);
        textOnColor = a.getColor(R.styleable.CustomColor_home_tv_OnColor, Color.parseColor("#64687D"));
        textOffColor = a.getColor(R.styleable.CustomColor_home_tv_OffColor, Color.parseColor("#FFFFFF"));
        bgOnColor = a.getColor(R.styleable.CustomColor_home_bg_OnColor, Color.parseColor("#ff5c49"));
        bgOffColor = a.getColor(R.styleable.CustomColor_home_bg_OffColor, Color.parseColor("#26272C"));
        
        onIconRes = a.getResourceId(R.styleable.CustomColor_home_tv_On_resources, R.drawable.fairway_icon_on);
        offIconRes = a.getResourceId(R.styleable.CustomColor_home_tv_Off_resources, R.drawable.fairway_icon_off);
        // getDimension returns pixels, so the 12 and 11 defaults are scaled to pixels as well;
        // applyStyle later divides both by scaledDensity.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        textOnSize = a.getDimension(R.styleable.CustomColor_home_tv_On_size, 12 * scaledDensity);
        textOffSize = a.getDimension(R.styleable.CustomColor_home_tv_Off_size, 11 * scaledDensity);
        a.recycle();
    }
    
    public final void applyStyle(Context context, boolean selected, int iconRes, int textColor, float textSize, int bgColor, int paddingTop) {
        Drawable = getResources().getDrawable(iconRes);
        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to its
        // minimum size first.
        this.Drawable.setBounds(0, 0, this.Drawable.getMinimumWidth(), this.Drawable.getMinimumHeight());
        this.setCompoundDrawables(null, this.Drawable, null, null);
        this.setTextColor(textColor);
        // The selected look uses a fixed background drawable, so the passed color is applied only
        // in the unselected state.
        if(selected){
        	this.setBackgroundResource(R.drawable.home_tab_selected_bg);
        }else {
        	this.setBackgroundColor(bgColor);
		}
        
        // For example, a 24 px size at scaledDensity 2 gives (int)(12 + 0.5) = 12, which
        // setTextSize takes as 12 sp, or 24 px again.
        this.setTextSize(dipToPx(context, textSize));
        this.setPadding(0, paddingTop, 0, 0);
    }

    public void setTextViewOffChenga(Context context) {
        // The unselected state gets a 16 px top padding, and the selected state gets 8 px.
        applyStyle(context, false, offIconRes, textOffColor, textOffSize, bgOffColor, 16);
    }

    public void setTextViewOnChenga(Context context) {
        applyStyle(context, true, onIconRes, textOnColor, textOnSize, bgOnColor, 8);
    }

    // Divides a pixel size by the scaled density, giving the value setTextSize expects
    public static int dipToPx(Context context, float size) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (size / scale + 0.5f);
    }

}
