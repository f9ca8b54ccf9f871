/*
 * Lists hole rows with their scores. rows supplies the label and highlight flag for each position,
 * and scores, set separately, supplies the score at the same index. The scores list may hold
 * TeamMatchHoleScore, ResultGroupScore or HoleScore objects; setScore and getView both branch on
 * the runtime type and treat anything unmatched as HoleScore. setScores must be called before any
 * row other than position 9 is drawn, and scores must reach every such index of rows.
 */
package com.caldelio.Smarthelper.playball;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;
import com.caldelio.helper.bean.ResultGroupScore;

import java.util.List;

public class HoleScoreAdapter extends BaseAdapter {

	public List<HoleRow> rows;
	/**
	 * Untyped because three score classes share it; being volatile, a list set on another thread
	 * is seen by the next read.
	 */
	public volatile List<?> scores;
	public Context context;
	
	public HoleScoreAdapter(List<HoleRow> rows, Context context) {
		this.rows = rows;
		this.context = context;
	}
	
	/**
	 * Writes into the shared score object in place. ResultGroupScore holds an int, so its text is
	 * parsed and non-numeric text throws NumberFormatException. Nothing is redrawn until the
	 * adapter draws the row again.
	 */
	public void setScore(int idx, String score) {
		Object s = scores.get(idx);
		
		if (s instanceof TeamMatchHoleScore) {
			((TeamMatchHoleScore)s).Score = score;
		}
		else if (s instanceof ResultGroupScore) {
			((ResultGroupScore)s).Score = Integer.parseInt(score);
		}else {
			((HoleScore)s).Score = score;
		}
	}
	
	public void setScores(List<?> scores) {
		this.scores = scores;
	}
	
	public void setRows(List<HoleRow> rows) {
		this.rows = rows;
	}
	
	@Override
	public int getCount() {
		// The row count comes from rows, not from scores.
		return (int)this.rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the HoleRow at the position, not its score.
		return this.rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoleScoreViewHolder viewHolder;
		if (convertView == null) {
            viewHolder = new HoleScoreViewHolder();
            // Inflated without a parent, so the layout's root attributes give no layout parameters
            // and the list's defaults apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hole_score, null);
            viewHolder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.bg_total_layout);
            viewHolder.markLayout = (RelativeLayout) convertView.findViewById(R.id.score_mark_layout);
            viewHolder.labelView = (TextView) convertView.findViewById(R.id.item_hole_score_label);
            viewHolder.scoreView = (TextView) convertView.findViewById(R.id.item_hole_score_score);
            viewHolder.subScoreView = (TextView) convertView.findViewById(R.id.item_hole_score_subscore);
            convertView.setTag(viewHolder);
		} else {
            viewHolder = (HoleScoreViewHolder) convertView.getTag();
		}
		
		HoleRow row = this.rows.get(position);
		
		// 第9行没有对应的成绩
		if (position != 9) {
			String score = null;
			// Position and score index match one to one, skipping only position 9.
			Object s = this.scores.get(position);
			
			if (s instanceof TeamMatchHoleScore) {
				score = ((TeamMatchHoleScore)s).Score;
			}
			else if (s instanceof ResultGroupScore) {
				score = Integer.toString(((ResultGroupScore)s).Score);
			}else {
				score = ((HoleScore)s).Score;
			}
			
			// Null, empty or "0" shows "-"; e.g. a ResultGroupScore of 0 becomes "0" above and
			// then "-".
			if (TextUtils.isEmpty(score) || score.equals("0")) {
				score = "-";
			}
			viewHolder.scoreView.setText(score);
		} else {
			viewHolder.scoreView.setText("");
		}
		
		if (row.highlighted) {
            viewHolder.rowLayout.setBackgroundResource(R.drawable.gradient_shape);
            // Background resource 0 clears the mark layout's background.
            viewHolder.markLayout.setBackgroundResource(0);

            viewHolder.labelView.setTextColor(Color.WHITE);
            viewHolder.scoreView.setTextColor(Color.WHITE);
            viewHolder.subScoreView.setTextColor(Color.WHITE);
		}
		else{
			// Non-highlighted rows with empty text get a transparent gradient and no mark; rows
			// with text get the white gradient, the hole_score_shape mark and darker text colors.
			if ("".equals(row.text)) {
                viewHolder.rowLayout.setBackgroundResource(R.drawable.transparent_gradient_shape);
                viewHolder.markLayout.setBackgroundResource(0);

                viewHolder.subScoreView.setTextColor(Color.WHITE);
			}
			else {
                viewHolder.rowLayout.setBackgroundResource(R.drawable.white_gradient_shap);
                viewHolder.markLayout.setBackgroundResource(R.drawable.hole_score_shape);

                viewHolder.labelView.setTextColor(0xff53504b);
                viewHolder.scoreView.setTextColor(0xff716c66);
                viewHolder.subScoreView.setTextColor(0xff716c66);
			}
		}
		
		viewHolder.labelView.setText(row.text);
		
		return convertView;
	}

    /**
     * Static holder for the five views found once per inflated row.
     */
    public static class HoleScoreViewHolder {
        public RelativeLayout rowLayout;
        public RelativeLayout markLayout;
        public TextView labelView;
        public TextView scoreView;
        public TextView subScoreView;
    }

}
