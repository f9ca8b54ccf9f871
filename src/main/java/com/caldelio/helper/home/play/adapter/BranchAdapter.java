/*
 * Adapts a list of Branch objects to rows of an Android list, reusing each row's views through a
 * holder stored in the row's tag. A selected branch is highlighted and shows an online or offline
 * label chosen from its type; any other row hides the label.
 */
package com.caldelio.helper.home.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;

import java.util.List;

public class BranchAdapter extends BaseAdapter {

  public Context context;
  public List<Branch> branches;

  public BranchAdapter(Context context, List<Branch> branches) {
    super();
    this.context = context;
    this.branches = branches;
  }

  @Override public int getCount() {
    return branches.size();
  }

  @Override public Object getItem(int position) {
    return null;
  }

  @Override public long getItemId(int position) {
    return 0;
  }

  /**
   * A row is inflated only when no recycled view is passed in; otherwise the holder saved with
   * setTag is reused. Every visible field is then set again for the current branch, because a
   * recycled row still shows the last branch it held.
   */
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    BranchViewHolder holder;
    if (convertView == null) {
      holder = new BranchViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.item_play_course_branch, parent, false);

      holder.nameView = convertView.findViewById(R.id.course_name_tv);
      holder.statusView = convertView.findViewById(R.id.state_tv);
      convertView.setTag(holder);
    } else {
      holder = (BranchViewHolder) convertView.getTag();
    }

    Branch branch = branches.get(position);

    holder.nameView.setText(branch.BranchName);
    if (branch.isSelect) {
      holder.nameView.setSelected(true);
      // Type 0 maps to the online text, and any other value, such as 1, gets the offline text.
      if (branch.type == 0) {
        holder.statusView.setText(R.string.online);
      } else {
        holder.statusView.setText(R.string.offline);
      }
      holder.statusView.setVisibility(View.VISIBLE);
    } else {
      holder.nameView.setSelected(false);
      holder.statusView.setVisibility(View.GONE);
    }

    return convertView;
  }

  public class BranchViewHolder {
    public TextView nameView;
    public TextView statusView;
  }
}
