/*
 * Connects the header row's views to ImHomeAdapter.HeaderViewHolder. The constructor looks up each
 * id in the inflated header layout and stores the view in the matching holder field, and unbind
 * clears those fields again. ButterKnife.bind in the holder's constructor finds this class by the
 * holder's class name plus the _ViewBinding suffix, so the names of both classes must stay in
 * step. Each binding object is used once: it is constructed, then unbound at most one time.
 */
package com.caldelio.helper.im.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldelio.helper.R;

import butterknife.internal.Utils;

public class ImHomeAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields get filled; unbind sets it to null, which marks this binding as spent.
     */
    public ImHomeAdapter.HeaderViewHolder target;

    @UiThread
    public ImHomeAdapter$HeaderViewHolder_ViewBinding(ImHomeAdapter.HeaderViewHolder target, View view) {
        this.target = target;
        // Each lookup throws, quoting the field description, if the id is absent from the layout
        // or the view has another type, so the header layout must contain all eleven ids.
        target.msgNewFriends = Utils.findRequiredViewAsType(view, R.id.msg_new_friends, "field 'msgNewFriends'", TextView.class);
        target.imHomeNewFriends = Utils.findRequiredViewAsType(view, R.id.im_home_new_friends, "field 'imHomeNewFriends'", RelativeLayout.class);
        target.msgConversationList = Utils.findRequiredViewAsType(view, R.id.msg_conversation_list, "field 'msgConversationList'", TextView.class);
        target.imHomeFriends = Utils.findRequiredViewAsType(view, R.id.im_home_friends, "field 'imHomeFriends'", RelativeLayout.class);
        target.msgMoments = Utils.findRequiredViewAsType(view, R.id.msg_moments, "field 'msgMoments'", TextView.class);
        target.imHomeMoments = Utils.findRequiredViewAsType(view, R.id.im_home_moments, "field 'imHomeMoments'", RelativeLayout.class);
        target.msgStranger = Utils.findRequiredViewAsType(view, R.id.msg_stranger, "field 'msgStranger'", TextView.class);
        target.imHomeStranger = Utils.findRequiredViewAsType(view, R.id.im_home_stranger, "field 'imHomeStranger'", RelativeLayout.class);
        target.msgRank = Utils.findRequiredViewAsType(view, R.id.msg_rank, "field 'msgRank'", TextView.class);
        target.tv_no_msg = Utils.findRequiredViewAsType(view, R.id.tv_no_msg,"field 'tv_no_msg'", TextView.class);
        target.imHomeRank = Utils.findRequiredViewAsType(view, R.id.im_home_rank, "field 'imHomeRank'", RelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ImHomeAdapter.HeaderViewHolder target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // twice.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.msgNewFriends = null;
        target.imHomeNewFriends = null;
        target.msgConversationList = null;
        target.imHomeFriends = null;
        target.msgMoments = null;
        target.imHomeMoments = null;
        target.msgStranger = null;
        target.imHomeStranger = null;
        target.msgRank = null;
        target.imHomeRank = null;
        target.tv_no_msg = null;
    }
}
