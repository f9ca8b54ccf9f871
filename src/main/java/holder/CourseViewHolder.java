package holder;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one course row: its name, its distance and the row layout that shows the
 * selection.
 */
public class CourseViewHolder {
    private TextView name;
    private TextView distance;
    private LinearLayout layout;

    public TextView getName() {
        return name;
    }

    public void setName(TextView name) {
        this.name = name;
    }

    public TextView getDistance() {
        return distance;
    }

    public void setDistance(TextView distance) {
        this.distance = distance;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }
}
