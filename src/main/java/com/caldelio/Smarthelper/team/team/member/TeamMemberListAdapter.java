/*
 * Read-only list adapter that shows each member's nickname and circular avatar, loaded with Glide
 * with a placeholder icon while it loads. Rows are recycled through a holder kept in the view tag,
 * and resetList swaps the whole list and redraws.
 */
package com.caldelio.Smarthelper.team.team.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberBean;

import java.util.List;

import app.transform.CircleCropTransform;

import com.bumptech.glide.Glide;
import com.caldelio.helper.config.AppConfig;

public class TeamMemberListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This field must not be null, because getCount and getView use it directly.
	 */
	List<TeamMemberBean> recordInfoList;

	public TeamMemberListAdapter(Context context,
			List<TeamMemberBean> recordInfoList) {
		super();
		this.context = context;
		this.recordInfoList = recordInfoList;
	}

	@Override
	public int getCount() {
		return recordInfoList.size();
	}

	@Override
	public Object getItem(int i) {
		return recordInfoList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position is used as the id, so ids are not stable across resetList.
		return i;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		final TeamMemberBean item = recordInfoList.get(position);
		MyViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new MyViewHolder();
			// Inflating with a null parent means the item layout's root layout parameters are not
			// resolved against the list.
			view = LayoutInflater.from(context).inflate(R.layout.team_t_mem_item, null);
			holder.t_member_photo_iv = (ImageView) view
					.findViewById(R.id.t_member_photo_iv);
			holder.t_member_name = (TextView) view
					.findViewById(R.id.t_member_name);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (MyViewHolder) view.getTag();
		}
		
		// The text is set on every bind so a recycled row never keeps a previous member's name.
		holder.t_member_name.setText(item.Nickname);

		// Icon is appended to the image host's prefix, so a null Icon becomes the text "null" in the URL.
		Glide.with(context).load(AppConfig.getImageBaseUrl("https://files.example/") + "icon" + item.Icon).placeholder(R.drawable.user_icon).transform(new CircleCropTransform(context)).crossFade().into(holder.t_member_photo_iv);

		return view;
	}

	public void resetList(List<TeamMemberBean> list) {
		// The caller's list is stored by reference, so later changes the caller makes to it appear
		// on the next redraw.
		recordInfoList = list;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEmpty() {
		// Always returning false means a ListView empty view tied to this adapter is never shown,
		// even when the list has zero members.
		return false;
	}

	public class MyViewHolder {
		ImageView t_member_photo_iv;
		TextView t_member_name;
	}

}
