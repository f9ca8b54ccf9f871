/*
 * Turns a list of comment beans into child rows of this layout, with one inflated item view per
 * comment. setComments clears the old rows, builds each new row with buildItemView and attaches a
 * CommentClickListener that carries the bean and the group position. buildItemView joins the
 * author, an optional reply target and the content into one coloured string. The context saved by
 * the constructors is used to inflate rows and, cast to Activity, to hide the keyboard on click,
 * so this view must sit inside an Activity.
 */
package com.caldelio.Smarthelper.voochat.weibo.detail;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bbs.detail.DocDetailPresenter;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voochat.weibo.detail.bean.BbsDocComtBean;
import com.caldelio.common.utils.CommonUtils;

import java.util.List;

public class CommentView extends LinearLayout {

    /**
     * Kept from the constructor; buildItemView inflates with it and CommentClickListener casts it
     * to Activity.
     */
    public Context context;

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public final View buildItemView(BbsDocComtBean item) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_simple_comment, null);
        TextView commentTextView = (TextView) view.findViewById(R.id.content_tv);

        String publisherUserID = item.Oper;
        String whoReplyedUserId = item.operOper;
        String commentContent = item.Content;

        int colorBlue = 0xff4AACFF;
        String formatedPublishIdString = publisherUserID + (whoReplyedUserId != null ? ": @" + whoReplyedUserId : ":") + " " + commentContent;

        SpannableString spannableString = new SpannableString(formatedPublishIdString);
        // Length of the separator part: 1 for ":" alone and more when a reply target is present,
        // which the test below relies on.
        int colonStartIndex = (whoReplyedUserId != null ? (": @" + whoReplyedUserId) : ":").length();
        int colonEndIndex = publisherUserID.length() + colonStartIndex;
        // The +1 covers the space between separator and content, so the end equals the full string
        // length.
        int commentTextEndIndex = colonEndIndex + commentContent.length() + 1;
        int commentTextStartIndex = colonEndIndex;
        int formatedPublishIdBeginAndEndIndex = publisherUserID.length() + 1;
        // Only reply rows get the blue span, since a plain row has a separator length of 1.
        if (colonStartIndex > 1) {
            spannableString.setSpan(new ForegroundColorSpan(colorBlue), formatedPublishIdBeginAndEndIndex, colonEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int colorGrey = 0xff4B4B4B;
        spannableString.setSpan(new ForegroundColorSpan(colorGrey), commentTextStartIndex, commentTextEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentTextView.setText(spannableString);
        return view;
    }

    public void setComments(List<BbsDocComtBean> commentValues, DocDetailPresenter listener, int groupPosition) {
        // Clearing first keeps repeated calls from stacking rows; an empty list leaves the layout
        // empty.
        removeAllViews();
        for (int i = 0; i < commentValues.size(); i++) {
            BbsDocComtBean commentItem = commentValues.get(i);
            View commentItemView = buildItemView(commentItem);
            commentItemView.setOnClickListener(new CommentClickListener(listener, commentItem, groupPosition));
            addView(commentItemView);
        }
    }

    /**
     * An inner class, so onClick can reach the outer context.
     */
    public final class CommentClickListener implements OnClickListener {
        public DocDetailPresenter listener;
        public BbsDocComtBean bean;
        public int position;

        public CommentClickListener(DocDetailPresenter listener, BbsDocComtBean bean, int position) {
            this.listener = listener;
            this.bean = bean;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // Clicks that CommonUtils.isQuickClick() flags are ignored. Otherwise the keyboard is
            // hidden before the presenter receives the bean and group position.
            if (!CommonUtils.isQuickClick()) {
                CommonUtils.hideKeyboard((Activity) context);
                listener.onCommentAction(bean, position);
            }
        }
    }
}
