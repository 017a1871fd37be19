/*
 * Downloads a UI file (.tar) and an MCU file (.bin) through phoneService and sends them on to the
 * connected device. Device-reported versions arrive as events in getReceiverInfo, and
 * downVersionInfo uses them to request a version-list text file. A worker thread then parses that
 * list (getTargetVersion), scans the local folder (checkLocalFile), compares versions
 * (checkNoNewVersion) and removes short files (checkFileTotalSize). It then posts
 * UPDATE_VERSIONINFO to the main-looper handler, which refreshes the labels. Each local path is a
 * mode folder plus a car-type folder plus a file name, taken from curSelectMode and
 * curCarSelectType in the launching Intent. The version strings and download flags are shared by
 * those threads and the confirm button, which reads them to decide whether to download, transfer
 * or refuse.
 */
package com.renmelor.dydvrphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.base.BaseActivity;
import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.customview.Point;
import com.renmelor.dydvrphone.customview.UpdateProgressWindow;
import com.renmelor.dydvrphone.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Most work runs on the main thread. The exceptions are the worker threads started for list
 * parsing, size checks and deletion, which write the version fields and flags that the main-looper
 * handler later reads to set labels.
 */
public class UpdateActivity extends BaseActivity {
    @BindView(R.id.tv_appname)
    TextView tvAppname;
    @BindView(R.id.iv_appicon)
    ImageView ivAppicon;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.iv_deleteallfile)
    ImageView ivDeleteallfile;
    @BindView(R.id.ui_type)
    TextView uiType;
    @BindView(R.id.ivSocketStatus)
    ImageView ivSocketstatus;
    @BindView(R.id.iv_download_8836)
    ImageView ivDownload8836;
    @BindView(R.id.tv_curFileDownMode)
    TextView tvCurFileDownMode;
    @BindView(R.id.point)
    Point point;
    @BindView(R.id.bt_download_8836)
    TextView btDownload8836;
    @BindView(R.id.rl_download_8836)
    RelativeLayout rlDownload8836;
    @BindView(R.id.bt_download_mcu)
    TextView btDownloadMcu;
    @BindView(R.id.rl_download_mcu)
    RelativeLayout rlDownloadMcu;
    @BindView(R.id.iv_download_mcu)
    ImageView ivDownloadMcu;
    @BindView(R.id.bt_update_8836)
    TextView btUpdate8836;
    @BindView(R.id.rl_update_8836)
    RelativeLayout rlUpdate8836;
    @BindView(R.id.iv_update_8836)
    ImageView iv8836;
    @BindView(R.id.iv_mcu)
    ImageView ivMcu;
    @BindView(R.id.bt_update_mcu)
    TextView btUpdateMcu;
    @BindView(R.id.rl_update_mcu)
    RelativeLayout rlUpdateMcu;
    @BindView(R.id.bt_update_deleteallfile)
    TextView btUpdateDeleteallfile;
    @BindView(R.id.rl_update_deleteall)
    RelativeLayout rlUpdateDeleteall;
    @BindView(R.id.bt_confirm_dwonload)
    Button btConfirmDwonload;
    @BindView(R.id.bt_update_partfile)
    TextView btUpdatePartfile;
    @BindView(R.id.rl_update_partfile)
    RelativeLayout rlUpdatePartfile;
    @BindView(R.id.iv_partfile)
    ImageView ivPartfile;

    /**
     * Download mode read from the Intent extra curDownFileMode, or -1 when absent. It picks the
     * root folder (one of three test paths, the normal path or the YANFA path) for every local
     * file, and it is passed on with each download request.
     */
    private int curSelectMode;
    /**
     * While false, the progress-check chain reschedules itself. It is set to true on transfer
     * completion or timeout, and it is cleared only when the confirm button starts a new chain.
     */
    private boolean isCloseCheck;

    @Override
    protected int getLayout() {
        return R.layout.activity_update;
    }

    /**
     * Action chosen by tapping a row. The confirm button dispatches on it, and deleteFile removes
     * files only while it equals DELETE_ALLFILE. Until a row is tapped it keeps its default value
     * of 0.
     */
    private int curDownLoadType;
    /**
     * One progress dialog, reused for downloads, transfers, SD-card format and factory-reset
     * progress. The event handlers build a new window when this is null, and the download and
     * transfer cases also build one when the current window is no longer showing.
     */
    private UpdateProgressWindow updateProgressWindow;

    /**
     * Versions reported by the device through UPDATE_UI_VERSION and UPDATE_MCU_VERSION events;
     * both stay 0 until reported. The UI value is split at 10000 and the MCU value by thousands,
     * and the results choose the list file and the UI-type label.
     */
    private int yb_mcu_version, yb_ui_version;

    /**
     * Name of the version-list file chosen by downVersionInfo and later opened by
     * getTargetVersion. It stays null until a nonzero MCU version has led to a request.
     */
    private String update_version;
    /**
     * Local UI version cut from a file name, starting at the 'v' after "_v" and ending before the
     * last dot, so "ui_v1.2.tar" gives "v1.2". It is null until a matching file is found, and it
     * is reset to null by a delete, by a short-file removal or by a connect event.
     */
    private String curT5Version;
    /**
     * Full UI file name from the list file's first line. It serves as the download request name
     * and also as the file name in the local path used for the size check and the transfer.
     */
    private String targetT5Version;

    /**
     * MCU counterpart of curT5Version, cut the same way from .bin file names.
     */
    private String curMcuVersion;
    /**
     * MCU counterpart of targetT5Version, taken from the list file's second line.
     */
    private String targetMcuVersion;

    /**
     * True when the MCU file (isDownloadMcu) or UI file (isDownloadT5) must be downloaded first:
     * there is no local version, it is older than the target, or the file was short or deleted.
     * The confirm button refuses a transfer while the matching flag is true and refuses a download
     * while it is false.
     */
    private boolean isDownloadMcu;
    private boolean isDownloadT5;

    private static final String TAG = "UpdateActivity";
    /**
     * Car type from the Intent extra curCarSelectType, or -1 when absent. It selects the
     * sub-folder appended to the mode path. A value matching no CARTYPE constant makes getFile
     * return null and makes transferMessage send nothing.
     */
    private int curCarSelectType;
    /**
     * Expected byte sizes parsed from the list file. A local file shorter than these is deleted by
     * checkFileTotalSize. Both stay 0 until the list is parsed, so no file counts as short before
     * then.
     */
    private long T5TotalSize;
    private long mcuTotalSize;
    /**
     * Latest transfer percentage from the TRANSFER_*PROGRESS events. curProgress is the value seen
     * on the last check tick, and resetCount counts the consecutive ticks in which the two
     * matched.
     */
    private int receiverProgress;
    private int curProgress;
    private int resetCount;
    /**
     * Filter flags parsed after '=' on each list line, and -1 until then. With 0,
     * getLocalFileVersion accepts file names without "kf". With 1, it accepts only names holding
     * the kf3 or kf4 tag that the target name holds. With -1 it accepts none.
     */
    private int change8836 = -1;
    private int changeMcu = -1;

    private boolean checkMd5Status;

    /**
     * Message codes for the main-looper handler. UPDATE_VERSIONINFO repaints the download labels.
     * DOWNLOAD_VERSIONINFO and UPDATE_CHECKVERSIONINFO both call downVersionInfo.
     */
    private static final int UPDATE_VERSIONINFO = 1;
    private static final int DOWNLOAD_VERSIONINFO = 2;
    private static final int UPDATE_CHECKVERSIONINFO = 3;

    /**
     * Keeps a second confirm tap during a transfer from starting another check chain. It is
     * cleared on completion and on timeout.
     */
    private boolean isStartUpdateCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before getSelectInfo, which writes to tvCurFileDownMode.
        ButterKnife.bind(this);
        // phoneService is inherited. It is fetched from MyApplication only when it has not been
        // set yet, and it may still be null afterwards.
        if (phoneService == null) {
            phoneService = ((MyApplication) getApplicationContext()).getPhoneService();
        }

        if (phoneService != null && !phoneService.getNetWorkStatus()) {
            showToastInfo("请检查网络设置");
        }

        // The order matters: getSelectInfo fills curSelectMode and curCarSelectType, and
        // downVersionInfo sends both in its list request. On a fresh screen yb_mcu_version is
        // still 0, so this first call starts the one-second retry chain rather than a request.
        getSelectInfo();
        downVersionInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The socket icon is re-read from the live connection state each time the screen resumes.
        // With phoneService null, neither branch runs and the icon keeps its last image.
        if (phoneService != null && phoneService.getYBConnecteStatus()) {
            ivSocketstatus.setBackgroundResource(R.mipmap.socket_connected);
        } else if (phoneService != null && !phoneService.getYBConnecteStatus()) {
            ivSocketstatus.setBackgroundResource(R.mipmap.socket_disconnected);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the version-list retry chain, which otherwise polls on after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void getReceiverInfo(MessageEvent messageEvent) {
        // Each event carries its numeric payload (a version or a percentage) as a string in
        // getPath. Several cases write views directly; the others hand work to worker threads or
        // to the handler, which finish later.
        super.getReceiverInfo(messageEvent);

        switch (messageEvent.getType()) {
            case Utils.NETWORK_CONNECT_SUCCESS:
                Log.d(TAG, "NETWORK_CONNECT_SUCCESS: ");

                // Clearing the cached local versions lets the next list parse rebuild them from
                // the files on disk. The list is requested again 2000 ms later.
                curT5Version = null;
                curMcuVersion = null;
                handler.sendEmptyMessageDelayed(DOWNLOAD_VERSIONINFO, 2000);
                break;
            case Utils.NETWORK_CONNECT_FAIELD:
                uiType.setText(getResources().getString(R.string.ui_none));
                showToastInfo("请检查网络设置");
                break;
            case Utils.YB_SOCKETCONNECT_SUCCESSED:
                // The same reset when the device socket connects, but the list request waits 4000
                // ms.
                curT5Version = null;
                curMcuVersion = null;
                handler.sendEmptyMessageDelayed(DOWNLOAD_VERSIONINFO, 4000);

                ivSocketstatus.setBackgroundResource(R.mipmap.socket_connected);

                break;
            case Utils.YB_SOCKETCONNECT_CLOSED:
                Log.d(TAG, "SOCKETCONNECT_CLOSED: ");
                // On disconnect, the UI-type label reverts to none, and any progress window is
                // closed and dropped so the next progress event builds a fresh one.
                uiType.setText(getResources().getString(R.string.ui_none));

                ivSocketstatus.setBackgroundResource(R.mipmap.socket_disconnected);

                if (updateProgressWindow != null) {
                    updateProgressWindow.dismiss();
                    updateProgressWindow = null;
                }
                break;
            case Utils.UPDATE_UI_VERSION:
                // The payload is the decimal version number. Each event replaces the stored value,
                // and downVersionInfo and updateUiType read it on their next run.
                yb_ui_version = Integer.parseInt(messageEvent.getPath());
                break;
            case Utils.UPDATE_MCU_VERSION:
                yb_mcu_version = Integer.parseInt(messageEvent.getPath());
                break;
            case Utils.RESTORE_SDCARD_PROGRESS://格式化SD卡的进度值，根据返回的进度属性判断
                // When no window exists, this event only creates one and sets its value. Later
                // events update it, and the window is dismissed when the payload is exactly "100",
                // although the field still holds it.
                if (updateProgressWindow != null) {
                    updateProgressWindow.setProgress(Integer.parseInt(messageEvent.getPath()));
                    if (messageEvent.getPath().equals("100")) {
                        showToastInfo("格式化SD卡成功!");
                        updateProgressWindow.dismiss();
                    }
                } else {
                    updateProgressWindow = new UpdateProgressWindow(UpdateActivity.this);
                    updateProgressWindow.setProgress(Integer.parseInt(messageEvent.getPath()));
                }
                break;
            case Utils.RESETDATA_PROGRESS://恢复出厂设置的进度值，根据返回的进度属性判断
                // Same flow as the SD-card case above; only the completion toast differs.
                if (updateProgressWindow != null) {
                    updateProgressWindow.setProgress(Integer.parseInt(messageEvent.getPath()));
                    if (messageEvent.getPath().equals("100")) {
                        showToastInfo("恢复出厂设置成功!");
                        updateProgressWindow.dismiss();
                    }
                } else {
                    updateProgressWindow = new UpdateProgressWindow(UpdateActivity.this);
                    updateProgressWindow.setProgress(Integer.parseInt(messageEvent.getPath()));
                }
                break;
            case Utils.DOWNLOAD_UPDATEVERSION_COMPLETE:
                Log.d(TAG, "DOWNLOAD_UPDATEVERSION_COMPLETE: ");
                // List parsing and file checks touch the disk, so they run on a new thread.
                // getTargetVersion runs first because it sets the targets and change flags that
                // checkLocalFile filters by. checkNoNewVersion then compares the local and target
                // versions. checkFileTotalSize runs last and can overturn that result by deleting
                // a short file. The labels are refreshed through UPDATE_VERSIONINFO on the main
                // looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getTargetVersion();
                        checkLocalFile();
                        checkNoNewVersion();
                        checkFileTotalSize();
                        handler.sendEmptyMessage(UPDATE_VERSIONINFO);
                    }
                }).start();

                break;
            case Utils.DOWNLOAD_PROGRESS_T5:
                // While a window is showing, each value updates it. At exactly "100" the window
                // closes and a thread rechecks the folder. Here the size check runs first, so a
                // short file is deleted before the rescan and the comparison.
                if (updateProgressWindow != null && updateProgressWindow.isShowing()) {
                    updateProgressWindow.setProgress(Integer.parseInt(messageEvent.getPath()));
                    if (messageEvent.getPath().equals("100")) {
                        updateProgressWindow.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                checkFileTotalSize();
                                checkLocalFile();
                                checkNoNewVersion();
                                handler.sendEmptyMessage(UPDATE_VERSIONINFO);
                            }
                        }).start();
                    }

                } else {
                    // With no showing window, a new one is opened with the target UI file name as
                    // its message and given this value; the next events then take the branch
                    // above.
                    updateProgressWindow = new UpdateProgressWindow(UpdateActivity.this);
                    updateProgressWindow.setMessage(targetT5Version);
                    updateProgressWindow.setProgress(Integer.parseInt(messageEvent.getPath()));
                }
                break;
            case Utils.DOWNLOAD_PROGRESS_MCU:
                // Same handling as the UI download above, applied to the MCU file.
                if (updateProgressWindow != null && updateProgressWindow.isShowing()) {
                    updateProgressWindow.setProgress(Integer.parseInt(messageEvent.getPath()));
                    if (messageEvent.getPath().equals("100")) {
                        updateProgressWindow.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                checkFileTotalSize();
                                checkLocalFile();
                                checkNoNewVersion();
                                handler.sendEmptyMessage(UPDATE_VERSIONINFO);
                            }
                        }).start();
                    }

                } else {
                    updateProgressWindow = new UpdateProgressWindow(UpdateActivity.this);
                    // The new window is labelled with the MCU target file name.
                    updateProgressWindow.setMessage(targetMcuVersion);
                    updateProgressWindow.setProgress(Integer.parseInt(messageEvent.getPath()));
                }

                break;
            case Utils.TRANSFER_T5PROGRESS:
                // The value is stored for the check tick before the window is handled, so the
                // timeout follows the device's progress even when the window is being replaced.
                receiverProgress = Integer.parseInt(messageEvent.getPath());
                // A null or dismissed window is replaced by a new one with message "2", the same
                // message the confirm button sets before a transfer.
                if (updateProgressWindow == null) {
                    updateProgressWindow = new UpdateProgressWindow(UpdateActivity.this);
                    updateProgressWindow.setMessage("2");
                } else {
                    if (!updateProgressWindow.isShowing()) {
                        updateProgressWindow = new UpdateProgressWindow(UpdateActivity.this);
                        updateProgressWindow.setMessage("2");
                    }

                }
                updateProgressWindow.setProgress(Integer.parseInt(messageEvent.getPath()));
                // Completion ends the check chain (isCloseCheck) and lets the next transfer start
                // one (isStartUpdateCount). The dialog is dismissed, but the field keeps the
                // reference; the next transfer event replaces it because it is no longer showing.
                if (messageEvent.getPath().equals("100")) {
                    isCloseCheck = true;
                    isStartUpdateCount = false;
                    updateProgressWindow.dismiss();
                    showToastInfo("传输文件成功");
                }
                break;
            case Utils.TRANSFER_MCUPROGRESS:
                // MCU transfer progress is handled exactly like UI transfer progress. Both share
                // receiverProgress and the single check chain.
                receiverProgress = Integer.parseInt(messageEvent.getPath());
                if (updateProgressWindow == null) {
                    updateProgressWindow = new UpdateProgressWindow(UpdateActivity.this);
                    updateProgressWindow.setMessage("2");
                } else {
                    if (!updateProgressWindow.isShowing()) {
                        updateProgressWindow = new UpdateProgressWindow(UpdateActivity.this);
                        updateProgressWindow.setMessage("2");
                    }

                }
                updateProgressWindow.setProgress(Integer.parseInt(messageEvent.getPath()));
                if (messageEvent.getPath().equals("100")) {
                    isCloseCheck = true;
                    isStartUpdateCount = false;
                    updateProgressWindow.dismiss();
                    showToastInfo("传输文件成功");
                }
                break;
            // A download failure only shows a toast. No flag, version or window field changes
            // here.
            case Utils.DOWNLOAD_T5_ERROR:
                Log.d(TAG, "DOWNLOAD_T5_ERROR: ");
                showToastInfo("下载升级文件失败,请重试");
                break;
            case Utils.DOWNLOAD_MCU_ERROR:
                Log.d(TAG, "DOWNLOAD_MCU_ERROR: ");
                showToastInfo("下载升级文件失败,请重试");
                break;
        }
    }

    /**
     * Maps the reported versions to a label. Examples: UI 10203 gives ddr4, and UI 8000 gives
     * ddr3. UI 0 with MCU 512 gives ddr3, and UI 0 with MCU 0 gives none. A UI value of exactly
     * 10000 matches neither UI test and falls through to the MCU check.
     */
    private void updateUiType() {
        if (yb_ui_version > 10000) {
            uiType.setText(getResources().getString(R.string.ui_ddr4));
        } else if (yb_ui_version > 0 && yb_ui_version < 10000) {
            uiType.setText(getResources().getString(R.string.ui_ddr3));
        } else if (yb_mcu_version > 0) {
            uiType.setText(getResources().getString(R.string.ui_ddr3));
        } else {
            uiType.setText(getResources().getString(R.string.ui_none));
        }
    }

    /**
     * Runs on the main looper, so worker threads post here in order to touch views.
     * UPDATE_VERSIONINFO repaints only the two download labels; the flags that drive the confirm
     * button are not read here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_VERSIONINFO:
                    Log.d(TAG, "curT5Version: " + curT5Version);
                    // A null or empty version shows the bare label. Otherwise the version follows
                    // it in parentheses, for example "(v1.3)".
                    if (curMcuVersion == null || curMcuVersion.equals("")) {
                        btDownloadMcu.setText(getResources().getString(R.string.download_mcu));
                    } else {
                        btDownloadMcu.setText(getResources().getString(R.string.download_mcu) + "(" + curMcuVersion + ")");
                    }

                    if (curT5Version == null || curT5Version.equals("")) {
                        btDownload8836.setText(getResources().getString(R.string.download_ui));
                    } else {
                        // When the device reports a UI version above 10000, ".01" is appended for
                        // display only: "v2.3" shows as "(v2.3.01)". curT5Version itself is not
                        // changed.
                        if (yb_ui_version > 10000) {
                            btDownload8836.setText(getResources().getString(R.string.download_ui) + "(" + curT5Version + ".01" + ")");
                        } else {
                            btDownload8836.setText(getResources().getString(R.string.download_ui) + "(" + curT5Version + ")");
                        }

                    }
                    break;
                case DOWNLOAD_VERSIONINFO:
                    // Both codes lead to downVersionInfo. The first is posted by connect events,
                    // by the retry chain and after a delete.
                    downVersionInfo();
                    break;
                case UPDATE_CHECKVERSIONINFO:
                    downVersionInfo();
                    break;
            }
        }

    };

    /**
     * Chooses the version-list file from the device-reported versions and asks phoneService to
     * download it as Utils.DOWNLOAD_TXT under the current mode and car type. update_version
     * records the name so getTargetVersion opens the same file. It returns at once, skipping the
     * label update too, when isGetPhoneServiceNull reports true.
     */
    private void downVersionInfo() {
        Log.d(TAG, "downVersionInfo: " + yb_mcu_version);
        if (isGetPhoneServiceNull())
            return;
        // yb_mcu_version / 1000 == 0 means 1 to 999. MCU 512 with UI 8000 selects
        // ddr3_update_version.txt. MCU 1203 with UI 10500 selects the kf_ddr4 list, and MCU 1203
        // with UI 8000 the kf_ddr3 list. Other pairs, such as MCU 512 with UI 10500 or UI exactly
        // 10000, request nothing and start no retry.
        if (yb_mcu_version > 0 && yb_mcu_version / 1000 == 0 && yb_ui_version < 10000) {
            update_version = "ddr3_update_version.txt";
            phoneService.downloadUpdateSoftware(curSelectMode, curCarSelectType, Utils.DOWNLOAD_TXT, update_version);
        } else if (yb_mcu_version > 0 && yb_mcu_version / 1000 >= 1 && yb_ui_version > 10000) {
            update_version = "kf_ddr4_update_version.txt";
            phoneService.downloadUpdateSoftware(curSelectMode, curCarSelectType, Utils.DOWNLOAD_TXT, update_version);

        } else if (yb_mcu_version > 0 && yb_mcu_version / 1000 >= 1 && yb_ui_version < 10000) {
            update_version = "kf_ddr3_update_version.txt";
            phoneService.downloadUpdateSoftware(curSelectMode, curCarSelectType, Utils.DOWNLOAD_TXT, update_version);
        } else if (yb_mcu_version == 0) {
            // One retry chain at a time: a pending retry or connect-event request is replaced.
            handler.removeMessages(DOWNLOAD_VERSIONINFO);
            handler.sendEmptyMessageDelayed(DOWNLOAD_VERSIONINFO, 1000);
        }
        // Runs after every branch, so the label follows the latest reported versions even when no
        // list was requested.
        updateUiType();
    }

    // 每5秒检查一次传输进度，连续3次无变化视为传输超时
    private Handler checkProgressHandler = new Handler(Looper.getMainLooper()) {
        // Each tick compares the latest reported progress with the value seen on the previous
        // tick. Take progress stuck at 40 from the first tick: tick 1 sees a change from 0 and
        // records 40, and ticks 2 to 4 raise resetCount to 1, 2 and 3. Tick 4 then times out, 20
        // seconds after the chain started.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (curProgress != receiverProgress) {
                        resetCount = 0;
                        curProgress = receiverProgress;
                    } else {
                        resetCount++;
                    }

                    Log.d(TAG, "tick-resetCount: " + resetCount);

                    // On timeout the chain closes after this tick, and isStartUpdateCount is
                    // cleared so the next confirm tap can start a new one. releaseTickSocket is
                    // called only when phoneService exists.
                    if (resetCount >= 3) {
                        showToastInfo("传输文件超时,重新传输文件");
                        isStartUpdateCount = false;
                        isCloseCheck = true;
                        resetCount = 0;
                        if (phoneService != null) {
                            phoneService.releaseTickSocket();
                        }
                    }
                    // The chain reschedules itself only while isCloseCheck is false. Setting it to
                    // true, on completion or on timeout, ends the chain after the current tick; the
                    // next transfer clears it as it starts its chain.
                    if (!isCloseCheck) {
                        sendEmptyMessageDelayed(1, 5000);
                    }

                    break;
            }
        }
    };

    /**
     * Row taps only record the action and move the highlight. Nothing runs until
     * bt_confirm_dwonload is tapped, which dispatches on curDownLoadType.
     */
    @OnClick({R.id.rl_download_8836, R.id.rl_download_mcu, R.id.rl_update_8836,
            R.id.rl_update_mcu, R.id.bt_confirm_dwonload, R.id.rl_update_deleteall})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_download_8836:
                curDownLoadType = Utils.DOWNLOAD_T5;
                switchBackGround();
                break;
            case R.id.rl_download_mcu:
                curDownLoadType = Utils.DOWNLOAD_MCU;
                switchBackGround();
                break;

            case R.id.rl_update_8836:

                curDownLoadType = Utils.UPDATE_UI;
                switchBackGround();
                break;
            case R.id.rl_update_mcu:
                curDownLoadType = Utils.UPDATE_MCU;
                switchBackGround();
                break;
            case R.id.rl_update_deleteall:
                curDownLoadType = Utils.DELETE_ALLFILE;
                switchBackGround();
                break;
            case R.id.bt_confirm_dwonload:
                // This network check guards every action, including the local delete and the
                // device transfers. It is skipped when phoneService is null.
                if (phoneService != null && !phoneService.getNetWorkStatus()) {
                    showToastInfo("请检查网络设置");
                    return;
                }
                switch (curDownLoadType) {
                    case Utils.DOWNLOAD_T5:
                        // A download also needs the device connection. It requests the target file
                        // only while the matching flag is true; otherwise the toast reports that
                        // no update is needed.
                        if (!phoneService.getYBConnecteStatus()) {
                            showToastInfo("请先连接仪表");
                            return;
                        }
                        if (isDownloadT5) {
                            phoneService.downloadUpdateSoftware(curSelectMode, curCarSelectType, Utils.DOWNLOAD_T5, targetT5Version);
                        } else {
                            showToastInfo("此版本为最新版本,无需更新");
                        }
                        break;
                    case Utils.DOWNLOAD_MCU:
                        if (!phoneService.getYBConnecteStatus()) {
                            showToastInfo("请先连接仪表");
                            return;
                        }
                        if (isDownloadMcu) {
                            phoneService.downloadUpdateSoftware(curSelectMode, curCarSelectType, Utils.DOWNLOAD_MCU, targetMcuVersion);
                        } else {
                            showToastInfo("此版本为最新版本,无需更新");
                        }
                        break;
                    case Utils.UPDATE_UI:
                        // A UI transfer needs the newest file already on disk, so it is refused
                        // while isDownloadT5 is true or while no local version is known.
                        if (isDownloadT5) {
                            showToastInfo("需下载最新版本");
                            return;
                        } else {
                            if (curT5Version == null) {
                                showToastInfo("需下载最新版本");
                                return;
                            }
                            // The leading 'v' is stripped, and below the dots are removed, so the
                            // result can be compared with the device's integer version. "v1.2.3"
                            // becomes "1.2.3", then 123, so a device reporting 123 is already
                            // current.
                            String compare_ui_version = curT5Version.substring(1, curT5Version.length());

                            // 0 means the device has not reported its UI version.
                            if (yb_ui_version == 0) {
                                showToastInfo("无法传输文件");
                                return;
                            }

                            if (yb_ui_version == Integer.parseInt(compare_ui_version.replace(".", ""))) {
                                showToastInfo("UI为最新版本，无需升级");
                                return;
                            }

                        }
                        Log.d(TAG, "isSocketConnceted: " + phoneService.getT7ConnectStatus() + "CurTickStatus:" + phoneService.getYBConnecteStatus());
                        // The transfer needs the device socket connected, checked through
                        // getYBConnecteStatus.
                        if (phoneService == null || !phoneService.getYBConnecteStatus()) {
                            showToastInfo("无法传输文件");
                            return;
                        }
                        // The window is created at 0 before the transfer request, so the first
                        // progress events find an existing window.
                        updateProgressWindow = new UpdateProgressWindow(this);
                        updateProgressWindow.setMessage("2");
                        updateProgressWindow.setProgress(0);
                        // Type 1 marks a UI transfer and type 2 an MCU transfer. The file sent is
                        // the downloaded target under this mode's folder.
                        switch (curSelectMode) {
                            case Utils.TEST_MODE:
                                transferMessage(Utils.CESHI_PATH, targetT5Version, 1);
                                break;
                            case Utils.TEST_MODE2:
                                transferMessage(Utils.CESHI_PATH2, targetT5Version, 1);

                                break;
                            case Utils.TEST_MODE3:
                                transferMessage(Utils.CESHI_PATH3, targetT5Version, 1);
                                break;
                            case Utils.NORMAL_MODE:
                                transferMessage(Utils.ZHENGSHI_PATH, targetT5Version, 1);
                                break;
                            case Utils.YANFA_MODE:
                                transferMessage(Utils.YANFA_PATH, targetT5Version, 1);
                                break;
                        }

                        // A chain starts only when none is counted as running, and its first tick
                        // comes 5000 ms later.
                        if (!isStartUpdateCount) {
                            isStartUpdateCount = true;
                            // A tick still pending from the ended chain would run as a second chain.
                            checkProgressHandler.removeMessages(1);
                            isCloseCheck = false;
                            checkProgressHandler.sendEmptyMessageDelayed(1, 5000);
                        }

                        break;
                    case Utils.UPDATE_MCU:
                        if (isDownloadMcu) {
                            showToastInfo("需下载最新版本");
                            return;
                        } else {
                            if (curMcuVersion == null) {
                                showToastInfo("需下载最新版本");
                                return;
                            }
                            // Same normalisation as the UI case: "v12.3" becomes 123 for
                            // comparison with the device's MCU version.
                            String compare_mcu_version = curMcuVersion.substring(1);
                            if (yb_mcu_version == 0) {
                                showToastInfo("无法传输文件");
                                return;
                            }

                            if (yb_mcu_version == Integer.parseInt(compare_mcu_version.replace(".", ""))) {
                                showToastInfo("仪表为最新版本，无需升级");
                                return;
                            }

                            try {
                                // A device MCU of 1 to 999 must not get a target whose name
                                // contains "kf", and 1000 to 1999 must get one that does; 2000 and
                                // above pass either way. If targetMcuVersion is null, the contains
                                // call throws and the catch returns without a toast.
                                if (yb_mcu_version / 1000 == 0 && targetMcuVersion.contains("kf")) {
                                    showToastInfo("升级文件版本不匹配，请一键删除重新下载");
                                    return;
                                } else if (yb_mcu_version / 1000 == 1 && !targetMcuVersion.contains("kf")) {
                                    showToastInfo("升级文件版本不匹配，请一键删除重新下载");
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }

                        }

                        // The MCU path checks getCurTickStatus for null, whereas the UI path
                        // checks getYBConnecteStatus.
                        if (phoneService == null || phoneService.getCurTickStatus() == null) {
                            showToastInfo("无法传输文件");
                            return;
                        }
                        updateProgressWindow = new UpdateProgressWindow(this);
                        updateProgressWindow.setMessage("2");
                        updateProgressWindow.setProgress(0);
                        switch (curSelectMode) {
                            case Utils.TEST_MODE:
                                transferMessage(Utils.CESHI_PATH, targetMcuVersion, 2);
                                break;
                            case Utils.TEST_MODE2:
                                transferMessage(Utils.CESHI_PATH2, targetMcuVersion, 2);

                                break;
                            case Utils.TEST_MODE3:
                                transferMessage(Utils.CESHI_PATH3, targetMcuVersion, 2);
                                break;
                            case Utils.NORMAL_MODE:
                                transferMessage(Utils.ZHENGSHI_PATH, targetMcuVersion, 2);
                                break;
                            case Utils.YANFA_MODE:
                                transferMessage(Utils.YANFA_PATH, targetMcuVersion, 2);
                                break;
                        }

                        if (!isStartUpdateCount) {
                            isStartUpdateCount = true;
                            // A tick still pending from the ended chain would run as a second chain.
                            checkProgressHandler.removeMessages(1);
                            isCloseCheck = false;
                            checkProgressHandler.sendEmptyMessageDelayed(1, 5000);
                        }

                        break;
                    case Utils.DELETE_ALLFILE:
                        // Deletion touches the disk, so it runs on a new thread. The toast goes
                        // through runOnUiThread, and the label refresh goes through the
                        // main-looper handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                deleteLocalFile();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToastInfo("删除文件成功");
                                    }
                                });
                                handler.sendEmptyMessage(UPDATE_VERSIONINFO);
                                // Re-requests the version list, since the delete just removed it;
                                // on the main thread, as downVersionInfo also sets the UI-type label.
                                handler.sendEmptyMessage(DOWNLOAD_VERSIONINFO);
                            }
                        }).start();

                        break;
                }
                break;
        }
    }

    /**
     * Builds the device path as mode folder + car-type folder + file name, the same layout getFile
     * reads from, so the transferred file is the one that was downloaded and size-checked. A car
     * type matching no branch sends nothing and shows no message.
     */
    private void transferMessage(String path, String targetVersion, int type) {
        if (curCarSelectType == Utils.CARTYPE_DY150T) {
            phoneService.transferMessage(path + Utils.DY150T + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_37) {
            phoneService.transferMessage(path + Utils.DY150T_37 + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_37_PRO_TCS) {
            phoneService.transferMessage(path + Utils.DY150T_37_PRO_TCS + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_36_VIC) {
            phoneService.transferMessage(path + Utils.DY150T_36_VIC + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T) {
            phoneService.transferMessage(path + Utils.DY350T + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_Q) {
            phoneService.transferMessage(path + Utils.DY350T_Q + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_PRO) {
            phoneService.transferMessage(path + Utils.DY350T_PRO + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_TCS) {
            phoneService.transferMessage(path + Utils.DY350T_TCS + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_TCS_H) {
            phoneService.transferMessage(path + Utils.DY350T_TCS_H + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_H) {
            phoneService.transferMessage(path + Utils.DY150T_H + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_A) {
            phoneService.transferMessage(path + Utils.DY150T_A + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_H_A) {
            phoneService.transferMessage(path + Utils.DY150T_H_A + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_L_S) {
            phoneService.transferMessage(path + Utils.DY150T_L_S + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_D_G) {
            phoneService.transferMessage(path + Utils.DY150T_D_G + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_H_S) {
            phoneService.transferMessage(path + Utils.DY150T_H_S + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_TCS_S) {
            phoneService.transferMessage(path + Utils.DY350T_TCS_S + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_ARGENTINA) {
            phoneService.transferMessage(path + Utils.DY150T_ARGENTINA + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY125T_36_PRO) {
            phoneService.transferMessage(path + Utils.DY125T_36_PRO + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DYMTM_ADV400) {
            phoneService.transferMessage(path + Utils.DYMTM_ADV400 + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_6_TCS_PRO) {
            phoneService.transferMessage(path + Utils.DY350T_6_TCS_PRO + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY125T_36_PRO_KOREA) {
            phoneService.transferMessage(path + Utils.DY125T_36_PRO_KOREA + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_6_TCS_PRO_SPAIN) {
            phoneService.transferMessage(path + Utils.DY350T_6_TCS_PRO_SPAIN + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_6_TCS_PRO_JORDAN) {
            phoneService.transferMessage(path + Utils.DY350T_6_TCS_PRO_JORDAN + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TP0014_87_0055) {
            phoneService.transferMessage(path + Utils.TP0014_87_0055 + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TP0014_87_0056) {
            phoneService.transferMessage(path + Utils.TP0014_87_0056 + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0073_87_0051) {
            phoneService.transferMessage(path + Utils.TJ0073_87_0051 + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0039_87_0056_32G) {
            phoneService.transferMessage(path + Utils.TJ0039_87_0056_32G + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0073_87_0052_32G) {
            phoneService.transferMessage(path + Utils.TJ0073_87_0052_32G + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0039_87_0052_32G) {
            phoneService.transferMessage(path + Utils.TJ0039_87_0052_32G + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0105_87_0051_32G) {
            phoneService.transferMessage(path + Utils.TJ0105_87_0051_32G + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0039_87_0053_32G) {
            phoneService.transferMessage(path + Utils.TJ0039_87_0053_32G + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0039_87_0057_32G) {
            phoneService.transferMessage(path + Utils.TJ0039_87_0057_32G + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0039_87_0058_32G) {
            phoneService.transferMessage(path + Utils.TJ0039_87_0058_32G + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TP0014_87_0057_32G) {
            phoneService.transferMessage(path + Utils.TP0014_87_0057_32G + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0039_87_0060) {
            phoneService.transferMessage(path + Utils.TJ0039_87_0060 + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0073_87_0053) {
            phoneService.transferMessage(path + Utils.TJ0073_87_0053 + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0039_87_0059) {
            phoneService.transferMessage(path + Utils.TJ0039_87_0059 + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TP0014_87_0058) {
            phoneService.transferMessage(path + Utils.TP0014_87_0058 + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TP0003_87_0052) {
            phoneService.transferMessage(path + Utils.TP0003_87_0052 + targetVersion, type);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0157_87) {
            phoneService.transferMessage(path + Utils.TJ0157_87 + targetVersion, type);
        }
    }

    /**
     * Clears all five row backgrounds, then highlights only the row for curDownLoadType, so
     * exactly one row looks selected whenever the action is one of the five.
     */
    private void switchBackGround() {
        rlDownload8836.setBackgroundResource(R.color.colorTransparent);
        rlDownloadMcu.setBackgroundResource(R.color.colorTransparent);
        rlUpdate8836.setBackgroundResource(R.color.colorTransparent);
        rlUpdateMcu.setBackgroundResource(R.color.colorTransparent);
        rlUpdateDeleteall.setBackgroundResource(R.color.colorTransparent);

        switch (curDownLoadType) {
            case Utils.DOWNLOAD_T5:
                rlDownload8836.setBackgroundResource(R.mipmap.update_select_down);
                break;
            case Utils.DOWNLOAD_MCU:
                rlDownloadMcu.setBackgroundResource(R.mipmap.update_select_down);
                break;
            case Utils.UPDATE_UI:
                rlUpdate8836.setBackgroundResource(R.mipmap.update_select_down);
                break;
            case Utils.UPDATE_MCU:
                rlUpdateMcu.setBackgroundResource(R.mipmap.update_select_down);
                break;
            case Utils.DELETE_ALLFILE:
                rlUpdateDeleteall.setBackgroundResource(R.mipmap.update_select_down);
                break;
        }
    }

    /**
     * Reads both extras, each defaulting to -1. Only the three test modes change the mode label,
     * with a suffix for the second and third; the normal and YANFA modes keep the layout's text.
     */
    private void getSelectInfo() {
        Intent intent = getIntent();
        curSelectMode = intent.getIntExtra("curDownFileMode", -1);
        curCarSelectType = intent.getIntExtra("curCarSelectType", -1);
        if (curSelectMode == Utils.TEST_MODE) {
            tvCurFileDownMode.setText(getResources().getString(R.string.testmode));
        } else if (curSelectMode == Utils.TEST_MODE2) {
            tvCurFileDownMode.setText(getResources().getString(R.string.testmode) + "二");
        } else if (curSelectMode == Utils.TEST_MODE3) {
            tvCurFileDownMode.setText(getResources().getString(R.string.testmode) + "三");
        }

        Log.d(TAG, "getSelectInfo: curSelectMode: " + curSelectMode);
        Log.d(TAG, "getSelectInfo: curCarSelectType: " + curCarSelectType);
    }

    /**
     * Compares local and target versions as floats. For example, curT5Version "v1.25" parses as
     * 1.25, and target "ui_v1.30.tar" yields "1.30" (between "_v" and the last dot), which is 1.3.
     * Since 1.25 < 1.3, the download flag is set. When either side is null, the flag is set as
     * well.
     */
    public void checkNoNewVersion() {
        if (curT5Version != null && targetT5Version != null) {
            float curandroid_version = Float.parseFloat(curT5Version.substring(1));
            float targetandroid_version = Float.parseFloat(targetT5Version.substring(targetT5Version.indexOf("_v") + 2, targetT5Version.lastIndexOf(".")));
            Log.d(TAG, "curandroid_version: " + curandroid_version + "targetandroid_version: " + targetandroid_version);

            if (curandroid_version >= targetandroid_version) {
                isDownloadT5 = false;
            } else {
                isDownloadT5 = true;
            }
        } else {
            isDownloadT5 = true;
        }
        // The MCU comparison uses the same rule on curMcuVersion and targetMcuVersion.
        if (curMcuVersion != null && targetMcuVersion != null) {
            float curmcu_version = Float.parseFloat(curMcuVersion.substring(1));
            float targetmcu_version = Float.parseFloat(targetMcuVersion.substring(targetMcuVersion.indexOf("_v") + 2, targetMcuVersion.lastIndexOf(".")));

            if (curmcu_version >= targetmcu_version) {
                isDownloadMcu = false;
            } else {
                isDownloadMcu = true;
            }
        } else {
            isDownloadMcu = true;
        }
    }

    /**
     * Reads the version list for the current mode and car type into memory, then parses its first
     * line for the UI target and its second for the MCU target. It does nothing when the mode or
     * car type gives no file, or when the file is missing.
     */
    public void getTargetVersion() {
        List<String> contents = new ArrayList<>();
        // 读取文件
        File file = null;
        //获取设备中的文件
        if (curSelectMode == Utils.TEST_MODE) {
            file = getFile(Utils.CESHI_PATH, update_version);
        } else if (curSelectMode == Utils.TEST_MODE2) {
            file = getFile(Utils.CESHI_PATH2, update_version);
        } else if (curSelectMode == Utils.TEST_MODE3) {
            file = getFile(Utils.CESHI_PATH3, update_version);
        } else if (curSelectMode == Utils.NORMAL_MODE) {
            file = getFile(Utils.ZHENGSHI_PATH, update_version);
        } else if (curSelectMode == Utils.YANFA_MODE) {
            file = getFile(Utils.YANFA_PATH, update_version);
        }

        if (file == null) return;

        // Only a name ending in "txt" is read, so a null update_version, which gives a path ending
        // in "null", is skipped.
        if (file.exists() && file.getName().endsWith("txt")) {
            try {
                InputStream instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                while ((line = buffreader.readLine()) != null) {
                    contents.add(line); //逐行添加到列表中
                }
                instream.close();

                // Each line has the form name:size:...=flag. The name is everything before the
                // first ':', the size lies between the first and last ':', and the flag follows
                // '=' trimmed. For example, "ui_v1.2.tar:204800:x=1" gives ui_v1.2.tar, 204800 and
                // 1. Fields are assigned in this order, so a parse failure keeps the earlier ones.
                targetT5Version = contents.get(0).substring(0, contents.get(0).indexOf(":"));
                T5TotalSize = Long.parseLong(contents.get(0).substring(contents.get(0).indexOf(":") + 1, contents.get(0).lastIndexOf(":")));
                change8836 = Integer.parseInt(contents.get(0).substring(contents.get(0).indexOf("=") + 1).trim());
                targetMcuVersion = contents.get(1).substring(0, contents.get(1).indexOf(":"));
                mcuTotalSize = Long.parseLong(contents.get(1).substring(contents.get(1).indexOf(":") + 1, contents.get(1).lastIndexOf(":")));
                changeMcu = Integer.parseInt(contents.get(1).substring(contents.get(1).indexOf("=") + 1).trim());
                Log.d(TAG, "targetAndroidVersion: " + targetT5Version + "T5TotalSize:" + T5TotalSize + "targetMcuVersion:" + targetMcuVersion + "mcuTotalSize:" + mcuTotalSize);

            } catch (FileNotFoundException e) {
                Log.d("TestFile", "The File doesn't not exist.");
            } catch (IOException e) {
                Log.d("TestFile", e.getMessage());
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                Log.d("TestFile", e.getMessage());
            }
        }
    }

    /**
     * Returns mode path + car-type folder + file name, or null when the car type matches no
     * branch. Callers pass either the list file name or a target firmware name.
     */
    public File getFile(String path, String version) {
        if (curCarSelectType == Utils.CARTYPE_DY350T) {
            return new File(path + Utils.DY350T + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T) {
            return new File(path + Utils.DY150T + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_H) {
            return new File(path + Utils.DY150T_H + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_TCS) {
            return new File(path + Utils.DY350T_TCS + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_37) {
            return new File(path + Utils.DY150T_37 + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_TCS_H) {
            return new File(path + Utils.DY350T_TCS_H + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_A) {
            return new File(path + Utils.DY150T_A + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_H_A) {
            return new File(path + Utils.DY150T_H_A + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_H_S) {
            return new File(path + Utils.DY150T_H_S + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_TCS_S) {
            return new File(path + Utils.DY350T_TCS_S + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_36_VIC) {
            return new File(path + Utils.DY150T_36_VIC + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_Q) {
            return new File(path + Utils.DY350T_Q + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_37_PRO_TCS) {
            return new File(path + Utils.DY150T_37_PRO_TCS + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_L_S) {
            return new File(path + Utils.DY150T_L_S + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_D_G) {
            return new File(path + Utils.DY150T_D_G + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_PRO) {
            return new File(path + Utils.DY350T_PRO + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY150T_ARGENTINA) {
            return new File(path + Utils.DY150T_ARGENTINA + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY125T_36_PRO) {
            return new File(path + Utils.DY125T_36_PRO + version);
        } else if (curCarSelectType == Utils.CARTYPE_DYMTM_ADV400) {
            return new File(path + Utils.DYMTM_ADV400 + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_6_TCS_PRO) {
            return new File(path + Utils.DY350T_6_TCS_PRO + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY125T_36_PRO_KOREA) {
            return new File(path + Utils.DY125T_36_PRO_KOREA + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_6_TCS_PRO_SPAIN) {
            return new File(path + Utils.DY350T_6_TCS_PRO_SPAIN + version);
        } else if (curCarSelectType == Utils.CARTYPE_DY350T_6_TCS_PRO_JORDAN) {
            return new File(path + Utils.DY350T_6_TCS_PRO_JORDAN + version);
        } else if (curCarSelectType == Utils.CARTYPE_TP0014_87_0055) {
            return new File(path + Utils.TP0014_87_0055 + version);
        } else if (curCarSelectType == Utils.CARTYPE_TP0014_87_0056) {
            return new File(path + Utils.TP0014_87_0056 + version);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0073_87_0051) {
            return new File(path + Utils.TJ0073_87_0051 + version);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0039_87_0056_32G) {
            return new File(path + Utils.TJ0039_87_0056_32G + version);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0073_87_0052_32G) {
            return new File(path + Utils.TJ0073_87_0052_32G + version);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0039_87_0052_32G) {
            return new File(path + Utils.TJ0039_87_0052_32G + version);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0105_87_0051_32G) {
            return new File(path + Utils.TJ0105_87_0051_32G + version);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0039_87_0053_32G) {
            return new File(path + Utils.TJ0039_87_0053_32G + version);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0039_87_0057_32G) {
            return new File(path + Utils.TJ0039_87_0057_32G + version);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0039_87_0058_32G) {
            return new File(path + Utils.TJ0039_87_0058_32G + version);
        } else if (curCarSelectType == Utils.CARTYPE_TP0014_87_0057_32G) {
            return new File(path + Utils.TP0014_87_0057_32G + version);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0039_87_0060) {
            return new File(path + Utils.TJ0039_87_0060 + version);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0073_87_0053) {
            return new File(path + Utils.TJ0073_87_0053 + version);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0039_87_0059) {
            return new File(path + Utils.TJ0039_87_0059 + version);
        } else if (curCarSelectType == Utils.CARTYPE_TP0014_87_0058) {
            return new File(path + Utils.TP0014_87_0058 + version);
        } else if (curCarSelectType == Utils.CARTYPE_TP0003_87_0052) {
            return new File(path + Utils.TP0003_87_0052 + version);
        } else if (curCarSelectType == Utils.CARTYPE_TJ0157_87) {
            return new File(path + Utils.TJ0157_87 + version);
        }
        return null;
    }

    /**
     * 检查本地固件
     */
    public void checkLocalFile() {
        // Scans the car-type folder under the current mode's root; an unknown mode scans nothing.
        if (curSelectMode == Utils.TEST_MODE) {
            checkLocalFile(Utils.CESHI_PATH);
        } else if (curSelectMode == Utils.TEST_MODE2) {
            checkLocalFile(Utils.CESHI_PATH2);
        } else if (curSelectMode == Utils.TEST_MODE3) {
            checkLocalFile(Utils.CESHI_PATH3);
        } else if (curSelectMode == Utils.NORMAL_MODE) {
            checkLocalFile(Utils.ZHENGSHI_PATH);
        } else if (curSelectMode == Utils.YANFA_MODE) {
            checkLocalFile(Utils.YANFA_PATH);
        }
    }

    /**
     * 检查本地固件
     */
    public void checkLocalFile(String filePath) {
        // Each case appends the car-type folder to the mode path; an unknown car type scans
        // nothing.
        switch (curCarSelectType) {
            case Utils.CARTYPE_DY350T:
                checkFile(filePath + Utils.DY350T);
                break;
            case Utils.CARTYPE_DY150T:
                checkFile(filePath + Utils.DY150T);
                break;
            case Utils.CARTYPE_DY150T_H:
                checkFile(filePath + Utils.DY150T_H);
                break;
            case Utils.CARTYPE_DY350T_TCS:
                checkFile(filePath + Utils.DY350T_TCS);
                break;
            case Utils.CARTYPE_DY150T_37:
                checkFile(filePath + Utils.DY150T_37);
                break;
            case Utils.CARTYPE_DY350T_TCS_H:
                checkFile(filePath + Utils.DY350T_TCS_H);
                break;
            case Utils.CARTYPE_DY150T_A:
                checkFile(filePath + Utils.DY150T_A);
                break;
            case Utils.CARTYPE_DY150T_H_A:
                checkFile(filePath + Utils.DY150T_H_A);
                break;
            case Utils.CARTYPE_DY150T_H_S:
                checkFile(filePath + Utils.DY150T_H_S);
                break;
            case Utils.CARTYPE_DY350T_TCS_S:
                checkFile(filePath + Utils.DY350T_TCS_S);
                break;
            case Utils.CARTYPE_DY150T_36_VIC:
                checkFile(filePath + Utils.DY150T_36_VIC);
                break;
            case Utils.CARTYPE_DY350T_Q:
                checkFile(filePath + Utils.DY350T_Q);
                break;
            case Utils.CARTYPE_DY150T_37_PRO_TCS:
                checkFile(filePath + Utils.DY150T_37_PRO_TCS);
                break;
            case Utils.CARTYPE_DY150T_L_S:
                checkFile(filePath + Utils.DY150T_L_S);
                break;
            case Utils.CARTYPE_DY150T_D_G:
                checkFile(filePath + Utils.DY150T_D_G);
                break;
            case Utils.CARTYPE_DY350T_PRO:
                checkFile(filePath + Utils.DY350T_PRO);
                break;
            case Utils.CARTYPE_DY150T_ARGENTINA:
                checkFile(filePath + Utils.DY150T_ARGENTINA);
                break;
            case Utils.CARTYPE_DY125T_36_PRO:
                checkFile(filePath + Utils.DY125T_36_PRO);
                break;
            case Utils.CARTYPE_DYMTM_ADV400:
                checkFile(filePath + Utils.DYMTM_ADV400);
                break;
            case Utils.CARTYPE_DY350T_6_TCS_PRO:
                checkFile(filePath + Utils.DY350T_6_TCS_PRO);
                break;
            case Utils.CARTYPE_DY125T_36_PRO_KOREA:
                checkFile(filePath + Utils.DY125T_36_PRO_KOREA);
                break;
            case Utils.CARTYPE_DY350T_6_TCS_PRO_SPAIN:
                checkFile(filePath + Utils.DY350T_6_TCS_PRO_SPAIN);
                break;
            case Utils.CARTYPE_DY350T_6_TCS_PRO_JORDAN:
                checkFile(filePath + Utils.DY350T_6_TCS_PRO_JORDAN);
                break;
            case Utils.CARTYPE_TP0014_87_0055:
                checkFile(filePath + Utils.TP0014_87_0055);
                break;
            case Utils.CARTYPE_TP0014_87_0056:
                checkFile(filePath + Utils.TP0014_87_0056);
                break;
            case Utils.CARTYPE_TJ0073_87_0051:
                checkFile(filePath + Utils.TJ0073_87_0051);
                break;
            case Utils.CARTYPE_TJ0039_87_0056_32G:
                checkFile(filePath + Utils.TJ0039_87_0056_32G);
                break;
            case Utils.CARTYPE_TJ0073_87_0052_32G:
                checkFile(filePath + Utils.TJ0073_87_0052_32G);
                break;
            case Utils.CARTYPE_TJ0039_87_0052_32G:
                checkFile(filePath + Utils.TJ0039_87_0052_32G);
                break;
            case Utils.CARTYPE_TJ0105_87_0051_32G:
                checkFile(filePath + Utils.TJ0105_87_0051_32G);
                break;
            case Utils.CARTYPE_TJ0039_87_0053_32G:
                checkFile(filePath + Utils.TJ0039_87_0053_32G);
                break;
            case Utils.CARTYPE_TJ0039_87_0057_32G:
                checkFile(filePath + Utils.TJ0039_87_0057_32G);
                break;
            case Utils.CARTYPE_TJ0039_87_0058_32G:
                checkFile(filePath + Utils.TJ0039_87_0058_32G);
                break;
            case Utils.CARTYPE_TP0014_87_0057_32G:
                checkFile(filePath + Utils.TP0014_87_0057_32G);
                break;
            case Utils.CARTYPE_TJ0039_87_0060:
                checkFile(filePath + Utils.TJ0039_87_0060);
                break;
            case Utils.CARTYPE_TJ0073_87_0053:
                checkFile(filePath + Utils.TJ0073_87_0053);
                break;
            case Utils.CARTYPE_TJ0039_87_0059:
                checkFile(filePath + Utils.TJ0039_87_0059);
                break;
            case Utils.CARTYPE_TP0014_87_0058:
                checkFile(filePath + Utils.TP0014_87_0058);
                break;
            case Utils.CARTYPE_TP0003_87_0052:
                checkFile(filePath + Utils.TP0003_87_0052);
                break;
            case Utils.CARTYPE_TJ0157_87:
                checkFile(filePath + Utils.TJ0157_87);
                break;
        }
    }

    /**
     * A missing folder is created and not scanned, so the cached local versions keep whatever
     * values they held.
     */
    private void checkFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            getLocalFileVersion(file);
        }
    }

    /**
     * Walks the folder's direct entries and takes a version from each .tar and .bin name that
     * passes the change flag filter. When several names match, the last one in listFiles order
     * wins. When none match, the previous value is kept.
     */
    public void getLocalFileVersion(File file) {
        if (file == null) return;
        File[] files = file.listFiles();
        if (files == null) return;

        if (files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                // With flag 0, names without "kf" are accepted. With flag 1, only names carrying
                // the tag that the target carries are accepted, for example "ui_kf3_v2.1.tar"
                // giving "v2.1". With -1, no name is accepted.
                if (change8836 == 0) {
                    if (files[i].getName().contains(".tar") && !files[i].getName().contains("kf")) {
                        curT5Version = files[i].getName().substring(files[i].getName().indexOf("_v") + 1, files[i].getName().lastIndexOf("."));
                    }
                } else {
                    if (change8836 == 1 && targetT5Version.contains("kf3")) {
                        if (files[i].getName().contains(".tar") && files[i].getName().contains("kf3")) {
                            curT5Version = files[i].getName().substring(files[i].getName().indexOf("_v") + 1, files[i].getName().lastIndexOf("."));
                        }
                    } else if (change8836 == 1 && targetT5Version.contains("kf4")) {
                        if (files[i].getName().contains(".tar") && files[i].getName().contains("kf4")) {
                            curT5Version = files[i].getName().substring(files[i].getName().indexOf("_v") + 1, files[i].getName().lastIndexOf("."));
                        }
                    }
                }

                // The same filter applies to MCU .bin files, driven by changeMcu and
                // targetMcuVersion.
                if (changeMcu == 0) {
                    if (files[i].getName().contains(".bin") && !files[i].getName().contains("kf")) {
                        curMcuVersion = files[i].getName().substring(files[i].getName().indexOf("_v") + 1, files[i].getName().lastIndexOf("."));
                    }
                } else {
                    if (changeMcu == 1 && targetMcuVersion.contains("kf3")) {
                        if (files[i].getName().contains(".bin") && files[i].getName().contains("kf3")) {
                            curMcuVersion = files[i].getName().substring(files[i].getName().indexOf("_v") + 1, files[i].getName().lastIndexOf("."));
                        }
                    } else if (changeMcu == 1 && targetMcuVersion.contains("kf4")) {
                        if (files[i].getName().contains(".bin") && files[i].getName().contains("kf4")) {
                            curMcuVersion = files[i].getName().substring(files[i].getName().indexOf("_v") + 1, files[i].getName().lastIndexOf("."));
                        }
                    }
                }
            }
            Log.d(TAG, "curT5Version: " + curT5Version + "\ncurMcuVersion: " + curMcuVersion);
        }
    }

    /**
     * Size-checks both target files under the current mode's folder. Any exception thrown during
     * the check is caught and printed.
     */
    public void checkFileTotalSize() {
        try {
            if (curSelectMode == Utils.TEST_MODE) {
                checkFileTotalSize(Utils.CESHI_PATH);
            } else if (curSelectMode == Utils.TEST_MODE2) {
                checkFileTotalSize(Utils.CESHI_PATH2);
            } else if (curSelectMode == Utils.TEST_MODE3) {
                checkFileTotalSize(Utils.CESHI_PATH3);
            } else if (curSelectMode == Utils.NORMAL_MODE) {
                checkFileTotalSize(Utils.ZHENGSHI_PATH);
            } else if (curSelectMode == Utils.YANFA_MODE) {
                checkFileTotalSize(Utils.YANFA_PATH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkFileTotalSize(String filePath) {
        File t5_file = getFile(filePath, targetT5Version);
        // A file shorter than the listed size is deleted and marked for download. For example,
        // with T5TotalSize 1000, a 900-byte file is removed, while a 1000-byte or larger file
        // stays. The toast goes through runOnUiThread because this runs on a worker thread.
        if (t5_file.exists() && t5_file.length() < T5TotalSize) {
            t5_file.delete();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showIncompleteFileToast();
                }
            });
            curT5Version = null;
            isDownloadT5 = true;
        }
        // The same check applies to the MCU target file against mcuTotalSize.
        File mcu_file = getFile(filePath, targetMcuVersion);
        if (mcu_file.exists() && mcu_file.length() < mcuTotalSize) {
            mcu_file.delete();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showIncompleteFileToast();
                }
            });
            curMcuVersion = null;
            isDownloadMcu = true;
        }
    }

    /**
     * Posted from checkFileTotalSize, once for each short file that is removed.
     */
    private void showIncompleteFileToast() {
        Toast.makeText(UpdateActivity.this, "文件长度不完整,已删除", Toast.LENGTH_SHORT).show();
    }

    /**
     * 删除文件
     */
    private void deleteLocalFile() {
        // Clears the car-type folder under the current mode's root; an unknown mode deletes
        // nothing.
        if (curSelectMode == Utils.TEST_MODE) {
            deleteLocalFile(Utils.CESHI_PATH);
        } else if (curSelectMode == Utils.TEST_MODE2) {
            deleteLocalFile(Utils.CESHI_PATH2);
        } else if (curSelectMode == Utils.TEST_MODE3) {
            deleteLocalFile(Utils.CESHI_PATH3);
        } else if (curSelectMode == Utils.NORMAL_MODE) {
            deleteLocalFile(Utils.ZHENGSHI_PATH);
        } else if (curSelectMode == Utils.YANFA_MODE) {
            deleteLocalFile(Utils.YANFA_PATH);
        }
    }

    /**
     * 删除文件
     */
    private void deleteLocalFile(String filePath) {
        // Maps the car type to its folder and passes it to deleteFile; an unknown car type deletes
        // nothing.
        switch (curCarSelectType) {
            case Utils.CARTYPE_DY350T:
                File file350t = new File(filePath + Utils.DY350T);
                deleteFile(file350t);
                break;
            case Utils.CARTYPE_DY150T:
                File file150t = new File(filePath + Utils.DY150T);
                deleteFile(file150t);
                break;
            case Utils.CARTYPE_DY150T_H:
                File file150t_h = new File(filePath + Utils.DY150T_H);
                deleteFile(file150t_h);
                break;
            case Utils.CARTYPE_DY350T_TCS:
                File file350t_tcs = new File(filePath + Utils.DY350T_TCS);
                deleteFile(file350t_tcs);
                break;
            case Utils.CARTYPE_DY150T_37:
                File file150t37 = new File(filePath + Utils.DY150T_37);
                deleteFile(file150t37);
                break;
            case Utils.CARTYPE_DY350T_TCS_H:
                File file350t_tcsh = new File(filePath + Utils.DY350T_TCS_H);
                deleteFile(file350t_tcsh);
                break;
            case Utils.CARTYPE_DY150T_A:
                File file150aq = new File(filePath + Utils.DY150T_A);
                deleteFile(file150aq);
                break;
            case Utils.CARTYPE_DY150T_H_A:
                File file150haq = new File(filePath + Utils.DY150T_H_A);
                deleteFile(file150haq);
                break;
            case Utils.CARTYPE_DY150T_H_S:
                File file150h32 = new File(filePath + Utils.DY150T_H_S);
                deleteFile(file150h32);
                break;
            case Utils.CARTYPE_DY350T_TCS_S:
                File file350s = new File(filePath + Utils.DY350T_TCS_S);
                deleteFile(file350s);
                break;
            case Utils.CARTYPE_DY150T_36_VIC:
                File file150vic = new File(filePath + Utils.DY150T_36_VIC);
                deleteFile(file150vic);
                break;
            case Utils.CARTYPE_DY350T_Q:
                File file350q = new File(filePath + Utils.DY350T_Q);
                deleteFile(file350q);
                break;
            case Utils.CARTYPE_DY150T_37_PRO_TCS:
                File file150pro = new File(filePath + Utils.DY150T_37_PRO_TCS);
                deleteFile(file150pro);
                break;
            case Utils.CARTYPE_DY150T_L_S:
                File file150_l_s = new File(filePath + Utils.DY150T_L_S);
                deleteFile(file150_l_s);
                break;
            case Utils.CARTYPE_DY150T_D_G:
                File file150_d_g = new File(filePath + Utils.DY150T_D_G);
                deleteFile(file150_d_g);
                break;
            case Utils.CARTYPE_DY350T_PRO:
                File file350t_pro = new File(filePath + Utils.DY350T_PRO);
                deleteFile(file350t_pro);
                break;
            case Utils.CARTYPE_DY150T_ARGENTINA:
                File file150tla = new File(filePath + Utils.DY150T_ARGENTINA);
                deleteFile(file150tla);
                break;
            case Utils.CARTYPE_DY125T_36_PRO:
                File file125_36pro = new File(filePath + Utils.DY125T_36_PRO);
                deleteFile(file125_36pro);
                break;
            case Utils.CARTYPE_DYMTM_ADV400:
                File fileMTMADV400 = new File(filePath + Utils.DYMTM_ADV400);
                deleteFile(fileMTMADV400);
                break;
            case Utils.CARTYPE_DY350T_6_TCS_PRO:
                File file350t_6pro = new File(filePath + Utils.DY350T_6_TCS_PRO);
                deleteFile(file350t_6pro);
                break;
            case Utils.CARTYPE_DY125T_36_PRO_KOREA:
                File file125_36KR = new File(filePath + Utils.DY125T_36_PRO_KOREA);
                deleteFile(file125_36KR);
                break;
            case Utils.CARTYPE_DY350T_6_TCS_PRO_SPAIN:
                File file350t_6Spain = new File(filePath + Utils.DY350T_6_TCS_PRO_SPAIN);
                deleteFile(file350t_6Spain);
                break;
            case Utils.CARTYPE_DY350T_6_TCS_PRO_JORDAN:
                File file350t_6Jordan = new File(filePath + Utils.DY350T_6_TCS_PRO_JORDAN);
                deleteFile(file350t_6Jordan);
                break;
            case Utils.CARTYPE_TP0014_87_0055:
                File fileTP0014_87 = new File(filePath + Utils.TP0014_87_0055);
                deleteFile(fileTP0014_87);
                break;
            case Utils.CARTYPE_TP0014_87_0056:
                File fileTP0014_87_0056 = new File(filePath + Utils.TP0014_87_0056);
                deleteFile(fileTP0014_87_0056);
                break;
            case Utils.CARTYPE_TJ0073_87_0051:
                File file0073_87 = new File(filePath + Utils.TJ0073_87_0051);
                deleteFile(file0073_87);
                break;
            case Utils.CARTYPE_TJ0039_87_0056_32G:
                File fileTJ0039_87_0056_32G = new File(filePath + Utils.TJ0039_87_0056_32G);
                deleteFile(fileTJ0039_87_0056_32G);
                break;
            case Utils.CARTYPE_TJ0073_87_0052_32G:
                File fileTJ0073_87_0052_32G = new File(filePath + Utils.TJ0073_87_0052_32G);
                deleteFile(fileTJ0073_87_0052_32G);
                break;
            case Utils.CARTYPE_TJ0039_87_0052_32G:
                File fileTJ0039_87_0052_32G = new File(filePath + Utils.TJ0039_87_0052_32G);
                deleteFile(fileTJ0039_87_0052_32G);
                break;
            case Utils.CARTYPE_TJ0105_87_0051_32G:
                File fileTJ0105_87_0051_32G = new File(filePath + Utils.TJ0105_87_0051_32G);
                deleteFile(fileTJ0105_87_0051_32G);
                break;
            case Utils.CARTYPE_TJ0039_87_0053_32G:
                File fileTJ0039_87_0053_32G = new File(filePath + Utils.TJ0039_87_0053_32G);
                deleteFile(fileTJ0039_87_0053_32G);
                break;
            case Utils.CARTYPE_TJ0039_87_0057_32G:
                File fileTJ0039_87_0057_32G = new File(filePath + Utils.TJ0039_87_0057_32G);
                deleteFile(fileTJ0039_87_0057_32G);
                break;
            case Utils.CARTYPE_TJ0039_87_0058_32G:
                File fileTJ0039_87_0058_32G = new File(filePath + Utils.TJ0039_87_0058_32G);
                deleteFile(fileTJ0039_87_0058_32G);
                break;
            case Utils.CARTYPE_TP0014_87_0057_32G:
                File fileTP0014_87_0057_32G = new File(filePath + Utils.TP0014_87_0057_32G);
                deleteFile(fileTP0014_87_0057_32G);
                break;
            case Utils.CARTYPE_TJ0039_87_0060:
                File fileTJ0039_87_0060 = new File(filePath + Utils.TJ0039_87_0060);
                deleteFile(fileTJ0039_87_0060);
                break;
            case Utils.CARTYPE_TJ0073_87_0053:
                File fileTJ0073_87_0053 = new File(filePath + Utils.TJ0073_87_0053);
                deleteFile(fileTJ0073_87_0053);
                break;
            case Utils.CARTYPE_TJ0039_87_0059:
                File fileTJ0039_87_0059 = new File(filePath + Utils.TJ0039_87_0059);
                deleteFile(fileTJ0039_87_0059);
                break;
            case Utils.CARTYPE_TP0014_87_0058:
                File fileTP0014_87_0058 = new File(filePath + Utils.TP0014_87_0058);
                deleteFile(fileTP0014_87_0058);
                break;
            case Utils.CARTYPE_TP0003_87_0052:
                File fileTP0003_87_0052 = new File(filePath + Utils.TP0003_87_0052);
                deleteFile(fileTP0003_87_0052);
                break;
            case Utils.CARTYPE_TJ0157_87:
                File fileTJ0157_87 = new File(filePath + Utils.TJ0157_87);
                deleteFile(fileTJ0157_87);
                break;
        }
    }

    /**
     * 删除文件夹中的升级文件
     */
    public void deleteFile(File file) {
        // Deletes only direct entries, and only when the folder exists and reports a positive
        // length. Sub-folders and names lacking these extensions stay.
        if (file != null && file.exists() && file.length() > 0) {
            File[] files = file.listFiles();
            if (files == null) return;
            for (File deleteFile : files) {
                // Deletion happens only while the delete row is the chosen action. Names are
                // matched by contains: a .tar name clears the UI version, a .bin name clears the
                // MCU version, and a .txt name removes the version list.
                if (curDownLoadType == Utils.DELETE_ALLFILE) {
                    if (deleteFile.getName().contains(".tar")) {
                        deleteFile.delete();
                        curT5Version = null;
                        isDownloadT5 = true;
                    } else if (deleteFile.getName().contains(".bin")) {
                        deleteFile.delete();
                        curMcuVersion = null;
                        isDownloadMcu = true;
                    } else if (deleteFile.getName().contains(".txt")) {
                        deleteFile.delete();
                    }

                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "keyCode: " + keyCode);
        // Back on key-down closes the screen and consumes the event. Any other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d(TAG, "finish: ");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
