/*
 * Focusable popup on restoresd_layout that hands whichever button was tapped to a single
 * registered callback and then closes itself.
 */
package com.renmelor.dydvrphone.customview;

import android.content.Context;
import android.view.View;

import butterknife.OnClick;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.base.BasePopupWindow;

/**
 * 格式化SD卡确认弹窗：两个按钮都回调同一接口后关闭
 */
public class RestoreSdPopupWindow extends BasePopupWindow {

    private RestoreSdCallBack restoreSdCallBack;

    public RestoreSdPopupWindow(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.restoresd_layout;
    }


    @OnClick({R.id.bt_cancel, R.id.bt_confirm})
    public void onViewClicked(View view) {
        // The receiver tells cancel from confirm by the view's id. The callback must be set
        // through setRestoreSdLinstener first.
        restoreSdCallBack.onRestoreSdClickView(view);
        // Runs after the callback returns, so an exception thrown by the callback leaves the popup
        // open.
        dismiss();
    }


    /**
     * Replaces any earlier callback; only one receiver is held.
     */
    public void setRestoreSdLinstener(RestoreSdCallBack restoreSdCallBack) {
        this.restoreSdCallBack = restoreSdCallBack;
    }

    public interface RestoreSdCallBack {
        void onRestoreSdClickView(View view);
    }
}
