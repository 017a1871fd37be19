/*
 * Runs one end of a framed binary link over a single TCP socket. A poll loop reads five-byte
 * frames that start with 0x55 0x44 0x33 and acts on their last two bytes, while sendData writes
 * frames of the same kind, sometimes followed by a UTF name, a length and file bytes. Two frames
 * hand the input stream to a worker thread, started through connectHandler, that downloads a named
 * video into a local folder; the isDownLoadFile flag keeps the poll loop off the stream meanwhile.
 * Uploads set isStopTick to silence heartbeats until connectHandler message 5 clears it. Results
 * go out as EventBus MessageEvents and as what-codes on the caller's Handler, and a read failure
 * in the poll loop or a video download ends in releaseSocket.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends Thread, so run executes the poll loop on its own thread once start is called; sendData,
 * releaseSocket and the worker threads share the fields below, and the only lock is sendData's
 * monitor on this instance.
 */
public class ConnectThread extends Thread {
    private static final String TAG = "ConnectThread";
    /**
     * Set to null by releaseSocket; the run loop treats null as the signal to stop.
     */
    private Socket socket;
    /**
     * Buffered wrapper over the socket input, created in run and read in turn by the poll loop,
     * the database copies and the two video download threads.
     */
    private DataInputStream dis;

    /**
     * Caller-supplied Handler that gets plain what-codes: 3 when a transfer starts, 4 when it ends
     * or fails, 2 with the tick count, 5 after a socket close, 8 with rear download byte counts
     * and 9 for a rejected read.
     */
    private Handler handler;
    private boolean isReceiverBitmap;
    /**
     * Read buffer for one poll, 1 MiB, so a single read can return up to 1048576 bytes; only a
     * count of exactly five is accepted as a frame.
     */
    private byte[] bytes = new byte[1024 * 1024];


    /**
     * Byte count of the last poll read: positive for data, 0 for nothing, -1 at end of stream.
     */
    private int curReadLen = 0;
    byte[] imageBytes = null;
    /**
     * Gate set by the poll thread when a video download starts; while it is true getReceiverData
     * returns at once, so only the download thread reads dis. The download thread and
     * releaseSocket clear it.
     */
    private boolean isDownLoadFile;
    /**
     * Cancel request set by sendData type 22 and checked by the download threads before the first
     * chunk and after each one; type 23 and releaseSocket clear it.
     */
    private boolean iscancelDownload;
    private int account = 0;
    /**
     * Last whole percentage posted by a download thread; a new progress event goes out only when
     * this value changes.
     */
    private long curProgress;
    /**
     * Number of heartbeat frames received, passed to handler as arg1; it wraps to 1 after 9999999
     * and releaseSocket resets it to 0.
     */
    private int curTickCount;
    /**
     * While true, sendData type 6 sends no heartbeat. Uploads write without the sendData lock but
     * set this flag under it, so this flag is what keeps heartbeat frames out of their payload.
     */
    private boolean isStopTick;
    /**
     * Buffered writer over the socket output, used by sendData and the upload threads; each step
     * is flushed so its bytes leave at once.
     */
    private DataOutputStream dataOutputStream;
    /**
     * Used only to open the recordtime SharedPreferences.
     */
    private Context mContext;
    /**
     * Raw socket streams, kept so releaseSocket can close them; a null outputStream makes sendData
     * log and return.
     */
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Path of the firmware file stored by sendData type 20 or 21 and opened by the upload thread
     * that the peer's 0x13 answer starts, so that sendData call has to come first.
     */
    private String fileName;


    /**
     * Only stores its arguments; no stream is opened until run. The connectHandler field is built
     * here with the no-argument Handler constructor, so the constructing thread must have a
     * Looper, and that Looper then runs every connectHandler message.
     */
    public ConnectThread(Socket socket, Handler handler, Context context) {
        this.socket = socket;
        this.handler = handler;
        this.mContext = context;
    }


    @Override
    public void run() {
        super.run();
        try {
            // Reads the sizes the socket already has and sets the same values back, so both
            // buffers keep their current sizes.
            int receiveBufferSize = this.socket.getReceiveBufferSize();
            int sendBufferSize = this.socket.getSendBufferSize();
            Log.d(TAG, "run: " + receiveBufferSize + "run2:" + sendBufferSize);
            socket.setReceiveBufferSize(receiveBufferSize);//设置预获取字节大小
            socket.setSendBufferSize(sendBufferSize);
            socket.setTcpNoDelay(true);//true 禁用Nagle算法 立刻发送数据
            // The raw streams are kept for releaseSocket; every read and write goes through the
            // buffered Data wrappers.
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            dis = new DataInputStream(new BufferedInputStream(inputStream));
            dataOutputStream = new DataOutputStream(new BufferedOutputStream(outputStream));
            // Polls every 50 ms; dis.read blocks until bytes arrive, so most of the time is spent
            // inside getReceiverData rather than in the sleep.
            while (true) {
                // The loop ends once releaseSocket has nulled the socket; isConnected alone stays
                // true after a connected socket is closed.
                if (socket != null && socket.isConnected()) {
                    // isReceiverBitmap is only read here; while it is false every pass polls.
                    if (!isReceiverBitmap) {
                        getReceiverData(dis);
                    }
                    sleep(50);
                } else {
                    break;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes one command chosen by type while holding this instance's monitor for the whole call,
     * every sleep included, so two commands never interleave and a heartbeat queued behind a long
     * send waits for it. Types not listed write nothing. An IOException is printed and swallowed,
     * except in types 7 and 14, which also send handler message 4.
     */
    public void sendData(String fileName, int type) {
        synchronized (this) {
            Log.d(TAG, "sendData: " + type);
            if (outputStream != null) {
                try {
                    String changename;
                    // Types 0 to 3 share one shape: a five-byte frame, a one-second pause, the
                    // name from Utils.changeParseDate1 written with writeUTF (a two-byte length,
                    // then modified UTF-8), and another pause. Types 0 and 2 pass 1 to
                    // changeParseDate1, types 1 and 3 pass 2.
                    if (type == 0) {
                        Log.d(TAG, "sendData: left_video");
                        changename = Utils.changeParseDate1(fileName, 1);
                        //代表状态通信协议位前视下载文件
                        byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x02, 0x01};
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();
                        // An interrupt during the first pause skips the writeUTF, so the frame has
                        // gone out without its name.
                        try {
                            Thread.sleep(1000);
                            dataOutputStream.writeUTF(changename);
                            dataOutputStream.flush();
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (type == 1) {
                        Log.d(TAG, "sendData: rear_video");
                        changename = Utils.changeParseDate1(fileName, 2);
                        byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x02, 0x02};
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();
                        try {
                            Thread.sleep(1000);
                            dataOutputStream.writeUTF(changename);
                            dataOutputStream.flush();
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } else if (type == 2) {
                        Log.d(TAG, "sendData-old: " + fileName);
                        changename = Utils.changeParseDate1(fileName, 1);
                        Log.d(TAG, "sendData-new: " + changename);
                        byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x03, 0x01};
                        Log.d(TAG, "sendData: " + Arrays.toString(bytes));
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();
                        try {
                            Thread.sleep(1000);
                            dataOutputStream.writeUTF(changename);
                            dataOutputStream.flush();
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (type == 3) {
                        changename = Utils.changeParseDate1(fileName, 2);
                        byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x03, 0x02};
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();
                        try {
                            Thread.sleep(1000);
                            dataOutputStream.writeUTF(changename);
                            dataOutputStream.flush();
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (type == 4) {
                        Log.d(TAG, "sendData:-->leftpic ");
                        byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x05, 0x01};
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();

                    } else if (type == 5) {
                        Log.d(TAG, "sendData:-->resetData ");
                        byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x06, 0x01};
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();
                    } else if (type == 6) {
                        // 心跳包
                        if (!isStopTick) {
                            Log.d(TAG, "sendData:-->tick ");
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x07, 0x01};
                            dataOutputStream.write(bytes);
                            dataOutputStream.flush();
                        }
                    } else if (type == 7) {
                        // Heartbeats stop before the delete list goes out; the finally below
                        // schedules connectHandler message 5 one second later to resume them,
                        // whether the file existed, the send worked or it failed.
                        isStopTick = true;
                        handler.sendEmptyMessage(3);
                        try {
                            // The frame and list are sent only if the list file exists; otherwise
                            // nothing is written, but ticks are still paused and resumed.
                            File front_delFile = new File(Utils.DELTXT_PATH);
                            if (front_delFile.exists()) {
                                Log.d(TAG, "sendData:-->batch del frontvideo");
                                // 通知主板删除前视文件
                                byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x08, 0x01};

                                dataOutputStream.write(bytes);
                                dataOutputStream.flush();
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // The length goes as a four-byte big-endian int; the cast keeps
                                // only the low 32 bits, so it equals the byte count only for files
                                // below 2^31 bytes.
                                dataOutputStream.writeInt((int) front_delFile.length());
                                Log.d(TAG, "sendData: ");
                                dataOutputStream.flush();

                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Streams the file in 256 KiB chunks and flushes each one; for
                                // example, a 600 KiB list goes out as 256, 256 and 88 KiB.
                                byte[] send_delBytes = new byte[1024 * 256];
                                try (FileInputStream fileInputStream = new FileInputStream(front_delFile)) {
                                    int readData = 0;
                                    while ((readData = fileInputStream.read(send_delBytes, 0, send_delBytes.length)) != -1) {
                                        Log.d(TAG, "run: " + readData);
                                        dataOutputStream.write(send_delBytes, 0, readData);
                                        dataOutputStream.flush();
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // On success, message 4 comes instead from getReceiverData once the
                            // peer's 0x08 progress frame reports 100 or more.
                            handler.sendEmptyMessage(4);
                            e.printStackTrace();
                        } finally {
                            connectHandler.sendEmptyMessageDelayed(5, 1000);
                        }
                    } else if (type == 14) {
                        // Same sequence as type 7, with a frame ending 0x08 0x02 and the same list
                        // file, Utils.DELTXT_PATH.
                        isStopTick = true;
                        handler.sendEmptyMessage(3);
                        try {
                            File rear_delFile = new File(Utils.DELTXT_PATH);
                            if (rear_delFile.exists()) {
                                Log.d(TAG, "sendData:-->batch del rearvideo");
                                // 通知主板删除后视文件
                                byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x08, 0x02};
                                dataOutputStream.write(bytes);
                                dataOutputStream.flush();
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }


                                dataOutputStream.writeInt((int) rear_delFile.length());
                                dataOutputStream.flush();
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                byte[] send_delBytes = new byte[1024 * 256];
                                try (FileInputStream fileInputStream = new FileInputStream(rear_delFile)) {
                                    int readData = 0;
                                    while ((readData = fileInputStream.read(send_delBytes, 0, send_delBytes.length)) != -1) {
                                        Log.d(TAG, "run: " + readData);
                                        dataOutputStream.write(send_delBytes, 0, readData);
                                        dataOutputStream.flush();
                                    }
                                }
                            }
                        } catch (IOException e) {
                            handler.sendEmptyMessage(4);
                            e.printStackTrace();
                        } finally {
                            connectHandler.sendEmptyMessageDelayed(5, 1000);
                        }
                    } else if (type == 15) {
                        byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x09, 0x01};
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();
                    } else if (type == 16) {
                        Log.d(TAG, "sendData:-->downfilename_twopart ");
                        byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x09, 0x02};
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();

                    } else if (type == 17) {
                        Log.d(TAG, "sendData:-->downfilename_threepart ");
                        byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x10, 0x01};
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();

                    } else if (type == 18) {
                        Log.d(TAG, "sendData:-->downfilename_fourpart ");
                        byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x10, 0x02};
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();

                    } else if (type == 19) {
                        Log.d(TAG, "sendData:-->downfile_twopart ");
                        byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x10, 0x03};
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();
                    } else if (type == 20) {
                        // Stored for connectHandler message 1; the upload itself starts only when
                        // the peer answers with frame 0x13 0x01.
                        this.fileName = fileName;
                        Log.d(TAG, "sendData: " + this.fileName);
                        // 升级T5
                        byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x13, 0x01};
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();
                    } else if (type == 21) {
                        // Stored for connectHandler message 2, which the peer's 0x13 0x02 answer
                        // triggers.
                        this.fileName = fileName;
                        // 升级MCU
                        byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x13, 0x02};
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();
                    } else if (type == 22) {
                        // Waits one second, then raises the cancel flag before the frame is
                        // written; a running download thread sees the flag after its current chunk
                        // and deletes its partial file.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        iscancelDownload = true;
                        //0x55 0x44 0x33 0x12 0x01 value(0x01-前视取消下载 0x02-后视取消下载)
                        byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x12, 0x01};
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();
                    } else if (type == 23) {
                        // Clears a cancel request without writing anything.
                        iscancelDownload = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "sendData: outputstream-->null");
            }
        }
    }


    /**
     * Performs one poll: reads whatever is available into bytes, accepts it only as a five-byte
     * frame with the fixed prefix, and acts on bytes 3 and 4. Some frames are followed by an int
     * or a whole database file, which this method reads inline on the poll thread; video downloads
     * are passed to connectHandler instead.
     */
    public void getReceiverData(DataInputStream dis) {
        // A download thread owns dis while this is set, and a read here would take bytes from its
        // payload.
        if (isDownLoadFile) {
            Log.d(TAG, "receives_bytes->return");
            return;
        }
        try {
            // A count of 0 leads to no action, and the caller keeps polling. A count of -1 (the
            // peer closed the link) is handled like a read failure below.
            if (((curReadLen = dis.read(bytes)) > 0)) {
                Log.d(TAG, "getReceiverData: " + curReadLen);
                // Copies out exactly curReadLen bytes so the checks below see only what this read
                // returned.
                byte[] recives_bytes = new byte[curReadLen];
                System.arraycopy(bytes, 0, recives_bytes, 0, curReadLen);
                Log.d(TAG, "receives_bytes: " + Arrays.toString(recives_bytes));
                // Only a read of exactly five bytes counts as a frame; any other count is dropped
                // with handler message 9, and none of its bytes are kept.
                if (recives_bytes.length != 5) {
                    handler.sendEmptyMessage(9);
                    return;
                }
                // Five bytes without the fixed prefix are dropped the same way.
                if (recives_bytes[0] != (byte) 0x55 || recives_bytes[1] != (byte) 0x44 || recives_bytes[2] != (byte) 0x33) {
                    Log.d(TAG, "receives_bytes: return");
                    handler.sendEmptyMessage(9);
                    return;
                }
                // The gate is set here, on the poll thread, before the post, so the next pass
                // returns at once and only the download thread reads the name and size that
                // follow.
                if (recives_bytes[3] == (byte) 0x02 && recives_bytes[4] == (byte) 0x01) {

                    isDownLoadFile = true;
                    connectHandler.sendEmptyMessage(3);

                } else if (recives_bytes[3] == (byte) 0x02 && recives_bytes[4] == (byte) 0x02) {
                    isDownLoadFile = true;
                    connectHandler.sendEmptyMessage(4);
                } else if (recives_bytes[3] == (byte) 0x04 && recives_bytes[4] == (byte) 0x01) {

                    Log.d(TAG, "getReceiverData:-->文件资源不存在！");
                    EventBus.getDefault().post(new MessageEvent("", Utils.FILE_NOEXISTS, null, -1));


                } else if (recives_bytes[3] == (byte) 0x04 && recives_bytes[4] == (byte) 0x03) {

                    Log.d(TAG, "getReceiverData:-->前视数据库资源不存在！");
                    EventBus.getDefault().post(new MessageEvent("", Utils.FRONT_DBFILE_NOEXISTS, null, -1));


                } else if (recives_bytes[3] == (byte) 0x04 && recives_bytes[4] == (byte) 0x04) {
                    Log.d(TAG, "getReceiverData:-->后视数据库资源不存在！");
                    EventBus.getDefault().post(new MessageEvent("", Utils.REAR_DBFILE_NOEXISTS, null, -1));


                } else if (recives_bytes[3] == (byte) 0x05 && recives_bytes[4] == (byte) 0x02) {

                    // Frames 0x05 0x02, 0x05 0x04, 0x08 and 0x11 carry a four-byte int right after
                    // the frame; readInt blocks until all four bytes have arrived.
                    int progres = dis.readInt();
                    Log.d(TAG, "getReceiverData:-->restore-progress！" + progres);
                    EventBus.getDefault().post(new MessageEvent(progres + "", Utils.RESTORE_SDCARD_PROGRESS, null, -1));

                } else if (recives_bytes[3] == (byte) 0x05 && recives_bytes[4] == (byte) 0x03) {
                    Log.d(TAG, "getReceiverData:-->restoresd-complete！");
                    EventBus.getDefault().post(new MessageEvent("", Utils.RESTORE_SDCARD_COMPLETE, null, -1));
                } else if (recives_bytes[3] == (byte) 0x05 && recives_bytes[4] == (byte) 0x04) {
                    //进度条
                    int progres = dis.readInt();
                    Log.d(TAG, "getReceiverData:-->resetData-progress！" + progres);
                    EventBus.getDefault().post(new MessageEvent(progres + "", Utils.RESETDATA_PROGRESS, null, -1));
                } else if (recives_bytes[3] == (byte) 0x07 && recives_bytes[4] == (byte) 0x01) {

                    Log.d(TAG, "getReceiverData:-->tick！");
                    // Wraps around; for example, the 10000000th tick is reported as 1.
                    curTickCount++;
                    if (curTickCount > 9999999) {
                        curTickCount = 1;
                    }
                    // Message.obtain takes a pooled Message; what 2 carries the running count in
                    // arg1.
                    Message message = Message.obtain();
                    message.what = 2;
                    message.arg1 = curTickCount;
                    handler.sendMessage(message);
                } else if (recives_bytes[3] == (byte) 0x08 && recives_bytes[4] == (byte) 0x01) {
                    int frontprogress = dis.readInt();
                    Log.d(TAG, "getReceiverData:-->前视批量删除进度显示！" + frontprogress);
                    // A value of 100 or more also sends handler message 4, so a batch delete ends
                    // on the peer's final progress frame.
                    if (frontprogress >= 100) {
                        handler.sendEmptyMessage(4);
                    }
                    EventBus.getDefault().post(new MessageEvent(frontprogress + "", Utils.FRONT_DELETE_BATCHES_PROGRESS, null, -1));

                } else if (recives_bytes[3] == (byte) 0x08 && recives_bytes[4] == (byte) 0x02) {

                    int rearprogress = dis.readInt();
                    if (rearprogress >= 100) {
                        handler.sendEmptyMessage(4);
                    }
                    Log.d(TAG, "getReceiverData:-->后视批量删除进度显示！" + rearprogress);
                    EventBus.getDefault().post(new MessageEvent(rearprogress + "", Utils.REAR_DELETE_BATCHES_PROGRESS, null, -1));


                } else if (recives_bytes[3] == (byte) 0x09 && recives_bytes[4] == (byte) 0x01) {
                    //datebase

                    Log.d(TAG, "receiver->frontdb: ");
                    // The database copy runs on the poll thread itself, so no gate is needed:
                    // nothing else reads dis until this returns.
                    try {
                        handler.sendEmptyMessage(3);
                        File db_folder = new File(Utils.DB);
                        if (!db_folder.exists())
                            db_folder.mkdirs();
                        String url = Utils.FRONT_DB;
                        File file = new File(url);
                        // An existing file is deleted and recreated, so the copy always starts
                        // from an empty file.
                        if (!file.exists()) {
                            file.createNewFile();
                        } else {
                            file.delete();
                            file.createNewFile();
                        }

                        // The size arrives as a four-byte int and is widened to long for the
                        // arithmetic below.
                        long totalsize = dis.readInt();
                        Log.d(TAG, "run: " + totalsize);
                        Log.d(TAG, "run: " + url);
                        // This local stream shadows the socket writer field of the same name and
                        // writes only to the database file.
                        DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                        byte[] bytes = new byte[1024 * 256];
                        int len = 0;
                        int passlen = 0;
                        Log.d(TAG, "run: start");
                        // Each read asks for no more than what remains; for example, with 300000
                        // bytes announced, the first read takes up to 262144 bytes and the second
                        // up to 37856.
                        while (passlen < totalsize && (len = dis.read(bytes, 0, (int) Math.min(bytes.length, totalsize - passlen))) != -1) {
                            Log.d(TAG, "read: " + len);
                            dataOutputStream.write(bytes, 0, len);
                            dataOutputStream.flush();
                            passlen += len;
                            Log.d(TAG, "run: sleep" + passlen);
                            // Stops once totalsize bytes have been copied; no read goes past them,
                            // so a frame that follows is left for the poll loop. A size of 0 or
                            // less copies nothing.
                            if (passlen >= totalsize) {
                                Log.d(TAG, "run: sleep");
                                break;
                            }
                        }
                        Log.d(TAG, "run: end");
                        // The stream is closed only on the normal path; the update event is also
                        // posted on failure, and handler message 4 always follows in the finally.
                        dataOutputStream.close();
                        EventBus.getDefault().post(new MessageEvent("", Utils.UPDATE_FRONT_RECYCLEVIEW, null, -1));
                    } catch (IOException e) {
                        EventBus.getDefault().post(new MessageEvent("", Utils.UPDATE_FRONT_RECYCLEVIEW, null, -1));
                        e.printStackTrace();
                    } finally {
                        handler.sendEmptyMessage(4);
                    }

                } else if (recives_bytes[3] == (byte) 0x09 && recives_bytes[4] == (byte) 0x02) {
                    //datebase

                    try {
                        // Same steps as the front copy, but into Utils.REAR_DB and with the rear
                        // update event.
                        handler.sendEmptyMessage(3);
                        File db_folder = new File(Utils.DB);
                        if (!db_folder.exists())
                            db_folder.mkdirs();
                        String url = Utils.REAR_DB;
                        File file = new File(url);
                        if (!file.exists()) {
                            file.createNewFile();
                        } else {
                            file.delete();
                            file.createNewFile();
                        }

                        long totalsize = dis.readInt();
                        Log.d(TAG, "run: " + totalsize);
                        Log.d(TAG, "run: " + url);
                        DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                        byte[] bytes = new byte[1024 * 256];
                        int len = 0;
                        int passlen = 0;
                        Log.d(TAG, "run: start");
                        while (passlen < totalsize && (len = dis.read(bytes, 0, (int) Math.min(bytes.length, totalsize - passlen))) != -1) {
                            Log.d(TAG, "read: " + len);
                            dataOutputStream.write(bytes, 0, len);
                            dataOutputStream.flush();
                            passlen += len;
                            Log.d(TAG, "run: sleep" + passlen);
                            if (passlen >= totalsize) {
                                Log.d(TAG, "run: sleep");
                                break;
                            }
                        }
                        Log.d(TAG, "run: end");
                        dataOutputStream.close();
                        EventBus.getDefault().post(new MessageEvent("", Utils.UPDATE_REAR_RECYCLEVIEW, null, -1));
                    } catch (IOException e) {
                        EventBus.getDefault().post(new MessageEvent("", Utils.UPDATE_REAR_RECYCLEVIEW, null, -1));
                        e.printStackTrace();
                    } finally {
                        handler.sendEmptyMessage(4);
                    }

                } else if (recives_bytes[3] == (byte) 0x10 && recives_bytes[4] == (byte) 0x01) {

                    // Frames 0x10 0x01 to 0x10 0x03 store 1, 2 or 3 under key time in the private
                    // recordtime preferences; commit writes synchronously on the poll thread.
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("recordtime", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("time", 1);
                    editor.commit();
                } else if (recives_bytes[3] == (byte) 0x10 && recives_bytes[4] == (byte) 0x02) {

                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("recordtime", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("time", 2);
                    editor.commit();
                } else if (recives_bytes[3] == (byte) 0x10 && recives_bytes[4] == (byte) 0x03) {

                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("recordtime", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("time", 3);
                    editor.commit();
                } else if (recives_bytes[3] == (byte) 0x11 && recives_bytes[4] == (byte) 0x01) {
                    //t5
                    int t5_progress = dis.readInt();
                    Log.d(TAG, "getReceiverData:-->传输T5固件进度！" + t5_progress);
                    EventBus.getDefault().post(new MessageEvent(t5_progress + "", Utils.TRANSFER_T5PROGRESS, null, -1));

                } else if (recives_bytes[3] == (byte) 0x11 && recives_bytes[4] == (byte) 0x02) {
                    //mcu
                    int mcu_progress = dis.readInt();
                    Log.d(TAG, "getReceiverData:-->传输MCU进度！" + mcu_progress);
                    EventBus.getDefault().post(new MessageEvent(mcu_progress + "", Utils.TRANSFER_MCUPROGRESS, null, -1));

                } else if (recives_bytes[3] == (byte) 0x13 && recives_bytes[4] == (byte) 0x01) {
                    // The peer's answer to sendData type 20 or 21; the upload thread reads the
                    // fileName that call stored.
                    connectHandler.sendEmptyMessage(1);

                } else if (recives_bytes[3] == (byte) 0x13 && recives_bytes[4] == (byte) 0x02) {
                    connectHandler.sendEmptyMessage(2);
                }

            } else if (curReadLen == -1) {
                throw new EOFException();
            }
        } catch (IOException e) {
            // Any read failure or end of stream tears the connection down, and the run loop then
            // exits on the null socket.
            Log.d(TAG, "socket->exception: ");
            releaseSocket();
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first; the added
     * separator stops a sibling such as /data/front2 from matching /data/front. The folder itself
     * gives false, and an IOException from canonicalisation reaches the download thread's catch,
     * which releases the socket.
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Closes the input, the output and the socket in that order, then clears the stream fields,
     * tick count, gate and cancel flag. Handler message 5 is sent only while a socket was still
     * set, so a repeated call sends nothing. A close that throws skips all later steps.
     */
    public void releaseSocket() {
        Log.d(TAG, "releaseSocket: ");
        try {
            if (inputStream != null)
                inputStream.close();
            if (outputStream != null)
                outputStream.close();
            if (socket != null) {
                socket.close();
                handler.sendEmptyMessage(5);
            }
            curTickCount = 0;
            inputStream = null;
            outputStream = null;
            socket = null;
            isDownLoadFile = false;
            iscancelDownload = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the Looper of the thread that built this object. Cases 1 to 4 each start a new
     * thread so that blocking socket and file work stays off that Looper; case 5 only clears
     * isStopTick.
     */
    private Handler connectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The upload writes without taking the sendData lock; it takes the lock
                    // only to set isStopTick.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Stops heartbeats before any byte is written. The message 5 in
                                // the finally turns them back on 3 s after the end. Set under the
                                // sendData lock, so a heartbeat already past its check is written
                                // before the upload starts.
                                synchronized (ConnectThread.this) {
                                    isStopTick = true;
                                }
                                // fileName is whatever the last type 20 or 21 call stored; if that
                                // file does not exist nothing is sent, but ticks still resume 3 s
                                // later.
                                File t5_updateFile = new File(fileName);
                                Log.d(TAG, "t5_updateFile->return: ");
                                if (t5_updateFile.exists()) {
                                    Log.d(TAG, "sendData:-->update T5");
                                    byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x11, 0x01};
                                    dataOutputStream.write(bytes);
                                    dataOutputStream.flush();
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    dataOutputStream.writeInt((int) t5_updateFile.length());
                                    dataOutputStream.flush();

                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // Sent in 256 KiB chunks, each flushed; a failed read or write
                                    // ends the upload, and the exception is printed.
                                    byte[] send_updateBytes = new byte[1024 * 256];
                                    try (FileInputStream fileInputStream = new FileInputStream(t5_updateFile)) {
                                        int readData = 0;
                                        while ((readData = fileInputStream.read(send_updateBytes, 0, send_updateBytes.length)) != -1) {
                                            Log.d(TAG, "run: " + readData);
                                            dataOutputStream.write(send_updateBytes, 0, readData);
                                            dataOutputStream.flush();
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                connectHandler.sendEmptyMessageDelayed(5, 3000);
                            }
                        }
                    }).start();
                    break;
                case 2:
                    // Same steps as case 1 but with frame 0x11 0x02; both upload threads read the
                    // shared fileName field.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                synchronized (ConnectThread.this) {
                                    isStopTick = true;
                                }
                                File mcu_updateFile = new File(fileName);
                                if (mcu_updateFile.exists()) {
                                    Log.d(TAG, "sendData:-->update mcu");
                                    byte[] bytes = new byte[]{0x55, 0x44, 0x33, 0x11, 0x02};
                                    dataOutputStream.write(bytes);
                                    dataOutputStream.flush();

                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    dataOutputStream.writeInt((int) mcu_updateFile.length());
                                    dataOutputStream.flush();

                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    byte[] send_updateBytes = new byte[1024 * 256];
                                    try (FileInputStream fileInputStream = new FileInputStream(mcu_updateFile)) {
                                        int readData = 0;
                                        while ((readData = fileInputStream.read(send_updateBytes, 0, send_updateBytes.length)) != -1) {
                                            Log.d(TAG, "run: " + readData);
                                            dataOutputStream.write(send_updateBytes, 0, readData);
                                            dataOutputStream.flush();
                                        }
                                    }
                                } else {
                                    Log.d(TAG, "mcu_updateFile->return: ");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                connectHandler.sendEmptyMessageDelayed(5, 3000);
                            }
                        }
                    }).start();
                    break;
                case 3:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "downvideo_front: ");
                            try {
                                // Message 3 is sent now and 4 in the finally, whatever the
                                // outcome, the early returns included.
                                handler.sendEmptyMessage(3);
                                File folder;
                                // The folder depends on Utils.isAddWaterMark as read at this
                                // moment; the delete on cancel reads the flag again.
                                if (!Utils.isAddWaterMark) {
                                    folder = new File(Utils.NEW_FRONT_VIDEOPATH);
                                } else {
                                    folder = new File(Utils.FRONT_VIDEOPATH);
                                }
                                if (!folder.exists())
                                    folder.mkdirs();

                                // Reads the name, then the size, that the peer sends after the
                                // 0x02 0x01 frame; readUTF expects a two-byte length prefix.
                                String front_fileName = dis.readUTF();
                                Log.d(TAG, "getfrontReceiverName: " + front_fileName);
                                int front_totalvideosize = dis.readInt();
                                Log.d(TAG, "getfrontReceiverSize: " + front_totalvideosize);
                                // A size of 0 or less means no file follows; clearing the gate
                                // lets the poll loop resume.
                                if (front_totalvideosize <= 0) {
                                    //Socket 端基本没有文件资源传输过来
                                    EventBus.getDefault().post(new MessageEvent("", Utils.FILE_NOEXISTS, null, -1));
                                    isDownLoadFile = false;
                                    iscancelDownload = false;
                                    return;
                                }
                                DataOutputStream frontvideo_dataOutputStream;
                                String frontFile_pathName;
                                if (Utils.isAddWaterMark)
                                    frontFile_pathName = Utils.FRONT_VIDEOPATH + File.separator + front_fileName;
                                else
                                    frontFile_pathName = Utils.NEW_FRONT_VIDEOPATH + File.separator + front_fileName;
                                // A received name that resolves outside the folder, such as one
                                // with .. segments, is refused and no file is created.
                                if (!isInsideFolder(folder, new File(frontFile_pathName))) {
                                    EventBus.getDefault().post(new MessageEvent("", Utils.FILE_NOEXISTS, null, -1));
                                    isDownLoadFile = false;
                                    iscancelDownload = false;
                                    return;
                                }
                                frontvideo_dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(frontFile_pathName))));
                                byte[] front_videobytes = new byte[1024 * 256];
                                int front_len = 0;
                                long front_passlen = 0;
                                Log.d(TAG, "front->iscancelDownload: " + iscancelDownload);
                                // A cancel that arrived before the first chunk closes and deletes
                                // the still-empty file.
                                if (iscancelDownload) {
                                    isDownLoadFile = false;
                                    iscancelDownload = false;
                                    frontvideo_dataOutputStream.close();
                                    new File(frontFile_pathName).delete();
                                    return;
                                }
                                //开始接受前事件文件
                                curProgress = 0;
                                EventBus.getDefault().post(new MessageEvent(front_fileName, Utils.FRONT_DOWNLOADING, null, -1));
                                // Example: with 1000000 bytes announced, after 262144 bytes the
                                // percentage is 26214400 / 1000000 = 26, posted because it differs
                                // from 0; front_passlen is a long, so passlen * 100 cannot
                                // overflow.
                                while ((front_len = dis.read(front_videobytes, 0, (int) Math.min(front_videobytes.length, front_totalvideosize - front_passlen))) != -1) {
                                    frontvideo_dataOutputStream.write(front_videobytes, 0, front_len);
                                    front_passlen += front_len;
                                    if (curProgress != (front_passlen * 100) / (front_totalvideosize)) {
                                        curProgress = (front_passlen * 100) / (front_totalvideosize);
                                        //安全进度条显示
                                        EventBus.getDefault().post(new MessageEvent(curProgress + "", Utils.FRONT_SHOW_PROGRESS, null, -1));
                                    }
                                    Log.d(TAG, "getfrontReceiverData: " + front_passlen);

                                    // No read goes past the announced size, and clearing the gate
                                    // here hands the stream, with any frame that follows, back to
                                    // the poll loop as soon as that size is reached.
                                    if (front_passlen >= front_totalvideosize) {
                                        isDownLoadFile = false;
                                        break;
                                    }

                                    // Checked after each chunk, so a cancel takes effect within
                                    // one chunk; the partial file is deleted and no completed
                                    // event is posted.
                                    if (iscancelDownload) {
                                        iscancelDownload = false;
                                        isDownLoadFile = false;
                                        frontvideo_dataOutputStream.close();
                                        if (!Utils.isAddWaterMark) {
                                            File delfile = new File(Utils.NEW_FRONT_VIDEOPATH + File.separator + front_fileName);
                                            delfile.delete();
                                        } else {
                                            File delfile = new File(Utils.FRONT_VIDEOPATH + File.separator + front_fileName);
                                            delfile.delete();
                                        }
                                        Log.d(TAG, "frontcancelDownload: ");
                                        return;
                                    }
                                }
                                Log.d(TAG, "getReceiverData: end");
                                // The stream ended before the announced size: the link is gone.
                                if (front_passlen < front_totalvideosize) throw new EOFException();
                                // The file is closed only after the full announced size has
                                // arrived.
                                frontvideo_dataOutputStream.close();
                                // The completed event with the full path is posted only when
                                // Utils.isAddWaterMark is false.
                                if (!Utils.isAddWaterMark) {
                                    EventBus.getDefault().post(new MessageEvent(Utils.NEW_FRONT_VIDEOPATH + File.separator + front_fileName, Utils.FRONT_PROGRESS_COMPLETED, null, -1));
                                }
                                Log.d(TAG, "getReceiverData:frontvide0_complete ");
                                isDownLoadFile = false;
                                iscancelDownload = false;
                            } catch (IOException e) {
                                // As in the poll loop: the link is torn down, which also reopens
                                // the gate and reports the disconnect.
                                releaseSocket();
                                e.printStackTrace();
                            } finally {
                                handler.sendEmptyMessage(4);
                            }
                        }
                    }).start();
                    break;
                case 4:
                    // Same protocol as case 3 for the rear download; the folder is
                    // NEW_REAR_VIDEOPATH only when both Utils.isAddWaterMark and Utils.isRearImage
                    // are false.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.sendEmptyMessage(3);
                                File folder;
                                if (!Utils.isAddWaterMark && !Utils.isRearImage) {
                                    folder = new File(Utils.NEW_REAR_VIDEOPATH);
                                } else {
                                    folder = new File(Utils.REAR_VIDEOPATH);
                                }
                                if (!folder.exists())
                                    folder.mkdirs();
                                String rear_fileName = dis.readUTF();
                                Log.d(TAG, "getReceiverData: " + rear_fileName);
                                int rear_totalvideosize = dis.readInt();
                                Log.d(TAG, "getReceiverData: " + rear_totalvideosize);
                                Log.d(TAG, "getrearReceiverSize: " + rear_totalvideosize);
                                if (rear_totalvideosize <= 0) {
                                    //Socket 端基本没有文件资源传输过来
                                    EventBus.getDefault().post(new MessageEvent("", Utils.FILE_NOEXISTS, null, -1));
                                    isDownLoadFile = false;
                                    return;
                                }
                                DataOutputStream rearvideo_dataOutputStream;
                                String rearFile_pathName;
                                if (Utils.isAddWaterMark)
                                    rearFile_pathName = Utils.REAR_VIDEOPATH + File.separator + rear_fileName;
                                else {
                                    if (Utils.isRearImage)
                                        rearFile_pathName = Utils.REAR_VIDEOPATH + File.separator + rear_fileName;
                                    else
                                        rearFile_pathName = Utils.NEW_REAR_VIDEOPATH + File.separator + rear_fileName;
                                }
                                if (!isInsideFolder(folder, new File(rearFile_pathName))) {
                                    EventBus.getDefault().post(new MessageEvent("", Utils.FILE_NOEXISTS, null, -1));
                                    isDownLoadFile = false;
                                    return;
                                }
                                rearvideo_dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(rearFile_pathName))));
                                byte[] rear_videobytes = new byte[1024 * 256];
                                int rear_len = 0;
                                long rear_passlen = 0;
                                if (iscancelDownload) {
                                    iscancelDownload = false;
                                    isDownLoadFile = false;
                                    rearvideo_dataOutputStream.close();
                                    new File(rearFile_pathName).delete();
                                    return;
                                }
                                curProgress = 0;
                                EventBus.getDefault().post(new MessageEvent(rear_fileName, Utils.REAR_DOWNLOADING, null, -1));
                                while ((rear_len = dis.read(rear_videobytes, 0, (int) Math.min(rear_videobytes.length, rear_totalvideosize - rear_passlen))) != -1) {
                                    Log.d(TAG, "getReceiverData: " + rear_len);
                                    rearvideo_dataOutputStream.write(rear_videobytes, 0, rear_len);
                                    rear_passlen += rear_len;

                                    // Each chunk also sends handler message 8 with the total in
                                    // arg1 and the bytes so far in arg2; arg2 fits an int because
                                    // it never passes the int total.
                                    Message message = Message.obtain();
                                    message.arg1 = rear_totalvideosize;
                                    message.arg2 = (int) rear_passlen;
                                    message.what = 8;
                                    handler.sendMessage(message);
                                    Log.d(TAG, "getrearReceiverData: " + rear_passlen);
                                    if (curProgress != (rear_passlen * 100) / (rear_totalvideosize)) {
                                        curProgress = (rear_passlen * 100) / (rear_totalvideosize);
                                        EventBus.getDefault().post(new MessageEvent(curProgress + "", Utils.REAR_SHOW_PROGRESS, null, -1));
                                    }

                                    if (rear_passlen >= rear_totalvideosize) {
                                        isDownLoadFile = false;
                                        break;
                                    }
                                    if (iscancelDownload) {
                                        isDownLoadFile = false;
                                        iscancelDownload = false;
                                        rearvideo_dataOutputStream.close();
                                        if (!Utils.isAddWaterMark && !Utils.isRearImage) {
                                            File delfile = new File(Utils.NEW_REAR_VIDEOPATH + File.separator + rear_fileName);
                                            delfile.delete();
                                        } else {
                                            File delfile = new File(Utils.REAR_VIDEOPATH + File.separator + rear_fileName);
                                            delfile.delete();
                                        }
                                        Log.d(TAG, "rearcancelDownload: ");
                                        return;
                                    }
                                }
                                Log.d(TAG, "getReceiverData: end");
                                // Same end-of-stream rule as the front download: a short stream
                                // means the link is gone.
                                if (rear_passlen < rear_totalvideosize) throw new EOFException();
                                rearvideo_dataOutputStream.close();
                                // The completed event is posted only for the NEW_REAR_VIDEOPATH
                                // folder, under the same two flags used to choose it.
                                if (!Utils.isAddWaterMark && !Utils.isRearImage) {
                                    EventBus.getDefault().post(new MessageEvent(Utils.NEW_REAR_VIDEOPATH + File.separator + rear_fileName, Utils.REAR_PROGRESS_COMPLETED, null, -1));
                                }
                                Log.d(TAG, "getReceiverData:rearvide0_complete ");
                            } catch (IOException e) {
                                releaseSocket();
                                e.printStackTrace();
                            } finally {
                                handler.sendEmptyMessage(4);
                            }
                        }
                    }).start();
                    break;
                case 5:
                    // Resumes heartbeats; this is scheduled 1 s after a delete-list send and 3 s
                    // after a firmware upload.
                    isStopTick = false;
                    break;
            }
        }
    };
}
