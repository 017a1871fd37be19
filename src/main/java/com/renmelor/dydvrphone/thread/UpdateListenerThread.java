/*
 * Runs a background loop that hands an open socket to a Handler as a message with what 6. It
 * either accepts incoming connections on a local port or connects out to a host and port,
 * reconnecting when that socket has been closed. Utils.connectionType, read when run starts, picks
 * the mode, and the constructor used must match it.
 */
package com.renmelor.dydvrphone.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renmelor.dydvrphone.util.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class UpdateListenerThread extends Thread {
    private static final String TAG = "UpdateListenerThread";
    private String host;
    private int port;

    private ServerSocket serverSocket;
    private Handler handler;
    private Socket socket;

    /**
     * Opens the listening socket at once; if binding fails, serverSocket stays null and hot-spot
     * mode does nothing.
     */
    public UpdateListenerThread(int port,Handler handler) {
        this.handler = handler;
        try {
            this.serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the remote address, so serverSocket stays null and the first connection is made
     * in run.
     */
    public UpdateListenerThread(String host, int port,Handler handler) {
        this.host = host;
        this.port = port;
        this.handler = handler;

    }

    @Override
    public void run() {
        super.run();
        Log.d(TAG, "run: connectionType " + Utils.connectionType);
        if(Utils.connectionType == Utils.HOT_SPOT_CONNECTION){
            if(serverSocket != null){
                while (true){
                    try {
                        // Each accepted client is sent as its own message, one socket per incoming
                        // connection.
                        Socket client = serverSocket.accept();
                        Message message = new Message();
                        message.obj = client;
                        message.what = 6;
                        handler.sendMessage(message);
                    } catch (IOException e) {
                        // A timeout only ends one wait; any other I/O error closes the server
                        // socket and ends the thread.
                        if(e instanceof SocketTimeoutException){
                            Log.d(TAG, "run: SocketTimeoutException top");
                            continue;
                        }
                        e.printStackTrace();
                        closeSocket();
                        return;
                    }
                }
            }
        }else if(Utils.connectionType == Utils.SCAN_CODE_CONNECTION){
            boolean isCatchedException = false;
            while (true){
                try {
                    // Connects only when there is no socket or closeSocket closed it after an
                    // error; otherwise the loop just wakes every 15 seconds.
                    if (socket == null || socket.isClosed()) {
                        // After a failed attempt, waits 15 seconds before retrying so a missing
                        // peer is not retried in a tight loop.
                        if(isCatchedException){//如果上次有异常
                            isCatchedException = false;
                            Thread.sleep(15000);
                        }
                        socket = new Socket();
                        InetSocketAddress inetSocketAddress = new InetSocketAddress(host,port);
                        socket.connect(inetSocketAddress);
                        Message message = new Message();
                        message.obj = socket;
                        message.what = 6;
                        handler.sendMessage(message);
                    }
                    Log.d(TAG, "run: scan code connection " + Thread.currentThread().getId());
                    if (socket != null) {
                        Log.d(TAG, "run: socket.isConnected " + socket.isConnected());
                        Log.d(TAG, "run: socket.isClosed " + socket.isClosed());
                        Log.d(TAG, "run: socket.isInputShutdown " + socket.isInputShutdown());
                        Log.d(TAG, "run: socket.isOutputShutdown " + socket.isOutputShutdown());
                    }
                    Thread.sleep(15000);

                    // Handles an interrupt that arrives after the sleep returns; one during the
                    // sleep goes to the InterruptedException branch instead.
                    if(Thread.currentThread().isInterrupted()){
                        closeSocket();
                        Log.d(TAG, "run: isInterrupted");
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    closeSocket();
                    isCatchedException = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    closeSocket();
                    return;
                }
            }
        }
    }

    /**
     * Nulling each field lets run's reconnect check see no socket.
     */
    public void closeSocket() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
