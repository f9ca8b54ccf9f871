/*
 * Backs a RecyclerView of searched courses: each row shows picture status, name, a joined location
 * and a distance, and a tap hands that row's course to a CourseClickListener. The list comes from
 * the first ResultCourseList and grows through appendCourses, which adds later pages and rebinds
 * every row. When the result's show flag is set, the first row shows a "nearest" label in place of
 * its distance.
 */
package com.caldelio.helper.courseInfo;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.helper.R;
import com.caldelio.Smarthelper.career.bean.NearCourse;
import com.caldelio.Smarthelper.career.bean.ResultCourseList;

import java.util.List;

/**
 * 搜索到会馆列表
 */

public class SelectCourseAdapter extends RecyclerView.Adapter<SelectCourseAdapter.ViewHolder> {
    /**
     * Holds the first result's list object itself, so appendCourses adds into that same list.
     */
    public List<NearCourse> courses;
    public Activity activity;
    public boolean showNearest;
    public CourseClickListener listener;

    public SelectCourseAdapter(Activity activity, ResultCourseList resultCityCourseNum) {
        this.activity = activity;
        courses = resultCityCourseNum.CourseList;
        showNearest = resultCityCourseNum.show;
    }

    public void appendCourses(ResultCourseList resultCityCourseNum) {
        // notifyDataSetChanged rebinds all rows, not only the appended ones.
        courses.addAll(resultCityCourseNum.CourseList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_course, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        NearCourse nearCourse = courses.get(position);
        // HasMap 0 shows the no-picture icon with no text and 1 shows the picture icon and label;
        // any other value changes neither, so a recycled row keeps what it showed before.
        switch (nearCourse.HasMap) {
            case 0:
                holder.tvPic.setText("");
                holder.tvPic.setBackgroundResource(R.drawable.icon_unpic);
                break;
            case 1:
                holder.tvPic.setText(R.string.msg_package_train_has_picture);
                holder.tvPic.setBackgroundResource(R.drawable.icon_pic);
                break;
        }
        holder.tvCourseName.setText(nearCourse.CourseName);

        // Joins the non-empty parts with ", ". For example, country "China", empty province and
        // city "Shenzhen" give "China, Shenzhen".
        String fullAddress = "";
        if (!TextUtils.isEmpty(nearCourse.CountryName)) {
            fullAddress += nearCourse.CountryName;
        }

        if (!TextUtils.isEmpty(nearCourse.ProvinceName)) {
            if (!fullAddress.isEmpty()) fullAddress += ", ";
            fullAddress += nearCourse.ProvinceName;
        }

        if (!TextUtils.isEmpty(nearCourse.CityName)) {
            if (!fullAddress.isEmpty()) fullAddress += ", ";
            fullAddress += nearCourse.CityName;
        }

        holder.tvLocation.setText(fullAddress);

        String distance = "";
        // When showNearest is set, only position 0 gets the nearest label, even if it has a
        // distance. Other rows show for example "3.2  KM" with two spaces, or nothing when
        // Distance is empty.
        if (showNearest && position == 0) {
            distance = activity.getString(R.string.msg_nearest);
        } else if (!TextUtils.isEmpty(nearCourse.Distance)) {
            distance = nearCourse.Distance + "  KM";
        }
        holder.tvDistance.setText(distance);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time because rows may have shifted since
                    // binding; NO_POSITION, during a pending update, makes the tap do nothing.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    NearCourse course = courses.get(pos);
                    listener.onCourseClick(course);
                }
            }
        });
    }

    public void setListener(CourseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    public interface CourseClickListener {
        void onCourseClick(NearCourse nearCourse);
    }

    /**
     * Binds its views in the constructor, so every holder is ready when onBindViewHolder fills it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_pic)
        TextView tvPic;
        @BindView(R.id.tv_course_name)
        TextView tvCourseName;
        @BindView(R.id.tv_location)
        TextView tvLocation;
        @BindView(R.id.tv_distance)
        TextView tvDistance;
        @BindView(R.id.iv_feedback)
        ImageView ivFeedback;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
