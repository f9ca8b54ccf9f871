/*
 * Backs a RecyclerView list of courses from one ResultCourseList: the constructor takes the course
 * list, the free list and two flags, appendCourses grows that same course list, and
 * onBindViewHolder draws each row. A row shows a map marker, the name, a joined location and a
 * distance label. Its feedback icon opens CourseErrorActivity. A tap on the row is reported to the
 * listener set by setListener, with a flag that is true when the course is free or all courses are
 * free.
 */
package com.caldelio.helper.match.searchCourse;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.Smarthelper.career.bean.NearCourse;
import com.caldelio.Smarthelper.career.bean.ResultCourseList;
import com.caldelio.helper.R;
import com.caldelio.helper.play.CourseErrorActivity;
import com.caldelio.helper.utils.VipStatus;

import java.util.List;

public class SelectCourseAdapter extends RecyclerView.Adapter<SelectCourseAdapter.ViewHolder> {

    public List<NearCourse> courses;
    public List<NearCourse> freeCourses;
    public boolean showFirstTip;
    public boolean allFree;
    public Activity activity;
    public OnCourseSelectedListener listener;

    public SelectCourseAdapter(Activity activity, ResultCourseList resultCourseList) {
        this.activity = activity;
        // The lists are kept by reference, so appendCourses adds into the list held by the passed
        // result.
        this.courses = resultCourseList.CourseList;
        this.freeCourses = resultCourseList.FreeList;
        // allFree is computed once here; appendCourses does not recompute it.
        this.allFree = VipStatus.isCourseVip(resultCourseList);
        this.showFirstTip = resultCourseList.show;
    }

    public void appendCourses(ResultCourseList resultCourseList) {
        this.courses.addAll(resultCourseList.CourseList);
        notifyDataSetChanged();
    }

    public final boolean isFreeCourse(NearCourse course) {
        // Membership is decided by List.contains, so it follows NearCourse's equals.
        return freeCourses.contains(course);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NearCourse course = courses.get(position);

        if (allFree || isFreeCourse(course)) {
            // HasMap 0 gives an empty red ring, and 1 gives a red dot with the has-hole-maps text;
            // any other value leaves tvPic as this recycled holder last had it.
            if (course.HasMap == 0) {
                holder.tvPic.setText("");
                holder.tvPic.setBackgroundResource(R.drawable.shape_ring_red);
            } else if (course.HasMap == 1) {
                holder.tvPic.setText(R.string.text_has_hole_maps);
                holder.tvPic.setBackgroundResource(R.drawable.shape_round_red_dot);
            }
        } else {
            // The text is cleared here as well, so the text from a free row bound earlier to this
            // holder does not remain.
            holder.tvPic.setText("");
            holder.tvPic.setBackgroundResource(R.drawable.ic_course_sd);
        }

        holder.tvCourseName.setText(course.CourseName);

        // Empty or null parts are skipped and the rest are joined by ", ": country "Spain", no
        // province and city "Madrid" give "Spain, Madrid".
        String location = "";
        if (!TextUtils.isEmpty(course.CountryName)) {
            location += course.CountryName;
        }
        if (!TextUtils.isEmpty(course.ProvinceName)) {
            if (!location.isEmpty()) location += ", ";
            location += course.ProvinceName;
        }
        if (!TextUtils.isEmpty(course.CityName)) {
            if (!location.isEmpty()) location += ", ";
            location += course.CityName;
        }
        holder.tvLocation.setText(location);

        String distance = "";
        // The first match wins: the nearest label on row 0 when showFirstTip is set, then the free
        // label for courses in freeCourses (allFree alone does not give it), then the distance,
        // where "3.2" becomes "3.2  KM"; otherwise the label is empty.
        if (showFirstTip && position == 0) {
            distance = activity.getString(R.string.text_nearest);
        } else if (isFreeCourse(course)) {
            distance = activity.getString(R.string.text_free);
        } else if (!TextUtils.isEmpty(course.Distance)) {
            distance = course.Distance + "  KM";
        }
        holder.tvDistance.setText(distance);

        holder.ivFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CourseErrorActivity.class);
                // CourseErrorActivity receives the course id under the fb_courseId key.
                intent.putExtra("fb_courseId", course.CourseId);
                activity.startActivity(intent);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read at click time because appendCourses can shift rows
                    // after binding; NO_POSITION means the holder has no current adapter position,
                    // so the tap is dropped.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    NearCourse course = courses.get(pos);
                    listener.onCourseSelected(course, isFreeCourse(course) || allFree);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_course_adapter, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvPic)
        TextView tvPic;
        @BindView(R.id.tvCourseName)
        TextView tvCourseName;
        @BindView(R.id.tvLocation)
        TextView tvLocation;
        @BindView(R.id.tvDistance)
        TextView tvDistance;
        @BindView(R.id.ivFeedback)
        ImageView ivFeedback;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface OnCourseSelectedListener {
        void onCourseSelected(NearCourse course, boolean vip);
    }

    public void setListener(OnCourseSelectedListener l) {
        this.listener = l;
    }
}
