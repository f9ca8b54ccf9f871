/*
 * Wires ImDetailActivity's views and click handlers. The constructor looks up each view in source
 * by id, casts it, and stores it in the activity's fields. Each clickable view gets a debouncing
 * listener that forwards to onViewClicked, and the *View fields keep those clickable views so
 * unbind can detach their listeners after the activity's fields are cleared. The fields can be
 * used only after construction, and unbind is allowed only once.
 */
package com.caldelio.helper.im.activity.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.view.RoundImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ImDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes it the flag that blocks a second unbind.
   */
  public ImDetailActivity target;

  public View btnAddView;

  public View btnChatView;

  public View btnAcceptView;

  public View btnRefuseView;

  public View rlRemarkView;

  public View rlCardView;

  /**
   * Holds the btn_add_chat view. It has no activity field and is kept only so unbind can remove
   * its listener.
   */
  public View startChatView;

  /**
   * Each required lookup throws when source lacks the id. Binding therefore fails at once rather
   * than leaving a null field to crash later.
   */
  @UiThread
  public ImDetailActivity_ViewBinding(final ImDetailActivity target, View source) {
    this.target = target;

    target.userImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'userImage'", RoundImageView.class);
    target.ivUserGrand = Utils.findRequiredViewAsType(source, R.id.iv_user_grand, "field 'ivUserGrand'", ImageView.class);
    target.tvGrand = Utils.findRequiredViewAsType(source, R.id.tv_grand, "field 'tvGrand'", TextView.class);
    target.tvAvg = Utils.findRequiredViewAsType(source, R.id.avg_score, "field 'tvAvg'", TextView.class);
    // Reused for every clickable view, so each one is copied into its own *View field before the
    // next lookup.
    View view;
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onViewClicked'");
    target.btnAdd = Utils.castView(view, R.id.btn_add, "field 'btnAdd'", Button.class);
    btnAddView = view;
    // The debouncing listener ignores further clicks until its re-enable runs on the next frame. A
    // quick double tap therefore cannot send two friend requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.flAdd = Utils.findRequiredViewAsType(source, R.id.fl_add, "field 'flAdd'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_chat, "field 'btnChat' and method 'onViewClicked'");
    target.btnChat = Utils.castView(view, R.id.btn_chat, "field 'btnChat'", Button.class);
    btnChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.flChat = Utils.findRequiredViewAsType(source, R.id.fl_chat, "field 'flChat'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_accept, "field 'btnAccept' and method 'onViewClicked'");
    target.btnAccept = Utils.castView(view, R.id.btn_accept, "field 'btnAccept'", Button.class);
    btnAcceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_refuse, "field 'btnRefuse' and method 'onViewClicked'");
    target.btnRefuse = Utils.castView(view, R.id.btn_refuse, "field 'btnRefuse'", Button.class);
    btnRefuseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.flApply = Utils.findRequiredViewAsType(source, R.id.fl_apply, "field 'flApply'", FrameLayout.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    target.tvCourse = Utils.findRequiredViewAsType(source, R.id.round_course, "field 'tvCourse'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvLastScore = Utils.findRequiredViewAsType(source, R.id.tv_last_score, "field 'tvLastScore'", TextView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_remark, "field 'rlRemark' and method 'onViewClicked'");
    target.rlRemark = Utils.castView(view, R.id.rl_remark, "field 'rlRemark'", RelativeLayout.class);
    rlRemarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_card, "field 'rlCard' and method 'onViewClicked'");
    target.rlCard = Utils.castView(view, R.id.rl_card, "field 'rlCard'", RelativeLayout.class);
    rlCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Bound only for its click, which onViewClicked turns into startChat.
    view = Utils.findRequiredView(source, R.id.btn_add_chat, "method 'onViewClicked'");
    startChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Clears the target first so a second call throws. It then nulls every activity field and
   * removes each listener so the views no longer hold the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    ImDetailActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.userImage = null;
    target.ivUserGrand = null;
    target.tvGrand = null;
    target.tvAvg = null;
    target.btnAdd = null;
    target.flAdd = null;
    target.btnChat = null;
    target.flChat = null;
    target.btnAccept = null;
    target.btnRefuse = null;
    target.flApply = null;
    target.tvUsername = null;
    target.tvCourse = null;
    target.tvTime = null;
    target.tvLastScore = null;
    target.tvNickname = null;
    target.rlRemark = null;
    target.rlCard = null;

    btnAddView.setOnClickListener(null);
    btnAddView = null;
    btnChatView.setOnClickListener(null);
    btnChatView = null;
    btnAcceptView.setOnClickListener(null);
    btnAcceptView = null;
    btnRefuseView.setOnClickListener(null);
    btnRefuseView = null;
    rlRemarkView.setOnClickListener(null);
    rlRemarkView = null;
    rlCardView.setOnClickListener(null);
    rlCardView = null;
    startChatView.setOnClickListener(null);
    startChatView = null;
  }
}
