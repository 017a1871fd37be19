/*
 * A popup that asks for a check password before opening CarTypeSelectActivity. On confirm, the
 * trimmed input is compared with one fixed code. A match starts the activity from the popup's
 * context and closes the popup. A mismatch keeps the popup open and shows an error toast through
 * the hosting SettingActivity.
 */
package com.renmelor.dydvrphone.customview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.activity.CarTypeSelectActivity;
import com.renmelor.dydvrphone.activity.SettingActivity;
import com.renmelor.dydvrphone.base.BasePopupWindow;

public class UpdateSelectPopWindow extends BasePopupWindow {
    @BindView(R.id.bt_cancel)
    Button btCancel;
    @BindView(R.id.bt_confirm)
    Button btConfirm;
    @BindView(R.id.et_checkpassword)
    EditText etCheckpassword;
    /**
     * The context passed in at construction; it starts the activity and shows the error toast.
     */
    private Context mContext;


    public UpdateSelectPopWindow(Context context) {
        this(context, null);
    }

    public UpdateSelectPopWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdateSelectPopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected int getLayout() {
        return R.layout.update_popupwindow;
    }

    @OnClick({R.id.bt_cancel, R.id.bt_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_cancel:
                dismiss();
                break;
            case R.id.bt_confirm:
                String password = etCheckpassword.getText().toString().trim();
                // On a mismatch, mContext is cast to SettingActivity, so this popup must be
                // created with that activity as its context, or the cast throws a
                // ClassCastException.
                if (password.equals("20140317")) {
                    Intent intent = new Intent(mContext, CarTypeSelectActivity.class);
                    mContext.startActivity(intent);
                    dismiss();
                } else {
                    ((SettingActivity) mContext).showToastInfo("校验密码错误!");
                }
                break;
        }
    }
}
