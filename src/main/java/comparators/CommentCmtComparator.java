package comparators;

import com.caldelio.Smarthelper.voochat.weibo.detail.bean.BbsDocComtBean;

import java.util.Comparator;

/**
 * The replies under one comment, oldest first by their operation time, so they read as a
 * conversation.
 */
public class CommentCmtComparator implements Comparator<BbsDocComtBean> {
    @Override
    public int compare(BbsDocComtBean a, BbsDocComtBean b) {
        return byTime(a, b);
    }

    static int byTime(BbsDocComtBean a, BbsDocComtBean b) {
        String ta = a.OperTime == null ? "" : a.OperTime;
        String tb = b.OperTime == null ? "" : b.OperTime;
        return ta.compareTo(tb);
    }
}
