/*
 * Binds BaseChildFragment's list, refresh layout and delete-mode bar, and routes the download,
 * delete, select-all and cancel-delete buttons to onViewClicked(View). A fragment has no window,
 * so the only constructor takes the root view explicitly, and every lookup inside it is required.
 * unbind nulls the seven fields, detaches the four listeners and throws if called again.
 */
package com.renmelor.dydvrphone.base;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmelor.dydvrphone.R;

public class BaseChildFragment_ViewBinding implements Unbinder {
  private BaseChildFragment target;

  /**
   * Raw button views are kept so unbind can clear their listeners after the target's fields have
   * been nulled.
   */
  private View btDownloadView;
  private View btDelfileView;
  private View btSelectallView;
  private View btCanceldelView;

  /**
   * source must be the fragment's inflated layout; a lookup against any other view fails when the
   * ids are absent.
   */
  public BaseChildFragment_ViewBinding(final BaseChildFragment target, View source) {
    this.target = target;

    target.rvView = Utils.findRequiredViewAsType(source, R.id.rv_view, "field 'rvView'", RecyclerView.class);
    target.srFresh = Utils.findRequiredViewAsType(source, R.id.sr_fresh, "field 'srFresh'", SmartRefreshLayout.class);
    target.llDelmode = Utils.findRequiredViewAsType(source, R.id.ll_delmode, "field 'llDelmode'", LinearLayout.class);
    // Each button is looked up once as a View, cast for the field, and given a listener on that
    // same object.
    View view = Utils.findRequiredView(source, R.id.bt_download, "field 'btDownload' and method 'onViewClicked'");
    target.btDownload = Utils.castView(view, R.id.bt_download, "field 'btDownload'", Button.class);
    btDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four buttons share one handler, which receives the clicked button so it can tell
        // them apart.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_delfile, "field 'btDelfile' and method 'onViewClicked'");
    target.btDelfile = Utils.castView(view, R.id.bt_delfile, "field 'btDelfile'", Button.class);
    btDelfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_selectall, "field 'btSelectall' and method 'onViewClicked'");
    target.btSelectall = Utils.castView(view, R.id.bt_selectall, "field 'btSelectall'", Button.class);
    btSelectallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_canceldel, "field 'btCanceldel' and method 'onViewClicked'");
    target.btCanceldel = Utils.castView(view, R.id.bt_canceldel, "field 'btCanceldel'", Button.class);
    btCanceldelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BaseChildFragment target = this.target;
    // Guards against a double unbind; target is set to null right after.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvView = null;
    target.srFresh = null;
    target.llDelmode = null;
    target.btDownload = null;
    target.btDelfile = null;
    target.btSelectall = null;
    target.btCanceldel = null;

    // Each listener captures the fragment, so removing it stops the buttons from keeping the
    // fragment reachable.
    btDownloadView.setOnClickListener(null);
    btDownloadView = null;
    btDelfileView.setOnClickListener(null);
    btDelfileView = null;
    btSelectallView.setOnClickListener(null);
    btSelectallView = null;
    btCanceldelView.setOnClickListener(null);
    btCanceldelView = null;
  }
}
