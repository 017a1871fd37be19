/*
 * Dialog that lets the user pick a hotspot connection or a scan-code connection, or put the choice
 * off. The listener given at construction is not called here. It is handed to whichever follow-up
 * dialog opens, so that dialog's confirm button reaches the caller. Every choice dismisses this
 * dialog, and each connection choice first shows its next dialog styled with R.style.MyDialog.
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
 * 自定义连接方式选择Dialog
 */
public class ConnectionSelectDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View view;

    /**
     * Passed on unchanged to the follow-up dialog; this class never invokes it itself.
     */
    private OnDialogConfirmButtonClickListener onDialogConfirmButtonClickListener;

    private LinearLayout hotSpotConnectionButton,scanCodeConnectionButton;
    private Button reconnectLaterButton;

    /**
     * The view is inflated and wired inside the constructor, so the dialog can be shown as soon as
     * it returns.
     */
    public ConnectionSelectDialog(Context context, int themeResId, OnDialogConfirmButtonClickListener onDialogConfirmButtonClickListener) {
        super(context, themeResId);
        this.context = context;
        this.onDialogConfirmButtonClickListener = onDialogConfirmButtonClickListener;
        initView();
    }

    private void initView() {
        // Inflated with a null parent, so the layout's own root params are not applied and the
        // wrap-content params below size the content.
        view = LayoutInflater.from(context).inflate(R.layout.connection_select_dialog,null);
        hotSpotConnectionButton = view.findViewById(R.id.hotSpotConnectionButton);
        scanCodeConnectionButton = view.findViewById(R.id.scanCodeConnectionButton);
        reconnectLaterButton = view.findViewById(R.id.reconnectLaterButton);
        hotSpotConnectionButton.setOnClickListener(this);
        scanCodeConnectionButton.setOnClickListener(this);
        reconnectLaterButton.setOnClickListener(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(view, layoutParams);
        // Back press and outside taps may close this dialog, unlike the one built by
        // MyAlterDialog.MyBuilder.
        setCancelable(true);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotSpotConnectionButton:
                HotSpotConnectionDialog hotSpotConnectionDialog = new HotSpotConnectionDialog(context, R.style.MyDialog);
                hotSpotConnectionDialog.setOnDialogButtonClickListener(onDialogConfirmButtonClickListener);
                hotSpotConnectionDialog.show();
                // The next dialog is shown before this one is dismissed, and both share the same
                // context.
                dismiss();
                break;
            case R.id.scanCodeConnectionButton:
                ScanCodeConnectionDialog scanCodeConnectionDialog = new ScanCodeConnectionDialog(context, R.style.MyDialog);
                scanCodeConnectionDialog.setOnDialogConfirmButtonClickListener(onDialogConfirmButtonClickListener);
                scanCodeConnectionDialog.show();
                dismiss();
                break;
            case R.id.reconnectLaterButton:
                dismiss();
                break;
        }
    }
}
