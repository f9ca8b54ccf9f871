/*
 * Fills the nine view fields of ImHomeAdapter.ViewHolder from one inflated conversation row, and
 * empties them again in unbind. ButterKnife.bind in that holder's constructor loads this class by
 * name, so the holder and this binding must keep matching names and fields.
 */
package com.caldelio.helper.im.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldelio.helper.R;
import com.caldelio.helper.view.smrv.SwipeMenuLayout;

import butterknife.internal.Utils;

public class ImHomeAdapter$ViewHolder_ViewBinding implements Unbinder {
    public ImHomeAdapter.ViewHolder target;

    @UiThread
    public ImHomeAdapter$ViewHolder_ViewBinding(ImHomeAdapter.ViewHolder target, View view) {
        this.target = target;
        // Every id must exist in the row layout with the given type; otherwise the lookup throws
        // and the quoted field name appears in the message.
        target.ivPhoto = Utils.findRequiredViewAsType(view, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
        target.ivUserGrand = Utils.findRequiredViewAsType(view, R.id.iv_user_grand, "field 'ivUserGrand'", ImageView.class);
        target.tvUsername = Utils.findRequiredViewAsType(view, R.id.tv_username, "field 'tvUsername'", TextView.class);
        target.tvUnreadCount = Utils.findRequiredViewAsType(view, R.id.tv_unread_count, "field 'tvUnreadCount'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(view, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(view, R.id.tv_time, "field 'tvTime'", TextView.class);
        // Looked up as the project's own SwipeMenuLayout, which the adapter's delete handler
        // closes before removing a conversation.
        target.swipeMenuLayout = Utils.findRequiredViewAsType(view, R.id.swipe_menu_layout, "field 'swipeMenuLayout'", SwipeMenuLayout.class);
        target.ivRelation = Utils.findRequiredViewAsType(view, R.id.iv_relation, "field 'ivRelation'", ImageView.class);
        target.tvDel = Utils.findRequiredViewAsType(view, R.id.tv_del, "field 'tvDel'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ImHomeAdapter.ViewHolder target = this.target;
        // Clearing happens once: target is nulled before the fields are, so any later unbind
        // throws.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.ivPhoto = null;
        target.ivUserGrand = null;
        target.tvUsername = null;
        target.tvUnreadCount = null;
        target.tvContent = null;
        target.tvTime = null;
        target.swipeMenuLayout = null;
        target.ivRelation = null;
        target.tvDel = null;
    }
}
