/*
 * Gives the shared child-activity screen its front-camera title; layout, views and click handling
 * all come from BaseChildActivity.
 */
package com.renmelor.dydvrphone.activity;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.base.BaseChildActivity;

/**
 * 前镜头界面：仪表(DVR)上的前视录像和手机上已下载的前视视频
 */
public class FrontActivity extends BaseChildActivity {

    @Override
    protected void setTitle() {
        tvTitle.setText(R.string.frontcamera);
    }
}
