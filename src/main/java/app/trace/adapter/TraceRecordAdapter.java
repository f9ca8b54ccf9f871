/*
 * Lists a hole's shot records, showing shot number, distance and club per row, and builds a
 * one-line title from the last record. The last row also says whether the ball was holed, based on
 * the score's isInHole.
 */
package app.trace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;

import java.util.List;

import app.util.ClubUtils;

public class TraceRecordAdapter extends BaseAdapter {

    public Context context;
    public List<TraceRecord> records;
    public TeamMatchHoleScore score;
    public String title;

    /**
     * The title is built only for a non-empty list, so an empty list leaves it null.
     */
    public TraceRecordAdapter(Context context, TeamMatchHoleScore score, List<TraceRecord> traceRecords) {
        this.context = context;
        this.records = traceRecords;
        this.score = score;
        if (traceRecords.size() > 0) {
            buildTitle();
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * An empty new list leaves the previous title in place; the list view is refreshed either way.
     */
    public void setRecords(List<TraceRecord> traceRecords, TeamMatchHoleScore score) {
        this.records = traceRecords;
        this.score = score;
        if (traceRecords.size() > 0) {
            buildTitle();
        }
        notifyDataSetChanged();
    }

    /**
     * Example: Serial 3 and Distance "150" with an empty ClubsType give "第3杆    150yds    ".
     * Distance "PT" is shown unchanged. A ClubsType that is empty or "进洞" is kept as is; any other
     * value is looked up through ClubUtils. Distance and ClubsType must be non-null.
     */
    public void buildTitle() {
        int lastPos = getCount() - 1;
        TraceRecord record = records.get(lastPos);
        String serial = "第" + record.Serial + "杆";
        String distance = record.Distance.equals("PT") ? record.Distance : record.Distance + "yds";
        String clubType = record.ClubsType;
        clubType = (clubType.equals("") || clubType.equals("进洞"))
                ? clubType
                : ClubUtils.findClubNameByText(clubType, record.ClubsId);
        title = serial + "    " + distance + "    " + clubType;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        TraceRecord record = records.get(i);
        // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag only
        // when convertView is null.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                R.layout.trace_new_item_record, null);
            holder.serialText = (TextView) convertView.findViewById(R.id.trace_record_serial);
            holder.distanceText = (TextView) convertView.findViewById(R.id.trace_record_distance);
            holder.clubText = (TextView) convertView.findViewById(R.id.trace_record_club);
            holder.container = (LinearLayout) convertView.findViewById(R.id.trave_new_record_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) (convertView.getTag());
        }
        // Alpha 225 out of 255 makes the row background slightly translucent.
        holder.container.getBackground().setAlpha(225);
        String serial = "第 " + record.Serial + " 杆";

        String distance = record.Distance;
        if (distance.equals("PT")) {
            distance = record.Distance;
        } else {
            distance += "yds";
        }
        String club = "";
        // On the last row a holed putt ("PT") shows only "进洞", any other holed shot shows the club
        // name plus " 进洞", and a shot that was not holed shows just the club. Earlier putts show
        // no club. score is read only here, so it must be non-null whenever the list has rows.
        if (i == getCount() - 1) {
            // 最后一杆
            if (score.isInHole) {
                // 进洞
                if (distance.contains("PT")) {
                    club = "进洞";
                } else {
                    club = ClubUtils.findClubNameByText(record.ClubsType, record.ClubsId) + " 进洞";
                }
            } else {
                club = ClubUtils.findClubNameByText(record.ClubsType, record.ClubsId);
            }
        } else {
            // 非最后一杆
            if (distance.contains("PT")) {
                club = "";
            } else {
                club = ClubUtils.findClubNameByText(record.ClubsType, record.ClubsId);
            }
        }
        holder.serialText.setText(serial);
        holder.distanceText.setText(distance);
        holder.clubText.setText(club);
        return convertView;
    }

    /**
     * Caches the row's text views and container so getView skips findViewById on recycled rows.
     */
    public class ViewHolder {
        public TextView serialText;
        public TextView distanceText;
        public TextView clubText;
        public LinearLayout container;
    }
}
