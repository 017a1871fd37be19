/*
 * Binds SettingActivity's view fields from a root view and routes clicks on five of them (back,
 * app version, update, restore SD and reset data) to the activity's onViewClicked(View), which
 * receives the clicked view. Every lookup is required, so the constructor must run after the
 * layout is set. unbind reverses all of it: it clears the target's fields, detaches the five
 * listeners and refuses a second call.
 */
package com.renmelor.dydvrphone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.customview.Point;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  /**
   * Raw references to the clickable views, kept only so unbind can remove their listeners after
   * the target's fields are nulled.
   */
  private View llBackView;
  private View rlAppversionView;
  private View rlUpdateView;
  private View rlRestoresdView;
  private View rlResetDataView;

  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    // The description string appears in the exception ButterKnife throws when the id is missing or
    // the view has another type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'ivSetting'", ImageView.class);
    target.tvAppversion = Utils.findRequiredViewAsType(source, R.id.tv_appversion, "field 'tvAppversion'", TextView.class);
    target.ivAppversion = Utils.findRequiredViewAsType(source, R.id.iv_appversion, "field 'ivAppversion'", ImageView.class);
    target.ivUpdate = Utils.findRequiredViewAsType(source, R.id.iv_update, "field 'ivUpdate'", ImageView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    // The view is first looked up untyped because the same object is both stored after castView
    // and given a click listener.
    View view = Utils.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onViewClicked'");
    target.llBack = Utils.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    llBackView = view;
    // DebouncingOnClickListener drops extra clicks that arrive before the main thread has moved
    // on, so a double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is the final constructor parameter, so each listener holds the activity until
        // unbind detaches it.
        target.onViewClicked(p0);
      }
    });
    target.ivSocketstatus = Utils.findRequiredViewAsType(source, R.id.ivSocketStatus, "field 'ivSocketstatus'", ImageView.class);
    target.rlTitleBar = Utils.findRequiredViewAsType(source, R.id.rl_titleBar, "field 'rlTitleBar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_appversion, "field 'rlAppversion' and method 'onViewClicked'");
    target.rlAppversion = Utils.castView(view, R.id.rl_appversion, "field 'rlAppversion'", RelativeLayout.class);
    rlAppversionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_update, "field 'rlUpdate' and method 'onViewClicked'");
    target.rlUpdate = Utils.castView(view, R.id.rl_update, "field 'rlUpdate'", RelativeLayout.class);
    rlUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.point = Utils.findRequiredViewAsType(source, R.id.point, "field 'point'", Point.class);
    view = Utils.findRequiredView(source, R.id.rl_restoresd, "field 'rlRestoresd' and method 'onViewClicked'");
    target.rlRestoresd = Utils.castView(view, R.id.rl_restoresd, "field 'rlRestoresd'", RelativeLayout.class);
    rlRestoresdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_resetData, "field 'rlResetData' and method 'onViewClicked'");
    target.rlResetData = Utils.castView(view, R.id.rl_resetData, "field 'rlResetData'", RelativeLayout.class);
    rlResetDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Both switches are bound only as fields; no change listener is attached to them here.
    target.shRearImage = Utils.findRequiredViewAsType(source, R.id.sh_rearImage, "field 'shRearImage'", Switch.class);
    target.shWaterMark = Utils.findRequiredViewAsType(source, R.id.sh_waterMark, "field 'shWaterMark'", Switch.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind fails at once instead of nulling fields on an already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This is cleared before the fields, so the binding no longer references the activity even if
    // a later step throws.
    this.target = null;

    target.tvTitle = null;
    target.ivSetting = null;
    target.tvAppversion = null;
    target.ivAppversion = null;
    target.ivUpdate = null;
    target.ivBack = null;
    target.llBack = null;
    target.ivSocketstatus = null;
    target.rlTitleBar = null;
    target.rlAppversion = null;
    target.rlUpdate = null;
    target.point = null;
    target.rlRestoresd = null;
    target.rlResetData = null;
    target.shRearImage = null;
    target.shWaterMark = null;

    // Removing the listeners means the views no longer reach the activity through the captured
    // target.
    llBackView.setOnClickListener(null);
    llBackView = null;
    rlAppversionView.setOnClickListener(null);
    rlAppversionView = null;
    rlUpdateView.setOnClickListener(null);
    rlUpdateView = null;
    rlRestoresdView.setOnClickListener(null);
    rlRestoresdView = null;
    rlResetDataView.setOnClickListener(null);
    rlResetDataView = null;
  }
}
