/*
 * Lists provinces with their course counts in a RecyclerView and reports taps through
 * ProvinceClickListener. Each bound row gets a new click handler that passes that province's
 * ProvinceId to the listener, if one is set. The list is kept as it was given, and its size is the
 * item count.
 */
package com.caldelio.helper.home.main.courseInfo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.bean.ResultGetCourseProvList;

import java.util.List;

public class ProvListAdapter extends RecyclerView.Adapter<ProvListAdapter.ViewHolder> {
    public final List<ResultGetCourseProvList.Province> provinces;
    /**
     * May stay null; a row tapped while it is null does nothing.
     */
    public ProvinceClickListener clickListener;

    public ProvListAdapter(List<ResultGetCourseProvList.Province> provinces) {this.provinces = provinces;}

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prov_list_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(ProvListAdapter.ViewHolder viewHolder, int i) {
        final ResultGetCourseProvList.Province province = provinces.get(i);

        // The row text is the name followed by the count in parentheses; a province with CourseNum
        // 12 shows its name followed by "(12)".
        viewHolder.tvContent.setText(province.ProvinceName + "(" + province.CourseNum + ")");
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The listener is read when the row is tapped, so one set after setAdapter still
                // applies to rows already shown.
                if (clickListener != null) {
                    clickListener.onItemClick(province.ProvinceId);
                }
            }
        });
    }

    public void setClickListener(ProvinceClickListener listener) {
        clickListener = listener;
    }

    @Override public int getItemCount() {
        return provinces.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvContent) TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface ProvinceClickListener {
        /**
         * Receives the province's ProvinceId, not a row position.
         */
        void onItemClick(String position);
    }
}
