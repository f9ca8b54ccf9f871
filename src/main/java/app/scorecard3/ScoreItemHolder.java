/*
 * A plain field holder with no behavior. Whoever inflates a score row assigns its ten views, which
 * cover the course, city, score, name, comment, date, icon, selection mark, container and divider.
 */
package app.scorecard3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.common.widgets.GrowingTextView;
import com.caldelio.common.widgets.MarqueeTextView;

/**
 * 列表项 ViewHolder，缓存条目中的 View 引用
 */
public class ScoreItemHolder {
    public MarqueeTextView courseView;
    public MarqueeTextView cityView;
    public TextView scoreView;
    public MarqueeTextView nameView;
    public GrowingTextView commentView;
    public TextView dateView;
    public ImageView iconView;
    public View selectedView;
    public View container;
    public View divider;
}
