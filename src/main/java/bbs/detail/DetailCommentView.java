/*
 * Callbacks through which the presenter shows the sorted top-level comment list with a selected
 * index, and per-comment menus.
 */
package bbs.detail;

import com.caldelio.Smarthelper.voochat.weibo.detail.bean.BbsDocComtBean;

import java.util.List;

public interface DetailCommentView
{
    public void showComments(List<BbsDocComtBean> comments, int selectedIndex);

    public void showOwnCommentMenu(BbsDocComtBean comment, int position);

    public void showReplyMenu(BbsDocComtBean comment, int position);
}
