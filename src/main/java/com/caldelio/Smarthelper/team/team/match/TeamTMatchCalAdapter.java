/*
 * An array adapter that draws each string in one TextView, coloring row 0 red and every other row
 * black. Recycled rows are reused through a holder kept in the view tag, so findViewById runs only
 * when a row is first inflated.
 */
package com.caldelio.Smarthelper.team.team.match;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;

public class TeamTMatchCalAdapter extends ArrayAdapter<String>{
	private Context context;
	private int resource;
	public TeamTMatchCalAdapter(Context context, int resource,String[] strAry) {
		super(context, resource, strAry);
		this.context = context;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String record = getItem(position);
		MyViewHolder  holder;
		View view;
		if(convertView == null){
			holder = new MyViewHolder();
			// Inflating with a null parent means the item layout's root layout parameters are not
			// resolved against the ListView.
			view = LayoutInflater.from(context).inflate(resource, null);
			holder.t_tm_words = (TextView)view.findViewById(R.id.t_tm_words);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (MyViewHolder)view.getTag();
		}
		
		// the first line is shown highlighted
		if(position == 0){
			// Both branches set a color because a recycled view that last showed row 0 would
			// otherwise keep its red text on another row.
			holder.t_tm_words.setTextColor(context.getResources().getColor(R.color.team_red));
		}else{
			holder.t_tm_words.setTextColor(context.getResources().getColor(R.color.team_black));
		}
		holder.t_tm_words.setText(record);
		
		return view;
	}
	
	public class MyViewHolder{
		TextView t_tm_words;
	}

}
