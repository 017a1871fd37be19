/*
 * A password dialog that switches the app into one of three test modes. The constructor inflates
 * the layout, wires both buttons to onClick and sets the view as the content. On confirm, the
 * trimmed input is compared with three fixed codes. A match shows a toast, reports true with the
 * matching Utils mode to the registered TestPasswordCallBack, and closes the dialog. Empty input
 * or any other text only shows a toast and keeps the dialog open.
 */
package com.renmelor.dydvrphone.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.util.Utils;

public class TestDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private View view;
    private Button bt_dialog_cancel,bt_dialog_confirm;
    private EditText et_dialog_password;
    private TextView tv_dialog_title;
    private TestPasswordCallBack tpc;

    public TestDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        // initView must run first, because it inflates the view passed to setContentView here.
        initView();
        setCancelable(true);
        setContentView(view);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.test_dialog, null);
        bt_dialog_cancel = view.findViewById(R.id.bt_cancel);
        bt_dialog_confirm = view.findViewById(R.id.bt_confirm);
        et_dialog_password = view.findViewById(R.id.et_content);
        tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
        bt_dialog_cancel.setOnClickListener(this);
        bt_dialog_confirm.setOnClickListener(this);
        // These wrap-content parameters are used only for the addContentView call below.
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(view,lp);
    }

    /**
     * 弹窗点击事件
     * @param v 视图
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_cancel:
                dismiss();
                break;
            case R.id.bt_confirm:
                // Trimming makes input of only spaces count as empty, which triggers the
                // empty-input toast.
                String et_content = et_dialog_password.getText().toString().trim();
                if (et_content != null){
                    if (et_content.equals("")){
                        Toast.makeText(mContext, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                    } else if (et_content.equals("20140317")){
                        Toast.makeText(mContext, "已切换为内测模式", Toast.LENGTH_SHORT).show();
                        // setOnPasswordLinstener must have been called before a matching code is
                        // entered; the callback runs before dismiss.
                        tpc.getPasswordConfirm(true,Utils.TEST_MODE);
                        dismiss();
                    } else if (et_content.equals("20140318")){
                        Toast.makeText(mContext, "已切换为内测模式二", Toast.LENGTH_SHORT).show();
                        tpc.getPasswordConfirm(true,Utils.TEST_MODE2);
                        dismiss();
                    } else if (et_content.equals("20140319")){
                        Toast.makeText(mContext, "已切换为内测模式三", Toast.LENGTH_SHORT).show();
                        tpc.getPasswordConfirm(true,Utils.TEST_MODE3);
                        dismiss();
                    }else
                        Toast.makeText(mContext, "输入密码不正确", Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(mContext, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public interface TestPasswordCallBack{
        void getPasswordConfirm(boolean comfirm,int mode);
    }

    /**
     * 设置密码监听器
     * @param tpc 回调
     */
    public void setOnPasswordLinstener(TestPasswordCallBack tpc){
        this.tpc = tpc;
    }

    /**
     * 设置弹窗标题
     * @param titlr 弹窗标题
     */
    public void setDialogTitle(String titlr){
        // The title can be set any time after construction, since initView has already looked up
        // the TextView.
        tv_dialog_title.setText(titlr);
    }
}
