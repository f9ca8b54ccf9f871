package team.ui;

/**
 * Told which row of a NearCourseAdapter is the chosen course.
 */
public interface CourseSelectListener {
    void onCourseSelected(int position);
}
