/*
 * Lets a wheel picker show branch names. A null list counts as empty, and an index outside the
 * list yields an empty string instead of throwing.
 */
package picker;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.common.components.WheelAdapter;

import java.util.List;

/**
 * The branches (nines) of a course on a wheel, by branch name.
 */
public class BranchWheelAdapter implements WheelAdapter {

    private final List<Branch> branches;

    public BranchWheelAdapter(List<Branch> branches) {
        this.branches = branches;
    }

    @Override
    public int getItemsCount() {
        return branches == null ? 0 : branches.size();
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < getItemsCount() ? branches.get(index).BranchName : "";
    }
}
