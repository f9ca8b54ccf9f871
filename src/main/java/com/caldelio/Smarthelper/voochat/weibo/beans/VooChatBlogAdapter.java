/*
 * Binds a list of Blog records to feed rows for a ListView and lets callers append, update and
 * delete entries. getView reuses row views through a VooChatBlogHolder stored as the view's tag.
 * It fills the avatar and cover with Glide from AppConfig's image base URL and sets the text
 * fields, each in its own try block so one failing field leaves the others filled. mBlogs is the
 * caller's own list until updateLikeAndCommentCounts swaps in a copy, and updateAllBlogs replaces
 * it outright.
 */
package com.caldelio.Smarthelper.voochat.weibo.beans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.google.gson.Gson;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.widgets.MarqueeTextView;
import com.caldelio.helper.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import app.transform.CircleCropTransform;

import com.bumptech.glide.Glide;

public class VooChatBlogAdapter extends BaseAdapter {
    private final String TAG = VooChatBlogAdapter.class.getSimpleName();
    /**
     * Every position accessor indexes into this list. combineBlogs appends to it in place, so
     * while it is still the list passed in, the caller's list grows too.
     */
    private List<Blog> mBlogs;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public VooChatBlogAdapter(Context context, List<Blog> blogs) {
        mContext = context;
        mBlogs = blogs;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public int getAllBlogSize() {
        return mBlogs.size();
    }

    @Override
    public int getCount() {
        return mBlogs.size();
    }

    @Override
    public Object getItem(int position) {
        return mBlogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids shift when deleteBlog removes an earlier row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VooChatBlogHolder holder = null;
        Blog blog = mBlogs.get(position);
        // Only a fresh inflate looks up the child views; a recycled convertView already carries
        // its holder in the tag.
        if (convertView == null) {
            holder = new VooChatBlogHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_voo_chat_blog_adapter, parent, false);
            holder.submiterAvatar = (ImageView) convertView.findViewById(R.id.submiter_avatar);
            holder.submiteTime = (MarqueeTextView) convertView.findViewById(R.id.submite_time);
            holder.submiterName = (MarqueeTextView) convertView.findViewById(R.id.submiter_name);
            holder.blogCover = (ImageView) convertView.findViewById(R.id.blogCover);
            holder.blogContent = (TextView) convertView.findViewById(R.id.blogContent);
            holder.likes = (TextView) convertView.findViewById(R.id.likes);
            holder.comments = (TextView) convertView.findViewById(R.id.comments);
            convertView.setTag(holder);
        }
        // Reads the holder back in both branches, so the fresh and recycled paths share the
        // binding code below.
        holder = (VooChatBlogHolder) convertView.getTag();
        try {
            // The avatar URL is the base, then the literal "icon", then PublisherIcon. A load that
            // throws is dropped without logging.
            Glide.with(mContext)
                    .load(AppConfig.getImageBaseUrl("https://oss.media-host.example/") + "icon" + blog.PublisherIcon)
                    .placeholder(R.drawable.notification_user_avatar)
                    .transform(new CircleCropTransform(mContext))
                    .dontAnimate()
                    .into(holder.submiterAvatar);
        } catch (Exception e) {
        }
        try {
            // An empty Publisher shows the default name string. A null Publisher throws on equals,
            // and the catch shows the same default.
            holder.submiterName.setText((blog.Publisher.equals("")) ? CommonUtils.getStringResource(mContext, R.string.text_golfer) : blog.Publisher);
        } catch (Exception e) {
            holder.submiterName.setText(CommonUtils.getStringResource(mContext, R.string.text_golfer));
        }
        try {
            holder.submiteTime.setText(blog.PublishTime);
        } catch (Exception e) {
        }
        try {
            // The cover URL puts "img" between the base and Img1sUrl, with loading_fail as the
            // placeholder.
            Glide.with(mContext)
                    .load(AppConfig.getImageBaseUrl("https://oss.media-host.example/") + "img" + blog.Img1sUrl)
                    .placeholder(R.drawable.loading_fail)
                    .dontAnimate()
                    .into(holder.blogCover);
        } catch (Exception e) {
        }
        try {
            holder.blogContent.setText(blog.Content);
        } catch (Exception e) {
        }
        try {
            holder.likes.setText(blog.Likes);
        } catch (Exception e) {
        }
        try {
            holder.comments.setText(blog.Comments);
        } catch (Exception e) {
        }
        return convertView;
    }

    public String getLastDocId() {
        // Needs a non-empty list: with zero blogs, size() - 1 is -1 and get throws
        // IndexOutOfBoundsException.
        return getSelectDocId(mBlogs.size() - 1);
    }

    public String getSelectDocId(int position) {
        return mBlogs.get(position).DocId;
    }

    public Blog getSelectedBlog(int position) {
        return mBlogs.get(position);
    }

    public void combineBlogs(List<Blog> tmpBlogs) {
        mBlogs.addAll(tmpBlogs);
        notifyDataSetChanged();
    }

    /**
     * Writes the new counts into the blog at docPosition, then copies the whole list into a fresh
     * ArrayList that becomes mBlogs, so later appends no longer reach the list first handed in.
     * The set call stores the same object back, and save() runs only after the view is told to
     * redraw.
     */
    public void updateLikeAndCommentCounts(int docPosition, String updatedLikes, String updatedComments) {
        List<Blog> blogs = new ArrayList<>();
        Blog blog = mBlogs.get(docPosition);
        blog.Likes = updatedLikes;
        blog.Comments = updatedComments;
        mBlogs.set(docPosition, blog);
        blogs.addAll(mBlogs);
        mBlogs = blogs;
        Logger.error(TAG, "---->update blog--->" + new Gson().toJson(blog));
        notifyDataSetChanged();
        blog.save();
    }

    public void updateAllBlogs(List<Blog> blogs) {
        mBlogs = blogs;
        notifyDataSetChanged();
    }

    public void deleteBlog(int position) {
        // The row leaves the list and the view refreshes before delete() runs. A failing delete is
        // only logged, and the row stays gone.
        Blog removed = mBlogs.remove(position);
        notifyDataSetChanged();
        try {
            removed.delete();
        } catch (Exception e) {
            Logger.error(TAG, "delete the blog comes error --->" + e);
        }
    }
}
