/*
 * Adds a second per-position id lookup and view builder beside the standard ListAdapter ones.
 */
package app.wheel.listener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface ExtendedListAdapter extends ListAdapter{
	long getItemId2(int position);
	
	View getView2(int position, View convertView, ViewGroup parent);
}
