/*
 * The activity is the home screen: it sets up, restores and tracks a phone-to-device link, either
 * over a hot-spot socket or over Wi-Fi Direct with an address taken from a scanned QR code.
 * onCreate restores the last link type and address from preferences, registers the scan-result
 * callback and clears old video files on a worker thread. On each resume without a connected phone
 * service, it checks the Wi-Fi Direct group, may adopt its owner as target, and then
 * initializeConnectionType starts the saved link or shows the selection dialog. Connection events
 * arriving in getReceiverInfo update the icons and save a link that worked. State is shared
 * through static Utils fields and one Handler that carries every timed retry.
 */
package com.renmelor.dydvrphone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renmelor.dydvrphone.activity.FrontActivity;
import com.renmelor.dydvrphone.activity.RearActivity;
import com.renmelor.dydvrphone.activity.ScanCodeActivity;
import com.renmelor.dydvrphone.activity.SettingActivity;
import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.base.BaseActivity;
import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.customview.ConnectionSelectDialog;
import com.renmelor.dydvrphone.customview.DirectConnectionProgressPopupWindow;
import com.renmelor.dydvrphone.customview.HotSpotConnectionDialog;
import com.renmelor.dydvrphone.customview.ScanCodeConnectionDialog;
import com.renmelor.dydvrphone.listener.OnDialogConfirmButtonClickListener;
import com.renmelor.dydvrphone.util.Utils;

import java.io.File;

/**
 * Each dialog built here is given this activity as its listener, so confirm clicks from all of
 * them arrive in onClick(Dialog).
 */
public class MainActivity extends BaseActivity implements OnDialogConfirmButtonClickListener {
    private static final String TAG = "MainActivity";
    @BindView(R.id.ll_lefticon)
    LinearLayout llLefticon;
    @BindView(R.id.ll_righticon)
    LinearLayout llRighticon;
    @BindView(R.id.ll_settingicon)
    LinearLayout llSettingicon;
    @BindView(R.id.iv_hotSpotConnection)
    ImageView ivHotSpotConnection;
    @BindView(R.id.iv_scanCodeConnection)
    ImageView ivScanCodeConnection;
    @BindView(R.id.ivSocketStatus)
    ImageView ivSocketstatus;

    /**
     * Time in ms of the back press that last showed the exit hint; it starts at zero, so the first
     * press always shows the hint.
     */
    private long exitTime;
    private SharedPreferences sp;
    /**
     * Taken once in onCreate and reused for every save of the link type and address.
     */
    private SharedPreferences.Editor editor;
    /**
     * Built on the main thread in onCreate; every delayed retry and timeout is posted here, so
     * onDestroy can drop them all in one call.
     */
    private Handler handler;
    /**
     * The running reconnect loop, kept so startCheckDirect can remove it before posting a new one.
     */
    private Runnable checkDirect;
    /**
     * Progress popup for a Wi-Fi Direct attempt; null until the first attempt, and closed by
     * dismissWindow on a connection event or by the 15 s timeout.
     */
    private DirectConnectionProgressPopupWindow connectionWindow;
    private ConnectionSelectDialog connectionSelectDialog;
    /**
     * All of these must be granted before scan-code setup goes on in onClick.
     */
    private final String[] PERMISSIONS = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;
    private final int PERMISSION_DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Registered in onCreate because the activity result API requires registration before the
     * activity reaches STARTED.
     */
    private ActivityResultLauncher<Intent> launcher;

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    /**
     * 获取广播消息对象
     */
    @Override
    public void getReceiverInfo(MessageEvent event) {
        super.getReceiverInfo(event);

        // Only these three event types change this screen; any other type is ignored here.
        switch (event.getType()) {
            // The phone service is enabled after 500 ms, and only then is the progress popup
            // closed.
            case Utils.DIRECT_CONNECTION_CONNECTED:
                /**
                 * 连接成功
                 */
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MyApplication) getApplicationContext()).enablePhoneService();
                        Log.d(TAG, "onConnect: enablePhoneService ");
                        dismissWindow();
                    }
                }, 500);
                break;

            // On socket loss both connection buttons reappear so the user can choose a link again;
            // the saved link type is left as it is.
            case Utils.SOCKET_DISCONNECTED:
                /**
                 * 连接失败
                 */
                ivSocketstatus.setBackgroundResource(R.mipmap.socket_disconnected);
                dismissWindow();
                showConnectionIcon();
                break;

            case Utils.SOCKET_CONNECTED:
                /**
                 * socket通信连接状态
                 */
                if (Utils.connectionType == Utils.SCAN_CODE_CONNECTION) {
                    editor.putInt("selectedConnectionType", Utils.SCAN_CODE_CONNECTION);
                    editor.putString("historyAddress", Utils.targetAddress);
                    editor.apply();
                } else if (Utils.connectionType == Utils.HOT_SPOT_CONNECTION) {
                    editor.putInt("selectedConnectionType", Utils.HOT_SPOT_CONNECTION);
                    editor.apply();
                }
                ivSocketstatus.setBackgroundResource(R.mipmap.socket_connected);
                dismissWindow();
                hideConnectionIcon();
                break;

            default:
                break;
        }

    }

    /**
     * Does nothing when no popup exists or it is already closed, so every event path can call it.
     */
    private void dismissWindow() {
        if (connectionWindow != null && connectionWindow.isShowing()) {
            connectionWindow.dismiss();
        }
    }

    /**
     * INVISIBLE keeps the icons' layout space, so the other views do not move.
     */
    private void hideConnectionIcon() {
        ivHotSpotConnection.setVisibility(View.INVISIBLE);
        ivScanCodeConnection.setVisibility(View.INVISIBLE);
    }

    private void showConnectionIcon() {
        ivHotSpotConnection.setVisibility(View.VISIBLE);
        ivScanCodeConnection.setVisibility(View.VISIBLE);
    }

    /**
     * Each call posts its own 15 s timer; if a connected event closed the popup first, the timer
     * does nothing, otherwise the attempt is reported as failed.
     */
    private void showIsDirectConnectionFailed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connectionWindow != null && connectionWindow.isShowing()) {
                    dismissWindow();
                    Utils.showToastInfo(MainActivity.this, R.string.connection_failed);
                }
            }
        }, 15000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取所有路径
        Utils.setPath(this);
        // Built once and reused; initializeConnectionType shows it only when it is not already
        // showing.
        connectionSelectDialog = new ConnectionSelectDialog(this, R.style.MyDialog, this);

        handler = new Handler();
        sp = getSharedPreferences("history_address_info", Context.MODE_PRIVATE);
        editor = sp.edit();
        // A missing value gives -1 and an empty address, which makes initializeConnectionType show
        // the selection dialog.
        Utils.connectionType = sp.getInt("selectedConnectionType", -1);
        Utils.targetAddress = sp.getString("historyAddress", "");

        /**
         * 初始化，注册返回结果
         */
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.d(TAG, "onActivityResult: call back " + result.getResultCode());
                        // Only a scan-success result is handled; a cancelled scan or any other
                        // code does nothing.
                        if (result.getResultCode() == Utils.SCAN_CODE_OK) {
                            /**
                             * 得到扫码结果后
                             */
                            Intent scanResultIntent = result.getData();
                            if (scanResultIntent == null) {
                                Utils.showToastInfo(MainActivity.this, R.string.qr_code_type_error);
                                return;
                            }
                            // The scanned text is trimmed before it is parsed.
                            String scanCodeResult = scanResultIntent.getStringExtra("scanCodeResult").trim();

                            // Text without a "mac=" parameter is rejected as the wrong kind of QR
                            // code.
                            if (!scanCodeResult.contains("mac=")) {
                                Utils.showToastInfo(MainActivity.this, R.string.qr_code_type_error);
                                return;
                            }

                            // Parameters are split by "&&" by default; an http link that contains
                            // the domain marker tested below uses a single "&" instead.
                            String andSign = "&&";
                            if (scanCodeResult.startsWith("http://") && scanCodeResult.contains(".carbit.")) {
                                andSign = "&";
                            }

                            //获取mac地址
                            int macStart = scanCodeResult.indexOf("mac=") + 4;
                            // The address runs from just after "mac=" to the next separator, or
                            // to the end when "mac=" is the last parameter. For example,
                            // "x?mac=AA%3ABB%3ACC&&t=1" gives "aa:bb:cc" once "%3A" is decoded and
                            // the text is lowercased.
                            int macEnd = scanCodeResult.indexOf(andSign, macStart);
                            if (macEnd < 0) macEnd = scanCodeResult.length();
                            if (macEnd < macStart) {
                                Utils.showToastInfo(MainActivity.this, R.string.qr_code_type_error);
                                return;
                            }
                            Utils.targetAddress = scanCodeResult.substring(macStart, macEnd).replace("%3A", ":").toLowerCase();
                            Log.d(TAG, "onScanCodeSuccess: " + Utils.targetAddress);

                            //连接地址
                            if (isGetDirectServiceNull()) {
                                Utils.showToastInfo(MainActivity.this, R.string.connection_failed);
                            } else {
                                connectionWindow = new DirectConnectionProgressPopupWindow(MainActivity.this);
                                showIsDirectConnectionFailed();
                                wifiDirectService.startConnect();
                            }

                        }
                    }
                });

        // These paths come from Utils.setPath, which is called earlier in onCreate.
        File frontVideo = new File(Utils.FRONT_VIDEOPATH);
        File rearVideo = new File(Utils.REAR_VIDEOPATH);
        File tempRearVideo = new File(Utils.TEMP_REAR_VIDEOPATH);
        Log.d(TAG, "onCreate: frontVideo " + frontVideo +
                "\nrearVideo " + rearVideo +
                "\ntempRearVideo " + tempRearVideo);
        //删除目录下的文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cleanup runs off the main thread. deleteFiles removes files but never
                // folders, so the mkdirs below can run alongside it without losing its folder.
                if (frontVideo.exists()) {
                    deleteFiles(frontVideo);
                }
                if (rearVideo.exists()) {
                    deleteFiles(rearVideo);
                }

                if (tempRearVideo.exists()) {
                    deleteFiles(tempRearVideo);
                }
            }
        }).start();

        // A second preferences file that holds the switch states; this local sp hides the field of
        // the same name for the rest of onCreate.
        SharedPreferences sp = getSharedPreferences("switchStatus", MODE_PRIVATE);
        Utils.isAddWaterMark = sp.getBoolean("isAddWaterMark", false);
        Utils.isRearImage = sp.getBoolean("isRearImage", false);
        if (Utils.isRearImage) {
            if (!tempRearVideo.exists()) {
                tempRearVideo.mkdirs();
            }
        }

        // Bound views stay null until this call, so nothing earlier in onCreate may touch them;
        // the result callback and the worker thread run later.
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Wi-Fi Direct check is skipped only when the phone service exists and reports
        // connected; the null test comes first so the status call never runs on a missing service.
        if (isGetPhoneServiceNull() || !phoneService.getT7ConnectStatus()) {
            /**
             * 检测当前WiFiDirect连接状态
             */
            final WifiP2pManager wifiP2pManager = ((MyApplication) getApplicationContext()).getWifiP2pManager();
            final WifiP2pManager.Channel channel = ((MyApplication) getApplicationContext()).getChannel();
            wifiP2pManager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                @Override
                public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
                    Log.d(TAG, "onConnectionInfoAvailable: wifiP2pInfo -->" + wifiP2pInfo);
                    // When a group already exists, its owner decides the target; otherwise the
                    // saved link type is used.
                    if (wifiP2pInfo.groupFormed) {
                        requestGroup(wifiP2pManager, channel);
                    } else {
                        initializeConnectionType();
                    }
                }
            });
        }
    }

    /**
     * 请求组信息
     */
    @SuppressLint("MissingPermission")
    private void requestGroup(WifiP2pManager wifiP2pManager, WifiP2pManager.Channel channel) {

        //判断位置权限是否开启
        int locationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine location permission this returns before initializeConnectionType, so on
        // this resume neither the saved link nor the selection dialog starts.
        if (locationPermission != PERMISSION_GRANTED) {
            return;
        }
        wifiP2pManager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
            @Override
            public void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
                // A missing group or owner also returns without starting any link.
                if (wifiP2pGroup == null) {
                    return;
                }
                WifiP2pDevice ownerDevice = wifiP2pGroup.getOwner();
                if (ownerDevice == null) {
                    return;
                }
                // An owner whose name contains "DY_" and whose address differs from the saved one
                // becomes the new target and forces scan-code mode. If the address matches, the
                // saved type is kept.
                if (ownerDevice.deviceName.contains("DY_")
                        && !ownerDevice.deviceAddress.equals(Utils.targetAddress)) {
                    Utils.targetAddress = ownerDevice.deviceAddress;
                    //自动连接该wifiDirect
                    Utils.connectionType = Utils.SCAN_CODE_CONNECTION;
                }
                initializeConnectionType();
            }
        });
    }

    private void initializeConnectionType() {
        // Scan-code mode also needs a non-empty address; scan-code with an empty address falls to
        // the last branch, which resets the type to -1 and shows the dialog.
        if (Utils.connectionType == Utils.SCAN_CODE_CONNECTION
                && !Utils.targetAddress.equals("")) {
            /**
             * 连接WifiDirect
             */
            ((MyApplication) getApplicationContext()).enableWifiDirectService();
            ivScanCodeConnection.setBackgroundResource(R.mipmap.scan_code_connection_bright);
            // Polls every 3 s until the Wi-Fi Direct service exists, then connects once and hands
            // over to the 15 s reconnect loop.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isGetDirectServiceNull()) {
                        Log.d(TAG, "run: " + wifiDirectService);
                        wifiDirectService.startConnect();
                        handler.removeCallbacks(this);
                        //重连
                        startCheckDirect();
                    } else {
                        handler.postDelayed(this, 3000);
                    }
                }
            }, 1000);

            // The progress popup is only created while the activity is alive and no popup is
            // showing. Otherwise it retries every 3 s, until the sockets are connected.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isGetPhoneServiceNull() && phoneService.getT7ConnectStatus()) {
                        return;
                    }
                    if (!isFinishing() && (connectionWindow == null || !connectionWindow.isShowing())) {
                        connectionWindow = new DirectConnectionProgressPopupWindow(MainActivity.this);
                        handler.removeCallbacks(this);
                    } else {
                        handler.postDelayed(this, 3000);
                    }
                }
            }, 1000);
            // The failure timeout counts from this call, not from when the popup appears.
            showIsDirectConnectionFailed();

        } else if (Utils.connectionType == Utils.HOT_SPOT_CONNECTION) {
            /**
             * 连接WifiSocket
             */
            ivHotSpotConnection.setBackgroundResource(R.mipmap.hot_spot_connection_bright);
            ((MyApplication) getApplicationContext()).enablePhoneService();
        } else {
            /**
             * 未选中连接方式，显示对话框，等待选择
             */
            Utils.connectionType = -1;
            // The check keeps repeated resumes from calling show again on a dialog that is already
            // open.
            if (!connectionSelectDialog.isShowing()) {
                connectionSelectDialog.show();
            }
        }
    }

    /**
     * 删除原先的视频文件
     */
    private void deleteFiles(File videoDirectory) {
        //若为文件
        if (videoDirectory.isFile()) {
            // Recurses into folders and deletes only files, so the folder tree stays; a null
            // listing, such as an unreadable folder, is skipped.
            videoDirectory.delete();
        } else if (videoDirectory.isDirectory()) {
            File[] files = videoDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteFiles(file);
                }
            }
        }
    }

    @OnClick({R.id.ll_lefticon, R.id.ll_righticon, R.id.ll_settingicon, R.id.iv_hotSpotConnection,
    R.id.iv_scanCodeConnection})
    public void onViewClicked(View view) {
        // All three buttons are reset to key-up first, so only the one just pressed shows as
        // pressed.
        llLefticon.setBackgroundResource(R.mipmap.main_keyup);
        llRighticon.setBackgroundResource(R.mipmap.main_keyup);
        llSettingicon.setBackgroundResource(R.mipmap.main_keyup);
        switch (view.getId()) {
            case R.id.ll_lefticon:
                llLefticon.setBackgroundResource(R.mipmap.main_keydown);
                Intent front_intent = new Intent(MainActivity.this, FrontActivity.class);
                front_intent.putExtra("selectType", 1);//正视图.
                startActivity(front_intent);
                break;
            case R.id.ll_righticon:
                llRighticon.setBackgroundResource(R.mipmap.main_keydown);
                Intent rear_intent = new Intent(MainActivity.this, RearActivity.class);
                rear_intent.putExtra("selectType", 2);//后视图
                startActivity(rear_intent);
                break;
            case R.id.ll_settingicon:
                llSettingicon.setBackgroundResource(R.mipmap.main_keydown);
                Intent setting_intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(setting_intent);
                break;

            // A fresh dialog is built on each click, with this activity as its listener.
            case R.id.iv_hotSpotConnection:
                HotSpotConnectionDialog hotSpotConnectionDialog = new HotSpotConnectionDialog(this, R.style.MyDialog);
                hotSpotConnectionDialog.setOnDialogButtonClickListener(this);
                hotSpotConnectionDialog.show();
                break;

            case R.id.iv_scanCodeConnection:
                ScanCodeConnectionDialog scanCodeConnectionDialog = new ScanCodeConnectionDialog(this, R.style.MyDialog);
                scanCodeConnectionDialog.setOnDialogConfirmButtonClickListener(this);
                scanCodeConnectionDialog.show();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the reconnect loop and what else is still posted for this screen.
        handler.removeCallbacksAndMessages(null);
        ((MyApplication) getApplicationContext()).disableService();
    }

    @Override
    public void onClick(Dialog dialog) {
        // With a type already chosen, disableService runs before the new choice is set up.
        if (Utils.connectionType != -1) {
            ((MyApplication) getApplicationContext()).disableService();
        }
        // Both icons are dimmed here; the branch below lights the chosen one.
        ivHotSpotConnection.setBackgroundResource(R.mipmap.hot_spot_connection_dark);
        ivScanCodeConnection.setBackgroundResource(R.mipmap.scan_code_connection_dark);

        if (dialog instanceof HotSpotConnectionDialog) {
            /**
             * 连接热点
             */
            Utils.connectionType = Utils.HOT_SPOT_CONNECTION;
            ivHotSpotConnection.setBackgroundResource(R.mipmap.hot_spot_connection_bright);
            // A local Handler, not the field, so the removeCallbacksAndMessages call in onDestroy
            // does not cover this 300 ms post.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MyApplication) getApplicationContext()).enablePhoneService();
                }
            }, 300);

        } else if (dialog instanceof ScanCodeConnectionDialog) {
            /**
             * 连接WifiDirect
             */
            //申请权限
            if (checkSelfPermissions(PERMISSIONS) != PERMISSION_GRANTED) {
                // Request code 100; this method returns before dismiss, so it leaves the dialog
                // open and the user confirms again after granting.
                ActivityCompat.requestPermissions(this, PERMISSIONS, 100);
                return;
            }
            //判断是否打开WLAN
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Enabling is tried only when Wi-Fi is off; from Android 10 setWifiEnabled returns
            // false for ordinary apps, so the user is asked to turn WLAN on.
            if (!wifiManager.isWifiEnabled() && (!wifiManager.setWifiEnabled(true))) {
                Utils.showToastInfo(this, R.string.please_turn_on_wlan);
                return;
            }

            /**
             * 安卓9以上需要判断是否允许定位
             */
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // LocationManager.isLocationEnabled exists only from API 28, so older versions skip
            // this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (!lm.isLocationEnabled()) {
                    Utils.showToastInfo(this, R.string.please_turn_on_location);
                    return;
                }
            }

            /**
             * 启动扫码
             */
            Utils.connectionType = Utils.SCAN_CODE_CONNECTION;
            ((MyApplication) getApplicationContext()).enableWifiDirectService();
            ivScanCodeConnection.setBackgroundResource(R.mipmap.scan_code_connection_bright);
            // The scan result comes back to the launcher callback registered in onCreate.
            launcher.launch(new Intent(this, ScanCodeActivity.class));

            // The reconnect loop starts at once, before any scan result, using the current
            // targetAddress.
            startCheckDirect();
        }
        // Reached only when no check above returned early.
        dialog.dismiss();
    }

    /**
     * Returns DENIED on the first permission not granted; an empty array gives GRANTED.
     */
    private int checkSelfPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PERMISSION_GRANTED) {
                return PERMISSION_DENIED;
            }
        }
        return PERMISSION_GRANTED;
    }


    /**
     * 持续检测wifi direct连接状态
     */
    private void startCheckDirect() {
        // This posts with a 0 ms delay and then reschedules itself every 15 s. The loop ends on
        // the first run that finds connectionType is no longer 1. A loop already running (from an
        // earlier resume) is replaced, so one loop runs at a time.
        handler.removeCallbacks(checkDirect);
        // The new runnable is stored in checkDirect within the same call, so the next
        // startCheckDirect can remove it.
        handler.postDelayed(checkDirect = new Runnable() {
            @Override
            public void run() {
                if (Utils.connectionType == Utils.SCAN_CODE_CONNECTION) {
                    // While the service is missing, a tick skips the connect but the loop keeps
                    // running.
                    if (!isGetDirectServiceNull()) {
                        wifiDirectService.startConnect();
                    }
                } else {
                    handler.removeCallbacks(this);
                    return;
                }
                handler.postDelayed(this, 15000);
            }
        }, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "keyCode: " + keyCode);
        //两次返回键退出
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at t shows the hint; a second press at t+1500 ms finishes, while
            // one at t+2500 ms shows the hint again and resets the time.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToastInfo(getString(R.string.press_again_to_exit_the_program));
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true keeps the default back handling from closing the activity on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
