/*
 * Gives app-wide access to Wi-Fi Direct and to two bound services. The Wi-Fi P2P manager and its
 * channel are created on first request and then reused. enableWifiDirectService and
 * enablePhoneService bind through one shared ServiceConnection, whose onServiceConnected tells the
 * services apart by binder class and stores each service reference. disableService unbinds and
 * clears both. Binding finishes asynchronously, so the service getters return null until the
 * connection callback has run, and callers must check for null.
 */
package com.renmelor.dydvrphone.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.IBinder;
import android.util.Log;

import com.renmelor.dydvrphone.service.PhoneService;
import com.renmelor.dydvrphone.service.WifiDirectService;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
     private WifiP2pManager.Channel channel;
    private WifiP2pManager wifiP2pManager;
     private WifiDirectService wifiDirectService;
     private PhoneService phoneService;

    public WifiP2pManager getWifiP2pManager() {
        if(wifiP2pManager == null){
            wifiP2pManager = (WifiP2pManager) this.getSystemService(Context.WIFI_P2P_SERVICE);
        }
        return wifiP2pManager;
    }
    public WifiP2pManager.Channel getChannel() {
        if (channel == null) {
            // The channel delivers its callbacks on the main looper, and no listener is given for
            // loss of the channel.
            channel = getWifiP2pManager().initialize(this, getMainLooper(), null);
        }
        return channel;
    }
    public void enableWifiDirectService(){
        Log.d(TAG, "enableWifiDirectService: ");
        Intent intent = new Intent(MyApplication.this, WifiDirectService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the service reference arrives
        // later, in sc.onServiceConnected.
        bindService(intent,sc,BIND_AUTO_CREATE);
    }
    public void enablePhoneService(){
        Log.d(TAG, "enablePhoneService: ");
        Intent intent = new Intent(MyApplication.this,PhoneService.class);
        bindService(intent,sc,BIND_AUTO_CREATE);
    }

    public void disableService(){
        // unbindService throws IllegalArgumentException when sc is not bound, for example on a
        // second call, and the catch keeps that from crashing the caller.
        try {
            Log.d(TAG, "disableService: " + sc);
            unbindService(sc);
            // Both services were bound through sc, so neither is held any longer.
            wifiDirectService = null;
            phoneService = null;
            Log.d(TAG, "disableService: " + sc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    ServiceConnection sc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected: " + name);
            // Each service returns its own binder class, which is how one connection object can
            // serve both bindings; any other binder type is ignored.
            if (service instanceof WifiDirectService.MyBinder) {
                Log.d(TAG, "onServiceConnected: wdcMyBinder");
                WifiDirectService.MyBinder binder = (WifiDirectService.MyBinder) service;
                wifiDirectService = binder.getWifiDirectService();
            } else if (service instanceof PhoneService.MyBinder) {
                Log.d(TAG, "onServiceConnected: psMyBinder");
                PhoneService.MyBinder binder = (PhoneService.MyBinder) service;
                phoneService = binder.getPhoneService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    public WifiDirectService getWifiDirectService() {
        if(wifiDirectService!=null){
            Log.d(TAG, "getWifiDirectService: ");
            return wifiDirectService;
        }else {
            Log.d(TAG, "getWifiDirectService: null ");
            return null;
        }
    }

    public PhoneService getPhoneService() {
        if(phoneService!=null){
            Log.d(TAG, "getPhoneService: ");
            return phoneService;
        }else{
            Log.d(TAG, "getPhoneService:--null ");
            return null;
        }

    }
}
