/*
 * Lists orders in a RecyclerView, turning each MyOrder's type and status codes into a title, a
 * status label with a color, and a formatted price. Taps pass a quick-click check and then go to
 * the OrderClickListener with the order number and position. setOrders swaps the list, and
 * markOrderPaid edits one item's PayStatus so that row is rebound through the paid branch.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.MyOrder;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {
    public List<MyOrder> orders;
    public Context context;
    public OrderClickListener listener;
    /**
     * Fetched once from context for the color lookups; the price strings still go through
     * context.getResources().
     */
    public Resources resources;

    public OrderAdapter(Context context, List<MyOrder> orders, OrderClickListener listener) {
        this.context = context;
        this.resources = context.getResources();
        this.orders = orders;
        this.listener = listener;
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        final MyOrder order = orders.get(position);

        // OrderType 1 titles the row with CourseName and 2 with Title; any other type sets no
        // title.
        switch (order.OrderType) {
            case 1:
                holder.titleView.setText(order.CourseName);
                break;
            case 2:
                holder.titleView.setText(order.Title);
                break;
            default:
                break;
        }

        // Status is tested first, so a cancelled order (Status 1) shows gray with an empty price
        // whatever its pay or refund state.
        if (order.Status == 1) {
            holder.statusView.setText(R.string.order_pay_status_cancel);
            holder.statusView.setTextColor(Color.GRAY);
            holder.priceView.setText("");
        } else if (order.PayStatus == 0) {
            holder.statusView.setText(R.string.order_pay_status_0);
            holder.statusView.setTextColor(resources.getColor(R.color.orange));

            String price = String.format(context.getResources().getString(R.string.order_price_1), order.PayPrice);
            holder.priceView.setText(price);

            holder.priceView.setTextColor(resources.getColor(R.color.orange));
        } else {
            holder.priceView.setTextColor(resources.getColor(R.color.gray3));

            switch (order.RefundStatus) {
                case 0:
                    holder.statusView.setText(R.string.order_refund_status_0);
                    String refundPrice0 = String.format(context.getResources().getString(R.string.order_price_0), order.PayPrice);
                    holder.priceView.setText(refundPrice0);
                    holder.statusView.setTextColor(resources.getColor(R.color.gray3));
                    break;
                case 1:
                    holder.statusView.setText(R.string.order_refund_status_1);
                    String refundPrice1 = String.format(context.getResources().getString(R.string.order_price_2), order.PayPrice);
                    holder.priceView.setText(refundPrice1);
                    holder.statusView.setTextColor(resources.getColor(R.color.orange));
                    break;
                case 2:
                    holder.statusView.setText(R.string.order_refund_status_2);
                    String refundPrice2 = String.format(context.getResources().getString(R.string.order_price_2), order.PayPrice);
                    holder.priceView.setText(refundPrice2);
                    holder.statusView.setTextColor(resources.getColor(R.color.orange1));
                    break;
                default:
                    break;
            }
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from CommonUtils.isQuickClick ends the tap without calling the
                // listener.
                if (CommonUtils.isQuickClick()) return;
                // The listener is called without a null check, so the constructor must get a
                // non-null one.
                listener.onOrderClick(order.OrderNo, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public void setOrders(List<MyOrder> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Sets PayStatus to 1 and rebinds only that row; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public void markOrderPaid(int position) {
        this.orders.get(position).PayStatus = 1;
        notifyItemChanged(position);
    }

    public interface OrderClickListener {
        void onOrderClick(String orderNo, int position);
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView priceView;
        public TextView statusView;
        public RelativeLayout container;

        public OrderViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.item_container);
            titleView = itemView.findViewById(R.id.title_order);
            statusView = itemView.findViewById(R.id.status_order);
            priceView = itemView.findViewById(R.id.price_order);
        }
    }
}
