/*
 * Lists per-club hitting distances as rows whose horizontal bar width scales with each club's
 * fastest distance. The constructor copies the clubs into cells and finds the largest fastest
 * value. It divides the screen width left after a reserved margin by that value to get
 * pixelsPerYard. getView multiplies each club's fastest value by that factor, so the longest
 * club's bar spans the whole available width. Rows also show the club name and average, plus
 * nearest and fastest values unless hideDetails is set.
 */
package app.dallania;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.datastat.CareerMStatHitDisHorizontalBar;
import com.caldelio.Smarthelper.career.datastat.bean.AvgHitDisBean;
import com.caldelio.Smarthelper.career.datastat.bean.AvgHitDisCellBean;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.widgets.MarqueeTextView;
import com.caldelio.common.widgets.NoTopMarginTextView;

import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class HitDistanceAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    /**
     * Pixels per unit of distance, fixed at construction. Bar widths are not rescaled when cells
     * are reloaded.
     */
    public float pixelsPerYard;
    public AvgHitDisBean hitDisBean;
    public List<AvgHitDisCellBean> cells;
    /**
     * Largest fastest value across cells and the divisor for pixelsPerYard. It only ever grows.
     */
    public float maxFastest = 0;
    public boolean hideDetails;
    public float availableWidth;
    /**
     * Fixed pixel margin, added to a density-scaled 100, that is taken off the screen width before
     * bars are scaled.
     */
    public final int reservedWidth = 120;

    public HitDistanceAdapter(AvgHitDisBean hitDisBean, Context context,
                              boolean hideDetails) {
        this.cells = new ArrayList<AvgHitDisCellBean>();
        this.cells.clear();
        this.hitDisBean = hitDisBean;
        this.context = context;
        this.hideDetails = hideDetails;
        inflater = LayoutInflater.from(context);

        // Cells hold the same club objects as hitDisBean.clubs, in the same order. getCount and
        // getItem read clubs, while getView reads cells.
        for (int i = 0; i < hitDisBean.clubs.size(); i++) {
            cells.add(hitDisBean.clubs.get(i));
        }

        // Must run before pixelsPerYard is computed because it supplies the divisor. It also calls
        // transUnit on each value before its fastest text is parsed.
        computeMaxFastest();

        // For example, with a 1080 px screen and a scaled 100 of 300, reserved is 420 and
        // availableWidth is 660. A maxFastest of 220 then gives 3 pixels per yard.
        int reserved = reservedWidth
                + (int) Math.floor(DisplayUtils.scaleForDensity(100, context));
        availableWidth = CommonUtils.getScreenWidth(context) - reserved;
        pixelsPerYard = (availableWidth / maxFastest);
    }

    /**
     * Swaps in a new list with the same cells in the same order and redraws. transUnit, maxFastest
     * and pixelsPerYard are not run or recomputed.
     */
    public void reloadCells() {
        List<AvgHitDisCellBean> freshCells = new ArrayList<AvgHitDisCellBean>();
        freshCells.addAll(this.cells);
        this.cells = freshCells;
        notifyDataSetChanged();
    }

    public final void computeMaxFastest() {
        for (int i = 0; i < cells.size(); i++) {
            cells.get(i).value.transUnit();
            // Here fastest is parsed as an integer, so text such as "210.5" throws
            // NumberFormatException. getView parses the same field as a float.
            if (Integer.parseInt(cells.get(i).value.fastest) > maxFastest) {
                maxFastest = Integer.parseInt(cells.get(i).value.fastest);
            }
        }
    }

    @Override
    public int getCount() {
        return hitDisBean.clubs.size();
    }

    @Override
    public Object getItem(int position) {
        return hitDisBean.clubs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one club row by sizing its bar, filling its labels and restarting the bar animation.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StatItemHolder holder;
        // The returned view is held in a separate local, either freshly inflated with its holder
        // tagged or the recycled convertView.
        View myConView = null;
        if (convertView == null) {
            holder = new StatItemHolder();
            myConView = inflater.inflate(R.layout.career_mystat_hitdis_item, null);
            holder.nameView = (MarqueeTextView) myConView.findViewById(R.id.stat_name);
            holder.hitBarView = (CareerMStatHitDisHorizontalBar) myConView.findViewById(R.id.bar_view);
            holder.nearestView = (NoTopMarginTextView) myConView.findViewById(R.id.nearest);
            holder.titleView = (TextView) myConView.findViewById(R.id.avg);
            holder.fastestView = (NoTopMarginTextView) myConView.findViewById(R.id.fastest);
            myConView.setTag(holder);
        } else {
            myConView = convertView;
            holder = (StatItemHolder) myConView.getTag();
        }

        float fastest = Float.parseFloat(cells.get(position).value.fastest);
        // Truncated to whole pixels. A fastest of 180 at 3 pixels per yard gives a 540 px bar that
        // fills the row's height.
        int width = (int) (fastest * pixelsPerYard);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.MATCH_PARENT);
        holder.hitBarView.setLayoutParams(params);

        holder.nameView.setText(cells.get(position).name);

        // INVISIBLE keeps the labels' space, so rows lay out the same in both modes. Both branches
        // set visibility, so a recycled row never keeps another row's state.
        if (hideDetails) {
            holder.nearestView.setVisibility(View.INVISIBLE);
            holder.fastestView.setVisibility(View.INVISIBLE);
        } else {
            holder.nearestView.setVisibility(View.VISIBLE);
            holder.fastestView.setVisibility(View.VISIBLE);
            holder.nearestView.setText(cells.get(position).value.nearest);
            holder.fastestView.setText(cells.get(position).value.fastest);
        }

        holder.titleView.setText(cells.get(position).value.avg);

        // The whole value bean goes to the bar with 3. The animation restarts on every bind,
        // including rebinding recycled rows.
        holder.hitBarView.setBarData(3, cells.get(position).value);
        holder.hitBarView.playAnimation();

        return myConView;
    }

}
