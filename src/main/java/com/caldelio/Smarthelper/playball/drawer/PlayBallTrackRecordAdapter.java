/*
 * List adapter that renders one row per TraceRecord: serial number, distance, an optional fairway
 * result before the club name, and a penalty badge. It caches the list's count in size, which
 * getView uses to find the last row. Replacing the list through resetList or resetList2 keeps the
 * list and size in step. Rows reuse their views through ViewHolder tags.
 */
package com.caldelio.Smarthelper.playball.drawer;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TraceRecordAdapter;
import com.caldelio.common.utils.CommonUtils;

import java.util.List;

import app.util.ClubUtils;

public class PlayBallTrackRecordAdapter extends BaseAdapter {
    public List<TraceRecord> recordInfo;
    /**
     * Penalty labels are indexed by the Penalty value minus one: Penalty "1" shows the first
     * label, "2" the second.
     */
    public String[] faArr = {"① 罚杆", "②罚杆"};
    public int size;

    /**
     * Uses the list returned by the given adapter's getTraceRecords and caches its count.
     */
    public PlayBallTrackRecordAdapter(TraceRecordAdapter adapter) {
        recordInfo = adapter.getTraceRecords();
        size = recordInfo.size();
    }

    @Override
    public int getCount() {
        return recordInfo.size();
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
    public View getView(int position, View arg1, ViewGroup parent) {
        TraceRecord traceRecord = recordInfo.get(position);
        ViewHolder viewHolder = null;
        // A fresh row inflates hole_forscorecard and stores its text views in a tag. A recycled
        // row reads the holder back instead of searching for the views again.
        if (arg1 == null) {
            viewHolder = new ViewHolder();
            arg1 = View.inflate(parent.getContext(), R.layout.hole_forscorecard, null);
            viewHolder.r_seri = (TextView) arg1.findViewById(R.id.r_seri);
            viewHolder.r_type = (TextView) arg1.findViewById(R.id.r_type);
            viewHolder.r_dis = (TextView) arg1.findViewById(R.id.r_dis);
            viewHolder.tv_track_pole_fa = (TextView) arg1.findViewById(R.id.tv_track_pole_fa);
            arg1.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) arg1.getTag();
        }
        String id = traceRecord.Serial;
        String disStr = "";
        String dis = traceRecord.Distance;
        // A zero distance shows the in-progress label only on the last row and only when the club
        // type is not "3"; otherwise the cell is blank. Example: with size 3, the row at position
        // 2 with ClubsType "1" shows it, but the row at position 1 does not. Any non-zero distance
        // gets the yard suffix, so "150" becomes "150码".
        if (dis.equals("0")) {
            if ((size - 1 == position || size == 1) && !traceRecord.ClubsType.equals("3")) {
                disStr = "记录中";
            }
            CommonUtils.logDebug("test4 disStr " + disStr);
        } else {
            disStr = dis + "码";
        }
        String cubType = "";
        // Club type "3" is labelled PT directly, and every other type is looked up by ClubUtils
        // from the type and the club id.
        if (traceRecord.ClubsType.equals("3")) {
            cubType = "PT";
        } else {
            cubType = ClubUtils.findClubNameByText(traceRecord.ClubsType, traceRecord.ClubsId);
        }
        String rType = "";
        // Only the first row shows a fairway result, and only when it is non-empty and not "0": -2
        // shows right, -1 shows left, and any other value shows a hit.
        if (position == 0 && !TextUtils.isEmpty(traceRecord.FairwayHit) && !traceRecord.FairwayHit.equals("0")) {
            switch (Integer.parseInt(traceRecord.FairwayHit)) {
                case -2:
                    rType = "偏右  ";
                    break;
                case -1:
                    rType = "偏左  ";
                    break;
                default:
                    rType = "命中  ";
                    break;
            }
        }
        viewHolder.r_seri.setText(id);
        viewHolder.r_dis.setText(disStr);
        viewHolder.r_type.setText(rType + cubType);
        // A null Penalty counts as 0. INVISIBLE hides the badge but keeps its layout space, so the
        // rows stay aligned.
        int faType = traceRecord.Penalty == null ? 0 : Integer.parseInt(traceRecord.Penalty);
        if (faType == 0) {
            viewHolder.tv_track_pole_fa.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tv_track_pole_fa.setVisibility(View.VISIBLE);
            viewHolder.tv_track_pole_fa.setText(faArr[faType - 1]);
        }
        return arg1;
    }

    public void resetList(List<TraceRecord> recordInfo) {
        this.recordInfo = recordInfo;
        size = recordInfo.size();
        this.notifyDataSetChanged();
    }

    public void resetList2(List<TraceRecord> recordInfo, HoleScore holeScore) {
        this.recordInfo = recordInfo;
        size = recordInfo.size();
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        public TextView r_dis;
        public TextView r_seri;
        public TextView r_type;
        public TextView tv_track_pole_fa;
    }
}
