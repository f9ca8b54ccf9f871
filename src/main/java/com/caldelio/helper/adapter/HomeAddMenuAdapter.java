package com.caldelio.helper.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;

/**
 * The items of the home's add menu, in the order NewHomeFragment's click handler expects:
 * add friend, scan to play, my card, invite friends.
 */
public class HomeAddMenuAdapter extends BaseAdapter {

    private static final int[] ITEMS = {R.string.home_add_friend, R.string.home_scan_play, R.string.home_my_card, R.string.home_invite_friends};

    @Override
    public int getCount() {
        return ITEMS.length;
    }

    @Override
    public Object getItem(int position) {
        return ITEMS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView item = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_add_menu, parent, false));
        item.setText(ITEMS[position]);
        return item;
    }
}
