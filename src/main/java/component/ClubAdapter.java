/*
 * Fills a grid with one TextView per ClubTypeBean, showing the club name and setting the view's
 * selected state from the bean's isSelect. The list is held by reference, not copied, so changes
 * to its beans show the next time the rows are drawn.
 */
package component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.bean.ClubTypeBean;

import java.util.List;

/**
 * 球杆选择网格：显示球杆名，isSelect的一格高亮
 */
public class ClubAdapter extends BaseAdapter {
    private final Context context;
    private final List<ClubTypeBean> clubs;

    public ClubAdapter(Context context, List<ClubTypeBean> clubs) {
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
            // A layout is inflated only when no recycled view is offered. Its root is then cast to
            // TextView, so the layout's root must be the name text itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_club_type, parent, false);
        }
        ClubTypeBean club = clubs.get(position);
        TextView name = (TextView) convertView;
        name.setText(club.ClubsName);
        // Selection is set on every call, so a recycled row never keeps another club's highlight.
        name.setSelected(club.isSelect);
        return convertView;
    }
}
