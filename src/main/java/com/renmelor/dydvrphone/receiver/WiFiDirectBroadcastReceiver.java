/*
 * Follows Wi-Fi Direct broadcasts in order to join the peer whose address is held in
 * Utils.targetAddress. A state broadcast records in Utils.isP2pEnabled whether P2P is on. A peers
 * broadcast, while no group is formed, asks the manager for the peer list and calls connect once
 * the target address appears in it. A connection broadcast records whether a group exists, adopts
 * the group owner's address as the target and posts a MessageEvent on the default EventBus for the
 * connected or unconnected case. connect runs several guards before asking the manager to connect.
 */
package com.renmelor.dydvrphone.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.util.Utils;

import java.util.Collection;

import org.greenrobot.eventbus.EventBus;

public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {
    
    private static final String TAG = "WiFiDirectBroadcastRece";
    
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    
    /**
     * Set only from connection broadcasts. While it is true, peer broadcasts and connect both
     * return early, so no new connection is requested.
     */
    private boolean isP2pGroupFormed = false;
    /**
     * Becomes true once a peer list contains the target address, and it decides whether connect is
     * called.
     */
    private boolean isMatched = false;
    
    /**
     * The manager and channel come from the caller. A null manager makes peer handling and connect
     * do nothing.
     */
    public WiFiDirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel) {
        this.manager = manager;
        this.channel = channel;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // -1 is the fallback when the extra is missing, and it falls into the not-enabled
            // branch.
            int wifiP2pState = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (wifiP2pState == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                Log.d(TAG, "onReceive: Wifi P2P is enabled");
                Utils.isP2pEnabled = true;
            } else {
                Log.d(TAG, "onReceive: Wifi P2P is not enabled");
                Utils.isP2pEnabled = false;
            }
            
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            
            if (isP2pGroupFormed) {
                return;
            }
            
            if (manager != null) {
                // Request available peers from the wifi p2p manager(asynchronous operation).
                // if the list of available peers changes, the PeerListListener.onPeersAvailable()
                // callback method will be called with the updated list.
                if (ActivityCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without fine location permission the broadcast is dropped and no peer
                    // request is sent.
                    return;
                }
                // The listener runs later with the peer list and keeps the context from this
                // broadcast for its call to connect.
                manager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList wifiP2pDeviceList) {
                        Collection<WifiP2pDevice> refreshedPeers = wifiP2pDeviceList.getDeviceList();
                        // Addresses are compared exactly with equals, so a target that differs
                        // only in letter case does not match. The loop stops at the first hit.
                        for (WifiP2pDevice device : refreshedPeers) {
                            if (device.deviceAddress.equals(Utils.targetAddress)) {
                                isMatched = true;
                                break;
                            }
                        }
                        
                        if (isMatched) {
                            connect(context);
                        }
                    }
                });
            }
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            Log.d(TAG, "onReceive: WIFI_P2P_CONNECTION_CHANGED_ACTION");
 
            WifiP2pInfo wifiP2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
            WifiP2pGroup wifiP2pGroup = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
            
            // Refreshed on every connection broadcast, so losing the group lets peer handling and
            // connect run again.
            isP2pGroupFormed = wifiP2pInfo.groupFormed;
            
            if (wifiP2pInfo.groupFormed) {
                
                WifiP2pDevice owner = wifiP2pGroup.getOwner();
                
                Log.d(TAG, "onReceive: " + owner.deviceAddress);

                // The owner becomes the target, so if this phone joined a group owned by another
                // device, later connects aim at that owner.
                if (!owner.deviceAddress.equals(Utils.targetAddress)) {
                    Utils.targetAddress = owner.deviceAddress;
                }
                
                // Only the type differs between this event and the one below; the other arguments
                // are an empty string, null and -1.
                EventBus.getDefault().post(new MessageEvent("", Utils.DIRECT_CONNECTION_CONNECTED, null, -1 ));
            } else {
                // Posted for every connection broadcast that has no formed group, a disconnect
                // included.
                EventBus.getDefault().post(new MessageEvent("", 303, null, -1 ));
            }
            
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            Log.d(TAG, "onReceive: WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
        }
    }
    
    /**
     * Every guard returns quietly with nothing logged. The permission check comes first, then the
     * enabled flag, the manager, the group flag and the address.
     */
    private void connect(Context context) {
        WifiP2pConfig config = new WifiP2pConfig();
        // The config is filled before the guards run; if the address proves empty below, it is
        // never used.
        config.deviceAddress = Utils.targetAddress;
        
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        
        if (!Utils.isP2pEnabled) {
            return;
        }
        
        if (manager == null) {
            return;
        }
        
        if (isP2pGroupFormed) {
            return;
        }
        
        // Both null and the empty string count as no target.
        if (Utils.targetAddress == null || Utils.targetAddress.equals("")) {
            
            return;
        }
        // The manager answers asynchronously, and both success and failure are only logged, with
        // the reason code unused. A group that does form shows up through a later connection
        // broadcast.
        manager.connect(channel, config, new WifiP2pManager.ActionListener() {
            
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess: connect successfully");
            }
            
            @Override
            public void onFailure(int reason) {
                Log.d(TAG, "onFailure: connect");
                
            }
        });
        
    }
    
}
