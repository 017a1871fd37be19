/*
 * Binds the fields of an UpdateActivity to views found by id under a root view and routes taps on
 * six views to its onViewClicked. Every lookup is required, so a missing id or a view of the wrong
 * type fails with an exception naming the quoted field description. The six clickable views are
 * also kept here so unbind can detach their listeners. unbind then clears every bound field and
 * refuses to run a second time.
 */
package com.renmelor.dydvrphone.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.customview.Point;

public class UpdateActivity_ViewBinding implements Unbinder {
  private UpdateActivity target;

  /**
   * References to the clicked views, held only so unbind can remove their listeners after the
   * target's fields are already null.
   */
  private View rlDownload8836View;
  private View rlDownloadMcuView;
  private View rlUpdateDeleteallView;
  private View rlUpdate8836View;
  private View rlUpdateMcuView;
  private View btConfirmDwonloadView;

  public UpdateActivity_ViewBinding(UpdateActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set when this runs or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateActivity_ViewBinding(final UpdateActivity target, View source) {
    this.target = target;

    target.ivDownload8836 = Utils.findRequiredViewAsType(source, R.id.iv_download_8836, "field 'ivDownload8836'", ImageView.class);
    target.btDownload8836 = Utils.findRequiredViewAsType(source, R.id.bt_download_8836, "field 'btDownload8836'", TextView.class);
    // The view is found and cast in two steps because the same object is stored twice: as the
    // typed field on the target and as the untyped reference used by unbind.
    View view = Utils.findRequiredView(source, R.id.rl_download_8836, "field 'rlDownload8836' and method 'onViewClicked'");
    target.rlDownload8836 = Utils.castView(view, R.id.rl_download_8836, "field 'rlDownload8836'", RelativeLayout.class);
    rlDownload8836View = view;
    // The debouncing listener filters rapid repeated taps, so a burst of taps reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six listeners call the same method, which must tell the rows apart by the id of the
        // view passed in.
        target.onViewClicked(p0);
      }
    });
    target.ivDownloadMcu = Utils.findRequiredViewAsType(source, R.id.iv_download_mcu, "field 'ivDownloadMcu'", ImageView.class);
    target.btDownloadMcu = Utils.findRequiredViewAsType(source, R.id.bt_download_mcu, "field 'btDownloadMcu'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_download_mcu, "field 'rlDownloadMcu' and method 'onViewClicked'");
    target.rlDownloadMcu = Utils.castView(view, R.id.rl_download_mcu, "field 'rlDownloadMcu'", RelativeLayout.class);
    rlDownloadMcuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_update_deleteall, "field 'rlUpdateDeleteall' and method 'onViewClicked'");
    target.rlUpdateDeleteall = Utils.castView(view, R.id.rl_update_deleteall, "field 'rlUpdateDeleteall'", RelativeLayout.class);
    rlUpdateDeleteallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without click handling are found and type-checked in a single call and kept only on
    // the target.
    target.point = Utils.findRequiredViewAsType(source, R.id.point, "field 'point'", Point.class);
    target.ivDeleteallfile = Utils.findRequiredViewAsType(source, R.id.iv_deleteallfile, "field 'ivDeleteallfile'", ImageView.class);
    target.btUpdateDeleteallfile = Utils.findRequiredViewAsType(source, R.id.bt_update_deleteallfile, "field 'btUpdateDeleteallfile'", TextView.class);
    target.ivSocketstatus = Utils.findRequiredViewAsType(source, R.id.ivSocketStatus, "field 'ivSocketstatus'", ImageView.class);
    target.uiType = Utils.findRequiredViewAsType(source, R.id.ui_type, "field 'uiType'", TextView.class);
    target.tvCurFileDownMode = Utils.findRequiredViewAsType(source, R.id.tv_curFileDownMode, "field 'tvCurFileDownMode'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.ivAppicon = Utils.findRequiredViewAsType(source, R.id.iv_appicon, "field 'ivAppicon'", ImageView.class);
    target.tvAppname = Utils.findRequiredViewAsType(source, R.id.tv_appname, "field 'tvAppname'", TextView.class);
    target.iv8836 = Utils.findRequiredViewAsType(source, R.id.iv_update_8836, "field 'iv8836'", ImageView.class);
    target.btUpdate8836 = Utils.findRequiredViewAsType(source, R.id.bt_update_8836, "field 'btUpdate8836'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_update_8836, "field 'rlUpdate8836' and method 'onViewClicked'");
    target.rlUpdate8836 = Utils.castView(view, R.id.rl_update_8836, "field 'rlUpdate8836'", RelativeLayout.class);
    rlUpdate8836View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivMcu = Utils.findRequiredViewAsType(source, R.id.iv_mcu, "field 'ivMcu'", ImageView.class);
    target.btUpdateMcu = Utils.findRequiredViewAsType(source, R.id.bt_update_mcu, "field 'btUpdateMcu'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_update_mcu, "field 'rlUpdateMcu' and method 'onViewClicked'");
    target.rlUpdateMcu = Utils.castView(view, R.id.rl_update_mcu, "field 'rlUpdateMcu'", RelativeLayout.class);
    rlUpdateMcuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivPartfile = Utils.findRequiredViewAsType(source, R.id.iv_partfile, "field 'ivPartfile'", ImageView.class);
    target.btUpdatePartfile = Utils.findRequiredViewAsType(source, R.id.bt_update_partfile, "field 'btUpdatePartfile'", TextView.class);
    // This row is bound as a field only; no listener is attached, so taps on it do not reach
    // onViewClicked.
    target.rlUpdatePartfile = Utils.findRequiredViewAsType(source, R.id.rl_update_partfile, "field 'rlUpdatePartfile'", RelativeLayout.class);
    // The id and field names keep the spelling "dwonload", and the layout must use exactly that id
    // for the lookup to succeed.
    view = Utils.findRequiredView(source, R.id.bt_confirm_dwonload, "field 'btConfirmDwonload' and method 'onViewClicked'");
    target.btConfirmDwonload = Utils.castView(view, R.id.bt_confirm_dwonload, "field 'btConfirmDwonload'", Button.class);
    btConfirmDwonloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UpdateActivity target = this.target;
    // Clearing target right after the check makes a second unbind throw instead of repeating the
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the views be collected while the activity object itself may still be
    // referenced.
    target.ivDownload8836 = null;
    target.btDownload8836 = null;
    target.rlDownload8836 = null;
    target.ivDownloadMcu = null;
    target.btDownloadMcu = null;
    target.rlDownloadMcu = null;
    target.rlUpdateDeleteall = null;
    target.point = null;
    target.ivDeleteallfile = null;
    target.btUpdateDeleteallfile = null;
    target.ivSocketstatus = null;
    target.uiType = null;
    target.tvCurFileDownMode = null;
    target.tvVersion = null;
    target.ivAppicon = null;
    target.tvAppname = null;
    target.iv8836 = null;
    target.btUpdate8836 = null;
    target.rlUpdate8836 = null;
    target.ivMcu = null;
    target.btUpdateMcu = null;
    target.rlUpdateMcu = null;
    target.ivPartfile = null;
    target.btUpdatePartfile = null;
    target.rlUpdatePartfile = null;
    target.btConfirmDwonload = null;

    // Removing each listener drops the anonymous class, which captured target, from the view so
    // the view no longer keeps the activity reachable.
    rlDownload8836View.setOnClickListener(null);
    rlDownload8836View = null;
    rlDownloadMcuView.setOnClickListener(null);
    rlDownloadMcuView = null;
    rlUpdateDeleteallView.setOnClickListener(null);
    rlUpdateDeleteallView = null;
    rlUpdate8836View.setOnClickListener(null);
    rlUpdate8836View = null;
    rlUpdateMcuView.setOnClickListener(null);
    rlUpdateMcuView = null;
    btConfirmDwonloadView.setOnClickListener(null);
    btConfirmDwonloadView = null;
  }
}
