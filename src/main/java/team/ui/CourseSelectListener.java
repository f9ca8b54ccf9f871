package team.ui;

/**
 * Told which row of the course list is the picked course.
 */
public interface CourseSelectListener {
    void onCourseSelected(int position);
}
