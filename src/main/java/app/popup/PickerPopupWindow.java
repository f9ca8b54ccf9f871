package app.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup over the whole screen holding a picker layout (wheels with their title bar); each of the
 * given views (cancel, confirm, close, header) sends its taps to the one click listener.
 */
public class PickerPopupWindow extends PopupWindow {

	public PickerPopupWindow(View content, View.OnClickListener listener, View[] clickViews) {
		super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		for (View view : clickViews) {
			if (view != null) {
				view.setOnClickListener(listener);
			}
		}
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
