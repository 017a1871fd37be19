/*
 * Keeps the phone's two socket links, one to the recorder and one to the meter, and passes their
 * events to the UI through EventBus. onCreate starts a background HandlerThread that takes every
 * message the listener, connection and heartbeat threads post; onThreadMessage runs only there, so
 * replacing connectThread or tickThread happens one message at a time. Two TickLoop threads send
 * heartbeats and release a link whose count stops rising. UI commands go through one single-thread
 * executor per link, and onDestroy sets isClosed before ending threads, sockets and the looper.
 */
package com.renmelor.dydvrphone.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.thread.ConnectThread;
import com.renmelor.dydvrphone.thread.DVRListenerThread;
import com.renmelor.dydvrphone.thread.TickThread;
import com.renmelor.dydvrphone.thread.UpdateListenerThread;
import com.renmelor.dydvrphone.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * 与记录仪(T7)和仪表(YB)通信的绑定服务。connectionType 0 时手机做服务端，在 DVR_PORT / YB_PORT 上监听；
 * 1 时做客户端，连接 Wi-Fi Direct 组主地址的这两个端口。新的 DVR socket 交给 ConnectThread，新的仪表
 * socket 交给 TickThread；线程的 Handler 消息在服务自己的后台 Looper 上处理。
 */
public class PhoneService extends Service {
    private static final String TAG = "PhoneService";
    /**记录仪(T7)通信端口*/
    public static final int DVR_PORT = 9600;
    /**仪表通信端口*/
    public static final int YB_PORT = 9601;
    /**升级服务器地址（系统属性），例如 http://127.0.0.1:8000*/
    public static final String UPDATE_URL_KEY = "dydvr.update.url";
    /**心跳间隔(ms)*/
    private static final int TICK_INTERVAL = 1000;
    /**心跳计数连续这么多次没有增加，就释放该连接*/
    private static final int TICK_TIMEOUT = 5;

    private HandlerThread handlerThread;
    private Handler handler;
    private DVRListenerThread dvrListenerThread;
    private UpdateListenerThread updateListenerThread;
    /**
     * Volatile because TickLoop threads and the UI-facing methods read these while the handler
     * thread replaces them; each reader copies the field once and uses that copy.
     */
    private volatile ConnectThread connectThread;
    private volatile TickThread tickThread;
    /**消息2、13带回的心跳计数（有心跳时总为正）*/
    private volatile int t7TickCount;
    private volatile int ybTickCount;
    /**传输期间（消息3/4、10/11之间）暂停心跳和超时检查*/
    private volatile boolean isT7Transfer;
    private volatile boolean isYBUpdate;
    /**
     * Set in onDestroy and read by the TickLoop threads and the Wi-Fi Direct callback, which stop
     * or do nothing once it is true.
     */
    private volatile boolean isClosed;
    /**
     * Last known network state, compared in netWorkReceiver so only real changes are posted.
     */
    private boolean isNetWorkConnected;
    private TickLoop t7TickLoop;
    private TickLoop ybTickLoop;
    /**sendData 会 sleep，命令按顺序在这两个线程上发送*/
    private ExecutorService t7Executor = Executors.newSingleThreadExecutor();
    private ExecutorService ybExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: connectionType " + Utils.connectionType);
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // This Handler runs on handlerThread's looper, not the main thread, so onThreadMessage and
        // its EventBus posts run on that thread.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onThreadMessage(msg);
            }
        };
        // Read before the receiver is registered, so the first broadcast is compared against a
        // real value.
        isNetWorkConnected = getNetWorkStatus();
        registerReceiver(netWorkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both loops start whatever the connection type; with no link they only sleep and skip.
        t7TickLoop = new TickLoop(true);
        ybTickLoop = new TickLoop(false);
        t7TickLoop.start();
        ybTickLoop.start();

        if (Utils.connectionType == Utils.HOT_SPOT_CONNECTION) {//热点连接：手机做服务端
            dvrListenerThread = new DVRListenerThread(DVR_PORT, handler);
            updateListenerThread = new UpdateListenerThread(YB_PORT, handler);
            dvrListenerThread.start();
            updateListenerThread.start();
        } else if (Utils.connectionType == Utils.SCAN_CODE_CONNECTION) {//扫码连接：连接组主
            WifiP2pManager manager = ((MyApplication) getApplicationContext()).getWifiP2pManager();
            manager.requestConnectionInfo(((MyApplication) getApplicationContext()).getChannel(), new WifiP2pManager.ConnectionInfoListener() {
                @Override
                public void onConnectionInfoAvailable(WifiP2pInfo info) {
                    Log.d(TAG, "onConnectionInfoAvailable: " + info);
                    // The callback can arrive after onDestroy, hence the isClosed check; without a
                    // formed group or an owner address no threads start, and nothing retries.
                    if (isClosed || info == null || !info.groupFormed || info.groupOwnerAddress == null) {
                        return;
                    }
                    String host = info.groupOwnerAddress.getHostAddress();
                    dvrListenerThread = new DVRListenerThread(host, DVR_PORT, handler);
                    updateListenerThread = new UpdateListenerThread(host, YB_PORT, handler);
                    dvrListenerThread.start();
                    updateListenerThread.start();
                }
            });
        }
    }

    /**处理监听线程、ConnectThread、TickThread 发来的消息*/
    private void onThreadMessage(Message msg) {
        // Messages 1 to 5 concern the recorder; 6, 7, 10, 11 and 13 concern the meter.
        switch (msg.what) {
            case 1://新的记录仪socket
                // Case 5 sets connectThread to null without checking which thread sent it, so a
                // stale 5 still queued would wipe out the new connection.
                if (connectThread != null) {
                    connectThread.releaseSocket();
                    // 旧连接的断开消息作废，新连接随即报告已连接
                    handler.removeMessages(5);
                }
                // Resetting the count and the transfer flag keeps the previous link's values from
                // pausing the heartbeat for the new one.
                t7TickCount = 0;
                isT7Transfer = false;
                connectThread = new ConnectThread((Socket) msg.obj, handler, this);
                connectThread.start();
                EventBus.getDefault().post(new MessageEvent("", Utils.SOCKET_CONNECTED, null, -1));
                break;
            case 2://记录仪心跳计数
                t7TickCount = msg.arg1;
                break;
            case 3://开始传输
                isT7Transfer = true;
                break;
            case 4://传输结束
                isT7Transfer = false;
                break;
            case 5://记录仪断开
                connectThread = null;
                isT7Transfer = false;
                EventBus.getDefault().post(new MessageEvent("", Utils.SOCKET_DISCONNECTED, null, -1));
                break;
            case 6://新的仪表socket
                // Same replacement as case 1: the old meter link is released and any queued 7 is
                // dropped, because case 7 clears tickThread unconditionally.
                if (tickThread != null) {
                    tickThread.releaseSocket();
                    handler.removeMessages(7);
                }
                ybTickCount = 0;
                isYBUpdate = false;
                tickThread = new TickThread(handler, (Socket) msg.obj, this);
                tickThread.start();
                EventBus.getDefault().post(new MessageEvent("", Utils.YB_SOCKETCONNECT_SUCCESSED, null, -1));
                break;
            case 7://仪表断开
                tickThread = null;
                isYBUpdate = false;
                EventBus.getDefault().post(new MessageEvent("", Utils.YB_SOCKETCONNECT_CLOSED, null, -1));
                break;
            case 9:
                Log.d(TAG, "handleMessage: bad frame dropped");
                break;
            case 10://开始升级
                isYBUpdate = true;
                break;
            case 11://升级数据发送完成
                isYBUpdate = false;
                break;
            case 13://有效的仪表心跳，获取SN
                ybTickCount = msg.arg1;
                // Each message 13 queues one type 4 send to the meter on ybExecutor.
                transferMessage("", 4);
                break;
            default:
                break;
        }
    }

    /**
     * 每个连接一个心跳线程：每隔 TICK_INTERVAL 发一次心跳，传输期间暂停；返回的心跳计数连续
     * TICK_TIMEOUT 次没有增加就释放该连接（之后由消息5/7报告断开）。
     */
    private class TickLoop extends Thread {
        private final boolean isT7;
        /**
         * lastCount and missCount are touched only by this loop's own thread, so they need no
         * synchronization.
         */
        private int lastCount;
        private int missCount;

        TickLoop(boolean isT7) {
            this.isT7 = isT7;
        }

        @Override
        public void run() {
            while (!isClosed) {
                try {
                    Thread.sleep(TICK_INTERVAL);
                } catch (InterruptedException e) {
                    return;
                }
                // Both fields are copied once, so the null check, the count check and the send all
                // use the same thread object even if the handler thread swaps it meanwhile.
                ConnectThread t7 = connectThread;
                TickThread yb = tickThread;
                // While there is no link or a transfer is running, missCount is reset, so a pause
                // never counts toward a timeout.
                if (isT7 ? (t7 == null || isT7Transfer) : (yb == null || isYBUpdate)) {
                    missCount = 0;
                    continue;
                }
                int count = isT7 ? t7TickCount : ybTickCount;
                // Example: after the count changes to 7, five more passes that still read 7 raise
                // missCount to 1 through 5; on the fifth, about five seconds after the last
                // change, the link is released and no heartbeat is sent on that pass.
                if (count != lastCount) {
                    lastCount = count;
                    missCount = 0;
                } else if (++missCount >= TICK_TIMEOUT) {
                    Log.d(TAG, "tick timeout: " + (isT7 ? "T7" : "YB"));
                    missCount = 0;
                    if (isT7) {
                        t7.releaseSocket();
                    } else {
                        yb.releaseSocket();
                    }
                    // Skipping the send avoids writing to the socket that was just released.
                    continue;
                }
                if (isT7) {
                    // Type 6 is the recorder heartbeat and type 0 the meter heartbeat, both sent
                    // from this loop thread rather than through the executors.
                    t7.sendData("", 6);
                } else {
                    yb.sendData("", 0);
                }
            }
        }
    }

    /**网络变化时发送 31（断开）/ 32（连接）*/
    private BroadcastReceiver netWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread; a broadcast without an actual change posts nothing because
            // of the comparison below.
            boolean status = getNetWorkStatus();
            Log.d(TAG, "onReceive: network " + status);
            if (status != isNetWorkConnected) {
                isNetWorkConnected = status;
                EventBus.getDefault().post(new MessageEvent("", status ? Utils.NETWORK_CONNECT_SUCCESS : Utils.NETWORK_CONNECT_FAIELD, null, -1));
            }
        }
    };

    public boolean getT7ConnectStatus() {
        return connectThread != null;
    }

    public boolean getYBConnecteStatus() {
        return tickThread != null;
    }

    /**当前仪表连接，没有时为 null*/
    public TickThread getCurTickStatus() {
        return tickThread;
    }

    /**手机当前是否联网*/
    public boolean getNetWorkStatus() {
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // disconnected here.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**向记录仪发送命令（ConnectThread.sendData 的 type）*/
    public void downVideo(final String fileName, final int type) {
        // Taken once, so the command goes to the connection that existed at call time; if that
        // link is replaced before the executor runs, the command still goes to the old thread.
        final ConnectThread t7 = connectThread;
        if (t7 == null) {
            Log.d(TAG, "downVideo: no T7 connection " + type);
            return;
        }
        // Commands run one at a time in call order, so the caller never waits on the socket.
        t7Executor.execute(new Runnable() {
            @Override
            public void run() {
                t7.sendData(fileName, type);
            }
        });
    }

    /**向仪表发送命令或升级文件（TickThread.sendData 的 type）*/
    public void transferMessage(final String path, final int type) {
        // Same snapshot rule as downVideo: with no meter link the command is dropped, not kept for
        // a later link.
        final TickThread yb = tickThread;
        if (yb == null) {
            Log.d(TAG, "transferMessage: no YB connection " + type);
            return;
        }
        ybExecutor.execute(new Runnable() {
            @Override
            public void run() {
                yb.sendData(path, type);
            }
        });
    }

    public void releaseTickSocket() {
        TickThread yb = tickThread;
        if (yb != null) {
            yb.releaseSocket();
        }
    }

    /**取消下载后复位：恢复心跳，清除 ConnectThread 的取消标记，同一连接上的下一次下载照常进行*/
    public void cancelVideoFileDownLoad() {
        // The flag is cleared here on the caller's thread, without waiting for message 4 from the
        // connection.
        isT7Transfer = false;
        downVideo("", 23);
    }

    /**
     * 从升级服务器下载 &lt;地址&gt;/&lt;模式文件夹&gt;/&lt;车型文件夹&gt;/name 到 UpdateActivity.getFile 的本地路径。
     * type 3 版本列表（完成发 22），1 T5 固件（进度 20），2 MCU 固件（进度 21）；失败发 25（MCU 为 26）。
     */
    public void downloadUpdateSoftware(final int mode, final int carType, final int type, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every type other than DOWNLOAD_MCU reports as T5, including the version list,
                // which posts no progress at all.
                int progressType = type == Utils.DOWNLOAD_MCU ? Utils.DOWNLOAD_PROGRESS_MCU : Utils.DOWNLOAD_PROGRESS_T5;
                File file = null;
                try {
                    // mode counts from 1: mode 1 picks CESHI_PATH and mode 4 picks ZHENGSHI_PATH;
                    // any value outside 1 to 5 throws and ends in the error event below.
                    String[] modePaths = {Utils.CESHI_PATH, Utils.CESHI_PATH2, Utils.CESHI_PATH3, Utils.ZHENGSHI_PATH, Utils.YANFA_PATH};
                    String folder = modePaths[mode - 1] + getCarTypeFolder(carType);
                    file = new File(folder + name);
                    // The URL repeats the local folder below Utils.BASE_PATH by cutting that many
                    // characters, so every mode path must start with BASE_PATH.
                    URL url = new URL(System.getProperty(UPDATE_URL_KEY) + "/" + folder.substring(Utils.BASE_PATH.length()) + name);
                    Log.d(TAG, "downloadUpdateSoftware: " + url + " -> " + file);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any status other than 200 takes the error path.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // getContentLength is -1 when the server sends no length; then total is not
                    // positive, and only 0 and 100 are posted.
                    long total = connection.getContentLength();
                    file.getParentFile().mkdirs();
                    InputStream inputStream = connection.getInputStream();
                    OutputStream outputStream = new FileOutputStream(file);
                    byte[] bytes = new byte[1024 * 64];
                    long passlen = 0;
                    long curProgress = 0;
                    if (type != Utils.DOWNLOAD_TXT) {//先报0，进度窗口随之打开
                        EventBus.getDefault().post(new MessageEvent("0", progressType, null, -1));
                    }
                    int len;
                    while ((len = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, len);
                        passlen += len;
                        // 100 只在文件写完后发送
                        if (type != Utils.DOWNLOAD_TXT && total > 0 && passlen < total && passlen * 100 / total != curProgress) {
                            curProgress = passlen * 100 / total;
                            EventBus.getDefault().post(new MessageEvent(curProgress + "", progressType, null, -1));
                        }
                    }
                    outputStream.close();
                    inputStream.close();
                    connection.disconnect();
                    if (type == Utils.DOWNLOAD_TXT) {
                        EventBus.getDefault().post(new MessageEvent(file.getPath(), Utils.DOWNLOAD_UPDATEVERSION_COMPLETE, null, -1));
                    } else {
                        EventBus.getDefault().post(new MessageEvent("100", progressType, null, -1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partly written file is deleted before the error event is posted.
                    if (file != null) {
                        file.delete();
                    }
                    EventBus.getDefault().post(new MessageEvent("", type == Utils.DOWNLOAD_MCU ? Utils.DOWNLOAD_MCU_ERROR : Utils.DOWNLOAD_T5_ERROR, null, -1));
                }
            }
        }).start();
    }

    /**车型文件夹：Utils 中 CARTYPE_XXX 的值对应文件夹常量 XXX（与 UpdateActivity.getFile 相同）*/
    private static String getCarTypeFolder(int carType) throws Exception {
        // Scans the public fields of Utils for a name starting with CARTYPE_ whose int value
        // equals carType, then returns the public String field named by the rest of that name; for
        // example, a field CARTYPE_X equal to carType leads to Utils.X. If two such fields share a
        // value, the first in getFields order wins, and that order is not specified. A missing
        // match or folder field throws, and downloadUpdateSoftware then posts its error event.
        for (Field field : Utils.class.getFields()) {
            if (field.getName().startsWith("CARTYPE_") && field.getInt(null) == carType) {
                return (String) Utils.class.getField(field.getName().substring("CARTYPE_".length())).get(null);
            }
        }
        throw new IllegalArgumentException("carType " + carType);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: MyBinder");
        // Each bind gets a new MyBinder, but every one returns this same service instance.
        return new MyBinder();
    }

    /**最后一个客户端解绑后服务销毁，关闭所有线程和socket*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Set first, so the TickLoop threads and a late Wi-Fi Direct callback see it before the
        // objects they use are torn down.
        isClosed = true;
        unregisterReceiver(netWorkReceiver);
        t7TickLoop.interrupt();
        ybTickLoop.interrupt();
        // Each listener thread is interrupted and its socket is also closed, since a thread
        // blocked in a socket call does not react to an interrupt alone.
        if (dvrListenerThread != null) {
            dvrListenerThread.interrupt();
            dvrListenerThread.closeSocket();
        }
        if (updateListenerThread != null) {
            updateListenerThread.interrupt();
            updateListenerThread.closeSocket();
        }
        if (connectThread != null) {
            connectThread.releaseSocket();
            connectThread = null;
        }
        if (tickThread != null) {
            tickThread.releaseSocket();
            tickThread = null;
        }
        // shutdownNow drops queued commands and interrupts the one that is running.
        t7Executor.shutdownNow();
        ybExecutor.shutdownNow();
        // 已排队的断开消息(5/7)仍会处理
        handlerThread.quitSafely();
    }

    public class MyBinder extends Binder {
        public PhoneService getPhoneService() {
            return PhoneService.this;
        }
    }
}
