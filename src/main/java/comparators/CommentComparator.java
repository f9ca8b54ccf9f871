package comparators;

import com.caldelio.Smarthelper.voochat.weibo.detail.bean.BbsDocComtBean;

import java.util.Comparator;

/**
 * Top-level comments of a post, newest first by their operation time ("yyyy-MM-dd HH:mm:ss",
 * which sorts as text); a comment without a time goes last.
 */
public class CommentComparator implements Comparator<BbsDocComtBean> {
    @Override
    public int compare(BbsDocComtBean a, BbsDocComtBean b) {
        return CommentCmtComparator.byTime(b, a);
    }
}
