/*
 * Connects MainActivity to its layout: it fills six view fields on the activity and sends clicks
 * on five of those views to the activity's single onViewClicked method. The one-argument
 * constructor searches under the activity window's decor view. The two-argument constructor does
 * the lookups, keeps each clickable view in a private field and attaches a listener to it. unbind
 * undoes this once: it nulls the activity's fields, detaches each listener from the stored views
 * and drops the activity reference, so a later unbind throws.
 */
package com.renmelor.dydvrphone;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmelor.dydvrphone.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind runs; unbind treats null as the sign that the bindings
   * were already cleared.
   */
  private MainActivity target;

  /**
   * Private copies of the clickable views. unbind needs them to remove the listeners after it has
   * already nulled the activity's own fields.
   */
  private View llLefticonView;
  private View llRighticonView;
  private View llSettingiconView;
  private View ivHotSpotConnectionView;
  private View ivScanCodeConnectionView;

  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the root of the activity window, so any view in the layout the activity
    // has set can be found below it.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException when the id is absent under source. The quoted
    // text names the field and method in that error message.
    View view = Utils.findRequiredView(source, R.id.ll_lefticon, "field 'llLefticon' and method 'onViewClicked'");
    target.llLefticon = Utils.castView(view, R.id.ll_lefticon, "field 'llLefticon'", LinearLayout.class);
    llLefticonView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still waiting to be re-enabled on the main thread, so a double tap reaches onViewClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_righticon, "field 'llRighticon' and method 'onViewClicked'");
    target.llRighticon = Utils.castView(view, R.id.ll_righticon, "field 'llRighticon'", LinearLayout.class);
    llRighticonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settingicon, "field 'llSettingicon' and method 'onViewClicked'");
    target.llSettingicon = Utils.castView(view, R.id.ll_settingicon, "field 'llSettingicon'", LinearLayout.class);
    llSettingiconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_hotSpotConnection, "field 'ivHotSpotConnection' and method 'onViewClicked'");
    target.ivHotSpotConnection = Utils.castView(view, R.id.iv_hotSpotConnection, "field 'ivHotSpotConnection'", ImageView.class);
    ivHotSpotConnectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_scanCodeConnection, "field 'ivScanCodeConnection' and method 'onViewClicked'");
    target.ivScanCodeConnection = Utils.castView(view, R.id.iv_scanCodeConnection, "field 'ivScanCodeConnection'", ImageView.class);
    ivScanCodeConnectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Display-only view: it is bound as an ImageView with no listener, so no private copy is kept
    // and unbind only nulls the field.
    target.ivSocketstatus = Utils.findRequiredViewAsType(source, R.id.ivSocketStatus, "field 'ivSocketstatus'", ImageView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Calling unbind a second time throws here, before it can reach the stored views, which the
    // first call set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llLefticon = null;
    target.llRighticon = null;
    target.llSettingicon = null;
    target.ivHotSpotConnection = null;
    target.ivScanCodeConnection = null;
    target.ivSocketstatus = null;

    llLefticonView.setOnClickListener(null);
    llLefticonView = null;
    llRighticonView.setOnClickListener(null);
    llRighticonView = null;
    llSettingiconView.setOnClickListener(null);
    llSettingiconView = null;
    ivHotSpotConnectionView.setOnClickListener(null);
    ivHotSpotConnectionView = null;
    ivScanCodeConnectionView.setOnClickListener(null);
    ivScanCodeConnectionView = null;
  }
}
