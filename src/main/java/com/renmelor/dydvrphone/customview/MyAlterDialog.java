/*
 * Status dialog that cannot be cancelled, built through a nested builder. The builder inflates the
 * layout and offers setters for the message and for a result state. create() installs the view and
 * returns the dialog. Each setter returns the builder so calls can chain, e.g. new
 * MyBuilder(ctx).setMessage(text).setBitmap(2).create().
 */
package com.renmelor.dydvrphone.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelor.dydvrphone.R;

public class MyAlterDialog extends Dialog {

    public MyAlterDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 建造者内部类
     */
    public static class MyBuilder {

        /**
         * Created once per builder, so repeated create() calls return the same dialog instance.
         */
        private final MyAlterDialog myAlterDialog;
        private final View view;
        private ImageView iv_loading;
        private TextView tv_showresult;
        private ProgressBar dialogprogress;

        public MyBuilder(Context myContext) {
            myAlterDialog = new MyAlterDialog(myContext, R.style.MyDialog);

            view = LayoutInflater.from(myContext).inflate(R.layout.dialog_layout, null, false);

            //自定义view添加进Dialog中
            myAlterDialog.addContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            //初始化控件
            initView(view);
        }

        private void initView(View view) {
            iv_loading = view.findViewById(R.id.iv_loading);
            tv_showresult = view.findViewById(R.id.tv_showresult);
            dialogprogress = view.findViewById(R.id.connect_dialogprogress);
        }

    /**
     * 添加提示显示的信息
     */
        public MyBuilder setMessage(String message){
            tv_showresult.setText(message);
            return this;
        }

    /**
     * 添加连接结果显示的Bitmap
     */
        public MyBuilder setBitmap(int typeResult){
            // Every call first resets to a neutral look: image and spinner hidden, text back at
            // its resting offset. Each call therefore fully replaces the previous state.
            dialogprogress.setVisibility(View.GONE);
            iv_loading.setVisibility(View.GONE);
            tv_showresult.setTranslationY(0f);
            // 0 shows the success image and 1 the failure image. 2 shows the spinner and moves the
            // text 94 px down below it. 3 and any other value leave everything hidden.
            if(typeResult == 0){
                iv_loading.setVisibility(View.VISIBLE);
                iv_loading.setBackgroundResource(R.mipmap.connected_success);
            }else if(typeResult == 1){
                iv_loading.setVisibility(View.VISIBLE);
                iv_loading.setBackgroundResource(R.mipmap.connected_failed);
            } else if(typeResult ==2){
                dialogprogress.setVisibility(View.VISIBLE);
                tv_showresult.setTranslationY(94f);
            }else if(typeResult==3){
                dialogprogress.setVisibility(View.GONE);
            }
            return this;
        }

        public MyAlterDialog create(){
            myAlterDialog.setContentView(view);
            // Back press will not close it, so the caller has to dismiss it.
            myAlterDialog.setCancelable(false);
            return myAlterDialog;
        }
    }


}
