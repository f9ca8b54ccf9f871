/*
 * Feeds a score-card table built from a flat list of TableCellBean laid out over columnCount
 * columns. getView inflates a layout chosen by the cell's type code and gives its custom view a
 * paint, a height and the cell data; score cells also get the six border bitmaps decoded once in
 * the constructor and an optional tap listener. Heights come from baseHeight, the shared
 * BaseTableAdapter ratios and heightDivider.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldelio.helper.R;
import com.caldelio.helper.bean.TableCellBean;
import com.caldelio.helper.play.card.abs.IPaints;
import com.caldelio.helper.view.LeftRightTextView;
import com.caldelio.helper.view.SimpleTableView;
import com.caldelio.helper.view.TableView;

import java.util.List;

public class TableAdapter extends BaseTableAdapter {
    public List<TableCellBean> cells;
    /**
     * Every cell height is (int)(baseHeight * ratio / heightDivider): with baseHeight 600 and
     * heightDivider 10, a compact cell is 72 and a wide one (600 * 1.95 / 10) is 117.
     */
    public int heightDivider;
    public int columnCount;
    public int baseHeight;
    public IPaints textPaint;
    public IPaints tablePaint;
    public Context context;
    public OnTableCellClickListener listener;

    /**
     * Decoded once here and handed to every score cell, so they are not reloaded on each getView
     * call.
     */
    public Bitmap tableCornerTl;
    public Bitmap tableCornerTr;
    public Bitmap tableCornerBl;
    public Bitmap tableCornerBr;
    public Bitmap tableEdgeH;
    public Bitmap tableEdgeV;

    public TableAdapter(
            Context context,
            List<TableCellBean> cells,
            int columnCount,
            int heightDivider,
            int baseHeight,
            IPaints tp,
            IPaints tablePaint) {
        this.context = context;
        // cells is kept as given, not copied, so changes to that list show up in the counts and
        // views.
        this.cells = cells;
        this.columnCount = columnCount;
        this.heightDivider = heightDivider;
        this.baseHeight = baseHeight;
        this.textPaint = tp;
        this.tablePaint = tablePaint;

        Resources resources = context.getResources();
        tableCornerTl = BitmapFactory.decodeResource(resources, R.drawable.img_score_card_top_left);
        tableCornerTr = BitmapFactory.decodeResource(resources, R.drawable.img_score_card_top_right);
        tableCornerBl = BitmapFactory.decodeResource(resources, R.drawable.img_score_card_bottom_left);
        tableCornerBr = BitmapFactory.decodeResource(resources, R.drawable.img_score_card_bottom_right);
        tableEdgeH = BitmapFactory.decodeResource(
                resources, R.drawable.img_score_card_top);
        tableEdgeV = BitmapFactory.decodeResource(
                resources, R.drawable.img_score_card_left);
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Integer division drops a partial row: 10 cells over 3 columns give 3 rows; columnCount must
     * not be 0.
     */
    @Override
    public int getRowCount() {
        return getCount() / columnCount;
    }

    /**
     * Score cells built while this is null get no click handler at all.
     */
    public void setOnItemClickListener(OnTableCellClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    /**
     * Returns the cell itself, while getItemId stays 0 from the base class.
     */
    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return cells.get(position).type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The recycled view is dropped, so every call inflates a fresh layout for the cell's type.
        convertView = null;

        final TableCellBean cell = cells.get(position);

        // Type 0 is a compact info cell, 1 a standard name cell, 3 a wide statistics cell, 4 to 6
        // a wide left-right text cell, and any other code, 2 included, a wide score cell drawn
        // with tablePaint.
        switch (cell.type) {
            case 0:
                convertView = LayoutInflater.from(context).inflate(R.layout.table_cell_info, null);

                SimpleTableView cellInfo = convertView.findViewById(R.id.cell_info);
                cellInfo.setUpPaint(this.textPaint);
                cellInfo.setHeight((int) (baseHeight * ratioCompact / heightDivider));
                cellInfo.data(cell.value);
                break;

            case 1:
                convertView = LayoutInflater.from(context).inflate(R.layout.table_cell_name, null);

                SimpleTableView cellName = convertView.findViewById(R.id.cell_name);
                cellName.setUpPaint(this.textPaint);
                cellName.setHeight((int) (baseHeight * ratioStandard / heightDivider));
                cellName.data(cell.value);
                break;

            case 3:
                convertView =
                        LayoutInflater.from(context).inflate(R.layout.table_cell_statistics, null);

                SimpleTableView cellStatistics = convertView.findViewById(R.id.cell_statistics);
                cellStatistics.setUpPaint(this.textPaint);
                cellStatistics.setHeight((int) (baseHeight * ratioWide / heightDivider));
                cellStatistics.data(cell.value);
                break;

            case 4:
            case 5:
            case 6:
                convertView = LayoutInflater.from(context).inflate(R.layout.table_cell_left_right, null);

                LeftRightTextView leftRightTextView = convertView.findViewById(R.id.cell_lr);
                leftRightTextView.setUpPaint(this.textPaint);
                leftRightTextView.setHeight((int) (baseHeight * ratioWide / heightDivider));
                // The left-right view gets the whole cell before its value.
                leftRightTextView.setAdapter(cell);
                leftRightTextView.data(cell.value);
                break;

            default:
                convertView = LayoutInflater.from(context).inflate(R.layout.table_cell_score, null);

                TableView cellScore = convertView.findViewById(R.id.cell_score);
                cellScore.setUpPaint(this.tablePaint);
                // The six bitmaps go in corner order top-left, top-right, bottom-left,
                // bottom-right, then the horizontal and vertical edges.
                cellScore.setUpRes(tableCornerTl, tableCornerTr, tableCornerBl, tableCornerBr, tableEdgeH, tableEdgeV);
                cellScore.setHeight((int) (baseHeight * ratioWide / heightDivider));
                cellScore.setAdapter(cell);

                // Only score cells are clickable, and the handler reports the cell with its list
                // position.
                if (this.listener != null) {
                    cellScore.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.onItemClick(cell, position);
                                }
                            });
                }
                break;
        }

        return convertView;
    }

    public interface OnTableCellClickListener {
        void onItemClick(TableCellBean cell, int position);
    }
}
