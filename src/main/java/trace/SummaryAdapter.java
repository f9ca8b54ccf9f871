/*
 * Lists the shots of one hole and builds the score line under them. The rows and getScoreText
 * share distance and club, so a putt (distance "PT") shows no club, and the last shot gains the
 * holed mark only when the hole score says the ball is in. update swaps both inputs and refreshes
 * the list.
 */
package trace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.TraceRecord;

import java.util.List;

import app.util.ClubUtils;

/**
 * The hole's shot summary: one row a shot, the last one marked as holed when the hole score says
 * so, and the last shot's line as the score text.
 */
public class SummaryAdapter extends BaseAdapter {

    public Context context;
    public HoleScore holeScore;
    public List<TraceRecord> records;

    public SummaryAdapter(Context context, HoleScore holeScore, List<TraceRecord> records) {
        this.context = context;
        this.holeScore = holeScore;
        this.records = records;
    }

    /**
     * Both fields are replaced before the refresh, since the holed mark on the last row depends on
     * the pair.
     */
    public void update(List<TraceRecord> records, HoleScore holeScore) {
        this.records = records;
        this.holeScore = holeScore;
        notifyDataSetChanged();
    }

    /** E.g. "第3杆    PT    进洞" for the last shot; blank with no shots. */
    public String getScoreText() {
        if (records.isEmpty()) {
            return "";
        }
        int last = records.size() - 1;
        // Uses the last record's serial and club(last), so the holed mark follows the same rule as
        // the last row.
        return "第" + records.get(last).Serial + "杆    " + distance(records.get(last)) + "    " + club(last);
    }

    public String distance(TraceRecord record) {
        // Any distance other than "PT" gets the yards suffix, so "150" becomes "150yds".
        return record.Distance.equals("PT") ? record.Distance : record.Distance + "yds";
    }

    public String club(int position) {
        TraceRecord record = records.get(position);
        boolean putt = record.Distance.equals("PT");
        String name = putt ? "" : ClubUtils.findClubNameByText(record.ClubsType, record.ClubsId);
        // Only the final row may carry 进洞, and a null hole score leaves it off; a holed putt shows
        // the mark alone, while a holed full shot shows it after the club name.
        if (position == records.size() - 1 && holeScore != null && holeScore.isInHole) {
            return putt ? "进洞" : name + " 进洞";
        }
        return name;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.items_tracerecord_run, parent, false);
        }
        TraceRecord record = records.get(position);
        ((TextView) convertView.findViewById(R.id.tv_serial)).setText("第 " + record.Serial + " 杆");
        ((TextView) convertView.findViewById(R.id.tv_distance)).setText(distance(record));
        ((TextView) convertView.findViewById(R.id.tv_club)).setText(club(position));
        return convertView;
    }
}
