/*
 * Feeds a list of TraceRecord entries to an Android list view, one row per entry showing its
 * serial, club and distance, with a penalty label appended. Entries whose ClubsType is "3" and
 * whose distance is "0" use a separate layout, and all others use the run layout. Views are
 * recycled through a holder cached in each row's tag. updateRecords swaps the list and refreshes
 * the stored count that getView uses to find the last row.
 */
package com.caldelio.Smarthelper.career.tracerecord.trackrebuild;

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

public class TraceRecordAdapter extends BaseAdapter {
  public Context Context;
  public List<TraceRecord> TraceRecords;
  /**
   * List size taken at construction or in updateRecords and used to find the last row; only those
   * two places keep it in step with TraceRecords.
   */
  public int TraceRecordCount;
  public HoleScore mHoleScore;
  /**
   * Penalty labels indexed by the parsed Penalty value, so Penalty must be null or parse to 0, 1
   * or 2; entries 1 and 2 are replaced from resources in the constructor.
   */
  public String[] mPuntName = {"", "①罚杆", "②罚杆"};

  public TraceRecordAdapter(Context context, HoleScore holeScore, List<TraceRecord> traceRecordList) {
    this.Context = context;
    this.TraceRecords = traceRecordList;
    this.mHoleScore = holeScore;
    mPuntName[1] = context.getString(R.string.punt_name_1);
    mPuntName[2] = context.getString(R.string.punt_name_2);
    TraceRecordCount = traceRecordList.size();
  }

  public List<TraceRecord> getTraceRecords() {
    return TraceRecords;
  }

  @Override
  public int getCount() {
    return TraceRecords.size();
  }

  @Override
  public Object getItem(int position) {
    return TraceRecords.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Two layouts, matching codes 0 and 1 from getItemViewType, so the list recycles a row only into
   * a view of the same kind.
   */
  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    TraceRecord entity = TraceRecords.get(position);
    if (entity.ClubsType.equals("3") && entity.Distance.equals("0")) {
      return 0;
    } else {
      return 1;
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TraceRecord entity = TraceRecords.get(position);
    int type = getItemViewType(position);
    TraceRecordViewHolder holder = null;
    if (convertView == null) {
      holder = new TraceRecordViewHolder();
      // Each layout has its own view ids, but both are mapped onto the same three holder fields,
      // so the binding below is shared.
      if (type != 0) {
        convertView = LayoutInflater.from(Context).inflate(R.layout.items_tracerecord_run, null);
        holder.tvSerial = (TextView) convertView.findViewById(R.id.tv_serial);
        holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
        holder.tvClub = (TextView) convertView.findViewById(R.id.tv_club);
      } else {
        convertView = LayoutInflater.from(Context).inflate(R.layout.items_tracerecord_challenge, null);
        holder.tvSerial = (TextView) convertView.findViewById(R.id.tv_serial_putt);
        holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance_putt);
        holder.tvClub = (TextView) convertView.findViewById(R.id.tv_club_putt);
      }
      convertView.setTag(holder);
    } else {
      holder = (TraceRecordViewHolder) convertView.getTag();
    }
    String serial = entity.Serial; //序号
    String rawDistance = entity.Distance;
    String distance = "";
    // A zero distance shows text only on the last row and only for clubs other than "3"; otherwise
    // the unit string is appended. For example, with three records and ClubsType "1", position 2
    // shows the end text while position 1 stays blank.
    if (rawDistance.equals("0")) {
      if (TraceRecordCount - 1 == position || TraceRecordCount == 1) {
        if (!entity.ClubsType.equals("3")) {
          distance = Context.getString(R.string.track_runhit_end);
        }
      }
    } else {
      distance = rawDistance + Context.getString(R.string.info_unit_distance_m);
    }

    String club;
    if (entity.ClubsType.equals("3")) {
      club = "PT";
    } else {
      club = ClubUtils.findClubNameByText(entity.ClubsType, entity.ClubsId);
    }
    holder.tvSerial.setText(serial);
    holder.tvClub.setText(club);
    // A null Penalty counts as 0, whose label is empty; the distance and the label are separated
    // by two spaces.
    int punt = entity.Penalty == null ? 0 : Integer.parseInt(entity.Penalty);
    holder.tvDistance.setText(distance + "  " + mPuntName[punt]);
    return convertView;
  }

  /**
   * The count is recomputed before notifyDataSetChanged so that rebinding rows see the new last
   * index.
   */
  public void updateRecords(List<TraceRecord> traceRecordList, HoleScore holeScore) {
    this.TraceRecords = traceRecordList;
    TraceRecordCount = traceRecordList.size();
    notifyDataSetChanged();
  }

  public static class TraceRecordViewHolder {
    public TextView tvSerial;
    public TextView tvClub;
    public TextView tvDistance;
  }

}
