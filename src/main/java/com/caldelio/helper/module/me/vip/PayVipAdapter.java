/*
 * RecyclerView adapter that shows one checkable row per price entry, labelled with the entry's
 * Introduce text, and tracks a single selected row. In selectable mode a tap moves the check to
 * the tapped row and reports the selected position to the listener. With selection off, every row
 * shows unchecked and only the selected row is disabled. setPriceList and setSelectable each
 * redraw the whole list.
 */
package com.caldelio.helper.module.me.vip;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.Smarthelper.career.bean.ResultGetViperPrice;
import com.caldelio.helper.R;

import java.util.List;

public class PayVipAdapter extends RecyclerView.Adapter<PayVipAdapter.ViewHolder> {


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public List<ResultGetViperPrice.ViperPriceList> priceList;
    public String[] prices = {"¥199/1年", "¥350/2年", "¥500/3年"};
    /**
     * Index of the checked row; it starts at 0, so the first entry is preselected once a list
     * arrives.
     */
    public int selectedPosition = 0;
    public OnItemClickListener listener;
    public boolean selectable = true;

    public PayVipAdapter() {
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setPriceList(List<ResultGetViperPrice.ViperPriceList> priceList) {
        this.priceList = priceList;
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before setPriceList is called.
        return priceList != null ? priceList.size() : 0;
    }

    @Override
    public PayVipAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_vip_price, parent, false);
        return new PayVipAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PayVipAdapter.ViewHolder holder, final int position) {
        holder.checkedTextView.setText(priceList.get(position).Introduce);
        if (selectable) {
            holder.checkedTextView.setChecked(selectedPosition == position);
        } else {
            holder.checkedTextView.setChecked(false);
            holder.checkedTextView.setEnabled(!(selectedPosition == position));
        }

        // The position is captured at bind time; the click handler relies on each change rebinding
        // the affected rows to keep it current.
        final int ap = holder.getAdapterPosition();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectable) {
                    if (selectedPosition != ap) {
                        int lastPos = selectedPosition;
                        selectedPosition = ap;
                        // Both the old and the new row are rebound so one unchecks and the other
                        // checks; e.g. moving from 0 to 2 refreshes rows 0 and 2.
                        notifyItemChanged(lastPos);
                        notifyItemChanged(selectedPosition);
                    }
                    // The listener fires even when the tapped row was already selected.
                    if (listener != null) {
                        listener.onItemClick(selectedPosition);
                    }
                }

            }
        });
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.checkedTextView)
        CheckedTextView checkedTextView;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


}
