/*
 * Popup asking the user to confirm a data reset. Both the cancel and the confirm button pass the
 * clicked view to a callback and then dismiss the window. The callback tells the two buttons apart
 * by the view's id.
 */
package com.renmelor.dydvrphone.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.base.BasePopupWindow;

public class ResetDataPopupWindow extends BasePopupWindow {

    @BindView(R.id.bt_cancel)
    Button btCancel;
    @BindView(R.id.bt_confirm)
    Button btConfirm;
    /**
     * Must be set through setResetDataLinstener before either button is tapped.
     */
    private ResetDataCallBack resetDataCallBack;

    public ResetDataPopupWindow(Context context) {
        super(context);
    }

    public ResetDataPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResetDataPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayout() {
        return R.layout.resetdata_layout;
    }


    @OnClick({R.id.bt_cancel, R.id.bt_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_cancel:
                // The callback runs before dismiss, so the window is still showing while it
                // executes.
                resetDataCallBack.onresetDataClickView(view);
                dismiss();
                break;
            case R.id.bt_confirm:
                resetDataCallBack.onresetDataClickView(view);
                dismiss();
                break;
        }
    }


    public void setResetDataLinstener(ResetDataCallBack resetDataCallBack) {
        this.resetDataCallBack = resetDataCallBack;
    }

    public interface ResetDataCallBack {
        void onresetDataClickView(View view);
    }
}
