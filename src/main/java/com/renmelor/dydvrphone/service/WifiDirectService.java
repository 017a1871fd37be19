/*
 * Keeps a Wi-Fi Direct link to the device whose address is in Utils.targetAddress. A client binds,
 * which makes onBind fetch the shared WifiP2pManager and Channel from the application and register
 * a WiFiDirectBroadcastReceiver for four P2P broadcasts. The client then calls startConnect
 * through the returned binder. startConnect asks for the connection info: if a group is formed,
 * its owner is checked against the target, and a match posts DIRECT_CONNECTION_CONNECTED on
 * EventBus while anything else starts peer discovery. onUnbind unregisters the receiver that
 * onBind registered.
 */
package com.renmelor.dydvrphone.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.receiver.WiFiDirectBroadcastReceiver;
import com.renmelor.dydvrphone.util.Utils;

import org.greenrobot.eventbus.EventBus;

public class WifiDirectService extends Service {
    private static final String TAG="WifiDirectService";
    /*WifiP2PManager系统wifi P2P服务*/
    private WifiP2pManager manager;
    /*wifi p2p 通道*/
    private WifiP2pManager.Channel channel;
    /*广播接收者*/
   private WiFiDirectBroadcastReceiver receiver;
    /*意图过滤器*/
   private IntentFilter intentFilter;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
    }
    /**监听wifi 连接状态*/
    public void startConnect(){
        Log.d(TAG, "startConnect: targetAddress "+ Utils.targetAddress);
        // manager and channel are only assigned in onBind, so this must run after the service is
        // bound. The answer arrives asynchronously in the listener: with no group, peer discovery
        // starts straight away, while a formed group still needs its owner checked before it
        // counts as connected.
        manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
            /**
             * Called to indicate that the connection information is available.
             *
             * @param info WifiP2pInfo object containing information about the group
             */
            @Override
            public void onConnectionInfoAvailable(WifiP2pInfo info) {
                if(info.groupFormed){
                    //请求设备信息，首先获取owner
                    requestGroup();
                }else{
                    //请求邻近设备
                    toConnect();
                }
                Log.d(TAG, "onConnectionInfoAvailable: wifiP2pInfo.groupFormed"+info.groupFormed);

            }
        });
    }
    /**请求组信息*/
    private void requestGroup() {
            // Without fine location permission the group query is skipped silently, so no event is
            // posted and no discovery starts.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            manager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                @Override
                public void onGroupInfoAvailable(WifiP2pGroup group) {
                    Log.d(TAG, "onGroupInfoAvailable: ");
                    // A null group or owner ends the check with no event and no discovery.
                    if(group==null)
                        return;
                    WifiP2pDevice owner=group.getOwner();
                    if(owner==null)
                        return;
                    // Utils.targetAddress is the argument of equals, so a null target never
                    // matches and leads to discovery.
                    if(!owner.deviceAddress.equals(Utils.targetAddress)){//组中的owner不是当前需要连接的设备
                        toConnect();
                    }else{
                        //已经连接的组中有我们想要连接的设备，发布连接状态成功消息
                        EventBus.getDefault().post(new MessageEvent("",Utils.DIRECT_CONNECTION_CONNECTED,null,-1));
                    }
                }
            });

    }
    /**搜索邻近设备*/
    private void toConnect() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Both callbacks are empty. Found peers are reported through the
        // WIFI_P2P_PEERS_CHANGED_ACTION broadcast, which the receiver registered in onBind listens
        // for.
        manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {

            }
        });


    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: MyBinder");
        //获取WIFi P2P服务
        manager=((MyApplication)getApplicationContext()).getWifiP2pManager();
        channel=((MyApplication)getApplicationContext()).getChannel();
        receiver=new WiFiDirectBroadcastReceiver(manager,channel);
        intentFilter=new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        registerReceiver(receiver,intentFilter);
        return new MyBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind: MyBinder");
        unregisterReceiver(receiver);
        // The default onUnbind result is false, so a later bind goes through onBind again rather
        // than onRebind and registers a fresh receiver.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    public class MyBinder extends Binder{

        /**
         * Hands bound clients the service instance itself so they can call startConnect directly.
         */
        public WifiDirectService getWifiDirectService() {
            return WifiDirectService.this;
        }
    }


}
