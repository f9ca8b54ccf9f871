/*
 * List adapter for nearby courses that highlights one row. Until setSelectedPosition is called,
 * the row whose CourseId equals selectedCourseId is highlighted and reported through the callback.
 * Afterwards, only the chosen position is highlighted. Views are recycled through CourseViewHolder
 * tags.
 */
package team.ui;

import holder.CourseViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.NearCourse;

import java.util.List;

public class NearCourseAdapter extends BaseAdapter {
    /**
     * Scratch text rewritten on each getView, not per course.
     */
    public String distance;
    public Context context;
    public List<NearCourse> courses;
    /**
     * -1 means no explicit choice yet, which keeps the selectedCourseId match active.
     */
    public int selectedPosition = -1;
    public String selectedCourseId;
    public CourseSelectListener callback;

    public NearCourseAdapter(Context context, List<NearCourse> courses, String selectedCourseId, CourseSelectListener callback){
        this.context = context;
        this.courses = courses;
        this.selectedCourseId = selectedCourseId;
        this.callback = callback;
    }

    public List<NearCourse> getCourses() {
        return courses;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws so the highlight moves at once.
        notifyDataSetChanged();
    }

    public void setCourses(List<NearCourse> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // courses must be non-null.
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NearCourse course = courses.get(position);
        CourseViewHolder viewHolder;
        // A view is inflated and its holder built only once. Recycled views reuse the holder
        // stored in the tag.
        if(convertView == null){
          viewHolder = new CourseViewHolder();
          convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby_course, null);
          viewHolder.setName((TextView)convertView.findViewById(R.id.course_name));
          viewHolder.setDistance((TextView)convertView.findViewById(R.id.course_distance));
          viewHolder.setLayout((LinearLayout) convertView.findViewById(R.id.llcourse));
          convertView.setTag(viewHolder);
        }else{
            viewHolder = (CourseViewHolder)convertView.getTag();
        }
        viewHolder.getName().setText(course.CourseName);

        // Example: Distance "3.2" shows as "3.2  KM" with two spaces. Null or empty shows blank.
        if(course.Distance != null && !course.Distance.equals("")){
            distance = course.Distance + "  KM";
        }else{
            distance = "";
        }
        viewHolder.getDistance().setText(distance);

        // This runs on every redraw of that row while selectedPosition is -1, so the callback can
        // fire repeatedly, for example when scrolling.
        if(course.CourseId.equals(selectedCourseId) && selectedPosition == -1){
            callback.onCourseSelected(position);
            viewHolder.getLayout().setBackgroundColor(context.getResources().getColor(R.color.gray_find));
        }else if(selectedPosition == position){
            viewHolder.getLayout().setBackgroundColor(context.getResources().getColor(R.color.gray_find));
        }else{
            // Resetting the colour is needed because a recycled view keeps its old highlight.
            viewHolder.getLayout().setBackgroundColor(context.getResources().getColor(R.color.blue_bright));
        }
        return convertView;
    }

}
