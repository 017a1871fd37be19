/*
 * A progress popup for an update that shows a percentage and a label for the current stage. Its
 * layout comes from getLayout, and its views are bound by annotations. The two shorter
 * constructors chain to the three-argument one with null attrs and style 0.
 */
package com.renmelor.dydvrphone.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.base.BaseProgressPopupWindow;

/**
 * Function: 升级进度弹窗
 */
public class UpdateProgressWindow extends BaseProgressPopupWindow {
    private static final String TAG = "UpdateProgressWindow";
    public Context mContext;
    @BindView(R.id.tv_curprogress)
    TextView tvCurprogress;

    public UpdateProgressWindow(Context context) {
        this(context, null);
    }

    public UpdateProgressWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdateProgressWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected int getLayout() {
        return R.layout.updateprogress_dialog;
    }

    public void setProgress(int value) {
        // For example, 42 is shown as "42%"; the value is not clamped to 0..100.
        tvCurprogress.setText(value+"%");
    }

    @BindView(R.id.tv_message)
    TextView tvMessage;


    /**
     * Function:弹窗文字
     */
    public void setMessage(String value) {
        // "1" and "2" pick the two stage labels; any other value leaves the current text
        // unchanged. A null value throws, because equals is called on it.
        if (value.equals("1")) {
            tvMessage.setText("下载文件");
        } else if (value.equals("2")) {
            tvMessage.setText("传输文件");
        }
    }
}
