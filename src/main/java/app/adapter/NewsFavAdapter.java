/*
 * Shows saved news items in a RecyclerView, each row with title, summary, a short date and an
 * image. onBindViewHolder fills a NewsFavViewHolder from newsList and wires two actions: a tap
 * opens NewsContentA with the item's doc id and index, and a long press opens a confirm dialog
 * whose yes button hands the doc id and position to the hosting NewsFavA. setNews swaps the whole
 * list and redraws every row.
 */
package app.adapter;

import com.bumptech.glide.Glide;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.helper.R;
import com.caldelio.helper.bean.NewsFav;
import com.caldelio.helper.module.news.NewsContentA;
import com.caldelio.helper.module.news.me.NewsFavA;
import com.caldelio.common.utils.CommonUtils;

import java.util.List;

public class NewsFavAdapter extends RecyclerView.Adapter<NewsFavAdapter.NewsFavViewHolder> {
    /**
     * Read by getItemCount and onBindViewHolder on every bind, so it must not be null; setNews
     * replaces it.
     */
    public List<NewsFav> newsList;
    public Context context;

    public NewsFavAdapter(List<NewsFav> posts, Context context) {
        this.newsList = posts;
        this.context = context;
    }

    @NonNull
    @Override
    public NewsFavViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_news_fav, parent, false);
        return new NewsFavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsFavViewHolder holder, final int position) {
        final NewsFav fav = newsList.get(position);

        holder.titleView.setText(fav.Title);
        holder.summaryView.setText(fav.Summary);

        // Keeps only the text before the first space and turns hyphens into slashes, so a
        // yyyy-MM-dd prefix matches the yyyy/MM/dd pattern given to the today and yesterday
        // checks; any other date is shown in that slash form.
        String date = fav.OpTime.split(" ")[0].replace("-", "/");
        if (CommonUtils.isToday(date, "yyyy/MM/dd")) {
            date = "今天";
        } else if (CommonUtils.isYesterday(date, "yyyy/MM/dd")) {
            date = "昨天";
        }
        holder.timeView.setText(date);

        // Both listeners capture the position this row was bound at, not a live adapter position.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewsDetail(fav.DocId, position);
            }
        });
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonUtils.logDebug(String.valueOf(position));

                // The yes button casts context to NewsFavA, so this adapter must be built with
                // that activity as its context, or confirming throws ClassCastException.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.title_confirm)
                        .setMessage(R.string.sure_to_delete)
                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((NewsFavA)context).deleteFav(fav.DocId, position);
                                dialog.dismiss();
                            }
                        })
                        .show();
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });

        // The placeholder shows while ItemImg loads, and dontAnimate skips Glide's fade.
        Glide.with(context)
                .load(fav.ItemImg)
                .placeholder(R.drawable.ic_loading)
                .dontAnimate()
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    public void setNews(List<NewsFav> news) {
        this.newsList = news;
        notifyDataSetChanged();
    }

    /**
     * Starts NewsContentA from the adapter's context with the extras docid and index.
     */
    public final void startNewsDetail(String docId, int index) {
        Intent intent = new Intent(context, NewsContentA.class);
        intent.putExtra("docid", docId);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    public static class NewsFavViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView summaryView;
        public RelativeLayout root;
        public ImageView image;

        /**
         * Looks up the five child views once, so binding needs no findViewById calls.
         */
        public NewsFavViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.news_title_rl_fav);
            image = itemView.findViewById(R.id.img_news_fav);
            titleView = itemView.findViewById(R.id.tv_news_title_fav);
            timeView = itemView.findViewById(R.id.tv_opt_time_fav);
            summaryView = itemView.findViewById(R.id.tv_summary_fav);
        }
    }
}
