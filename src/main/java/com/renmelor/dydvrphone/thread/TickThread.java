/*
 * Runs the socket link to the connected device: run reads on this thread while other threads call
 * sendData to write heartbeats, commands and firmware images over the same socket. Incoming bytes
 * are read in chunks of up to 18 and parsed as 3-byte-aligned frames keyed by their leading bytes.
 * Progress, heartbeat and light data become EventBus MessageEvents, a received SN goes into shared
 * preferences, and each full heartbeat sends Handler message 13. isUpdateMode blocks heartbeat
 * writes while a command is sent; after a firmware upload it stays set until progress 100 arrives
 * or releaseSocket runs. releaseSocket closes everything, sends message 7 and ends the read loop.
 */
package com.renmelor.dydvrphone.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**心跳线程*/
public class TickThread extends Thread {
    private final static String TAG="TickThread";
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Handler handler;
    /**
     * Read buffer: one read takes at most 18 bytes, six 3-byte groups, so a 15-byte heartbeat fits
     * in a single read.
     */
    private byte[] bytes=new byte[18];
    private int curReadLen;
    private int curSpeed=-1;
    private Context context;
    /**是否是升级模式，true为升级模式--此状态下不向硬件发送心跳包*/
    private boolean isUpdateMode;
    /**
     * Wraps back to 1 after 9999999, so the arg1 sent with message 13 stays within 1..9999999.
     */
    private int curYBTickCount;//当前心跳计数(有效心跳包计数)
    public TickThread(Handler handler, Socket socket, Context context) {
        this.handler=handler;
        this.socket=socket;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        try {
            int receiveBufferSize=socket.getReceiveBufferSize();
            int sendBufferSize=socket.getSendBufferSize();
            socket.setReceiveBufferSize(receiveBufferSize);
            socket.setSendBufferSize(sendBufferSize);
            socket.setTcpNoDelay(true);//禁用nagle算法-发送tcp报文，不管大小，不允许合并tcp报文发送
            inputStream=socket.getInputStream();
            outputStream=socket.getOutputStream();
            // Only the read side is wrapped here; sendData builds its own wrapper over
            // outputStream on each call.
            DataInputStream dataInputStream=new DataInputStream(new BufferedInputStream(inputStream));//输入流
            // releaseSocket sets socket to null, which is what ends this loop; isConnected alone
            // keeps returning true after close once the socket has connected.
            while (socket!=null&&socket.isConnected()){
                getReceiverTick(dataInputStream);
                try {
                    // An interrupt during this 20 ms pause is only logged, and the loop goes on
                    // reading.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**读取硬件返回数据************************************************************************************************************************************************/
    private void getReceiverTick(DataInputStream dis){
        try {
            // A return of 0 is ignored here. A return of -1 (stream closed) releases the socket
            // as an IOException does.
            curReadLen=dis.read(bytes);
            if(curReadLen==-1){
                throw new EOFException();
            }
            if(curReadLen>0){
                byte[] receives_bytes=Arrays.copyOfRange(bytes,0,curReadLen);
                Log.d(TAG, "getReceiverTick: "+Arrays.toString(receives_bytes));
                // A read whose length is not a multiple of 3 is dropped whole; none of its bytes
                // are carried over to the next read.
                if(receives_bytes.length%3!=0){
                    Log.d(TAG, "receives_bytes->return: ");
                    return;
                }
                // Only the first group's first two bytes pick the branch, and every group in the
                // read is then treated as progress. Example: 1,1,40,1,1,41 posts 40, then 41.
                if(receives_bytes[0]==1&&receives_bytes[1]==1){//返回T5固件进度
                    for(int i=0;i<receives_bytes.length/3;i++){
                        // The progress byte is signed, so raw 0xff reads as -1 and is not posted.
                        // A value of 100 ends update mode and releases the socket.
                        int transfer_T5_Progress=receives_bytes[i*3+2];
                        Log.d(TAG, "getReceiverData:-->传输T5固件进度！"+transfer_T5_Progress);
                        if(transfer_T5_Progress!=-1){//传输进度，0.1%~100%
                            EventBus.getDefault().post(new MessageEvent(transfer_T5_Progress+"",Utils.TRANSFER_T5PROGRESS,null, -1));
                        }
                        if(transfer_T5_Progress==100){//传输完成
                            Log.d(TAG, "releaseSocket: ");
                            isUpdateMode=false;//不在升级模式
                            // Later groups in the same read are still walked after this. A second
                            // 100 calls releaseSocket again, but socket is already null, so
                            // message 7 is not sent twice.
                            releaseSocket();
                        }
                    }

                }else if(receives_bytes[0]==3&&receives_bytes[1]==1){//返回MCU进度
                    // Same layout as the T5 branch, posting MCU progress events instead.
                    for(int i=0;i<receives_bytes.length/3;i++){
                        int transfer_mcu_Progress=receives_bytes[i*3+2];
                        Log.d(TAG, "getReceiverData:-->传输MCU进度！"+transfer_mcu_Progress);
                        if(transfer_mcu_Progress!=-1){//传输进度，0.1%~100%
                            EventBus.getDefault().post(new MessageEvent(transfer_mcu_Progress+"",Utils.TRANSFER_MCUPROGRESS,null, -1));
                        }
                        if(transfer_mcu_Progress==100){//传输完成
                            Log.d(TAG, "releaseSocket: ");
                            isUpdateMode=false;//不在升级模式
                            releaseSocket();
                        }
                    }

                }else if(receives_bytes[0]==4&&receives_bytes[1]==1&&(receives_bytes[2]&0xff)==1){//接收到说明第几位数据->用户获取SN
                    Log.d(TAG, "receiver->sn: ");
                    // Byte 2 equal to 1 marks an SN reply, and every byte after the first three is
                    // the SN as UTF-8. Example: a 9-byte read yields a 6-byte SN.
                    byte[] sn_bytes=Arrays.copyOfRange(receives_bytes,3,receives_bytes.length);
                    Log.d(TAG, "sn: "+Arrays.toString(sn_bytes));
                    String sn=new String(sn_bytes,"utf-8");
                    SharedPreferences sp=context.getSharedPreferences("sn",Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit=sp.edit();
                    edit.putString("sn_name",sn);
                    // commit writes synchronously on this read thread and replaces any SN stored
                    // earlier under sn_name.
                    edit.commit();
                    Log.d(TAG, "sn: "+sn);
                }else if(receives_bytes[0]==4&&receives_bytes[1]==1&&receives_bytes[2]==2){//接收到用户设置了密码->用户获取PASSWORD
                    // Password and start-mode replies are only logged; no event is posted and
                    // nothing is stored.
                    Log.d(TAG, "receiver->password ");
                }else if(receives_bytes[0]==4&&receives_bytes[1]==1&&receives_bytes[2]==3){//接收到启动模式
                    Log.d(TAG, "receiver->start-active: ");
                }else if(receives_bytes[0]==8&&receives_bytes[1]==1){//心跳包：车速、主板版本、MCU版本、车型
                    // A heartbeat must be exactly 15 bytes: speed in byte 2, then three big-endian
                    // ints at bytes 3 to 6, 7 to 10 and 11 to 14. Any other length returns with no
                    // event and no tick count.
                    if(receives_bytes.length==15) {
                        // Masking reads the speed as 0..255; for example, byte -56 gives 200.
                        curSpeed = receives_bytes[2] & 0xff;
                        EventBus.getDefault().post(new MessageEvent(curSpeed+"", Utils.CAR_SPEED,null, -1));//发送车速
                        Log.d(TAG, "car_speed: "+curSpeed);
                        //主板版本
                        int ui_version=(receives_bytes[3]&0xff)<<24 |(receives_bytes[4]&0xff)<<16 |(receives_bytes[5]&0xff)<<8|receives_bytes[6]&0xff;
                        Log.d(TAG, "ui_version: "+ui_version);
                        EventBus.getDefault().post(new MessageEvent(ui_version+"", Utils.UPDATE_UI_VERSION,null, -1));//发送主板版本
                        //MCU版本
                        int mcu_version=(receives_bytes[7]&0xff)<<24 |(receives_bytes[8]&0xff)<<16 |(receives_bytes[9]&0xff)<<8|receives_bytes[10]&0xff;
                        Log.d(TAG, "mcu_version: "+mcu_version);
                        EventBus.getDefault().post(new MessageEvent(mcu_version+"", Utils.UPDATE_MCU_VERSION,null, -1));
                        //车型
                        int car_type=(receives_bytes[11]&0xff)<<24 |(receives_bytes[12]&0xff)<<16 |(receives_bytes[13]&0xff)<<8|receives_bytes[14]&0xff;
                        Log.d(TAG, "car_type: "+car_type);
                        EventBus.getDefault().post(new MessageEvent(car_type+"", Utils.CAR_TYPE,null, -1));

                        // Only full 15-byte heartbeats reach this counter, so message 13 marks a
                        // valid heartbeat and carries the count in arg1.
                        curYBTickCount++;
                        if(curYBTickCount>9999999){
                            curYBTickCount=1;
                        }
                        //发送有效心跳，去获取SN:--这样获取sn码
                        Message message=Message.obtain();
                        message.what=13;
                        message.arg1=curYBTickCount;
                        handler.sendMessage(message);
                    }else{
                        return;
                    }
                }else if(receives_bytes[0] == 9 && receives_bytes[1] == 1 && receives_bytes[2] == 1) {//前行灯光
                   // Needs bytes 0 to 2 to be exactly 9,1,1 or 9,1,2 and posts the raw event codes
                   // 27 or 28 with an empty text.
                   EventBus.getDefault().post(new MessageEvent("", 27 ,null, -1));
                }else if(receives_bytes[0] == 9 && receives_bytes[1] == 1 && receives_bytes[2] == 2) {//无灯光
                    EventBus.getDefault().post(new MessageEvent("", 28 ,null, -1));
                }
            }

        } catch (IOException e) {
            // Catches the EOFException thrown above for end of stream as well as read errors and a
            // failed UTF-8 decode. Each releases the socket, which also ends the loop in run.
            releaseSocket();
            e.printStackTrace();
        }
    }

    /**释放socket*/
    public void releaseSocket(){
        try {
            // Both streams are closed before the socket. Message 7 is sent only while socket is
            // still set, so repeat calls do not repeat it.
            if(inputStream!=null){
                inputStream.close();
            }
            if(outputStream!=null){
                outputStream.close();
            }
            if(socket!=null){
                socket.close();
                handler.sendEmptyMessage(7);//断开连接
            }
            // A null outputStream makes sendData skip every later call, and a null socket ends the
            // loop in run.
            isUpdateMode=false;
            inputStream=null;
            outputStream=null;
            socket=null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**发送数据*******************************************************************************************************************************************************/
    public void sendData(String fileName,int type) {
        Log.d(TAG, "sendData: "+type);
        // Locks on this instance so only one command writes to outputStream at a time. A heartbeat
        // requested during an upload waits for it to finish, then finds isUpdateMode still set and
        // is dropped.
        synchronized (this) {
            if(outputStream!=null){
                try {
                    // A new buffered wrapper over the shared outputStream on each call. Every
                    // write is followed by flush, so nothing is left in the buffer when the
                    // wrapper is dropped.
                    DataOutputStream dataOutputStream=new DataOutputStream(new BufferedOutputStream(outputStream));//输出流
                    if (type == 0) {//发送心跳
                        Log.d(TAG, "sendData: tick");
                        if(isUpdateMode){
                            Log.d(TAG, "sendData->tick-return");
                            return;
                        }
                        byte[] bytes={8,1};
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();

                    } else if (type == 2) {//升级MCU
                        Log.d(TAG, "sendData:-->update MCU");
                        try {
                            // Message 10 goes out before the file check, so a missing file still
                            // sends it but never sends message 11.
                            handler.sendEmptyMessage(10);//通知准备升级
                            File mcu_updateFile=new File(fileName);
                            if (!mcu_updateFile.exists()) {
                                Log.d(TAG, "mcu_updateFile->return: ");
                                return;
                            }
                            // Set before the first byte is written and left set after the upload,
                            // so heartbeats stay off until MCU progress 100 arrives or the socket
                            // is released.
                            isUpdateMode=true;
                            byte[] tick_bytes={8,1};
                            // Upload sequence: heartbeat 8,1, command 3,1, a one-second pause, the
                            // file length as an 8-byte big-endian long, another pause, then the
                            // file in 1024-byte chunks 20 ms apart. Example: a 3000-byte file goes
                            // as 1024, 1024 and 952.
                            dataOutputStream.write(tick_bytes);
                            dataOutputStream.flush();
                            Log.d(TAG, "sendData:-->update mcu");
                            byte[] bytes={3,1};
                            dataOutputStream.write(bytes);
                            dataOutputStream.flush();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            dataOutputStream.writeLong(mcu_updateFile.length());
                            dataOutputStream.flush();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            byte[] send_updateBytes=new byte[1024];
                            FileInputStream fis=new FileInputStream(mcu_updateFile);
                            try {
                                int len;
                                while ((len=fis.read(send_updateBytes,0,send_updateBytes.length))!=-1){//一直读取数据
                                    Log.d(TAG, "run: "+len);
                                    dataOutputStream.write(send_updateBytes,0,len);//通过socket发送到设备
                                    dataOutputStream.flush();
                                    // An InterruptedException here is not caught by the inner
                                    // IOException handler. It falls to the outer catch, so message
                                    // 11 is skipped, but finally still closes fis.
                                    Thread.sleep(20);
                                }
                            } finally {
                                fis.close();
                            }
                            handler.sendEmptyMessage(11);//通知升级数据发送完成
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else if (type == 3) {
                          /*设置密码*/
                        isUpdateMode=true;
                        try {
                            byte[] bytes={4,1};
                            dataOutputStream.write(bytes);
                            dataOutputStream.flush();
                            // Frame: 4,1, then 2, then the password as a 4-byte big-endian int.
                            // Example: "1234" sends 4,1,2,0,0,4,210. Non-numeric text throws, and
                            // the finally still resets isUpdateMode.
                            dataOutputStream.write(2);
                            dataOutputStream.writeInt(Integer.parseInt(fileName));//密码  int类型
                            dataOutputStream.flush();
                            Thread.sleep(1000);
                        } finally {
                            isUpdateMode=false;
                        }
                    }else if(type==4){
                        /*获取用户设置*/
                        byte[] bytes={4,1,(byte) (0xf1)};//0xf1代表获取--01代表-   sn码  03代表-启动模式
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();

                    }else  if(type==5){
                        /*获取启动模式*/
                        byte[] bytes={4,1,0x03};//0xf1代表获取--01代表-   sn码  03代表-启动模式
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();
                    }
                    /**下面都是升级固件命令***************************************************************/
                    else if (type == 1) {//升级T5固件
                        Log.d(TAG, "sendData:-->update T5 ");
                        try {
                            handler.sendEmptyMessage(10);//通知准备升级
                            File t5_updateFile=new File(fileName);
                            // Same sequence as the MCU upload, with command 1,1, but in 256 KiB
                            // chunks 10 ms apart. For example, a 600 KiB image goes as 256, 256
                            // and 88 KiB.
                            if (t5_updateFile.exists()) {
                                isUpdateMode=true;
                                byte[] tick_bytes={8,1};
                                dataOutputStream.write(tick_bytes);
                                dataOutputStream.flush();

                                Log.d(TAG, "sendData:-->update T5");
                                byte[] bytes={1,1};
                                dataOutputStream.write(bytes);
                                dataOutputStream.flush();
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                dataOutputStream.writeLong(t5_updateFile.length());
                                dataOutputStream.flush();
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                byte[] send_updateBytes=new byte[1024*256];
                                FileInputStream fis=new FileInputStream(t5_updateFile);
                                try {
                                    int len;
                                    while ((len=fis.read(send_updateBytes,0,send_updateBytes.length))!=-1){//一直读取数据
                                        Log.d(TAG, "sendData->T5: "+len);
                                        dataOutputStream.write(send_updateBytes,0,len);//通过socket发送到设备
                                        dataOutputStream.flush();
                                        Thread.sleep(10);
                                    }
                                } finally {
                                    fis.close();
                                }
                                handler.sendEmptyMessage(11);//通知升级数据发送完成
                            }else{
                                Log.d(TAG, "t5_updateFile->return: ");
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }catch (Exception e){
                    // Catches anything a branch does not handle, such as InterruptedException from
                    // a chunk loop; it is only logged, and the lock is released on return.
                    e.printStackTrace();
                }
            }
        }

    }
}
