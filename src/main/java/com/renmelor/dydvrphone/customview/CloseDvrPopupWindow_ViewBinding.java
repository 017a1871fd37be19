/*
 * Wires only the confirm button of CloseDvrPopupWindow to its argument-free onViewClicked. No
 * field is bound, so the button is found untyped and unbind just detaches the listener.
 */
package com.renmelor.dydvrphone.customview;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmelor.dydvrphone.R;

public class CloseDvrPopupWindow_ViewBinding implements Unbinder {
  private CloseDvrPopupWindow target;

  /**
   * Held only so unbind can remove the listener.
   */
  private View view7f08006a;

  public CloseDvrPopupWindow_ViewBinding(final CloseDvrPopupWindow target, View source) {
    this.target = target;

    View view = Utils.findRequiredView(source, R.id.bt_confirm, "method 'onViewClicked'");
    view7f08006a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CloseDvrPopupWindow target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view7f08006a.setOnClickListener(null);
    view7f08006a = null;
  }
}
