/*
 * Makes a header-and-item row checkable by forwarding each Checkable call to the wrapped item
 * view, which must itself implement Checkable.
 */
package app.wheel.listener;

import android.content.Context;
import android.widget.Checkable;

/**
 * 支持选中状态的列表项
 */
public class CheckableItemView extends HeaderItemLayout implements Checkable {

	public CheckableItemView(Context context) {
		super(context);
	}

	@Override
	public boolean isChecked() {
		return ((Checkable) item).isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		((Checkable) item).setChecked(checked);
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}

}
