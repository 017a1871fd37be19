/*
 * Gives the shared child-activity screen its rear-camera title; everything else is inherited
 * unchanged from BaseChildActivity.
 */
package com.renmelor.dydvrphone.activity;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.base.BaseChildActivity;

/**
 * 后镜头界面：仪表(DVR)上的后视录像和手机上已下载的后视视频
 */
public class RearActivity extends BaseChildActivity {

    @Override
    protected void setTitle() {
        tvTitle.setText(R.string.recamera);
    }
}
