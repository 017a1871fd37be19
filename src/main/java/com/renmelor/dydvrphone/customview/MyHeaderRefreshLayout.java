/*
 * Pull-to-refresh header for the SmartRefreshLayout library. It shows a loading text while pulling
 * and a success or failure text when the refresh finishes. The outcome shown comes from a flag set
 * through checkDownLoadDBFile, not from onFinish's success argument. That flag must be set before
 * the refresh finishes for the right text to appear.
 */
package com.renmelor.dydvrphone.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renmelor.dydvrphone.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class MyHeaderRefreshLayout extends SimpleComponent implements RefreshHeader {

    /**
     * Defaults to false, so without a call to checkDownLoadDBFile the finish text reports failure.
     */
    private boolean isDownLoadStatus;
    private final TextView tv_refreshstauts;

    public MyHeaderRefreshLayout(Context context) {
        this(context, null);
    }

    public MyHeaderRefreshLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHeaderRefreshLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout to the header, so the lookup
        // searches the header's own children.
        View inflate = LayoutInflater.from(context).inflate(R.layout.refresh_layout, this);
        tv_refreshstauts = inflate.findViewById(R.id.tv_refreshstauts);
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }


    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // The library keeps the finished header on screen for this many milliseconds, here 500,
        // before closing it.
        return 500;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        super.onStateChanged(refreshLayout, oldState, newState);
        // Any other state keeps whatever text was set last.
        switch(newState){
            case PullDownToRefresh:
                tv_refreshstauts.setText("数据加载中.....");
                break;
            case RefreshFinish:
                if(isDownLoadStatus){
                    tv_refreshstauts.setText("数据加载成功");
                }else{
                    tv_refreshstauts.setText("数据加载失败");
                }
                break;
        }


    }

    public void checkDownLoadDBFile(boolean isDownLoadStatus) {
        this.isDownLoadStatus = isDownLoadStatus;
    }
}
