/*
 * Adapts a hole's shot records to the rows of the share image. Each row shows the serial, the
 * club, the distance in yards and a penalty mark, and it reuses PlayBallTrackRecordAdapter's
 * ViewHolder on the hole_forscorecard layout. resetList swaps in a new list and redraws.
 */
package com.caldelio.Smarthelper.playball.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.TraceRecord;

import java.util.List;

import app.util.ClubUtils;

/**
 * Rows of the hole's shots on the share image: serial, club, distance and penalty, in the rows
 * PlayBallTrackRecordAdapter uses in the drawer.
 */
public class PlayBallTrackRecordShareAdapter extends BaseAdapter {
    public Context context;
    public List<TraceRecord> recordInfo;
    /**
     * Labels for penalty values 1 and 2, chosen by Penalty minus one.
     */
    public String[] faArr = {"① 罚杆", "②罚杆"};

    public PlayBallTrackRecordShareAdapter(Context context, List<TraceRecord> recordInfo) {
        this.context = context;
        this.recordInfo = recordInfo;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return recordInfo == null ? 0 : recordInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return recordInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayBallTrackRecordAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hole_forscorecard, parent, false);
            holder = new PlayBallTrackRecordAdapter.ViewHolder();
            holder.r_seri = (TextView) convertView.findViewById(R.id.r_seri);
            holder.r_type = (TextView) convertView.findViewById(R.id.r_type);
            holder.r_dis = (TextView) convertView.findViewById(R.id.r_dis);
            holder.tv_track_pole_fa = (TextView) convertView.findViewById(R.id.tv_track_pole_fa);
            convertView.setTag(holder);
        } else {
            holder = (PlayBallTrackRecordAdapter.ViewHolder) convertView.getTag();
        }
        TraceRecord record = recordInfo.get(position);
        holder.r_seri.setText(record.Serial);
        // Club type "3" is shown as PT; any other type is turned into a name by ClubUtils from the
        // type and the club id.
        holder.r_type.setText("3".equals(record.ClubsType) ? "PT" : ClubUtils.findClubNameByText(record.ClubsType, record.ClubsId));
        // A distance of "0" leaves the cell blank; any other value is shown with the yard suffix,
        // so "150" becomes "150码".
        holder.r_dis.setText("0".equals(record.Distance) ? "" : record.Distance + "码");
        int penalty = record.Penalty == null ? 0 : Integer.parseInt(record.Penalty);
        // INVISIBLE rather than GONE keeps the penalty cell's space, so the columns stay aligned
        // between rows with and without a penalty.
        holder.tv_track_pole_fa.setVisibility(penalty == 0 ? View.INVISIBLE : View.VISIBLE);
        if (penalty > 0) {
            // Penalty 1 shows faArr[0] and penalty 2 shows faArr[1]; a missing Penalty counts as 0
            // and shows no mark.
            holder.tv_track_pole_fa.setText(faArr[penalty - 1]);
        }
        return convertView;
    }

    public void resetList(List<TraceRecord> recordInfo) {
        this.recordInfo = recordInfo;
        notifyDataSetChanged();
    }
}
