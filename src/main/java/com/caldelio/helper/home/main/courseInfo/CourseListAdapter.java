/*
 * Lists courses by name in a RecyclerView and reports taps through CourseClickListener. Each bound
 * row gets a new click handler that passes that course's HtmlUrl to the listener, if one is set.
 * The list is kept as it was given, and its size is the item count.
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
import com.caldelio.helper.bean.ResultGetCourseListBy;

import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.ViewHolder> {
    public final List<ResultGetCourseListBy.Course> courses;
    /**
     * May stay null; a row tapped while it is null does nothing.
     */
    public CourseClickListener clickListener;

    public CourseListAdapter(List<ResultGetCourseListBy.Course> courses) {this.courses = courses;}

    @Override public CourseListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_list_adapter, parent, false);
        return new CourseListAdapter.ViewHolder(view);
    }

    @Override public void onBindViewHolder(CourseListAdapter.ViewHolder viewHolder, int i) {
        final ResultGetCourseListBy.Course course = courses.get(i);
        viewHolder.tvContent.setText(course.Name);

        // The listener is read when the row is tapped, not when it is bound, so setting it after
        // setAdapter still works for rows already on screen.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(course.HtmlUrl);
                }
            }
        });
    }

    public void setClickListener(CourseClickListener listener) {
        clickListener = listener;
    }

    @Override public int getItemCount() {
        return courses.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvContent) TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind uses the generated binding class for this holder to fill tvContent
            // from the row view.
            ButterKnife.bind(this, itemView);
        }
    }

    public interface CourseClickListener {
        /**
         * Receives the course's HtmlUrl, not a row position.
         */
        void onItemClick(String position);
    }
}
