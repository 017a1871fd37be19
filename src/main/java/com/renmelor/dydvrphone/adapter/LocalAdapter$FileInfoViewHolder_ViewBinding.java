/*
 * Fills the six view fields of a LocalAdapter.FileInfoViewHolder from a row layout and clears them
 * again. The constructor does every lookup at once, and unbind releases the holder and its views
 * exactly once per binding.
 */
package com.renmelor.dydvrphone.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmelor.dydvrphone.R;

public class LocalAdapter$FileInfoViewHolder_ViewBinding implements Unbinder {
  private LocalAdapter.FileInfoViewHolder target;

  /**
   * Each lookup fetches the view by resource id from source and casts it to the given class. A
   * missing view or a wrong type makes Butter Knife throw, naming the field in the quoted text.
   */
  public LocalAdapter$FileInfoViewHolder_ViewBinding(LocalAdapter.FileInfoViewHolder target,
      View source) {
    this.target = target;

    target.ivChildIcon = Utils.findRequiredViewAsType(source, R.id.iv_child_icon, "field 'ivChildIcon'", ImageView.class);
    target.tvChilditem = Utils.findRequiredViewAsType(source, R.id.tv_childitem, "field 'tvChilditem'", TextView.class);
    target.btDelselect = Utils.findRequiredViewAsType(source, R.id.bt_delselect, "field 'btDelselect'", ImageView.class);
    target.tvVideosize = Utils.findRequiredViewAsType(source, R.id.tv_videosize, "field 'tvVideosize'", TextView.class);
    target.rlChilditem = Utils.findRequiredViewAsType(source, R.id.rl_childitem, "field 'rlChilditem'", RelativeLayout.class);
    target.btBoxdelete = Utils.findRequiredViewAsType(source, R.id.bt_boxdelete, "field 'btBoxdelete'", ImageView.class);
  }

  @Override
  public void unbind() {
    LocalAdapter.FileInfoViewHolder target = this.target;
    // A null target means unbind already ran, so a second call fails instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivChildIcon = null;
    target.tvChilditem = null;
    target.btDelselect = null;
    target.tvVideosize = null;
    target.rlChilditem = null;
    target.btBoxdelete = null;
  }
}
