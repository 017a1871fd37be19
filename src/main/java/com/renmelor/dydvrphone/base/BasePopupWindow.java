package com.renmelor.dydvrphone.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

import com.renmelor.dydvrphone.R;

/**
 * 弹窗基类：构造时即全屏显示 getLayout() 的布局
 */

public abstract class BasePopupWindow extends PopupWindow {
    protected View view;


    public BasePopupWindow(Context context) {
        this(context, null);
    }

    public BasePopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Runs inside the superclass constructor, like BaseProgressPopupWindow.init: the bound views
     * exist before the subclass constructor body runs.
     */
    protected void init(Context context){
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // Focusable so that an EditText in the popup (the password field) takes typing; set before
        // showing, as PopupWindow applies it only then.
        setFocusable(true);
        view= LayoutInflater.from(context).inflate(getLayout(),null);
        ButterKnife.bind(this,view);
        setContentView(view);
        showAtLocation(view, Gravity.CENTER,0,0);
        setAnimationStyle(R.style.Mypopupwindown);
        setOutsideTouchable(false);
    }

    protected abstract int getLayout();

}
