/*
 * Binds a list of Branch items to branch_item_back rows, keeping the found views in a holder
 * stored as the row's tag. A selected branch marks its label selected and shows an icon chosen by
 * its type, while an unselected one hides the icon. The list is held by reference, so edits to it
 * appear on the next getView.
 */
package com.caldelio.Smarthelper.playball;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;

import java.util.List;

public class BranchAdapter extends BaseAdapter {

	public Context context;
	public List<Branch> branches;

	public BranchAdapter(Context context, List<Branch> branches) {
		this.context = context;
		this.branches = branches;
	}
	
	@Override
	public int getCount() {
		return this.branches.size();
	}

	/**
	 * Items are not exposed through the adapter: every position gives null here and 0 as its id,
	 * and data is reached only through the branches field.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BranchViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new BranchViewHolder();
			// Passing the parent with false applies the parent's layout parameters without
			// attaching the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.branch_item_back, parent, false);
			
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.textview_view);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BranchViewHolder) convertView.getTag();
		}

		Branch Branchs = branches.get(position);
		viewHolder.nameView.setText(Branchs.BranchName);

		// Both paths set selection and icon visibility, because a recycled row still carries the
		// state of the item it showed before.
		if (Branchs.isSelect) {
			viewHolder.nameView.setSelected(true);

			// Type 0 picks ic_icon_jia2x; any other value picks ic_icon_select.
			if (Branchs.type == 0) {
				viewHolder.iconView.setImageResource(R.drawable.ic_icon_jia2x);
			} else {
				viewHolder.iconView.setImageResource(R.drawable.ic_icon_select);
			}
			viewHolder.iconView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.nameView.setSelected(false);
			viewHolder.iconView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Inner class that holds the two views found once per inflated row.
	 */
	public class BranchViewHolder {
		public TextView nameView;
		public ImageView iconView;
	}
}
