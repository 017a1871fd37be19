/*
 * Binds an UpdateSelectPopWindow: the cancel and confirm buttons become fields and both route
 * clicks to onViewClicked with the clicked view, and the password box is bound as an EditText. The
 * lookups run in the order written, so a missing id stops binding partway and leaves later fields
 * unset. unbind reverses everything once; a second call throws IllegalStateException.
 */
package com.renmelor.dydvrphone.customview;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmelor.dydvrphone.R;

public class UpdateSelectPopWindow_ViewBinding implements Unbinder {
  private UpdateSelectPopWindow target;

  private View btCancelView;
  private View btConfirmView;

  public UpdateSelectPopWindow_ViewBinding(final UpdateSelectPopWindow target, View source) {
    this.target = target;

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
        target.onViewClicked(p0);
      }
    });
    // Bound after the buttons, so this field stays null if either button lookup throws first.
    target.etCheckpassword = Utils.findRequiredViewAsType(source, R.id.et_checkpassword, "field 'etCheckpassword'", EditText.class);
  }

  @Override
  public void unbind() {
    UpdateSelectPopWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btCancel = null;
    target.btConfirm = null;
    target.etCheckpassword = null;

    // Listeners are removed through the kept views, not the target's fields, which were just
    // nulled above.
    btCancelView.setOnClickListener(null);
    btCancelView = null;
    btConfirmView.setOnClickListener(null);
    btConfirmView = null;
  }
}
