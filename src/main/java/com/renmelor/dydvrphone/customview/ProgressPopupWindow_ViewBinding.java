/*
 * Binds four display views of the progress popup (title, bar, progress text and message) with no
 * click handling, so unbind only clears fields and refuses a second call.
 */
package com.renmelor.dydvrphone.customview;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmelor.dydvrphone.R;

public class ProgressPopupWindow_ViewBinding implements Unbinder {
  private ProgressPopupWindow target;

  /**
   * Only the root-view constructor exists, so the popup passes its own inflated content, and each
   * required lookup fails if its id is missing there.
   */
  public ProgressPopupWindow_ViewBinding(ProgressPopupWindow target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    target.tvCurprogress = Utils.findRequiredViewAsType(source, R.id.tv_curprogress, "field 'tvCurprogress'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    ProgressPopupWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.progressbar = null;
    target.tvCurprogress = null;
    target.tvMessage = null;
  }
}
