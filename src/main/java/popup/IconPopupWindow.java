/*
 * Builds a full-width popup from a vertical LinearLayout and inflates one row into it per
 * listener. Each row is labelled from the icon_popup_items string array by position, and a tap
 * runs that row's listener.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;

import java.util.List;

/**
 * Bottom popup for picking a picture: one row a listener, in the order take a photo, pick from the
 * album, cancel.
 */
public class IconPopupWindow extends PopupWindow {

    public IconPopupWindow(Context context, List<View.OnClickListener> listeners) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_icon_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout rows = (LinearLayout) getContentView();
        String[] labels = context.getResources().getStringArray(R.array.icon_popup_items);
        for (int i = 0; i < listeners.size(); i++) {
            TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.item_popup_icon_window, rows, false);
            // Listeners beyond the labels reuse the last label rather than reading past the end of
            // the array.
            row.setText(labels[Math.min(i, labels.length - 1)]);
            row.setOnClickListener(listeners.get(i));
            rows.addView(row);
        }
        // A background is set so that touches outside can dismiss the popup on platform versions
        // that require one.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
    }
}
