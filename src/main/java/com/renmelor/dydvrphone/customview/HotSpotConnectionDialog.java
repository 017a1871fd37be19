/*
 * Confirmation dialog for the hotspot connection path. Confirm passes the dialog itself to a
 * listener set from outside, and cancel only dismisses. Confirm does not dismiss, so the listener
 * decides when to close the dialog. The listener must be set through
 * setOnDialogButtonClickListener before confirm is tapped.
 */
package com.renmelor.dydvrphone.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.listener.OnDialogConfirmButtonClickListener;

/**
 * 自定义热点连接Dialog
 */
public class HotSpotConnectionDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View view;
    private OnDialogConfirmButtonClickListener onDialogConfirmButtonClickListener;
    private Button confirmButton,cancelButton;

    public HotSpotConnectionDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with a null parent; the wrap-content params below size the content.
        view = LayoutInflater.from(context).inflate(R.layout.hot_spot_connection_dialog,null);
        confirmButton = view.findViewById(R.id.confirmButton);
        cancelButton = view.findViewById(R.id.cancelButton);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(view, layoutParams);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmButton:
                // The dialog passes itself, so the listener can dismiss it once its own work is
                // done.
                onDialogConfirmButtonClickListener.onClick(this);
                break;
            case R.id.cancelButton:
                dismiss();
                break;
        }
    }

    public void setOnDialogButtonClickListener(OnDialogConfirmButtonClickListener onDialogConfirmButtonClickListener) {
        this.onDialogConfirmButtonClickListener = onDialogConfirmButtonClickListener;
    }
}
