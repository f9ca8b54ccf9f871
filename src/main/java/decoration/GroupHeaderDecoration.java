/*
 * Draws group headers over a RecyclerView. getItemOffsets reserves headerHeight of space above the
 * first item of each group, and onDrawOver paints a light gray band with the group title in upper
 * case over it. Grouping comes from GroupHeaderProvider: neighbouring positions with the same id
 * form a group, and a negative id means no header. getHeaderStart is 0, so adapter and group
 * positions are the same. The header of the topmost visible group stays pinned at the top and is
 * pushed up as that group's last item scrolls away.
 */
package decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.CommonUtils;

public class GroupHeaderDecoration extends RecyclerView.ItemDecoration {

    public Paint headerPaint;
    public TextPaint textPaint;
    public Paint.FontMetrics fontMetrics;
    public int headerHeight;
    public GroupHeaderProvider provider;

    public GroupHeaderDecoration(Context context, GroupHeaderProvider provider) {
        Resources resources = context.getResources();
        this.provider = provider;
        // Header
        headerPaint = new Paint();
        headerPaint.setColor(resources.getColor(R.color.light_gray));

        // Text
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // Title text is 14sp white on a 20dp band.
        textPaint.setTextSize(CommonUtils.spToPx(14.0f));
        textPaint.setColor(Color.WHITE);
        textPaint.getFontMetrics(fontMetrics);
        textPaint.setTextAlign(Paint.Align.LEFT);
        fontMetrics = new Paint.FontMetrics();

        headerHeight = CommonUtils.dpToPx(20.0f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final int position = parent.getChildAdapterPosition(view);

        if (isLeadingPosition(position))
            return;
        // Items with a negative group id keep the default offset and get no header space.
        if (provider.getGroupId(toGroupPosition(position)) < 0)
            return;

        // For ids [1, 1, 2], positions 0 and 2 get a top gap of headerHeight and position 1 gets
        // none.
        if (isGroupStart(toGroupPosition(position)))
            outRect.top = headerHeight;
        else
            outRect.top = 0;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int itemCount = state.getItemCount();
        int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        textPaint.getTextSize();
        float headerDescent = fontMetrics.descent;
        long prevGrpId = -1;

        // Walks the attached children in layout order. prevGrpId makes only the first visible
        // child of each group draw a header.
        for (int layoutPos = getHeaderStart(); layoutPos < childCount; layoutPos++) {
            final View child = parent.getChildAt(layoutPos);
            final int adapterPos = parent.getChildAdapterPosition(child);
            final int groupPos = toGroupPosition(adapterPos);
            final long GrpId = provider.getGroupId(groupPos);

            if (GrpId >= 0 && GrpId != prevGrpId) {
                final String textLine = provider.getGroupTitle(groupPos).toUpperCase();
                if (!TextUtils.isEmpty(textLine)) {
                    final int viewBottom = child.getBottom();
                    // Clamping to headerHeight pins the band at the top edge: a child scrolled to
                    // top -30 still draws its header from 0 to headerHeight.
                    float top = Math.max(headerHeight, child.getTop());
                    // Push the header up when the next item starts another group
                    if (groupPos + 1 < itemCount - getHeaderStart()) {
                        final long nextGrpId = provider.getGroupId(groupPos + 1);
                        // If this child's bottom is 40px while top was clamped to 60px, top
                        // becomes 40 and the band covers -20..40, sliding out as the next header
                        // arrives.
                        if (nextGrpId != GrpId && viewBottom < top)
                            top = viewBottom;
                    }
                    c.drawRect(left, top - headerHeight, right, top, headerPaint);
                    Paint.FontMetrics fm = textPaint.getFontMetrics();
                    // Centres the text in the band: the band's midpoint, minus half of fm.bottom
                    // plus fm.top, gives the baseline.
                    float y = (top + top - headerHeight - fm.bottom - fm.top) / 2;
                    c.drawText(textLine, left + CommonUtils.dpToPx(5.0f), y, textPaint);
                }
            }

            prevGrpId = GrpId;
        }
    }

    public final int getHeaderStart() {
        return 0;
    }

    public int toGroupPosition(int position) {
        return position - getHeaderStart();
    }

    /**
     * Position 0 always starts a group; any other position starts one only when its id differs
     * from the position before it.
     */
    public final boolean isGroupStart(int position) {
        if (position == 0)
            return true;
        final long groupId = provider.getGroupId(position);
        final long prevGroupId = provider.getGroupId(position - 1);
        return prevGroupId != groupId;
    }

    public final boolean isLeadingPosition(int position) {
        return position < getHeaderStart();
    }


    /**
     * Supplies the group id and title for a group position. It is called for every laid-out child
     * on each draw and offset pass.
     */
    public interface GroupHeaderProvider {

        long getGroupId(int position);

        String getGroupTitle(int position);
    }
}
