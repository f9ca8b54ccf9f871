/*
 * Holds the child views of one blog feed row so the adapter can refill a recycled row without
 * looking them up again.
 */
package com.caldelio.Smarthelper.voochat.weibo.beans;

import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.common.widgets.MarqueeTextView;

public class VooChatBlogHolder {
    public MarqueeTextView submiterName; //发起人姓名
    public MarqueeTextView submiteTime; //发起时间
    public ImageView submiterAvatar; //发送人头像
    public TextView blogContent; //微博文案
    public ImageView blogCover; //头图
    public TextView likes; //点赞数
    public TextView comments;  //评论数
}
