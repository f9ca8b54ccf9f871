/*
 * Shows a list of document comments, one row each, with the commenter's name, formatted time,
 * formatted text, a round avatar and a nested CommentView of replies. Rows are recycled through a
 * ViewHolder kept in each row's tag. Tapping a row's container goes through CommentClickListener.
 * It drops too-quick taps, hides the keyboard and passes the comment and its position to the
 * DocDetailPresenter. The same presenter is also given to every nested CommentView, so all comment
 * actions end up in one place.
 */
package comment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voochat.weibo.detail.CommentView;
import com.caldelio.Smarthelper.voochat.weibo.detail.bean.BbsDocComtBean;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.TextFormatter;

import java.util.List;

import bbs.detail.DocDetailPresenter;
import com.bumptech.glide.Glide;
import app.transform.CircleCropTransform;
import app.util.GeoUtils2;
import com.caldelio.helper.config.AppConfig;

/**
 * Description： 评论列表
 */
public class CommentListAdapter extends BaseAdapter {
    /**
     * Must not be null, because getCount and getView read it directly; setComments replaces it.
     */
    public List<BbsDocComtBean> comments;
    public DocDetailPresenter listener;

    public CommentListAdapter(List<BbsDocComtBean> comments, DocDetailPresenter listener) {
        this.comments = comments;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list by reference and asks the view to rebind every visible row.
     */
    public void setComments(List<BbsDocComtBean> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BbsDocComtBean comment = comments.get(position);
        final Context context = parent.getContext();
        ViewHolder viewHolder;
        
        // Child views are looked up only when a row is first inflated; recycled rows get them back
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_voo_bbs_comment, null);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.container);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.operName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.operTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.commentView = (CommentView) convertView.findViewById(R.id.comment_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Every bound field is set again on each call, because a recycled row still shows the
        // previous comment's values.
        viewHolder.operName.setText(comment.Oper);
        viewHolder.operTime.setText(GeoUtils2.formatDate(comment.OperTime));
        viewHolder.content.setText(TextFormatter.format(comment.Content));
        // A new listener is made on each bind, so a recycled row acts on its current comment and
        // position, not an earlier one.
        viewHolder.container.setOnClickListener(new CommentClickListener(comment, position, context));
        
        // The avatar address is the configured image base, then "icon", then OperIcon. A
        // tenth-size thumbnail shows first, def_avatar is used on failure, and the image is
        // cropped to a circle.
        Glide.with(context)
                .load(AppConfig.getImageBaseUrl("https://oss.example/") + "icon" + comment.OperIcon)
                .thumbnail(0.1f)
                .error(R.mipmap.def_avatar)
                .transform(new CircleCropTransform(context))
                .centerCrop()
                .into(viewHolder.avatar);

        // Replies are bound with the row's position so the presenter can tell which top-level
        // comment they belong to.
        viewHolder.commentView.setComments(comment.cmtCmtList, listener, position);
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public final class CommentClickListener implements View.OnClickListener {
        public BbsDocComtBean comment;
        public int position;
        public Context context;

        public CommentClickListener(BbsDocComtBean comment, int position, Context context) {
            this.comment = comment;
            this.position = position;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            if (!CommonUtils.isQuickClick()) {
                // The cast requires the parent's context to be an Activity.
                CommonUtils.hideKeyboard((Activity) context);
                listener.onCommentAction(comment, position);
            }
        }
    }

    /**
     * Holds the child views found once at inflation, so rebinding needs no further lookups.
     */
    public static final class ViewHolder {
        public RelativeLayout container;
        public ImageView avatar;
        public TextView operName;
        public TextView operTime;
        public TextView content;
        public CommentView commentView;
    }
}
