/*
 * Feeds a list widget with the menu entries in items, where each entry is a string resource id
 * shown as one text row.
 */
package com.caldelio.helper.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.helper.R;

/**
 * Items of the friend profile's drop-down menu; item 0 deletes the friend.
 */
public class ImDetailMenuAdapter extends BaseAdapter {

    public final Context context;
    public final int[] items = {R.string.im_delete_friend};

    public ImDetailMenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the resource id, boxed as an Integer, rather than the text.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of the platform simple_list_item_1 layout is a TextView, which lets the
            // cast below work on both new and reused rows.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(items[position]);
        return convertView;
    }
}
