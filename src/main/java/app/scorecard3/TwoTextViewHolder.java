package app.scorecard3;

import android.widget.TextView;

/**
 * 列表项 ViewHolder，缓存两个 TextView 的引用
 */
public class TwoTextViewHolder {
    /**
     * Both fields stay null until assigned; the class holds no logic.
     */
    public TextView titleView;
    public TextView valueView;
}
