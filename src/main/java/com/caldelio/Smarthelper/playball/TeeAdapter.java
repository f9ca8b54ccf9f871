/*
 * Lists tee entries in item_hole_info rows. Each row shows the distance to the hole as text from
 * UnitUtils with the unit name beside it, an icon picked by the tee's type code, and a background
 * set by the row's place in the list. The inflater is made once in the constructor and reused, and
 * tees is held by reference.
 */
package com.caldelio.Smarthelper.playball;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.helper.utils.UnitUtils;

import java.util.List;

public class TeeAdapter extends BaseAdapter {

	public List<TeeInfo> tees;
	public LayoutInflater inflater;
	public Context context;
	
	public TeeAdapter(List<TeeInfo> tees, Context context) {
		this.tees = tees;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return (int) this.tees.size();
	}

	@Override
	public Object getItem(int position) {
		return this.tees.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeeViewHolder th;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_hole_info, null);
			th = new TeeViewHolder();
			th.holeView = (TextView)convertView.findViewById(R.id.textview_hole);
			th.parView = (TextView)convertView.findViewById(R.id.textview_par);
			th.typeIcon = (ImageView)convertView.findViewById(R.id.imageview_hole_type);
			th.rowBackground = (RelativeLayout)convertView.findViewById(R.id.header_layout);
			convertView.setTag(th);
		}else{
			th = (TeeViewHolder)convertView.getTag();
		}

		// A lone row gets single_list_shape; otherwise the first and last rows get their own
		// shapes and middle rows the lite_bg color, e.g. three tees give first, color, last. Every
		// path sets a background, so a recycled row keeps no old shape.
		if(tees.size()==1){
			th.rowBackground.setBackgroundResource(R.drawable.single_list_shape);
		}else{
			if(position==0){
				th.rowBackground.setBackgroundResource(R.drawable.first_list_shape);
			}else if(position==tees.size()-1){
				th.rowBackground.setBackgroundResource(R.drawable.last_list_shape);
			}else{
				th.rowBackground.setBackgroundColor(this.context.getResources().getColor(R.color.lite_bg));
			}
		}
		
		// Text shorter than three characters gets two trailing spaces, e.g. "95" becomes "95  ";
		// null or empty text is left as it is.
		String toHole = UnitUtils.toMeters(this.tees.get(position).tohole);

		if (!TextUtils.isEmpty(toHole) && toHole.length() < 3) {
			toHole += "  ";
		}
		th.holeView.setText(toHole);
		th.parView.setText(UnitUtils.getUnitName());
		
		// Type codes are compared as strings; a null type throws NullPointerException at equals,
		// and codes other than "1" to "5" get the gold background.
		String holeType = this.tees.get(position).type;
		if (holeType.equals("1")) {
			th.typeIcon.setImageResource(R.drawable.teelist_background_red);
		}else if (holeType.equals("2")) {
			th.typeIcon.setImageResource(R.drawable.teelist_background_yellow);
		}else if (holeType.equals("3")) {
			th.typeIcon.setImageResource(R.drawable.teelist_background_white);
		}else if (holeType.equals("4")) {
			th.typeIcon.setImageResource(R.drawable.teelist_background_blue);
		}else if (holeType.equals("5")) {
			th.typeIcon.setImageResource(R.drawable.teelist_background_black);
		}else {
			th.typeIcon.setImageResource(R.drawable.teelist_background_gold);
		}
		return convertView;
	}

	public static class TeeViewHolder {
		public TextView holeView;
		public TextView parView;
		public ImageView typeIcon;
		public RelativeLayout rowBackground;
	}
	
}
