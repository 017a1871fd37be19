/*
 * Binds the download progress popup's title, progress bar, progress and message texts, and its
 * cancel control, whose click calls the argument-free onViewClicked. All lookups are required, so
 * the popup's layout must contain all five ids. unbind nulls the five fields and removes the one
 * listener.
 */
package com.renmelor.dydvrphone.customview;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmelor.dydvrphone.R;

public class DownLoadProgressPopupWindow_ViewBinding implements Unbinder {
  private DownLoadProgressPopupWindow target;

  private View tvCancelDownloadView;

  public DownLoadProgressPopupWindow_ViewBinding(final DownLoadProgressPopupWindow target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    target.tvCurprogress = Utils.findRequiredViewAsType(source, R.id.tv_curprogress, "field 'tvCurprogress'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.tv_cancel_download, "field 'tvCancelDownload' and method 'onViewClicked'");
    // castView fails if the view at tv_cancel_download is not a Button.
    target.tvCancelDownload = Utils.castView(view, R.id.tv_cancel_download, "field 'tvCancelDownload'", Button.class);
    tvCancelDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // No view is passed, since this binding wires only one clickable control.
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DownLoadProgressPopupWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.progressbar = null;
    target.tvCurprogress = null;
    target.tvMessage = null;
    target.tvCancelDownload = null;

    // Removing the listener releases the popup captured by the anonymous class.
    tvCancelDownloadView.setOnClickListener(null);
    tvCancelDownloadView = null;
  }
}
