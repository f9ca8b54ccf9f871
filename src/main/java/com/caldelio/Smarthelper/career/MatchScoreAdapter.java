/*
 * Adapter for a sticky-header list of match score records, with headers grouped by each record's
 * year. getHeaderId turns the year into the group id and getHeaderView shows the year with its
 * count. getView fills a recycled row with the match name, a month/day date, course names, a
 * comma-joined address and a flag icon, and sends taps on four areas to an optional
 * OnMatchActionListener together with the position and record. updateData swaps in a new list and
 * redraws.
 */
package com.caldelio.Smarthelper.career;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.MatchScoreInfo;
import com.caldelio.common.widgets.GrowingTextView;
import com.caldelio.common.widgets.MarqueeTextView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import app.scorecard3.ScoreItemHolder;
import app.scorecard3.TwoTextViewHolder;

public class MatchScoreAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Stored by reference and swapped by updateData; it must not be null, because getCount calls
     * size on it.
     */
    public List<MatchScoreInfo> matchScores;
    public int selectedPosition = -1;
    public LayoutInflater inflater;
    public String extraInfo;

    public final String flagOff = "0";
    public final String flagOn = "1";

    /**
     * Null when the two-argument constructor is used; every click handler checks for null before
     * calling it.
     */
    public OnMatchActionListener listener;

    /**
     * In getView, the left container triggers delete, the divider triggers replay, the right
     * container triggers edit, and the whole row triggers the card callback.
     */
    public interface OnMatchActionListener {
        void onDeleteClick(int position, MatchScoreInfo match); // 删除回调

        void onReplayClick(int position, MatchScoreInfo match); // 回放回调

        void onEditClick(int position, MatchScoreInfo match); // 编辑回调

        void onCardClick(int position, MatchScoreInfo match); // 记分卡回调
    }


    public MatchScoreAdapter(Context context, List<MatchScoreInfo> matchScores) {
        this.matchScores = matchScores;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Delegates to the basic constructor first, so the list and inflater are set before the extra
     * fields.
     */
    public MatchScoreAdapter(Context context, List<MatchScoreInfo> matchScores, String extraInfo, OnMatchActionListener listener) {
        this(context, matchScores);
        this.extraInfo = extraInfo;
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }


    public void updateData(List<MatchScoreInfo> newData) {
        // Replaces the list reference and calls notifyDataSetChanged, so the list view redraws
        // from the new data.
        this.matchScores = newData;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return matchScores.size();
    }

    @Override
    public Object getItem(int position) {
        return matchScores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change whenever the list order changes.
        return position;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TwoTextViewHolder holder = null;
        View view = convertView;
        // A new header view stores its holder as the tag; a recycled view reuses that holder and
        // skips the findViewById calls.
        if (view == null) {
            holder = new TwoTextViewHolder();
            view = inflater.inflate(R.layout.scoreitem, null);
            holder.titleView = (TextView) view.findViewById(R.id.scoreitem_name);
            holder.valueView = (TextView) view.findViewById(R.id.scoreitem_text);
            view.setTag(holder);
        } else {
            holder = (TwoTextViewHolder) view.getTag();
        }

        holder.titleView.setText(matchScores.get(position).year);
        holder.valueView.setText(matchScores.get(position).count);

        return view;
    }

    @Override
    public long getHeaderId(int i) {
        // Records with the same year string get the same header id and share one header. A year
        // that is not a whole number throws NumberFormatException.
        return Long.parseLong(matchScores.get(i).year);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ScoreItemHolder holder = null;
        View view = convertView;

        final MatchScoreInfo item = matchScores.get(position);

        // Recycling follows the same tag pattern as the header view.
        if (view == null) {
            holder = new ScoreItemHolder();
            view = inflater.inflate(R.layout.scorechartitem, null);
            holder.commentView = (GrowingTextView) view.findViewById(R.id.scorechartitem_text);
            holder.nameView = (MarqueeTextView) view.findViewById(R.id.scorechartitem_course);
            holder.scoreView = (TextView) view.findViewById(R.id.scorechartitem_score);
            holder.courseView = (MarqueeTextView) view.findViewById(R.id.scorechartitem_area);
            holder.cityView = (MarqueeTextView) view.findViewById(R.id.scorechartitem_date);
            holder.dateView = (TextView) view.findViewById(R.id.scorechartitem_title);
            holder.iconView = (ImageView) view.findViewById(R.id.scorechartitem_flag);
            holder.divider = view.findViewById(R.id.divider);
            holder.container = view.findViewById(R.id.right_container);
            holder.selectedView = view.findViewById(R.id.left_container);
            view.setTag(holder);
        } else {
            holder = (ScoreItemHolder) view.getTag();
        }

        // Flag 为 2 时显示标记
        if (item.Flag == 2) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        // Type 1 shows the score, divider and right container, while type 2 hides the score and
        // right container. Any other type leaves these views as the recycled row had them.
        switch (item.Type) {
            case 1:
                holder.dateView.setText(R.string.scoredetail);
                holder.commentView.setVisibility(View.VISIBLE);
                holder.commentView.setText(item.Score);
                holder.divider.setVisibility(View.VISIBLE);
                holder.container.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.dateView.setText(R.string.scoreedit);
                holder.commentView.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.container.setVisibility(View.GONE);
                break;
        }

        // Listeners are rebuilt on each bind so they capture this row's current position and
        // record, not those of the row the view was recycled from.
        holder.selectedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(position, item);
                }
            }
        });
        holder.divider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplayClick(position, item);
                }
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditClick(position, item);
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCardClick(position, item);
                }
            }
        });

        holder.nameView.setText(item.Name);

        // Throws if Date is null or has no 月, as formatMonthDay requires.
        holder.scoreView.setText(formatMonthDay(item.Date));
        // Both course names are joined with one space; a null name appears as the text "null".
        holder.courseView.setText(item.OutName + " " + item.InName);

        //赛事地址
        String matchAddress = "";
        if (!TextUtils.isEmpty(item.CountryName)) {
            matchAddress += item.CountryName;
        }
        if (!TextUtils.isEmpty(item.ProvinceName)) {
            matchAddress += ", ";
            matchAddress += item.ProvinceName;
        }
        if (!TextUtils.isEmpty(item.CityName)) {
            matchAddress += ", ";
            matchAddress += item.CityName;
        }
        holder.cityView.setText(matchAddress);

        return view;
    }

    /**
     * Splits on 月 and joins the part before it with the part after it, minus 日, using a slash,
     * e.g. "12月5日" gives "12/5". Any text before the first 月 is kept as is. Input without 月 throws
     * ArrayIndexOutOfBoundsException, and null input throws NullPointerException.
     */
    public final String formatMonthDay(String dateStr) {
        String[] strs = dateStr.split("月");
        String str = strs[1].replace("日","");

        return strs[0] + "/" + str;
    }
}
