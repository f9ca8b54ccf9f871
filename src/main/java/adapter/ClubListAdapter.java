/*
 * Feeds a ListView one row per ClubsSetList entry, reusing recycled row views when the list offers
 * one. Each row shows an icon chosen by MineSetClubTypeA from the entry's NfcId, the club name,
 * and a type name that MineSetClubTypeA derives from that name. The list given to the constructor
 * is held by reference, so later edits to it appear when the rows are next drawn.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.MineSetClubTypeA;
import com.caldelio.Smarthelper.mine.bean.ClubsSetList;

import java.util.List;

/**
 * 球杆标签列表：每行一个NFC标签（图标按标签号）及其设定的球杆
 */
public class ClubListAdapter extends BaseAdapter {
    private final Context context;
    private final List<ClubsSetList> clubs;

    public ClubListAdapter(Context context, List<ClubsSetList> clubs) {
        this.context = context;
        this.clubs = clubs;
    }

    @Override
    public int getCount() {
        return clubs.size();
    }

    @Override
    public Object getItem(int position) {
        return clubs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The view is inflated with the parent but attachToRoot false, so the row keeps its
            // layout params and is not added twice. Recycled rows skip this step.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_club_list, parent, false);
        }
        ClubsSetList club = clubs.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_club_tag)).setBackgroundResource(MineSetClubTypeA.getClubIconRes(club.NfcId));
        ((TextView) convertView.findViewById(R.id.tv_club_name)).setText(club.ClubsName);
        ((TextView) convertView.findViewById(R.id.tv_club_type)).setText(
                club.ClubsName == null ? "" : MineSetClubTypeA.getClubTypeName(club.ClubsName));
        return convertView;
    }
}
