/*
 * Connects MeasureActivity to its inflated layout. The constructor finds each view by id under
 * source, casts it and assigns it to the activity's fields, and attaches click listeners that
 * forward to onViewClicked for the five clickable ids. The clickable views are also kept in this
 * object's own fields so that unbind can detach their listeners. unbind clears every assigned
 * field and listener, and only one call is allowed; a second call throws.
 */
package com.caldelio.helper.courseInfo.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldelio.Smarthelper.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MeasureActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already released.
   */
  public MeasureActivity target;

  /**
   * Kept only so that unbind can remove the click listener from this view.
   */
  public View ivAgainReadView;

  public View ivPlayballLeftView;

  public View sandHoleLastView;

  public View sandHoleNextView;

  public View btnHoleSelect;

  @UiThread
  public MeasureActivity_ViewBinding(final MeasureActivity target, View source) {
    this.target = target;

    View view;
    // The findRequiredView variants throw when the id is absent under source, and use the
    // description string to name the field or method in the error.
    target.imageviewMain = Utils.findRequiredViewAsType(source, R.id.imageview_main, "field 'imageviewMain'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_again_read, "field 'ivAgainRead' and method 'onViewClicked'");
    target.ivAgainRead = Utils.castView(view, R.id.iv_again_read, "field 'ivAgainRead'", ImageView.class);
    ivAgainReadView = view;
    // DebouncingOnClickListener drops a click that arrives right after another one, so a double
    // tap runs onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvRecordHole = Utils.findRequiredViewAsType(source, R.id.tv_record_hole, "field 'tvRecordHole'", TextView.class);
    target.tvRecordPar = Utils.findRequiredViewAsType(source, R.id.tv_record_par, "field 'tvRecordPar'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_playball_left, "field 'ivPlayballLeft' and method 'onViewClicked'");
    target.ivPlayballLeft = Utils.castView(view, R.id.iv_playball_left, "field 'ivPlayballLeft'", ImageView.class);
    ivPlayballLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivRecordMenu = Utils.findRequiredViewAsType(source, R.id.iv_record_menu, "field 'ivRecordMenu'", ImageView.class);
    target.ivGpsStateIcon = Utils.findRequiredViewAsType(source, R.id.iv_gpsStateIcon, "field 'ivGpsStateIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.sand_hole_last, "field 'sandHoleLast' and method 'onViewClicked'");
    target.sandHoleLast = Utils.castView(view, R.id.sand_hole_last, "field 'sandHoleLast'", Button.class);
    sandHoleLastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sand_hole_next, "field 'sandHoleNext' and method 'onViewClicked'");
    target.sandHoleNext = Utils.castView(view, R.id.sand_hole_next, "field 'sandHoleNext'", Button.class);
    sandHoleNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvGroupNum = Utils.findRequiredViewAsType(source, R.id.tv_group_num, "field 'tvGroupNum'", TextView.class);
    target.tvGroupDis = Utils.findRequiredViewAsType(source, R.id.tv_group_dis, "field 'tvGroupDis'", TextView.class);
    target.lvTee = Utils.findRequiredViewAsType(source, R.id.lv_tee, "field 'lvTee'", ListView.class);
    target.measureViewLayout = Utils.findRequiredViewAsType(source, R.id.measure_view_layout, "field 'measureViewLayout'", RelativeLayout.class);
    // The hole-select button has only a click binding, so no activity field is assigned and no
    // cast is needed, but the view is still kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_hole_select, "method 'onViewClicked'");
    btnHoleSelect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target and then setting it to null first makes any second unbind call fail at once.
    MeasureActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Setting the fields to null releases the view references held by the activity.
    target.imageviewMain = null;
    target.ivAgainRead = null;
    target.tvRecordHole = null;
    target.tvRecordPar = null;
    target.ivPlayballLeft = null;
    target.ivRecordMenu = null;
    target.ivGpsStateIcon = null;
    target.sandHoleLast = null;
    target.sandHoleNext = null;
    target.tvGroupNum = null;
    target.tvGroupDis = null;
    target.lvTee = null;
    target.measureViewLayout = null;


    // Each anonymous listener captures target, so removing the listeners stops the views from
    // keeping the activity reachable.
    ivAgainReadView.setOnClickListener(null);
    ivAgainReadView = null;

    ivPlayballLeftView.setOnClickListener(null);
    ivPlayballLeftView = null;

    sandHoleLastView.setOnClickListener(null);
    sandHoleLastView = null;

    sandHoleNextView.setOnClickListener(null);
    sandHoleNextView = null;

    btnHoleSelect.setOnClickListener(null);
    btnHoleSelect = null;
  }
}
