/*
 * Shared constants and static helpers for the app: integer codes grouped by the Chinese comments
 * into Wi‑Fi, connection, mode, progress, activation, car-type and network messages, per-car-type
 * folder names, storage paths, and small file utilities. The app-specific path fields start empty
 * and are filled only by setPath, so it must run with a Context before any of them are read, while
 * the VIDEO_PATH family is fixed when the class loads. The helpers list a directory, read a text
 * file's lines, convert video file names to and from a display form, format a size ratio, copy an
 * asset into internal storage and hash a file with MD5. The public mutable statics near the end
 * are global state shared by every caller, with no synchronization.
 */
package com.renmelor.dydvrphone.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    //WIFI;
    public static final int WIFI_OPEN = 0;
    public static final int WIFI_CLOSE = 1;
    /**
     * Connection-type codes; they reuse 0 and 1 from the Wi‑Fi codes above, and the connectionType
     * field starts at -1, which matches neither.
     */
    public static final int HOT_SPOT_CONNECTION = 0;
    public static final int SCAN_CODE_CONNECTION = 1;
    public static final int SOCKETCONNECT_SUCCESSED = 2;
    public static final int SOCKETCONNECT_CLOSED = 3;
    public static final String HISTORY_ADDRESS_KEY = "historyAddress";
    public static final String SELECTED_CONNECTION_TYPE_KEY = "selectedConnectionType";
    public static final String SP_NAME = "history_address_info";
    public static final int SCAN_CODE_OK = 100;
    public static final int CHECK_DOWNLOAD_PROGRESS = 1;
    //模式
    public static final int TEST_MODE = 1;
    public static final int TEST_MODE2 = 2;
    public static final int TEST_MODE3 = 3;
    public static final int NORMAL_MODE = 4;
    public static final int YANFA_MODE = 5;
    //主panel进度消息
    public static final int DOWNLOAD_T5 = 1;
    public static final int DOWNLOAD_MCU = 2;
    public static final int DOWNLOAD_TXT = 3;
    public static final int UPDATE_UI = 4;
    public static final int UPDATE_MCU = 5;
    public static final int DELETE_ALLFILE = 6;
    /**
     * FILE_NOEXISTS shares 4 with UPDATE_UI, and the front-view codes below reuse 5 and 6 from
     * UPDATE_MCU and DELETE_ALLFILE, so a handler switching on these numbers alone can't tell such
     * pairs apart; the group they came from has to be known.
     */
    public static final int FILE_NOEXISTS = 4;
    //前路界面消息
    public static final int FRONT_DOWNLOADING = 5;
    public static final int FRONT_SHOW_PROGRESS = 6;
    public static final int FRONT_PROGRESS_COMPLETED = 7;
    //后路界面消息
    public static final int REAR_DOWNLOADING = 8;
    public static final int REAR_SHOW_PROGRESS = 9;
    public static final int REAR_PROGRESS_COMPLETED = 10;
    //db文件不存在消息
    public static final int FRONT_DBFILE_NOEXISTS = 11;
    public static final int REAR_DBFILE_NOEXISTS = 12;
    public static final int RESTORE_SDCARD_PROGRESS = 13;
    public static final int RESETDATA_PROGRESS = 14;
    public static final int FRONT_DELETE_BATCHES_PROGRESS = 15;
    public static final int REAR_DELETE_BATCHES_PROGRESS = 16;
    public static final int UPDATE_FRONT_RECYCLEVIEW = 17;
    public static final int UPDATE_REAR_RECYCLEVIEW = 18;
    //恢复完成消息
    public static final int RESTORE_SDCARD_COMPLETE = 19;
    //进度累加消息
    public static final int DOWNLOAD_PROGRESS_T5 = 20;
    public static final int DOWNLOAD_PROGRESS_MCU = 21;
    //升级完成消息
    public static final int DOWNLOAD_UPDATEVERSION_COMPLETE = 22;

    public static final int TRANSFER_T5PROGRESS = 23;
    public static final int TRANSFER_MCUPROGRESS = 24;
    //下载升级文件失败
    public static final int DOWNLOAD_T5_ERROR = 25;
    public static final int DOWNLOAD_MCU_ERROR = 26;
    //激活
    public static final int ACTIVITE_SUCESS = 0x1b;
    public static final int ACTIVITE_FAILED = 0x1c;
    public static final int YB_SOCKETCONNECT_SUCCESSED = 29;
    public static final int YB_SOCKETCONNECT_CLOSED = 30;
    //屏幕和车型判断
    public static final int CARTYPE_DY350T = 1;
    public static final int CARTYPE_DY150T = 2;
    public static final int CARTYPE_DY150T_H = 3;
    public static final int CARTYPE_DY350T_TCS = 4;
    public static final int CARTYPE_DY150T_37 = 5;
    public static final int CARTYPE_DY350T_TCS_H = 6;
    public static final int CARTYPE_DY150T_A = 7;
    public static final int CARTYPE_DY150T_H_A = 8;
    public static final int CARTYPE_DY150T_H_S = 9;
    public static final int CARTYPE_DY350T_TCS_S = 10;
    public static final int CARTYPE_DY150T_36_VIC = 0xb;
    public static final int CARTYPE_DY350T_Q = 0xc;
    public static final int CARTYPE_DY150T_37_PRO_TCS = 0xd;
    public static final int CARTYPE_DY150T_L_S = 0xe;
    public static final int CARTYPE_DY150T_D_G = 0xf;
    public static final int CARTYPE_DY350T_PRO = 0x10;
    public static final int CARTYPE_DY150T_ARGENTINA = 0x11;
    public static final int CARTYPE_DY125T_36_PRO = 0x12;
    public static final int CARTYPE_DYMTM_ADV400 = 0x13;
    public static final int CARTYPE_DY350T_6_TCS_PRO = 0x14;
    public static final int CARTYPE_DY125T_36_PRO_KOREA = 0x15;
    public static final int CARTYPE_DY350T_6_TCS_PRO_SPAIN = 0x16;
    public static final int CARTYPE_DY350T_6_TCS_PRO_JORDAN = 0x17;
    public static final int CARTYPE_TP0014_87_0055 = 0x18;
    public static final int CARTYPE_TP0014_87_0056 = 0x19;
    public static final int CARTYPE_TJ0073_87_0051 = 0x1a;
    public static final int CARTYPE_TJ0039_87_0056_32G = 0x1b;
    public static final int CARTYPE_TJ0073_87_0052_32G = 0x1c;
    public static final int CARTYPE_TJ0039_87_0052_32G = 0x1d;
    public static final int CARTYPE_TJ0105_87_0051_32G = 0x1e;
    public static final int CARTYPE_TJ0039_87_0053_32G = 0x1f;
    public static final int CARTYPE_TJ0039_87_0057_32G = 0x20;
    public static final int CARTYPE_TJ0039_87_0058_32G = 0x21;
    public static final int CARTYPE_TP0014_87_0057_32G = 0x22;
    public static final int CARTYPE_TJ0039_87_0060 = 0x23;
    public static final int CARTYPE_TJ0073_87_0053 = 0x24;
    public static final int CARTYPE_TJ0039_87_0059 = 0x25;
    public static final int CARTYPE_TP0014_87_0058 = 0x26;
    public static final int CARTYPE_TP0003_87_0052 = 0x27;
    public static final int CARTYPE_TJ0157_87 = 0x28;
    /**
     * 35 and 36 equal the car-type codes 0x23 and 0x24, so these two must not be mixed into the
     * same switch as the car types.
     */
    public static final int CAR_SPEED = 35;
    public static final int CAR_TYPE = 36;

    /**
     * 0x1f is 31, filling the gap before 32, and it also equals CARTYPE_TJ0039_87_0053_32G.
     */
    public static final int NETWORK_CONNECT_FAIELD = 0x1f;
    public static final int NETWORK_CONNECT_SUCCESS = 32;
    public static final int UPDATE_UI_VERSION = 33;
    public static final int UPDATE_MCU_VERSION = 34;

    /**
     * These four codes sit at 300–303, clear of every smaller code in this class.
     */
    public static final int DIRECT_CONNECTION_CONNECTED = 300;
    public static final int DIRECT_CONNECTION_DISCONNECTED = 301;
    public static final int SOCKET_CONNECTED = 302;
    public static final int SOCKET_DISCONNECTED = 303;
    public static final int CARTYPE_NONE = -1;


    /**
     * Empty until setPath runs; reading them earlier yields "" and relative paths.
     */
    public static String BASE_PATH = "";
    public static String DB = "";
    public static String FRONT_DB = "";
    public static String REAR_DB = "";
    public static String DELTXT_PATH = "";
    /**
     * Built once at class load from the shared external storage root, not the app-specific
     * directory, so setPath doesn't affect it; it ends with a separator.
     */
    public static final String VIDEO_PATH = Environment.getExternalStorageDirectory().getPath() +
            File.separator + "DYDVR" + File.separator;
    /**
     * These subfolder paths have no trailing separator, unlike VIDEO_PATH, so a file name needs
     * File.separator before it.
     */
    public static final String FRONT_VIDEOPATH = VIDEO_PATH+"front_video";
    public static final String NEW_FRONT_VIDEOPATH = VIDEO_PATH+"new_front_video";
    public static final String REAR_VIDEOPATH = VIDEO_PATH+"rear_video";
    public static final String NEW_REAR_VIDEOPATH = VIDEO_PATH+"new_rear_video";
    public static final String TEMP_REAR_VIDEOPATH = VIDEO_PATH+"temp_rear_video";
    public static String CESHI_PATH = "";
    public static String CESHI_PATH2 = "";
    public static String CESHI_PATH3 = "";
    public static String ZHENGSHI_PATH = "";
    public static String YANFA_PATH = "";
    //添加升级文件路径以车型区分
    public static final String DY350T = "DY350T"+File.separator;
    public static final String DY350T_Q = "DY350T_Q"+File.separator;
    public static final String DY350T_PRO = "DY350T_PRO"+File.separator;
    public static final String DY350T_TCS = "DY350T_TCS"+File.separator;
    public static final String DY350T_TCS_H = "DY350T_TCS_H"+File.separator;
    public static final String DY350T_TCS_S = "DY350T_TCS_S"+File.separator;
    public static final String DY150T_H = "DY150T_H"+File.separator;
    public static final String DY150T = "DY150T"+File.separator;
    public static final String DY150T_H_A = "DY150T_H_A"+File.separator;
    public static final String DY150T_L_S = "DY150T_L_S"+File.separator;
    public static final String DY150T_D_G = "DY150T_D_G"+File.separator;
    public static final String DY150T_H_S = "DY150T_H_S"+File.separator;
    public static final String DY150T_A = "DY150T_A"+File.separator;
    public static final String DY150T_37 = "DY150T_37"+File.separator;
    public static final String DY150T_37_PRO_TCS = "DY150T_37_PRO_TCS"+File.separator;
    public static final String DY150T_36_VIC = "DY150T_36_VIC"+File.separator;
    public static final String DY150T_ARGENTINA = "DY150T_ARGENTINA"+File.separator;
    public static final String DY125T_36_PRO = "DY125T_36_PRO"+File.separator;
    public static final String DYMTM_ADV400 = "DYMTM_ADV400"+File.separator;
    public static final String DY350T_6_TCS_PRO = "DY350T_6_TCS_PRO"+File.separator;
    public static final String DY125T_36_PRO_KOREA = "DY125T_36_PRO_KOREA"+File.separator;
    public static final String DY350T_6_TCS_PRO_SPAIN = "DY350T_6_TCS_PRO_SPAIN"+File.separator;
    public static final String DY350T_6_TCS_PRO_JORDAN = "DY350T_6_TCS_PRO_JORDAN"+File.separator;
    public static final String TP0014_87_0055 = "TP0014_87_0055"+File.separator;
    public static final String TP0014_87_0056 = "TP0014_87_0056"+File.separator;
    public static final String TJ0073_87_0051 = "TJ0073_87_0051"+File.separator;
    public static final String TJ0039_87_0056_32G = "TJ0039_87_0056_32G"+File.separator;
    public static final String TJ0073_87_0052_32G = "TJ0073_87_0052_32G"+File.separator;
    public static final String TJ0039_87_0052_32G = "TJ0039_87_0052_32G"+File.separator;
    public static final String TJ0105_87_0051_32G = "TJ0105_87_0051_32G"+File.separator;
    public static final String TJ0039_87_0053_32G = "TJ0039_87_0053_32G"+File.separator;
    public static final String TJ0039_87_0057_32G = "TJ0039_87_0057_32G"+File.separator;
    public static final String TJ0039_87_0058_32G = "TJ0039_87_0058_32G"+File.separator;
    public static final String TP0014_87_0057_32G = "TP0014_87_0057_32G"+File.separator;
    public static final String TJ0039_87_0060 = "TJ0039_87_0060"+File.separator;
    public static final String TJ0073_87_0053 = "TJ0073_87_0053"+File.separator;
    public static final String TJ0039_87_0059 = "TJ0039_87_0059"+File.separator;
    public static final String TP0014_87_0058 = "TP0014_87_0058"+File.separator;
    public static final String TP0003_87_0052 = "TP0003_87_0052"+File.separator;
    public static final String TJ0157_87 = "TJ0157_87"+File.separator;


    /**
     * Global mutable state readable and writable from anywhere; nothing here guards concurrent
     * access.
     */
    public static String targetAddress = "";
    public static boolean isAddWaterMark = false;
    public static boolean isRearImage = false;
    public static boolean isP2pEnabled = false;
    public static int connectionType = -1;

    /**
     * Derives every app-specific path from getExternalFilesDir(null); with a base of "X/", DB is
     * "X/db" (no trailing separator), FRONT_DB is "X/db/front.db", and each mode folder such as
     * CESHI_PATH is "X/CeShi/" with one.
     */
    public static void setPath(Context context) {
        BASE_PATH = context.getExternalFilesDir(null).getPath() + File.separator;
        DB = BASE_PATH + "db";
        FRONT_DB = DB + File.separator + "front.db";
        REAR_DB = DB + File.separator + "rear.db";
        DELTXT_PATH = BASE_PATH + "delfile.txt";
        CESHI_PATH = BASE_PATH+"CeShi"+ File.separator;
        CESHI_PATH2 = BASE_PATH+"CeShi2"+File.separator;
        CESHI_PATH3 = BASE_PATH+"CeShi3"+File.separator;
        ZHENGSHI_PATH = BASE_PATH+"ZhengShi"+File.separator;
        YANFA_PATH = BASE_PATH+"YanFa"+File.separator;
    }

    /**
     * Toast requires a thread with a Looper, normally the UI thread.
     */
    public static void showToastInfo(Context context, int stringId) {
        Toast.makeText(context, context.getString(stringId), Toast.LENGTH_SHORT).show();
    }


    /**
     * A missing directory is created and null is returned instead of an empty array; an existing
     * path goes to listFiles, which can also return null (for example when the path is a plain
     * file), so callers must null-check either way.
     */
    public static File[] getFileList(String strPath) {
        File dir = new File(strPath);
        if (!dir.exists()) {
            dir.mkdirs();
            return null;
        }
        return dir.listFiles();
    }

    /**
     * Returns an empty list for directories and for names not ending in "txt"; the check has no
     * dot, so a name like "notestxt" also passes.
     */
    public static List<String> getFileContent(File file) {
        List<String> fileContent = new ArrayList<>();
        if (file.isDirectory()) return fileContent;
        if (!file.getName().endsWith("txt")) return fileContent;
        try {
            // Reads as UTF-8 one line at a time; on an I/O error the message is logged and the
            // lines read so far are returned.
            InputStream instream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            // readLine strips line terminators, so the list holds bare text.
            while ((line = buffreader.readLine()) != null) {
                fileContent.add(line);
            }
            instream.close();
        } catch (FileNotFoundException e) {
            Log.d("TestFile", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("TestFile", e.getMessage());
        }
        return fileContent;
    }

    /**
     * 将 2019-10-29-05-05-02-front.mp4 形式的文件名解析成: 2019-10-29 05:05:02.mp4
     */
    public static String changeParseDate(String fileName) {
        // Takes the first 10 characters as the date, skips the one separator after them, keeps
        // everything up to the last '-' (dropping the "front"/"rear" suffix and extension) and
        // turns its dashes into colons; names shorter than 10 characters throw
        // StringIndexOutOfBoundsException.
        Log.d("jiejie", "changeParseDate: " + fileName);
        String date = fileName.substring(0, "yyyy-MM-dd".length());
        String time = fileName.substring(date.length() + 1,
                fileName.lastIndexOf("-")).replaceAll("-", ":");
        return date + " " + time + ".mp4";
    }

    /**
     * Inverse of changeParseDate: "2019-10-29 05:05:02.mp4" with currTypes 1 gives
     * "2019-10-29-05-05-02-front.mp4", with 2 the "-rear" form, and any other value gives null; an
     * empty name returns "", and a name with no space makes indexOf return -1 and substring throw.
     */
    public static String changeParseDate1(String fileName, int currTypes) {
        if (fileName.equals("")) return "";
        String videoName = null;
        String date = fileName.substring(0, fileName.indexOf(" "));
        String time = fileName.substring(fileName.indexOf(" ") + 1,
                fileName.lastIndexOf(".")).replaceAll(":", "-");
        if (currTypes == 1) {
            videoName = date + "-" + time + "-front" + ".mp4";
        } else if (currTypes == 2) {
            videoName = date + "-" + time + "-rear" + ".mp4";
        }
        return videoName;
    }

    /**
     * Returns a fraction, not a percentage, with one decimal: 512 of 1024 gives 0.5 → "0.5", 1000
     * of 1000 gives "1.0"; DecimalFormat rounds half-even and uses the default locale's decimal
     * separator, and a fileSize of 0 produces the format's infinity or NaN symbol.
     */
    public static String division(long oldDataSize, long fileSize) {
        DecimalFormat df;
        String percentage = "";
        float ratio = (float) oldDataSize / (float) fileSize;
        df = new DecimalFormat("0.0");
        percentage = df.format(ratio);
        return percentage;
    }
    /**
     * getModelFilePath
     * @return the model file path;
     * 将assets 下的文件放到data/包名/files目录下并命名
     */
    public static String getModelFilePath(Context context,String name) {
        // The copy runs first so the returned path points at an existing file; if the copy fails
        // the path is still returned.
        copyFileIfNeed(context, name); //拷贝文件到files目录下并命名为name
        return context.getFilesDir().getAbsolutePath() + File.separator + name;
    }

    /**
     * copyFileIfNeed 拷贝文件到files目录下
     */
    private static void copyFileIfNeed(Context context,String name) {
        OutputStream myOutput = null;
        InputStream myInput = null;
        try {
            File model = new File(context.getFilesDir(), name);
            //从assets目录中复制到data/包名/files目录中
            myInput = context.getAssets().open(name); //获取到assets 路径下的文件
            // Copies only when the stored file's length differs from the byte count the asset
            // stream reports as available; a missing file has length 0, so it is written unless
            // the asset is empty, while a same-sized file with different content is kept as is.
            if (model.length() != myInput.available()) {
                myOutput = new FileOutputStream(model);
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // 1024 bytes.
                int length = myInput.read(buffer);
                while (length > 0) {
                    myOutput.write(buffer, 0, length);
                    length = myInput.read(buffer);
                }

                myOutput.flush();
            }
        } catch (IOException e) {
            // Failures such as a missing asset are only printed; the finally block still closes
            // whichever streams were opened.
            e.printStackTrace();
        }
        finally {
            if (myOutput != null) {
                try {
                    myOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (myInput != null) {
                try {
                    myInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the file's MD5 as a 32-character lowercase hex string, or null if the file can't be
     * opened or read or MD5 is unavailable.
     */
    public static String md5ForFile(File file)  {
        MessageDigest messageDigest;
        int buffersize = 1024;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            FileInputStream fis = new FileInputStream(file);
            DigestInputStream dis = new DigestInputStream(fis, messageDigest);
            byte[] buffer = new byte[buffersize];

            while (dis.read(buffer) > 0) ;
            dis.close();

            messageDigest = dis.getMessageDigest();

            byte[] array = messageDigest.digest();
            StringBuilder sb = new StringBuilder(array.length * 2);
            for (byte b : array) {
                // Integer.toHexString drops leading zeros, so a byte 0x0a would give "a";
                // prefixing "0" makes it "0a", keeping two characters per byte and 32 for the
                // 16-byte digest.
                if ((b & 0xFF) < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 0xFF));
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after one of the exceptions above.
        return null;
    }
}
