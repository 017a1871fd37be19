/*
 * Fills the two text fields of an UpdateProgressWindow from its layout, throwing if either id is
 * missing or is not a TextView; unbind nulls them again, and a second unbind throws. No clicks are
 * bound.
 */
package com.renmelor.dydvrphone.customview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmelor.dydvrphone.R;

public class UpdateProgressWindow_ViewBinding implements Unbinder {
  private UpdateProgressWindow target;

  public UpdateProgressWindow_ViewBinding(UpdateProgressWindow target, View source) {
    this.target = target;

    target.tvCurprogress = Utils.findRequiredViewAsType(source, R.id.tv_curprogress, "field 'tvCurprogress'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    UpdateProgressWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCurprogress = null;
    target.tvMessage = null;
  }
}
