/*
 * Post-level screen for the presenter: it supplies the Context and shows the post, like state,
 * action sheet, failures and numbered messages.
 */
package bbs.detail;

import android.content.Context;

import com.caldelio.Smarthelper.voochat.weibo.detail.bean.BbsDocDetailBean;

public interface DocDetailView
{
    public Context getContext();

    public void onDocDeleted();

    public void showDocAction(BbsDocDetailBean doc, int type);

    public void showDoc(BbsDocDetailBean doc);

    public void showDetailFailed();

    public void onSessionExpired();

    public void setLiked(boolean like);

    public void showMessage(int messageId);
}
