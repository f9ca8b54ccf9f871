/*
 * Binds a list of vouchers into a RecyclerView. setData replaces the list and two indexes:
 * selectedPosition is the row showing the check mark, and selectedIndex is the first unusable row,
 * which also carries the group heading. Rows from selectedIndex on are dimmed and ignore taps. A
 * tap on a usable row toggles the selection and reports the new selectedPosition to the listener,
 * or -1 when the selection was cleared.
 */
package adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.bean.Voucher;

import java.util.ArrayList;
import java.util.List;

/**
 * 代金券列表：可用的在前，从 selectedIndex 起是不可用的（带分组标题，不可点）。
 * 点一张可用券选中它；再点已选中的券取消选择，回调的位置为 -1。
 */
public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private List<Voucher> vouchers = new ArrayList<>();
    /**
     * -1 means no voucher is checked.
     */
    private int selectedPosition = -1;
    /**
     * -1 means every row is usable and no heading is shown. For example, with 5 vouchers and
     * selectedIndex 3, rows 0 to 2 are usable and row 3 shows the heading.
     */
    private int selectedIndex = -1;
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<Voucher> vouchers, int selectedPosition, int selectedIndex) {
        // A null list becomes empty, so getItemCount and binding never see null.
        this.vouchers = vouchers == null ? new ArrayList<Voucher>() : vouchers;
        this.selectedPosition = selectedPosition;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    private boolean isUsable(int position) {
        return selectedIndex == -1 || position < selectedIndex;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voucher, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Voucher voucher = vouchers.get(position);
        holder.priceText.setText("¥" + voucher.Price);
        holder.dateText.setText(holder.itemView.getContext().getString(R.string.voucher_end_date, voucher.EndDate));
        // Only the first unusable row shows the group heading.
        holder.groupText.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        holder.checkView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        final boolean usable = isUsable(position);
        holder.itemView.setAlpha(usable ? 1f : 0.5f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!usable) {
                    return;
                }
                // The position is read from the holder at tap time, because the position bound
                // earlier can be stale after the list changes.
                int position = holder.getAdapterPosition();
                // Tapping the checked row again clears it. With selectedPosition 2, tapping row 2
                // gives -1, while tapping row 1 gives 1.
                selectedPosition = position == selectedPosition ? -1 : position;
                // A full refresh is needed so the previously checked row hides its mark and the
                // new row shows it.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(v, selectedPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView groupText;
        final TextView priceText;
        final TextView dateText;
        final ImageView checkView;

        ViewHolder(View view) {
            super(view);
            groupText = view.findViewById(R.id.tv_voucher_group);
            priceText = view.findViewById(R.id.tv_voucher_price);
            dateText = view.findViewById(R.id.tv_voucher_date);
            checkView = view.findViewById(R.id.iv_voucher_check);
        }
    }
}
