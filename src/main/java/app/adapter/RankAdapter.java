/*
 * Shows rank badge icons in a grid, padding the rank list with one to three blank cells. getView
 * builds a drawable name from each rank's Name and State, looks it up at runtime, and hides the
 * icon for blank cells, null ranks, null names or names with no drawable.
 */
package app.adapter;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caldelio.Smarthelper.beans.Rank;
import com.caldelio.helper.R;

import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends BaseAdapter {
    public List<Rank> ranks;
    public Context context;
    /**
     * Set once in the constructor: 7 ranks give 3 - 1 = 2 blanks (9 cells), while 6 ranks give 3
     * blanks, a whole blank row.
     */
    public int emptyCount;

    public RankAdapter(Context context, List<Rank> ranks) {
        this.context = context;
        // A null list becomes empty, which gives three blank cells.
        this.ranks = ranks == null ? new ArrayList<Rank>() : ranks;
        // blank cells appended after the ranks in the three-column grid
        this.emptyCount = 3 - this.ranks.size() % 3;
    }

    @Override
    public int getCount() {
        return ranks.size() + emptyCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * getIdentifier returns 0 when no drawable of that name exists.
     */
    public int getDrawableId(String fileName) {
        return context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankViewHolder holder;

        // Views are reused through the tag holder, so every branch below sets the icon's
        // visibility again.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank, null);
            holder = new RankViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.iv_rank_item_icon);

            convertView.setTag(holder);
        } else holder = (RankViewHolder)convertView.getTag();

        if (position < ranks.size()) {
            Rank rank = ranks.get(position);

            holder.icon.setVisibility(View.VISIBLE);
            if (rank == null || rank.Name == null) {
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                // For example Name "Ab" with State 1 looks up ic_rank_ab_get, and any other State
                // looks up ic_rank_ab.
                String iconName = "ic_rank_" + rank.Name.toLowerCase() + (rank.State == 1 ? "_get" : "");
                int iconId = this.getDrawableId(iconName);
                if (iconId != 0)
                    Glide.with(context)
                            .load(iconId)
                            .crossFade()
                            .into(holder.icon);
                else {
                    holder.icon.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public static class RankViewHolder {
        public ImageView icon;
    }
}
