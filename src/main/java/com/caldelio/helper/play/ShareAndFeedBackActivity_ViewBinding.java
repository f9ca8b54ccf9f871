/*
 * Binds twelve views of ShareAndFeedBackActivity into its fields by id and type, with no click
 * listeners attached. unbind sets every one of those fields to null and clears target. A second
 * unbind throws because target is already null.
 */
package com.caldelio.helper.play;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldelio.helper.R;

import butterknife.internal.Utils;

public class ShareAndFeedBackActivity_ViewBinding implements Unbinder {

    public ShareAndFeedBackActivity target;

    @UiThread
    public ShareAndFeedBackActivity_ViewBinding(ShareAndFeedBackActivity target, View source) {
        // Each lookup fails with the given field name if the id is absent from source or the view
        // has another type.
        this.target = target;
        target.fl_contrainer = Utils.findRequiredViewAsType(source, R.id.fl_contrainer, "field 'fl_contrainer'", FrameLayout.class);
        target.btn_home = Utils.findRequiredViewAsType(source, R.id.btn_home, "field 'btn_home'", ImageView.class);
        // The field name and the id differ here: action_btn is bound from title_user_iv as a
        // TextView, so renaming one does not change the other.
        target.action_btn = Utils.findRequiredViewAsType(source, R.id.title_user_iv, "field 'action_btn'", TextView.class);
        target.btn_share_rete = Utils.findRequiredViewAsType(source, R.id.btn_share_rete, "field 'btn_share_rete'", AppCompatRatingBar.class);
        target.edit_feedback = Utils.findRequiredViewAsType(source, R.id.edit_feedback, "field 'edit_feedback'", EditText.class);
        target.btn_commit_feedback = Utils.findRequiredViewAsType(source, R.id.btn_commit_feedback, "field 'btn_commit_feedback'", Button.class);
        target.btn_back_home = Utils.findRequiredViewAsType(source, R.id.btn_back_home, "field 'btn_back_home'", Button.class);
        target.btn_share_match = Utils.findRequiredViewAsType(source, R.id.btn_share_match, "field 'btn_share_match'", Button.class);
        target.btn_share_replay = Utils.findRequiredViewAsType(source, R.id.btn_share_replay, "field 'btn_share_replay'", Button.class);
        target.ll_share = Utils.findRequiredViewAsType(source, R.id.ll_share, "field 'll_share'", LinearLayout.class);
        target.ll_feedback = Utils.findRequiredViewAsType(source, R.id.ll_feedback, "field 'll_feedback'", LinearLayout.class);
        target.iv_score_shortcut = Utils.findRequiredViewAsType(source, R.id.iv_score_shortcut, "field 'iv_score_shortcut'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareAndFeedBackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so any later unbind fails on the check above.
        this.target = null;

        target.fl_contrainer = null;
        target.btn_home = null;
        target.action_btn = null;
        target.btn_share_rete = null;
        target.edit_feedback = null;
        target.btn_commit_feedback = null;
        target.btn_back_home = null;
        target.btn_share_match = null;
        target.btn_share_replay = null;
        target.ll_share = null;
        target.ll_feedback = null;
        target.iv_score_shortcut = null;
    }
}
