/*
 * Feeds a list view one row per recorded shot, writing the raw serial, the raw distance and the
 * club name looked up from the record's club type and id. update swaps in a new list and
 * refreshes.
 */
package trace;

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
 * The shots recorded on the hole so far, one row each: shot number, distance and club.
 */
public class TraceAdapter extends BaseAdapter {

    public Context context;
    public List<TraceRecord> records;

    public TraceAdapter(Context context, List<TraceRecord> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * The list is kept by reference, so changes made to it later show only after another notify.
     */
    public void update(List<TraceRecord> records) {
        this.records = records;
        notifyDataSetChanged();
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
        // Unlike the summary rows that share this layout, the distance gets no yards suffix and
        // putts still get a club lookup.
        TraceRecord record = records.get(position);
        ((TextView) convertView.findViewById(R.id.tv_serial)).setText(record.Serial);
        ((TextView) convertView.findViewById(R.id.tv_distance)).setText(record.Distance);
        ((TextView) convertView.findViewById(R.id.tv_club)).setText(ClubUtils.findClubNameByText(record.ClubsType, record.ClubsId));
        return convertView;
    }
}
