/*
 * Wires the eight controls of the stranger-search header into an
 * ImSearchStrangerAdapter.HeaderViewHolder and later releases them. The constructor finds each
 * view by id under the header root and stores it in the matching field. unbind may follow once: it
 * clears the target and then nulls every field, so the holder keeps no view references.
 */
package com.caldelio.helper.im.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.caldelio.helper.R;

public class ImSearchStrangerAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  public ImSearchStrangerAdapter.HeaderViewHolder target;

  @UiThread
  public ImSearchStrangerAdapter$HeaderViewHolder_ViewBinding(
      ImSearchStrangerAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    // A missing id, or a view of another type, makes the lookup throw with the field's name, so
    // the header layout must keep all eight ids with these types.
    target.tvProvince = Utils.findRequiredViewAsType(source, R.id.tv_province, "field 'tvProvince'", TextView.class);
    target.rlProvince = Utils.findRequiredViewAsType(source, R.id.rl_province, "field 'rlProvince'", RelativeLayout.class);
    target.tvCourse = Utils.findRequiredViewAsType(source, R.id.tv_course, "field 'tvCourse'", TextView.class);
    target.rlCourse = Utils.findRequiredViewAsType(source, R.id.rl_course, "field 'rlCourse'", RelativeLayout.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tvScore'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.rlScore = Utils.findRequiredViewAsType(source, R.id.rl_score, "field 'rlScore'", RelativeLayout.class);
    target.btnFind = Utils.findRequiredViewAsType(source, R.id.btn_find, "field 'btnFind'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImSearchStrangerAdapter.HeaderViewHolder target = this.target;
    // Reached on any second unbind, since the first call sets target to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's hold on the header views.
    target.tvProvince = null;
    target.rlProvince = null;
    target.tvCourse = null;
    target.rlCourse = null;
    target.tvScore = null;
    target.tvType = null;
    target.rlScore = null;
    target.btnFind = null;
  }
}
