/*
 * List adapter for a live match's players. Each row shows the avatar loaded with Glide, the
 * player's name and the name of the partner in the same group. Rows reuse the inflated view, but
 * look their child views up again on every call.
 */
package com.caldelio.Smarthelper.voo.live.member.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldelio.Smarthelper.R;

import java.util.List;

/**
 * 直播比赛的球员列表：头像、球员名、同组搭档名
 */
public class MatchRoomMemberListAdapter extends BaseAdapter {

	public List<MemberBean> members;
	public Context context;

	public MatchRoomMemberListAdapter(List<MemberBean> members, Context context) {
		this.members = members;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null member list shows as empty.
		return members == null ? 0 : members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_match_room_member, parent, false);
		}
		MemberBean member = members.get(position);
		((TextView) convertView.findViewById(R.id.member_name)).setText(member.PlayerName);
		((TextView) convertView.findViewById(R.id.member_pair)).setText(member.CPlayers == null ? "" : member.CPlayers.player_name);
		// The placeholder fills the avatar until the image loads, and dontAnimate turns off the
		// fade-in, so recycled rows switch images at once.
		Glide.with(context).load(member.Head_pic).placeholder(R.drawable.icon_default_head).dontAnimate()
				.into((ImageView) convertView.findViewById(R.id.member_head));
		return convertView;
	}
}
