/*
 * Runs the settings screen: two switches mirror their state into static flags on Utils and persist
 * it in the private "switchStatus" preferences, and a status icon tracks the connection that
 * phoneService reports. The SD-card and reset-data rows open a confirmation popup only while
 * connected and queue a 60-second timeout on the handler. A confirm click in that popup comes back
 * through a callback, which creates a ProgressPopupWindow and asks phoneService to run operation 4
 * or 5. Progress then arrives through getReceiverInfo as MessageEvents whose path carries the
 * percentage as text, and the popup closes at "100".
 */
package com.renmelor.dydvrphone.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.base.BaseActivity;
import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.customview.Point;
import com.renmelor.dydvrphone.customview.ProgressPopupWindow;
import com.renmelor.dydvrphone.customview.ResetDataPopupWindow;
import com.renmelor.dydvrphone.customview.RestoreSdPopupWindow;
import com.renmelor.dydvrphone.customview.UpdateSelectPopWindow;
import com.renmelor.dydvrphone.util.Utils;

import java.io.File;

/**
 * Registers itself as the listener of both confirmation popups, so their button clicks come back
 * to onRestoreSdClickView and onresetDataClickView.
 */
public class SettingActivity extends BaseActivity implements RestoreSdPopupWindow.RestoreSdCallBack,ResetDataPopupWindow.ResetDataCallBack{

    private static final String TAG = "SettingActivity";
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.iv_setting)
    ImageView ivSetting;
    @BindView(R.id.tv_appversion)
    TextView tvAppversion;
    @BindView(R.id.iv_appversion)
    ImageView ivAppversion;
    @BindView(R.id.iv_update)
    ImageView ivUpdate;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.ll_back)
    LinearLayout llBack;

    @BindView(R.id.ivSocketStatus)
    ImageView ivSocketstatus;

    @BindView(R.id.rl_titleBar)
    RelativeLayout rlTitleBar;
    @BindView(R.id.rl_appversion)
    RelativeLayout rlAppversion;
    @BindView(R.id.rl_update)
    RelativeLayout rlUpdate;
    @BindView(R.id.point)
    Point point;
    @BindView(R.id.rl_restoresd)
    RelativeLayout rlRestoresd;
    @BindView(R.id.rl_resetData)
    RelativeLayout rlResetData;


    /**
     * Both popups are kept in fields so the handler's timeout can check and dismiss whichever is
     * still showing; a new click replaces the previous reference.
     */
    private RestoreSdPopupWindow rsdp;
    private ResetDataPopupWindow rdp;
    @BindView(R.id.sh_rearImage)
    Switch shRearImage;
    @BindView(R.id.sh_waterMark)
    Switch shWaterMark;
    /**
     * One editor serves both switch listeners; each listener commits right after its single put.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Stays null until a confirm click, so progress events that arrive before then are ignored;
     * each confirm replaces it with a new popup.
     */
    private ProgressPopupWindow progressPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle();
        initSwitch();
        // phoneService is not declared in this class; when it is still null, it is taken from the
        // application object, so the cast assumes the application class is MyApplication.
        if(phoneService == null){
            phoneService = ((MyApplication) getApplicationContext()).getPhoneService();
        }
    }


    private void initSwitch() {
        sp = getSharedPreferences("switchStatus", Context.MODE_PRIVATE);
        editor = sp.edit();
        // The checked states are set before any listener is attached, so restoring them on screen
        // creation writes nothing back to preferences and touches no folders.
        shWaterMark.setChecked(Utils.isAddWaterMark);
        shRearImage.setChecked(Utils.isRearImage);
        // Built once and captured by the listener below, which is why it is final.
        final File tempRearVideo = new File(Utils.TEMP_REAR_VIDEOPATH);
        shRearImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The static flag is updated before the commit, so other code reading
                // Utils.isRearImage sees the new value even if the write fails; commit blocks
                // until the preference write finishes.
                Utils.isRearImage = isChecked;
                editor.putBoolean("isRearImage", Utils.isRearImage);
                editor.commit();
                if (isChecked) {
                    if (!tempRearVideo.exists()) {
                        tempRearVideo.mkdir();//创建文件夹
                    }
                } else {
                    // 如果文件夹存在，判断文件夹存在，并删除
                    if (tempRearVideo.exists()) {
                        tempRearVideo.delete();
                    }
                }

            }
        });
        shWaterMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.isAddWaterMark = isChecked;
                editor.putBoolean("isAddWaterMark", Utils.isAddWaterMark);
                editor.commit();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // When phoneService is null, neither branch runs and the icon keeps whatever background it
        // already had.
        if(phoneService != null  && phoneService.getT7ConnectStatus()){//处于连接状态
            ivSocketstatus.setBackgroundResource(R.mipmap.socket_connected);
        }else if(phoneService != null  && !phoneService.getT7ConnectStatus()){//断开连接状态
            ivSocketstatus.setBackgroundResource(R.mipmap.socket_disconnected);
        }
    }

    @Override
    public void getReceiverInfo(MessageEvent messageEvent) {
        super.getReceiverInfo(messageEvent);
        switch (messageEvent.getType()) {
            case Utils.SOCKET_CONNECTED://已连接
                ivSocketstatus.setBackgroundResource(R.mipmap.socket_connected);
                break;
            case Utils.SOCKET_DISCONNECTED://已断开
                ivSocketstatus.setBackgroundResource(R.mipmap.socket_disconnected);
                break;
            case Utils.RESTORE_SDCARD_PROGRESS://格式化SD卡进度
                if(progressPopupWindow!=null){
                    // The event's path field carries the percentage as decimal text, so
                    // Integer.valueOf needs numeric text; for example "40" sets the bar to 40.
                    progressPopupWindow.setProgress(Integer.valueOf(messageEvent.getPath()));
                    // Each progress event queues message 1 one second later; "100" is compared as
                    // a string, so the popup closes only on exactly that text.
                    handler.sendEmptyMessageDelayed(1,1000);
                    if(messageEvent.getPath().equals("100")){
                        showToastInfo("格式化SD卡成功!");
                        progressPopupWindow.dismiss();
                    }
                }
                break;
            case Utils.RESETDATA_PROGRESS://恢复出厂设置进度
                if(progressPopupWindow!=null){
                    progressPopupWindow.setProgress(Integer.valueOf(messageEvent.getPath()));
                    handler.sendEmptyMessageDelayed(1,1000);
                    if(messageEvent.getPath().equals("100")){
                        showToastInfo("恢复出厂设置成功!");
                        progressPopupWindow.dismiss();
                    }
                }
                break;

            default:
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popups' pending timeouts and progress messages go with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    private void setTitle() {
        tvTitle.setText(getResources().getString(R.string.settings));
        // Shows the version name with its last dot removed, e.g. "1.2.3" appears as
        // "DY-APK-V1.23".
        tvAppversion.setText("DY-APK-V"+getAppVersion());//获得当前应用的版本号
        ivSetting.setVisibility(View.GONE);
    }

    @Override
    protected int getLayout() {
        return R.layout.setting_layout;
    }

    @OnClick({R.id.ll_back, R.id.rl_restoresd,R.id.rl_resetData, R.id.rl_update, R.id.rl_appversion})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                // 返回
                finish();
                break;

            case R.id.rl_resetData:
                // Clears the highlight on all three rows before marking the tapped one, so at most
                // one row appears selected.
                hideBackGround();
                rlResetData.setBackgroundResource(R.mipmap.select_item_down);
                if(phoneService != null  && phoneService.getT7ConnectStatus()){//处于连接状态
                    rdp = new ResetDataPopupWindow(this);
                    rdp.setResetDataLinstener(this);
                    // Message 2 fires 60000 ms (60 s) after the popup opens, whether or not the
                    // user has answered.
                    handler.sendEmptyMessageDelayed(2,60000);
                }else{
                    showToastInfo("请检查连接状态");
                }
                break;
            case R.id.rl_restoresd:
                hideBackGround();
                rlRestoresd.setBackgroundResource(R.mipmap.select_item_down);
                if(phoneService != null  && phoneService.getT7ConnectStatus()){//处于连接状态
                    rsdp = new RestoreSdPopupWindow(this);
                    rsdp.setRestoreSdLinstener(this);
                    handler.sendEmptyMessageDelayed(2,60000);
                }else{
                    showToastInfo("请检查连接状态");

                }
                break;
            case R.id.rl_update:
                hideBackGround();
                rlUpdate.setBackgroundResource(R.mipmap.select_item_down);
                // Unlike the two rows above, this one opens its popup without checking the
                // connection.
                new UpdateSelectPopWindow(this);
                break;
        }
    }
    public void hideBackGround() {
        rlUpdate.setBackgroundResource(R.color.colorTransparent);
        rlRestoresd.setBackgroundResource(R.color.colorTransparent);
        rlResetData.setBackgroundResource(R.color.colorTransparent);
    }
    @Override
    public void onRestoreSdClickView(View view) {
        // Only the confirm button acts; any other view id from the popup falls through with no
        // effect.
        switch (view.getId()) {
            case R.id.bt_confirm:
                progressPopupWindow = new ProgressPopupWindow(this);
                // The same code, 4, is given to both the progress popup and the service call, so
                // the progress popup and the RESTORE_SDCARD_PROGRESS events refer to one
                // operation.
                progressPopupWindow.setMessage("",4);
                if(phoneService!=null){
                    phoneService.downVideo("",4);
                }
                break;
        }
    }

    @Override
    public void onresetDataClickView(View view) {
        switch (view.getId()) {
            case R.id.bt_confirm:
                progressPopupWindow = new ProgressPopupWindow(this);
                // Code 5 pairs the popup and the service call for the reset operation, whose
                // progress arrives as RESETDATA_PROGRESS.
                progressPopupWindow.setMessage("",5);
                if(phoneService!=null){
                    phoneService.downVideo("",5);
                }
                break;
        }
    }


    /**
     * 获取当前应用程序的版本号
     */
    public String getAppVersion() {
        // Drops only the last dot of the version name by joining the text before and after it.
        // Without a dot, lastIndexOf gives -1, substring(0, -1) throws, and the catch returns "".
        // A null versionName also ends in the catch with "".
        PackageManager pm = this.getPackageManager();
        PackageInfo pi;
        String newVersionName = "";
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);

            // 当前版本的版本名
            String versionName = pi.versionName;
            //截取最后一个点之前的部分
            String first_version = versionName.substring(0, versionName.lastIndexOf("."));
            //截取最后一个点之后的部分
            String two_version = versionName.substring(versionName.lastIndexOf(".") + 1, versionName.length());
            //去除最后一个点
            newVersionName = first_version + two_version;
            Log.d(TAG, "getAppVersionCode: "+versionName);
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return newVersionName;
    }
    /**
     * A Handler built without a Looper uses the Looper of the thread that creates it; this field
     * initializer runs when the activity is constructed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 sets the popup to 95. Message 2 is the 60 s timeout and dismisses rsdp
            // or rdp if it is still showing.
            switch (msg.what) {
                case 1:
                    if (progressPopupWindow != null) {
                        progressPopupWindow.setProgress(95);
                    }
                    break;
                case 2:
                    if(rsdp!=null&&rsdp.isShowing()){
                        showToastInfo("超时显示");
                        rsdp.dismiss();
                    }
                    if(rdp!=null&&rdp.isShowing()){
                        showToastInfo("超时显示");
                        rdp.dismiss();
                    }
                    break;
            }
        }
    };
}
