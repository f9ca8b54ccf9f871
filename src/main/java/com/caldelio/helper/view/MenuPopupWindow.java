package com.caldelio.helper.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A drop-down menu: the list with the given id inside contentView shows the adapter's items, and a
 * tap on one goes to the listener. A tap outside closes it.
 */
public class MenuPopupWindow extends PopupWindow {

    public MenuPopupWindow(View contentView, int listId, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        ListView list = contentView.findViewById(listId);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
    }
}
