/*
 * Fills QrCardActivity's six view fields by id from the source view, including the RoundImageView
 * used for the avatar. Each view must exist and have the stated type. unbind drops the target and
 * nulls every field; after that the binding is spent, and a second unbind throws
 * IllegalStateException.
 */
package com.caldelio.Smarthelper.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.view.RoundImageView;

import butterknife.internal.Utils;

public class QrCardActivity_ViewBinding implements Unbinder {
  public QrCardActivity target;

  @UiThread
  public QrCardActivity_ViewBinding(QrCardActivity target, View source) {
    this.target = target;

    target.ivCode = Utils.findRequiredViewAsType(source,
        R.id.ivCode, "field 'ivCode'", ImageView.class);
    target.tvId = Utils.findRequiredViewAsType(source,
        R.id.tvId, "field 'tvId'", TextView.class);
    target.userImage = Utils.findRequiredViewAsType(source,
        R.id.user_image, "field 'userImage'", RoundImageView.class);
    target.ivUserGrand = Utils.findRequiredViewAsType(source,
        R.id.iv_user_grand, "field 'ivUserGrand'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source,
        R.id.user_name, "field 'userName'", TextView.class);
    target.userSign = Utils.findRequiredViewAsType(source,
        R.id.user_sign, "field 'userSign'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QrCardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields are nulled through the local copy, so the null check
    // above rejects any later call.
    this.target = null;

    target.ivCode = null;
    target.tvId = null;
    target.userImage = null;
    target.ivUserGrand = null;
    target.userName = null;
    target.userSign = null;
  }
}
