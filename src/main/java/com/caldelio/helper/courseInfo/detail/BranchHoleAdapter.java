/*
 * Lays out course branches as one flat list in which each branch contributes a header row with its
 * name followed by one row per hole. The constructor records the header positions and joins all
 * holes into one list, and the lookup methods map a list position back to a branch, a global hole
 * index or an index within its branch. onBindViewHolder uses these lookups to fill text cells,
 * highlight the hole matching selectedIndex and report hole clicks through OnHoleClickListener.
 */
package com.caldelio.helper.courseInfo.detail;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;

import java.util.ArrayList;
import java.util.List;

public class BranchHoleAdapter extends RecyclerView.Adapter {
    /**
     * Ascending positions of the header rows, parallel to branchNames.
     */
    public List<Integer> sectionPositions = new ArrayList<>();
    public List<String> branchNames = new ArrayList<>();

    /**
     * Holes of all branches in branch order; an index into this list is the global hole index used
     * by selectedIndex and the listener.
     */
    public List<Hole> holes = new ArrayList<>();
    public int selectedIndex = -1;
    public OnHoleClickListener listener;

    public BranchHoleAdapter(List<Branch> branches) {

        // A null list leaves everything empty; two branches of 9 holes put their headers at 0 and
        // 10.
        if (null != branches) {
            for (int i = 0; i < branches.size(); i++) {
                final Branch branch = branches.get(i);
                if (i == 0) {
                    sectionPositions.add(0);
                } else {
                    // header follows the previous header and the previous branch's holes
                    sectionPositions.add(branches.get(i - 1).Hole.size() + 1 + sectionPositions.get(i - 1));
                }
                branchNames.add(branch.BranchName);
                holes.addAll(branch.Hole);
            }
        }
    }

    public int findBranchIndex(int watchPosition) {
        for (int i = 0; i < sectionPositions.size(); i++) {
            if (sectionPositions.get(i) == watchPosition) {
                return i;
            }
        }
        return -1;
    }

    // index of the hole among the holes of all branches
    public final int findHoleIndex(int watchPosition) {
        // Scans from the last header backward to the nearest one before the position, then
        // subtracts that header's index plus one to drop all headers above it: headers at 0 and 10
        // with position 12 give 12 - 1 - 1 = 10.
        for (int i = sectionPositions.size() - 1; i < sectionPositions.size(); i--) {
            if (sectionPositions.get(i) < watchPosition) {
                return watchPosition - i - 1;
            }
        }
        return -1;
    }

    // index of the hole within its own branch
    public int getHoleIndex(int watchPosition) {
        // Same backward scan, but subtracts the owning header's position: position 12 with headers
        // at 0 and 10 gives 12 - 10 - 1 = 1.
        for (int i = sectionPositions.size() - 1; i < sectionPositions.size(); i--) {
            if (sectionPositions.get(i) < watchPosition) {
                return watchPosition - sectionPositions.get(i) - 1;
            }
        }
        return -1;
    }

    public boolean isBranchHeader(int position) {
        return sectionPositions.contains(position);
    }

    public void setSelected(int holeIndex) {
        selectedIndex = holeIndex;
    }

    @Override
    public int getItemCount() {
        return branchNames.size() + holes.size();
    }

    public interface OnHoleClickListener {
        void onHoleClick(int holeIndex);
    }

    public void setListener(OnHoleClickListener holeClickListener) {
        listener = holeClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TextView textView;
        textView = (TextView) holder.itemView;
        textView.setGravity(Gravity.CENTER);
        // Header rows clear the selected state and click listener that a recycled hole cell may
        // still carry.
        if (isBranchHeader(position)) {
            int branchIndex = findBranchIndex(position);
            textView.setText(branchNames.get(branchIndex));
            textView.setSelected(false);
            textView.setOnClickListener(null);
        } else {
            final int holeIndex = findHoleIndex(position);
            textView.setText(holes.get(holeIndex).HoleName);
            textView.setSelected(holeIndex == selectedIndex);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = holeIndex;
                    if (null != listener) {
                        listener.onHoleClick(holeIndex);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The cast in onBindViewHolder requires this layout's root view to be a TextView.
        View view = inflater.inflate(R.layout.item_hole_text_cell, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }
}
