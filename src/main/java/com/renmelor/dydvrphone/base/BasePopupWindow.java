/*
 * Makes the progress popup base focusable. The three constructors pass straight through, and the
 * only change is in init, which runs after the parent's setup.
 */
package com.renmelor.dydvrphone.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 弹窗基类：与 BaseProgressPopupWindow 相同（构造时即全屏显示 getLayout() 的布局），但可获取焦点，
 * 弹窗里的输入框（密码）才能输入
 */

public abstract class BasePopupWindow extends BaseProgressPopupWindow {

    public BasePopupWindow(Context context) {
        super(context);
    }

    public BasePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        // The parent's setup runs first, so focusability is applied on top of it.
        super.init(context);
        // 已显示的弹窗改为可获取焦点后需 update() 才生效
        setFocusable(true);
        update();
    }
}
