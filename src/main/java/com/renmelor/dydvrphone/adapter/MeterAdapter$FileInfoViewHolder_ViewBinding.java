/*
 * Binds each of the eight view fields of MeterAdapter.FileInfoViewHolder to its view in a row
 * layout, and releases them again. The constructor finds each view by resource id under the source
 * view and casts it to the field's type. Utils.findRequiredViewAsType fails when a view is missing
 * or of another type. unbind sets the same fields back to null and may run only once per binding.
 */
package com.renmelor.dydvrphone.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmelor.dydvrphone.R;

public class MeterAdapter$FileInfoViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind sets it to null, which lets a second unbind call be
   * detected.
   */
  private MeterAdapter.FileInfoViewHolder target;

  public MeterAdapter$FileInfoViewHolder_ViewBinding(MeterAdapter.FileInfoViewHolder target,
      View source) {
    this.target = target;

    target.ivChildIcon = Utils.findRequiredViewAsType(source, R.id.iv_child_icon, "field 'ivChildIcon'", ImageView.class);
    target.tvChilditem = Utils.findRequiredViewAsType(source, R.id.tv_childitem, "field 'tvChilditem'", TextView.class);
    target.btDelselect = Utils.findRequiredViewAsType(source, R.id.bt_delselect, "field 'btDelselect'", ImageView.class);
    target.tvVideosize = Utils.findRequiredViewAsType(source, R.id.tv_videosize, "field 'tvVideosize'", TextView.class);
    target.btConfirmDownload = Utils.findRequiredViewAsType(source, R.id.bt_confirm_download, "field 'btConfirmDownload'", TextView.class);
    target.rlChilditem = Utils.findRequiredViewAsType(source, R.id.rl_childitem, "field 'rlChilditem'", RelativeLayout.class);
    target.btBoxdelete = Utils.findRequiredViewAsType(source, R.id.bt_boxdelete, "field 'btBoxdelete'", ImageView.class);
    target.llBoxdelete = Utils.findRequiredViewAsType(source, R.id.ll_boxdelete, "field 'llBoxdelete'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MeterAdapter.FileInfoViewHolder target = this.target;
    // A second unbind finds the holder already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivChildIcon = null;
    target.tvChilditem = null;
    target.btDelselect = null;
    target.tvVideosize = null;
    target.btConfirmDownload = null;
    target.rlChilditem = null;
    target.btBoxdelete = null;
    target.llBoxdelete = null;
  }
}
