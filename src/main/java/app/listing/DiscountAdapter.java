/*
 * Shows activity entries as RecyclerView rows with a top picture, title and price. Tapping a row
 * logs an event, fetches that activity's details, and opens DiscountDetailActivity with them.
 * setActivities swaps in a new list and redraws every row. The voucher extras on the hosting
 * activity's intent are passed on to the detail screen.
 */
package app.listing;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.ResultGetActivityInfo;
import com.caldelio.helper.bean.ResultGetActivityList;
import com.caldelio.helper.module.book.DiscountDetailActivity;
import com.caldelio.helper.module.book.DiscountFragment;

import io.rong.imkit.R;

import java.util.ArrayList;
import java.util.List;

import com.lzy.okgo.callback.StringCallback;
import api.ApiManager;
import com.lzy.okgo.model.Response;

import com.bumptech.glide.Glide;

import app.util.ActionRegistry;

public class DiscountAdapter extends RecyclerView.Adapter {

    public List<ResultGetActivityList.Acty> activities = new ArrayList<>();

    public final DiscountFragment fragment;

    /**
     * The list is stored by reference rather than copied, and every row is rebound.
     */
    public void setActivities(List<ResultGetActivityList.Acty> activities) {
        this.activities = activities;
        notifyDataSetChanged();
    }

    public DiscountAdapter(DiscountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The captured entry fixes which Id the click sends, even if the list changes later.
        final ResultGetActivityList.Acty acty = activities.get(position);
        DiscountViewHolder discountViewHolder = (DiscountViewHolder) holder;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fixed event code is logged first; its outcome does not affect the detail
                // request.
                ActionRegistry.getEventLogAction().getMessage(fragment.getActivity(), null, "2019.02.1");
                // The request takes the fragment's player3 Id and the entry's Id. A network error
                // shows a data_error toast.
                ApiManager.getInstance().getActivityInfo(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.showToastResId(fragment.getActivity(), R.string.data_error);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        // The detail screen opens only if the body contains "SUC" and the fragment
                        // is still attached. Otherwise the tap has no visible effect.
                        if (result.contains("SUC") && fragment.getActivity() != null) {
                            ResultGetActivityInfo getActivityInfo = new Gson().fromJson(result, ResultGetActivityInfo.class);
                            Intent intent = new Intent(fragment.getActivity(), DiscountDetailActivity.class);
                            intent.putExtra("id", acty.Id);
                            intent.putExtra("activityInfo", getActivityInfo);

                            /* 将当前页面的 voucher_id 传递到下一个 Activity */
                            Intent oldIntent = fragment.getActivity().getIntent();
                            // Voucher extras come from the hosting activity's intent, with -1 for
                            // a missing position and null for missing strings.
                            intent.putExtra("voucher_price", oldIntent.getStringExtra("voucher_price"));
                            intent.putExtra("voucher_id", oldIntent.getStringExtra("voucher_id"));
                            intent.putExtra("voucher_position", oldIntent.getIntExtra("voucher_position", -1));

                            fragment.startActivity(intent);
                        }
                    }
                }, fragment.player3.Id, acty.Id);
            }
        });
        // The top picture loads through Glide under the fragment's lifecycle and is center-cropped
        // into the row.
        Glide.with(fragment).load(acty.TopPic).placeholder(R.drawable.img_default_l)
                .centerCrop().into(discountViewHolder.pictureView);
        discountViewHolder.titleView.setText(acty.Title);
        // Price is shown as-is with a "¥" prefix, for example 12 as "¥12".
        discountViewHolder.priceView.setText("¥" + acty.Price);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discount, parent, false);
        return new DiscountViewHolder(view);
    }

    /**
     * Holds the row's three views, looked up once per inflated row.
     */
    public class DiscountViewHolder extends RecyclerView.ViewHolder {
        public final ImageView pictureView;
        public final TextView titleView;
        public final TextView priceView;

        public DiscountViewHolder(View view) {
            super(view);
            pictureView = (ImageView) view.findViewById(R.id.picture_view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            priceView = (TextView) view.findViewById(R.id.price_view);
        }
    }
}
