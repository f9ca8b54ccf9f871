/*
 * Shows point records as rows of date, type and signed amount. onCreateViewHolder inflates a row,
 * and ViewHolder binds its views through ButterKnife. onBindViewHolder fills them from the record
 * at that position, and the item count is the list size.
 */
package com.caldelio.helper.module.me;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.helper.bean.ResultGetPointList;
import com.caldelio.common.utils.CommonUtils;

import java.util.List;

public class MyPointAdapter extends RecyclerView.Adapter<MyPointAdapter.ViewHolder> {
    /**
     * Held as given, not copied; getItemCount reads its size, so it must be non-null.
     */
    public final List<ResultGetPointList.Point> points;

    public MyPointAdapter(List<ResultGetPointList.Point> points) {
        this.points = points;
    }

    @Override
    public void onBindViewHolder(MyPointAdapter.ViewHolder holder, int position) {
        ResultGetPointList.Point item = points.get(position);

        // Reformats the record time to a date only, dropping the time of day.
        holder.tvDate.setText(CommonUtils.convertDateFormat(item.Time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));

        // Types 1 to 4 map to the sign-in, share, evaluation and integral texts; any other value
        // sets no type text.
        switch (item.Type) {
            case 1:
                holder.tvType.setText(R.string.point_type_signIn);
                break;
            case 2:
                holder.tvType.setText(R.string.point_type_share);
                break;
            case 3:
                holder.tvType.setText(R.string.point_type_evaluation);
                break;
            case 4:
                holder.tvType.setText(R.string.point_type_integral);
                break;
        }

        // The sign comes from the type, not from the stored value, because Math.abs strips any
        // sign. Type 4 with Points -30 shows "-30" plus the unit, and type 2 with 30 shows "+30".
        holder.tvPoint.setText((item.Type == 4 ? "-" : "+") + Math.abs(item.Points) +
                SmartHelperApplication.getAppContext().getString(R.string.point_unit));
        // Type 4 rows get one colour and all other types another.
        holder.tvPoint.setTextColor(Color.parseColor((item.Type == 4 ? "#67cb19" : "#fd5e49")));
    }

    @Override
    public MyPointAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_me_item_point, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.tv_type)
        TextView tvType;
        @BindView(R.id.tv_point)
        TextView tvPoint;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
