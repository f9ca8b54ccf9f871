/*
 * Shows a list of strings in a wheel picker, putting each entry into the text view of the
 * item_wheel_text layout with a fixed text size and item height.
 */
package com.caldelio.Smarthelper.playball;

import android.content.Context;

import com.caldelio.Smarthelper.R;

import wheel.WheelTextAdapter;

import java.util.List;

public class StringWheelAdapter extends WheelTextAdapter {

	public List<String> items;

	public StringWheelAdapter(Context context, List<String> items) {
		super(context, R.layout.item_wheel_text, 0);
		setItemTextResource(R.id.text);
		// Only the reference is kept, so later changes to the list show up in the count and the
		// item text.
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		return items.get(index);
	}
	
	@Override 
	public int getTextSize() {
		return 32;
	}
	
	@Override 
	public int getItemHeight() {
		return 40;
	}
}
