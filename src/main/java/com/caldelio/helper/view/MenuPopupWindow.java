/*
 * Builds a focusable popup sized to wrap its content view, wires the first ListView found in that
 * view to the adapter and click listener, and exposes the arrow view for the caller to position.
 */
package com.caldelio.helper.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Drop-down menu: the content view's list shows the adapter's items and reports taps to the
 * listener; arrowViewId names the view that points at the anchor.
 */
public class MenuPopupWindow extends PopupWindow {

    public final View arrowView;

    public MenuPopupWindow(View contentView, int arrowViewId, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Null when the content view holds no view with that id.
        arrowView = contentView.findViewById(arrowViewId);
        ListView list = findList(contentView);
        if (list != null) {
            list.setAdapter(adapter);
            list.setOnItemClickListener(listener);
        }
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Searches depth-first in child order, testing the content view itself first; it returns null
     * when there is no ListView, and then the adapter and listener go unused.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
