/*
 * Opens a TCP link on a background thread and passes each connected Socket to a Handler as message
 * 1, with the socket in obj. Utils.connectionType, read in run, picks the mode.
 * HOT_SPOT_CONNECTION accepts clients on a ServerSocket opened by the port-only constructor.
 * SCAN_CODE_CONNECTION connects to the host and port given to the other constructor and reconnects
 * whenever its socket is missing or closed. closeSocket releases whatever sockets the fields hold;
 * called from another thread, it ends the server-mode loop.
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

/**用于监听Socket连接*/
public class DVRListenerThread extends Thread{
    private final static String TAG="DVRListenerThread";
    private ServerSocket serverSocket;
    private Socket socket;
    private Handler handler;
    private String host;
    private int port;
    /**服务端连接模式*/
    public DVRListenerThread(int port,Handler handler) {
        this.handler=handler;
        try {
            // If the port cannot be bound, serverSocket stays null and run does nothing in server
            // mode.
            this.serverSocket=new ServerSocket(port);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**客户端连接模式-host,port设置了，就用客户端模式来连接*/
    public DVRListenerThread(String host, int port,Handler handler) {
        // No ServerSocket is created here, so in server mode run finds serverSocket null and
        // returns at once; this constructor only yields a connection when connectionType is
        // SCAN_CODE_CONNECTION.
        this.host = host;
        this.port = port;
        this.handler=handler;
    }

    @Override
    public void run() {
        super.run();
        Log.d(TAG, "run: connectionType "+Utils.connectionType);
        if(Utils.connectionType==Utils.HOT_SPOT_CONNECTION){//服务端连接模式
            if(serverSocket!=null){
                while(true){
                    try {
                        // accept blocks until a client arrives. Accepted sockets go only to the
                        // Handler and are not kept in the field, so closeSocket does not close
                        // them.
                        Socket socket=serverSocket.accept();
                        Message message=new Message();
                        message.obj=socket;
                        message.what=1;
                        handler.sendMessage(message);//发到Handler
                    } catch (IOException e) {
                        // No timeout is set on serverSocket, so this branch only logs and loops.
                        // Any other IOException, such as the one accept throws when closeSocket
                        // closes serverSocket from another thread, ends the thread.
                        if(e instanceof SocketTimeoutException){//超时异常
                            Log.d(TAG, "run: SocketTimeoutException top");
                        }
                        else {
                            e.printStackTrace();
                            closeSocket();
                            return;
                        }
                    }
                }
            }
        }else if(Utils.connectionType==Utils.SCAN_CODE_CONNECTION){//客户端连接模式（大多是扫描二维码连接）
            boolean isCatchedException=false;
            while (true){
                try {
                    // A socket closed by whoever received it from the Handler is noticed here on
                    // the next pass, within about 15 seconds, and replaced by a new connection.
                    if(socket==null||socket.isClosed()){
                        // After a failed connect, the next attempt waits 15 seconds, so an
                        // unreachable host is retried about every 15 seconds instead of in a tight
                        // loop.
                        if(isCatchedException){//如果连接失败，15秒再重新连接
                            isCatchedException=false;
                            Thread.sleep(15000);
                        }
                        // A closed Socket cannot be connected again, hence the fresh instance.
                        socket=new Socket();//*******************必须每次都要生成新的socket
                        InetSocketAddress socketAddress=new InetSocketAddress(host,port);
                        socket.connect(socketAddress);
                        Message message=new Message();
                        message.obj=socket;
                        message.what=1;
                        handler.sendMessage(message);
                    }
                    Log.d(TAG, "run: scan code connection "+currentThread().getId());
                    if(socket!=null){
                        Log.d(TAG, "run: socket.isConnected "+socket.isConnected());
                        Log.d(TAG, "run: socket.isClosed "+socket.isClosed());
                        Log.d(TAG, "run: socket.isInputShutdown "+socket.isInputShutdown());
                        Log.d(TAG, "run: socket.isOutputShutdown "+socket.isOutputShutdown());
                    }
                    // An interrupt during this sleep throws InterruptedException, which closes the
                    // socket and returns. An interrupt that lands just after the sleep is caught
                    // by the check below, which ends the thread the same way.
                    Thread.sleep(15000);
                    if(currentThread().isInterrupted()){
                        closeSocket();//关闭socket
                        Log.d(TAG, "run: isInterrupted");
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    closeSocket();
                    isCatchedException=true;
                }catch (InterruptedException e){
                    e.printStackTrace();
                    closeSocket();//关闭socket
                    return;
                }
            }

        }
    }
    /**释放socket*/
    public void closeSocket(){
        try {
            // Closing and nulling each field makes a repeat call do nothing. It also lets the
            // client loop see socket as null and connect again.
            if(serverSocket!=null){
                serverSocket.close();
                serverSocket=null;
            }
            if(socket!=null){
                socket.close();
                socket=null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
