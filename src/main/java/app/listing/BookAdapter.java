/*
 * Shows products as RecyclerView rows with picture, name, address, distance and price. Tapping a
 * row logs an event, fetches that product's details, and opens BookDetailActivity with them.
 * setProducts replaces the whole list and redraws every row. The detail screen also gets the
 * voucher extras found on the hosting activity's intent.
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
import com.caldelio.helper.bean.ResultGetProductInfo;
import com.caldelio.helper.bean.ResultGetProductList;
import com.caldelio.helper.module.book.BookDetailActivity;
import com.caldelio.helper.module.book.BookFragment;

import io.rong.imkit.R;

import java.util.ArrayList;
import java.util.List;

import com.lzy.okgo.callback.StringCallback;
import api.ApiManager;
import com.lzy.okgo.model.Response;

import com.bumptech.glide.Glide;

import app.util.ActionRegistry;

public class BookAdapter extends RecyclerView.Adapter {

    public List<ResultGetProductList.Product> products = new ArrayList<>();
    public final BookFragment fragment;

    /**
     * The list is kept by reference, not copied. Changes the caller makes later appear only after
     * another notify.
     */
    public void setProducts(List<ResultGetProductList.Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    public BookAdapter(BookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookViewHolder bookViewHolder = (BookViewHolder) holder;

        // The row's product is captured here, so the click sends the Id of the item bound at that
        // moment.
        final ResultGetProductList.Product product = products.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fixed event code is logged before the detail request, without waiting for any
                // result.
                ActionRegistry.getEventLogAction().getMessage(fragment.getActivity(), null, "2019.01.1");
                // The request takes the fragment's player2 Id and the product Id. Its callback can
                // arrive after the fragment has detached, so the success path checks
                // getActivity().
                ApiManager.getInstance().getProductInfo(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.showToastResId(fragment.getActivity(), R.string.data_error);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        // Only bodies containing "SUC" are parsed. Other bodies, or a detached
                        // fragment, do nothing and show no toast.
                        if (result.contains("SUC") && fragment.getActivity() != null) {
                            ResultGetProductInfo getActivityInfo = new Gson().fromJson(result, ResultGetProductInfo.class);
                            Intent intent = new Intent(fragment.getActivity(), BookDetailActivity.class);
                            intent.putExtra("id", product.Id);
                            intent.putExtra("productInfo", getActivityInfo);

                            /* 将当前页面的 voucher_id 传递到下一个 Activity */
                            Intent oldIntent = fragment.getActivity().getIntent();
                            // Voucher extras are copied from the hosting activity's intent. A
                            // missing voucher_position is passed on as -1, and missing strings are
                            // passed on as null.
                            intent.putExtra("voucher_price", oldIntent.getStringExtra("voucher_price"));
                            intent.putExtra("voucher_id", oldIntent.getStringExtra("voucher_id"));
                            intent.putExtra("voucher_position", oldIntent.getIntExtra("voucher_position", -1));

                            fragment.startActivity(intent);
                        }
                    }
                }, fragment.player2.Id, product.Id);
            }
        });

        // Glide loads the picture under the fragment's lifecycle, showing the placeholder until it
        // arrives.
        Glide.with(fragment).load(product.Picture).placeholder(R.drawable.img_default_l)
                .centerCrop().into(bookViewHolder.pictureView);
        bookViewHolder.titleView.setText(product.CourseName);
        // Raw values get a unit attached; for example, Distance 2.5 is shown as "2.5km" and Price
        // 30 as "¥30".
        bookViewHolder.distanceView.setText(product.Distance + "km");
        bookViewHolder.priceView.setText("¥" + product.Price);
        bookViewHolder.addressView.setText(product.Address);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book, parent, false);
        return new BookViewHolder(view);
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding does not search the
     * layout again.
     */
    public class BookViewHolder extends RecyclerView.ViewHolder {
        public final ImageView pictureView;
        public final TextView titleView;
        public final TextView addressView;
        public final TextView distanceView;
        public final TextView priceView;

        public BookViewHolder(View view) {
            super(view);
            pictureView = (ImageView) view.findViewById(R.id.picture_view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            addressView = (TextView) view.findViewById(R.id.tv_address);
            distanceView = (TextView) view.findViewById(R.id.tv_distance);
            priceView = (TextView) view.findViewById(R.id.price_view);
        }
    }
}
