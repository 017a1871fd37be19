/*
 * Binds the reset-data popup's cancel and confirm buttons as fields and routes both to one
 * onViewClicked(View). unbind clears the fields and listeners and throws if repeated.
 */
package com.renmelor.dydvrphone.customview;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmelor.dydvrphone.R;

public class ResetDataPopupWindow_ViewBinding implements Unbinder {
  private ResetDataPopupWindow target;

  private View btCancelView;
  private View btConfirmView;

  public ResetDataPopupWindow_ViewBinding(final ResetDataPopupWindow target, View source) {
    this.target = target;

    // The button is looked up as a View so the same object can get the listener and, after
    // castView checks it is a Button, fill the field.
    View view = Utils.findRequiredView(source, R.id.bt_cancel, "field 'btCancel' and method 'onViewClicked'");
    target.btCancel = Utils.castView(view, R.id.bt_cancel, "field 'btCancel'", Button.class);
    btCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_confirm, "field 'btConfirm' and method 'onViewClicked'");
    target.btConfirm = Utils.castView(view, R.id.bt_confirm, "field 'btConfirm'", Button.class);
    btConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both buttons reach the same method with the clicked view as the argument, so cancel and
        // confirm differ only in the view passed.
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ResetDataPopupWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btCancel = null;
    target.btConfirm = null;

    // Raw references are used here because the target's button fields were already nulled above.
    btCancelView.setOnClickListener(null);
    btCancelView = null;
    btConfirmView.setOnClickListener(null);
    btConfirmView = null;
  }
}
