/*
 * Attaches BaseChildActivity's title-bar and container views from its window and sends clicks on
 * the settings icon, meter tab, phone tab and back area to onViewClicked(View). Every lookup is
 * required and typed. unbind nulls the ten fields, removes the four listeners and may run only
 * once.
 */
package com.renmelor.dydvrphone.base;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.customview.Point;

public class BaseChildActivity_ViewBinding implements Unbinder {
  private BaseChildActivity target;

  /**
   * One raw reference per clickable view, used only by unbind to detach its listener.
   */
  private View ivSettingView;
  private View llMeterView;
  private View llPhoneView;
  private View llBackView;

  public BaseChildActivity_ViewBinding(BaseChildActivity target) {
    // With the decor view as root, the lookups cover the whole activity layout, including the
    // title bar.
    this(target, target.getWindow().getDecorView());
  }

  public BaseChildActivity_ViewBinding(final BaseChildActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.ivSocketstatus = Utils.findRequiredViewAsType(source, R.id.ivSocketStatus, "field 'ivSocketstatus'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // ivSetting is clickable, so it is fetched as a plain View for the listener and then cast to
    // ImageView for the field.
    View view = Utils.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'onViewClicked'");
    target.ivSetting = Utils.castView(view, R.id.iv_setting, "field 'ivSetting'", ImageView.class);
    ivSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through, so one handler receives settings, meter, phone and
        // back clicks and can tell them apart by the view.
        target.onViewClicked(p0);
      }
    });
    // Views that are not clickable use the single typed lookup, since no listener needs the raw
    // View.
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_meter, "field 'llMeter' and method 'onViewClicked'");
    target.llMeter = Utils.castView(view, R.id.ll_meter, "field 'llMeter'", LinearLayout.class);
    llMeterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_phone, "field 'llPhone' and method 'onViewClicked'");
    target.llPhone = Utils.castView(view, R.id.ll_phone, "field 'llPhone'", LinearLayout.class);
    llPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onViewClicked'");
    target.llBack = Utils.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    llBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.point = Utils.findRequiredViewAsType(source, R.id.point, "field 'point'", Point.class);
    target.rlTitleBar = Utils.findRequiredViewAsType(source, R.id.rl_titleBar, "field 'rlTitleBar'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BaseChildActivity target = this.target;
    // A second call throws, because target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivSocketstatus = null;
    target.tvTitle = null;
    target.ivSetting = null;
    target.flContainer = null;
    target.llMeter = null;
    target.llPhone = null;
    target.llBack = null;
    target.point = null;
    target.rlTitleBar = null;

    // Each anonymous listener captures target, so leaving them attached would keep the activity
    // reachable from its views.
    ivSettingView.setOnClickListener(null);
    ivSettingView = null;
    llMeterView.setOnClickListener(null);
    llMeterView = null;
    llPhoneView.setOnClickListener(null);
    llPhoneView = null;
    llBackView.setOnClickListener(null);
    llBackView = null;
  }
}
