/*
 * Common base for the app's screens. In onCreate it sets up the window, permissions, folders,
 * audio focus and an EventBus subscription, and subclasses supply only the layout id. Socket
 * connect and disconnect events arrive on the main thread and show a status dialog built from the
 * shared builder. Each also posts a delayed handler message that dismisses the dialog two seconds
 * later. Service references are read from MyApplication on resume or through the isGet…Null
 * checks. The class also pins font scale and density, reports free external storage, and finds
 * downloaded front or rear videos, checking that each one is playable.
 */
package com.renmelor.dydvrphone.base;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.bean.VideoInfo;
import com.renmelor.dydvrphone.customview.MyAlterDialog;
import com.renmelor.dydvrphone.service.PhoneService;
import com.renmelor.dydvrphone.service.WifiDirectService;
import com.renmelor.dydvrphone.util.AppManager;
import com.renmelor.dydvrphone.util.Utils;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * The full set of permissions passed to PermissionX on every onCreate.
     */
    private String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String TAG = "BaseActivity";
    protected WifiDirectService wifiDirectService;
    protected PhoneService phoneService;
    protected MyAlterDialog.MyBuilder myBuilder;
    protected MyAlterDialog dialog;
    /**
     * Set true on SOCKET_CONNECTED and false on SOCKET_DISCONNECTED; the handler reads it when it
     * gets WIFI_CONNCET_OPENED.
     */
    protected boolean isSocketConnected;
    /**
     * Message codes for handler: 1 and 2 dismiss the status dialog, and 3 adjusts it while no
     * socket is connected.
     */
    protected static final int SOCKET_CONNCET_SUCCESS = 1;
    protected static final int SOCKET_CONNCET_FAILED = 2;
    protected static final int WIFI_CONNCET_OPENED = 3;
    protected static final int MCU_UPDATE_SUCCESS = 4;
    protected AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Permissions are requested before the layout is set, and the result callback does
        // nothing, so the screen is built whether or not they are granted.
        checkPermission(PERMISSIONS);
        AppManager.getAppManager().addActivity(this);
        // myBuilder must exist before the register call below, because a sticky event posted
        // earlier is delivered during registration and getReceiverInfo uses the builder.
        myBuilder = new MyAlterDialog.MyBuilder(this);
        EventBus.getDefault().register(this);
        setContentView(getLayout());
        // ButterKnife binds view fields from the inflated layout, so it has to follow
        // setContentView.
        ButterKnife.bind(this);
        // Forces font scale 1 and, when the reflective lookup succeeds, the device's initial
        // density, so layouts ignore the user's font and display-size settings.
        disabledDisplayDpiChange(getResources());
        setSystemFullScreen();
        createDir();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested with the same listener object that onDestroy later abandons.
        audioManager.requestAudioFocus(listener,AudioManager.STREAM_RING,AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding is asynchronous, so the reference is read again on each resume in case the
        // service connected after onCreate; it can still be null.
        phoneService = ((MyApplication) getApplicationContext()).getPhoneService();
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void getReceiverInfo(MessageEvent event){
            switch (event.getType()){
                case Utils.FILE_NOEXISTS:
                    showToastInfo("该资源不存在！");
                    break;
                case Utils.SOCKET_CONNECTED:
                    Log.d(TAG, "isisSocketConnected: "+isSocketConnected);
                    try {
                        // The dialog is kept in the shared field, so the message delivered 2000 ms
                        // later dismisses this instance, or whichever dialog a later event has put
                        // in its place.
                        dialog = myBuilder.setBitmap(0).setMessage(getString(R.string.connection_succeeded)).create();
                        dialog.show();
                        handler.sendEmptyMessageDelayed(SOCKET_CONNCET_SUCCESS,2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                        // Outside the try, so the flag is set even if the dialog could not be
                        // shown.
                        isSocketConnected = true;
                    break;
                case Utils.SOCKET_DISCONNECTED:
                    isSocketConnected = false;
                    Log.d(TAG, "unconnected: "+isSocketConnected);
                    try {
                        dialog = myBuilder.setBitmap(1).setMessage("连接失败").create();
                        // Not cancelable, so the failure dialog stays up until the
                        // SOCKET_CONNCET_FAILED message dismisses it 2000 ms later.
                        dialog.setCancelable(false);
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessageDelayed(SOCKET_CONNCET_FAILED,2000);

                    break;
            }
    }
    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main thread's looper and handleMessage can work with the dialog.
     */
    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SOCKET_CONNCET_SUCCESS:
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SOCKET_CONNCET_FAILED:
                    dialog.dismiss();
                    break;
                case WIFI_CONNCET_OPENED:
                    try {
                        // Only while no socket connection is recorded: the failure look is set on
                        // the builder for its next create, and the dialog now showing becomes
                        // dismissable by the user.
                        if (!isSocketConnected){
                            myBuilder.setBitmap(1).setMessage("连接失败");
                            dialog.setCancelable(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Calling getResources runs the override below, which resets the configuration before
        // super handles the change.
        if (newConfig.fontScale != 1) {//fontScale = 1就是标准字体
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }
    /**
     * 切换为全屏显示状态
     */
    public void setSystemFullScreen() {
        // These flags only let content draw beneath the status bar, which is made transparent;
        // they do not hide it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public void checkPermission(String[] PERMISSIONS) {
        // PermissionX offers an explanation dialog for denied permissions and a redirect to
        // settings for ones that can no longer be requested.
        PermissionX.init(this)
                .permissions(PERMISSIONS)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {
                        String tittle = getString(R.string.app_name) + " " + getString(R.string.needs_following_permissions_to_continue);
                        scope.showRequestReasonDialog(deniedList, tittle, getString(R.string.allow), getString(R.string.deny));
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
                        scope.showForwardToSettingsDialog(deniedList, getString(R.string.app_name) + " " + getString(R.string.require_necessary_permission_forward_to_settings_prompt), getString(R.string.settings));
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result on to EasyPermissions, which reports back through
        // onPermissionsGranted and onPermissionsDenied below; both do nothing.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    public void createDir() {
        // mkdirs also creates any missing parent folders, and its boolean result is ignored for
        // all three paths.
        File dbDir = new File(Utils.DB);
        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }
        File frontVideoDir = new File(Utils.FRONT_VIDEOPATH);
        if (!frontVideoDir.exists()) {
            frontVideoDir.mkdirs();
        }
        File rearVideoDir = new File(Utils.REAR_VIDEOPATH);
        if (!rearVideoDir.exists()) {
            rearVideoDir.mkdirs();
        }

    }
    /**
     * 获取存储卡的剩余容量，单位为GB
     *
     * @return SDCard可用空间
     */
    public double getSdFreeSize() {
        // Formatted with a dot as the decimal separator, whatever the locale, so it parses back.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // 取得sdcard文件路径  
        File path = Environment.getExternalStorageDirectory();
        // StatFs reads the file system that holds the external storage root.
        StatFs stat = new StatFs(path.getPath());
        // 获取单个数据块的大小,单位是byte  
        long blocSize = stat.getBlockSize();
        // 获取空闲的数据块的数量  
        long freeBlocks = stat.getAvailableBlocks();
        // 空闲空间，单位：GB
        Double freeGB = Double.parseDouble(df.format(freeBlocks * blocSize / 1024.00 / 1024.00 / 1024.00));
        // Worked example: 2,000,000 free blocks of 4096 bytes give 8,192,000,000 bytes, which is
        // 7.6294 GB, formatted as "7.63" and returned as 7.63. A value below 1 formats as ".50",
        // which parseDouble reads as 0.5.
        return freeGB;
    }

    public void showToastInfo(String info){
        Toast.makeText(this,info,Toast.LENGTH_SHORT).show();
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        // Dismisses whatever dialog the last event created; the delayed handler message may still
        // call dismiss on it afterwards.
        if (dialog!=null){
            dialog.dismiss();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Must use the same listener instance that onCreate passed to requestAudioFocus.
        audioManager.abandonAudioFocus(listener);
        AppManager.getAppManager().finishActivity(this);
        // Pairs with the register in onCreate, so events stop reaching this destroyed instance.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Flag 0 searches the front video folder and flag 1 the rear one; any other flag returns null.
     * It returns the absolute path of the first file whose name contains the converted date prefix
     * and that passes videoFileisAvaible. The first matching file that fails the check is deleted,
     * and null is returned without looking at later files. No match also gives null, as does a
     * missing folder, which is created first.
     */
    public String videoFileExits(int flag, VideoInfo info) {
        String name = info.getVideoDate();
        switch (flag) {
            case 0:
                Log.d(TAG, "videoFileExits: 1");
                String frontVideoName = Utils.changeParseDate1(name,1);
                File front_file = new File(Utils.NEW_FRONT_VIDEOPATH);
                if (front_file.exists()) {
                    File[] front_files = front_file.listFiles();
                    for (int y = 0; y < front_files.length; y++) {
                        // The prefix is cut at the index of the first dot in the unconverted date
                        // string, so that string must contain a dot or substring(0, -1) throws.
                        if (front_files[y].getName().contains(frontVideoName.substring(0,name.indexOf(".")))) {
                            Log.d(TAG, "front_files[i].length(): "+front_files[y].length()+"longValue():"+Long.valueOf(Integer.valueOf(info.getVideoSize())));
                            if (!Utils.isAddWaterMark){
                                if(videoFileisAvaible(front_files[y].getAbsolutePath())){
                                    return front_files[y].getAbsolutePath();
                                }else {
                                    showToastInfo("文件资源异常,请重新下载");
                                    front_files[y].delete();
                                    return null;
                                }
                            }else{
                                if(videoFileisAvaible(front_files[y].getAbsolutePath())){
                                    return front_files[y].getAbsolutePath();
                                }else {
                                    showToastInfo("文件资源异常,请重新下载");
                                    front_files[y].delete();
                                    return null;
                                }
                            }
                        }
                    }
                } else {
                    front_file.mkdirs();
                    return null;
                }

                break;
            case 1:
                Log.d(TAG, "videoFileExits: 2");
                // Same search as for flag 0, run on the rear folder, with 2 passed to the name
                // conversion.
                String rearVideoName = Utils.changeParseDate1(name,2);
                File rear_file = new File(Utils.NEW_REAR_VIDEOPATH);
                if (rear_file.exists()) {
                    File[] rear_files = rear_file.listFiles();
                    for (int y = 0; y < rear_files.length; y++) {
                        if (rear_files[y].getName().contains(rearVideoName.substring(0,name.indexOf(".")))) {
                            if (Utils.isAddWaterMark || Utils.isRearImage){
                                if(videoFileisAvaible(rear_files[y].getAbsolutePath())){
                                    return rear_files[y].getAbsolutePath();
                                }else{
                                    showToastInfo("文件资源异常,请重新下载");
                                    rear_files[y].delete();
                                    return null;
                                }
                            }else{
                                if(videoFileisAvaible(rear_files[y].getAbsolutePath())){
                                    return rear_files[y].getAbsolutePath();
                                }else{
                                    showToastInfo("文件资源异常,请重新下载");
                                    rear_files[y].delete();
                                    return null;
                                }
                            }
                        }
                    }
                }else {
                    rear_file.mkdirs();
                    return null;
                }
                break;
        }
        return null;
    }
    /**
     * Playable means the retriever reports a duration of at least one second. The millisecond
     * value is divided by 1000 in integer math, so 1500 ms gives 1 and true, while 800 ms gives 0
     * and false. An unreadable file, or a missing duration (parseInt on null throws
     * NumberFormatException), is caught, leaves 0 and gives false.
     */
    public boolean videoFileisAvaible(String path){
        int duration = 0;
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(path);
                duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            } finally {
                // Released in finally, so the retriever is freed even when setDataSource or the
                // parse throws.
                mmr.release();
            }
            Log.d(TAG, "duration: "+duration);
        } catch (Exception e) {
            Log.d(TAG, "videoFileisAvaible: exception");
            e.printStackTrace();
        }
        if (duration>0) {
            Log.d(TAG, "videoFileisAvaible-->true: ");
            return true;
        }else{
            Log.d(TAG, "videoFileisAvaible-->false: ");
            return false;
        }
    }
    /**
     * Only logs focus changes and adjusts no audio here; it is kept as a field so onDestroy can
     * abandon focus with the same object.
     */
    private AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener(){
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d(TAG, "AUDIOFOCUS_GAIN: ");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.d(TAG, "AUDIOFOCUS_GAIN_TRANSIENT: ");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d(TAG, "AUDIOFOCUS_LOSS: ");
                    break;
            }
        }
    };
    /**
     * Layout resource id that onCreate passes to setContentView.
     */
    protected abstract int getLayout();
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        float fontScale = resources.getConfiguration().fontScale;
        //这里判断fontScale是否为1，如果不是就把它设置为1
        if (fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
    public Resources disabledDisplayDpiChange(Resources resources) {
        // This changes the resources' own configuration object and then applies it again through
        // updateConfiguration.
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= 23) {
            if (resources.getConfiguration().fontScale != 1) {//非默认值
                configuration.fontScale=1; //设置默认
            }
            // -1 means the hidden lookup failed; the density then stays as the system set it.
            int defaultDensity = getDefaultDisplayDensity();
            if (defaultDensity > 0) {
                configuration.densityDpi = defaultDensity;
            }
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } else { //6.0 以下版本
            // 防止用户将字体设置为特大后，app字体依然为特大
            if (resources.getConfiguration().fontScale != 1) {
                configuration.fontScale=1;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }
    /*
     * 获取系统默认的dpi
     */
    public static int getDefaultDisplayDensity() {
        try {
            Class clazz = Class.forName("android.view.WindowManagerGlobal");
            Method method = clazz.getMethod("getWindowManagerService");
            method.setAccessible(true);
            // getWindowManagerService is static, so the object passed to invoke is ignored.
            Object iwm = method.invoke(clazz);
            Method getInitialDisplayDensity = iwm.getClass().getMethod("getInitialDisplayDensity", int.class);
            getInitialDisplayDensity.setAccessible(true);
            Object densityDpi = getInitialDisplayDensity.invoke(iwm, 0);
            return (int) densityDpi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * As a side effect, reloads the field from MyApplication, then returns true while the service
     * is not yet bound.
     */
    protected boolean isGetDirectServiceNull(){
        wifiDirectService = ((MyApplication) getApplicationContext()).getWifiDirectService();
        if (Objects.isNull(wifiDirectService)){
            return true;
        }
        return false;
    }
    protected boolean isGetPhoneServiceNull(){
        phoneService = ((MyApplication) getApplicationContext()).getPhoneService();
        if (Objects.isNull(phoneService)){
            return true;
        }
        return false;
    }
}
