/*
 * Wraps the given item view and nothing more; initView does nothing, so the layout shows exactly
 * as inflated.
 */
package com.renmelor.dydvrphone.viewholder;

import android.view.View;

import com.renmelor.dydvrphone.base.BaseViewHolder;

/**
 * 列表无数据时显示的空视图（empty_view）
 */
public class EmptyViewHolder extends BaseViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View view) {
    }
}
