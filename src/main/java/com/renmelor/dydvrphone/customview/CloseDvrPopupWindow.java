/*
 * Focusable popup on closedvr_layout whose confirm button, bound by ButterKnife, just dismisses
 * it; nothing is reported back to the code that showed it.
 */
package com.renmelor.dydvrphone.customview;

import android.content.Context;

import butterknife.OnClick;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.base.BasePopupWindow;

/**
 * 提示先关闭记录仪录像的弹窗，确认后关闭
 */
public class CloseDvrPopupWindow extends BasePopupWindow {

    public CloseDvrPopupWindow(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.closedvr_layout;
    }

    @OnClick(R.id.bt_confirm)
    public void onViewClicked() {
        dismiss();
    }
}
