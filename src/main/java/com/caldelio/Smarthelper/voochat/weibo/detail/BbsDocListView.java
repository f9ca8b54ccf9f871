/*
 * Pull-to-refresh list that ignores the height limit its parent passes and measures against a very
 * large AT_MOST bound. The width spec is passed through unchanged.
 */
package com.caldelio.Smarthelper.voochat.weibo.detail;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class BbsDocListView extends PullToRefreshListView {
    public BbsDocListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，使列表在外层滚动容器中完整展开
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
