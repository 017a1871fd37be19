/*
 * initView runs inside the constructor, before a subclass's field initializers, so a subclass
 * field that has an initializer is reset after initView assigns it.
 */
package com.renmelor.dydvrphone.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表条目 ViewHolder 基类；子类在 initView 中处理自己的视图
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    protected abstract void initView(View view);
}
