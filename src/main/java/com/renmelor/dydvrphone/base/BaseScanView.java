/*
 * Abstract View that only declares a contract: subclasses report the scan rectangle and drive the
 * scan-line animator through init, start, pause and cancel.
 */
package com.renmelor.dydvrphone.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码框基类：提供扫描区域与扫描线动画的控制
 */
public abstract class BaseScanView extends View {
    // 扫描线动画，由子类在 initAnim 中创建
    protected ValueAnimator valueAnimator;

    public BaseScanView(Context context) {
        super(context);
    }

    public BaseScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 扫描区域
     */
    public abstract Rect getScanRect();

    /**
     * No animator is created in this class, so valueAnimator stays null until a subclass assigns
     * it.
     */
    public abstract void initAnim();

    public abstract void startAnim();

    public abstract void pauseAnim();

    public abstract void cancelAnim();
}
