/*
 * Popup window that adds nothing to BasePopupWindow except choosing the direct-connection progress
 * layout to inflate.
 */
package com.renmelor.dydvrphone.customview;

import android.content.Context;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.base.BasePopupWindow;

public class DirectConnectionProgressPopupWindow extends BasePopupWindow {

    public DirectConnectionProgressPopupWindow(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.direct_connection_process_window;
    }
}
