/*
 * Shows messages in a RecyclerView with a title, content and time label per row. The time label
 * reads "今天" in the today color for messages from today, "昨天" for yesterday's, and the date
 * otherwise, and both of the last two use the older color. setMessages swaps the list in with a
 * full refresh, while appendMessages adds to the current list and notifies only the new range.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.helper.bean.Msg;
import com.caldelio.common.utils.CommonUtils;

import io.rong.imkit.R;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty so that getItemCount works before setMessages is called; setMessages replaces
     * it with the caller's list, which appendMessages then adds to.
     */
    public List<Msg> messages = new ArrayList<>();

    public void setMessages(List<Msg> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void appendMessages(List<Msg> moreMsgs) {
        // The first new row's position is the old count: 10 messages plus 5 more inserts at
        // positions 10 to 14. The current list must accept addAll.
        int positionStart = getItemCount();
        messages.addAll(moreMsgs);
        notifyItemRangeInserted(positionStart, moreMsgs.size());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder viewHolder = (MessageViewHolder) holder;
        Context context = viewHolder.itemView.getContext();
        Msg msg = messages.get(position);
        viewHolder.getTitleView().setText(msg.Title);
        viewHolder.getContentView().setText(msg.Content);
        // Time strings are parsed as yyyy-MM-dd HH:mm:ss, and the today check runs before the
        // yesterday check.
        if (CommonUtils.isToday(msg.Time, "yyyy-MM-dd HH:mm:ss")) { // 如果是今天
            // Every branch sets both the color and the text, so a recycled row never keeps the
            // color or label of an earlier message.
            viewHolder.getTimeView().setTextColor(ContextCompat.getColor(context, R.color.color_message_time_today));
            viewHolder.getTimeView().setText("今天");
        } else if (CommonUtils.isYesterday(msg.Time, "yyyy-MM-dd HH:mm:ss")) { // 如果是昨天
            viewHolder.getTimeView().setTextColor(ContextCompat.getColor(context, R.color.color_message_time_older));
            viewHolder.getTimeView().setText("昨天");
        } else {
            viewHolder.getTimeView().setTextColor(ContextCompat.getColor(context, R.color.color_message_time_older));
            // Messages older than yesterday show only the date, with slashes.
            viewHolder.getTimeView().setText(CommonUtils.convertDateFormat(msg.Time, "yyyy-MM-dd HH:mm:ss", "yyyy / MM / dd"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_adapter, parent, false);
        holder = new MessageViewHolder(view);
        return holder;
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView contentView;
        public TextView timeView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.content_view);
            timeView = itemView.findViewById(R.id.time_view);
        }

        public TextView getContentView() {
            return contentView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public TextView getTitleView() {
            return titleView;
        }
    }
}
