/*
 * A popup that warns about storage and reports the user's cancel or confirm choice through a
 * StorageWarnCallBack. Once the caller has called setNoWayDownLoad(true), both buttons only close
 * it. Its views are bound by annotations from the layout that getLayout returns.
 */
package com.renmelor.dydvrphone.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.base.BasePopupWindow;

public class StorageWarnWindow extends BasePopupWindow {
    @BindView(R.id.tv_storage_title)
    TextView tvStorageTitle;
    @BindView(R.id.tv_storage_message)
    TextView tvStorageMessage;
    @BindView(R.id.bt_cancel)
    Button btCancel;
    @BindView(R.id.bt_confirm)
    Button btConfirm;
    private Context mContext;

    private StorageWarnCallBack storageWarnCallBack;
    /**
     * When true, button clicks skip the callback and only dismiss; the default is false.
     */
    private boolean isDownLoad;
    public StorageWarnWindow(Context context) {
        super(context);
        mContext = context;
    }

    public StorageWarnWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public StorageWarnWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected int getLayout() {
        return R.layout.storagewarn_layout;
    }

    @OnClick({R.id.bt_cancel, R.id.bt_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_cancel:
                if (!isDownLoad){
                    // While isDownLoad is false, a listener must be registered through
                    // setOnStroageWarnLinstener before any click. It receives false for cancel and
                    // true for confirm, and it is called before the popup is dismissed.
                    storageWarnCallBack.getDownloadStatus(false);
                }
                dismiss();
                break;
            case R.id.bt_confirm:
                if (!isDownLoad){
                    storageWarnCallBack.getDownloadStatus(true);
                }
                dismiss();
                break;
        }
    }

    /**
     * 设置接口
     */
    public interface StorageWarnCallBack {
        void getDownloadStatus(boolean isDownload);
    }
    /**
     * 接口注册
     */
    public void setOnStroageWarnLinstener(StorageWarnCallBack storageWarnCallBack){
        this.storageWarnCallBack = storageWarnCallBack;
    }

    /**
     * Function: 设置界面
     */
    public void setNoWayDownLoad(boolean isDownLoad){
        // The message text is replaced whatever the argument is; only the flag depends on it.
        tvStorageMessage.setText(mContext.getString(R.string.tv_storage_nodownload));
        this.isDownLoad = isDownLoad;
    }
}
