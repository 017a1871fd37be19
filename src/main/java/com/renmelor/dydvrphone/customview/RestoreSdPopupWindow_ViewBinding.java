/*
 * Wires the two buttons of a RestoreSdPopupWindow layout to its onViewClicked method, passing the
 * clicked view so one handler can tell cancel from confirm. The constructor finds both required
 * views in source and keeps them; unbind detaches the listeners and drops the references, and can
 * run only once.
 */
package com.renmelor.dydvrphone.customview;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmelor.dydvrphone.R;

public class RestoreSdPopupWindow_ViewBinding implements Unbinder {
  private RestoreSdPopupWindow target;

  /**
   * Held only so unbind can clear the listener set on it.
   */
  private View view7f080068;
  private View view7f08006a;

  public RestoreSdPopupWindow_ViewBinding(final RestoreSdPopupWindow target, View source) {
    this.target = target;

    View view = Utils.findRequiredView(source, R.id.bt_cancel, "method 'onViewClicked'");
    view7f080068 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_confirm, "method 'onViewClicked'");
    view7f08006a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RestoreSdPopupWindow target = this.target;
    // Nulling target first makes a second unbind fail here instead of touching views already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view7f080068.setOnClickListener(null);
    view7f080068 = null;
    view7f08006a.setOnClickListener(null);
    view7f08006a = null;
  }
}
