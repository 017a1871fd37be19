/*
 * Adds nothing to LinearLayoutManager; its one constructor passes context, orientation and the
 * reverse-layout flag through unchanged.
 */
package com.renmelor.dydvrphone.customview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 文件列表使用的线性布局管理器
 */
public class MyLineraLayoutManger extends LinearLayoutManager {

    public MyLineraLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
