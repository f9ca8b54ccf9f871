/*
 * Binds the single tvContent text view of a VideoTeachingListActivity.ViewHolder from its item
 * view, failing if the id is missing or has another type; unbind nulls it again.
 */
package com.caldelio.helper.match.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldelio.helper.R;

public class VideoTeachingListActivity$ViewHolder_ViewBinding implements Unbinder {
  public VideoTeachingListActivity.ViewHolder target;

  @UiThread
  public VideoTeachingListActivity$ViewHolder_ViewBinding(VideoTeachingListActivity.ViewHolder target,
      View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoTeachingListActivity.ViewHolder target = this.target;
    // A repeated unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
  }
}
