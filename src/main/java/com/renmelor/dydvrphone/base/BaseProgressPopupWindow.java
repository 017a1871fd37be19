/*
 * Base for full-screen progress popups: init, called from the constructor, inflates the subclass
 * layout, binds its views and shows the window at the centre at once. The window doesn't take
 * focus, and touches outside it don't dismiss it.
 */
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
 * 进度弹窗基类
 */

public abstract class BaseProgressPopupWindow extends PopupWindow {
    protected View view;


    public BaseProgressPopupWindow(Context context) {
        this(context, null);
    }

    public BaseProgressPopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseProgressPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }



    protected void init(Context context){
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        // getLayout is called while the base constructor is still running, so an override must not
        // rely on fields of the subclass, which are not yet initialised.
        view= LayoutInflater.from(context).inflate(getLayout(),null);
        ButterKnife.bind(this,view);
        setContentView(view);
        showAtLocation(view, Gravity.CENTER,0,0);
        setAnimationStyle(R.style.Mypopupwindown);
        setOutsideTouchable(false);
    }

    protected abstract int getLayout();

}
