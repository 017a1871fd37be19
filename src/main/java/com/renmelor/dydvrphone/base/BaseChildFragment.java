/*
 * Base screen that lists recorded camera videos read from a front and a rear SQLite database, with
 * pull-to-refresh, selection buttons and a download progress popup. When the view is created it
 * binds the views, creates the two lists and a thread pool, and then starts a refresh; subclasses
 * handle onRefresh and the EventBus callback getReceiveAllInfo. sortData reloads the front list
 * (index 0) or the rear list (index 1) from its database and sorts it newest first. addWaterMark
 * stamps a per-second time overlay on a video and reports progress and completion over EventBus.
 * downloadHandler shows, updates and closes the progress popup, and lifecycle callbacks set the
 * isPause and isCloseCheckHandler flags that subclasses can read.
 */
package com.renmelor.dydvrphone.base;

import VideoHandle.EpEditor;
import VideoHandle.EpText;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.bean.VideoInfo;
import com.renmelor.dydvrphone.customview.DownLoadProgressPopupWindow;
import com.renmelor.dydvrphone.customview.MyHeaderRefreshLayout;
import com.renmelor.dydvrphone.customview.MyLineraLayoutManger;
import com.renmelor.dydvrphone.customview.StorageWarnWindow;
import com.renmelor.dydvrphone.service.PhoneService;
import com.renmelor.dydvrphone.util.RecycleViewDivider;
import com.renmelor.dydvrphone.util.Utils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment基类
 */

public abstract class BaseChildFragment extends BaseFragment implements OnRefreshListener, DownLoadProgressPopupWindow.CancelDownLoadCallBack {


    private static final String TAG = "BaseChildFragment";
    @BindView(R.id.rv_view)
    protected RecyclerView rvView;
    @BindView(R.id.sr_fresh)
    protected SmartRefreshLayout srFresh;
    @BindView(R.id.ll_delmode)
    protected LinearLayout llDelmode;
    @BindView(R.id.bt_download)
    protected Button btDownload;
    @BindView(R.id.bt_delfile)
    protected Button btDelfile;
    @BindView(R.id.bt_selectall)
    Button btSelectall;
    @BindView(R.id.bt_canceldel)
    Button btCanceldel;
    /**
     * Bound separately from the binder held by BaseFragment, and released in onDestroyView rather
     * than onDestroy.
     */
    Unbinder unbinder;
    protected MyHeaderRefreshLayout refreshHeader;
    protected PhoneService phoneService;

    /**
     * Cached pool created per view; threads are made on demand and reused.
     */
    protected ExecutorService es;
    /**
     * Reused by sortData: each reload clears these same instances, so a list a caller holds
     * changes on the next load.
     */
    protected List<VideoInfo> frontDatas;
    protected List<VideoInfo> rearDatas;
    /**
     * Created in initView and shared by getFormatValue; it stays null until initView has run.
     */
    private SimpleDateFormat simpleDateFormat;
    protected Lock lock=new ReentrantLock();
    protected Condition condition=lock.newCondition();
    protected StorageWarnWindow storageWarnWindow;
    protected DownLoadCallBack downLoadCallBack;

    protected boolean isDownLoadVideoFile;
    protected String curDownloadFilePath;
    protected boolean isDownLoadDBFileSuccess;
    protected boolean selectDownload;
    @Override
    protected int getLayout() {
        return R.layout.fragment_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // Must be set before addWaterMark runs, because setText passes this font path to every
        // overlay.
        ttfPath = Utils.getModelFilePath(getActivity(), "Mazda.ttf");
        // The lists and phoneService are set before initView, because its autoRefresh starts the
        // subclass refresh, which may read them.
        frontDatas = new ArrayList<>();
        rearDatas = new ArrayList<>();
        phoneService = ((MyApplication) getActivity().getApplicationContext()).getPhoneService();
        // Must exist before the first refresh, in case the subclass refresh puts work on it.
        es = Executors.newCachedThreadPool();
        setFreshLinstener();
        initView();
        return view;
    }

    protected void initView() {
        MyLineraLayoutManger linearLayoutManager = new MyLineraLayoutManger(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvView.setLayoutManager(linearLayoutManager);
        // Draws a black divider between rows, using the size and margin arguments passed here.
        rvView.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 3, 10, 10, getActivity().getResources().getColor(R.color.colorBlack)));
        simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Starts a refresh at once, which calls onRefresh on this fragment through the listener
        // set in setFreshLinstener.
        srFresh.autoRefresh();
    }

    protected void setFreshLinstener() {
        // The layout's refresh header must be a MyHeaderRefreshLayout, or this cast throws.
        refreshHeader = (MyHeaderRefreshLayout) srFresh.getRefreshHeader();
        refreshHeader.onFinish(srFresh, false);
        // Must run before initView's autoRefresh, or the first refresh would reach no listener.
        srFresh.setOnRefreshListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set back to false in onResume, so the flag is true only between onDestroyView and the
        // next resume.
        isCloseCheckHandler=true;
        unbinder.unbind();
    }

    @OnClick({R.id.bt_download, R.id.bt_delfile, R.id.bt_selectall, R.id.bt_canceldel})
    public void onViewClicked(View view) {

    }


    /**
     * Works only for type "camera": index 0 reloads frontDatas from FRONT_DB, index 1 reloads
     * rearDatas from REAR_DB. The list is sorted in place and returned. The result is null when
     * the list stays empty, or when the index or type is anything else.
     */
    public List<VideoInfo> sortData(int index, String type) {
        if (type.equals("camera")) {
            switch (index) {
                case 0:
                    // Clearing first keeps rows from the last load from showing up twice, since
                    // getSqilteData only appends.
                    if (frontDatas != null && !frontDatas.isEmpty()) frontDatas.clear();

                    getSqilteData(index, type, Utils.FRONT_DB);
                    if (frontDatas != null && !frontDatas.isEmpty()) {
                        sortTimeData(frontDatas);
                        return frontDatas;
                    }
                    break;
                case 1:
                    if (rearDatas != null && !rearDatas.isEmpty()) rearDatas.clear();
                    getSqilteData(index, type, Utils.REAR_DB);
                    if (rearDatas != null && !rearDatas.isEmpty()) {
                        sortTimeData(rearDatas);
                        return rearDatas;
                    }
                    break;
                default:
                    break;
            }
        }
        return null;
    }


    /**
     * 从sqlite库中获取数据
     */
    public void getSqilteData(int index, String type, String localurl) {
        Cursor cursor;
        SQLiteDatabase sqd;
        try {
            if (type.equals("camera")) {
                switch (index) {
                    case 0:
                        // The database file at localurl is opened, or created if it is missing.
                        // All rows of table "camera" are read in no set order, and sorting happens
                        // later in sortData.
                        sqd = SQLiteDatabase.openOrCreateDatabase(localurl, null);
                        cursor = sqd.query("camera",
                                new String[]{"filename", "filesize"},
                                null
                                , null, null, null, null);
                        while (cursor.moveToNext()) {
                            String name = cursor.getString(cursor.getColumnIndex("filename"));
                            int videoSize = cursor.getInt(cursor.getColumnIndex("filesize"));
                            // Converts the stored file name into the date text that getFormatValue
                            // later parses for sorting.
                            name = Utils.changeParseDate(name);
                            // Rows with a negative size are skipped; a size of zero is kept.
                            if (videoSize >= 0) {
                                VideoInfo videoInfo = new VideoInfo(name, "" + videoSize);
                                if (frontDatas != null) frontDatas.add(videoInfo);
                            }
                        }
                        cursor.close();
                        sqd.close();
                        break;
                    case 1:
                        sqd = SQLiteDatabase.openOrCreateDatabase(localurl, null);
                        cursor = sqd.query("camera",
                                new String[]{"filename", "filesize"},
                                null
                                , null, null, null, null);
                        while (cursor.moveToNext()) {
                            String name = cursor.getString(cursor.getColumnIndex("filename"));
                            int videoSize = cursor.getInt(cursor.getColumnIndex("filesize"));
                            name = Utils.changeParseDate(name);
                            if (videoSize >= 0) {
                                VideoInfo videoInfo = new VideoInfo(name, "" + videoSize);
                                if (rearDatas != null) rearDatas.add(videoInfo);
                            }
                        }
                        cursor.close();
                        sqd.close();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * 对数据按时间倒序排序
     */
    protected List sortTimeData(List<VideoInfo> datas) {
        try {
            // Newest first: the later date gets the lower position. Entries whose date can't be
            // parsed come before all dated ones. Two dated entries with the same time compare
            // equal, and Collections.sort is stable, so they keep their relative order.
            Collections.sort(datas, new Comparator<VideoInfo>() {
                @Override
                public int compare(VideoInfo o1, VideoInfo o2) {
                    Date date1 = getFormatValue(o1.getVideoDate());
                    Date date2 = getFormatValue(o2.getVideoDate());
                    if (date1 == null && date2 == null) return 0;
                    if (date1 == null) return -1;
                    if (date2 == null) return 1;
                    if (date1.before(date2)) return 1;
                    if (date1.after(date2)) return -1;
                    return 0;

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * 获取该时间对应的Date
     */
    protected Date getFormatValue(String value) {
        if (value == null) return null;
        if (value.equals("")) return null;

        try {
            if (!value.equals("")) {
                //去掉小数点及之后的部分
                value=value.substring(0,value.indexOf("."));
                Log.d(TAG, "getFormatValue: "+value);
                return simpleDateFormat.parse(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }




    /**
     * 对文件列表按时间进行排序显示
     */
    protected List sortFileTimeData(List<File> datas) {
        if (datas.isEmpty()) return new ArrayList<>();
        Collections.sort(datas, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // A name without a date sorts after the dated ones; equal dates compare equal.
                Date date1 = null;
                Date date2 = null;
                try {
                    date1 = getFormatValue(Utils.changeParseDate(o1.getName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    date2 = getFormatValue(Utils.changeParseDate(o2.getName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (date1 == null) return date2 == null ? 0 : 1;
                if (date2 == null) return -1;
                // Arguments reversed, so newer files come first.
                return date2.compareTo(date1);
            }
        });
        return datas;
    }



    /**
     * 重新写入待删除文件列表
     */
    protected void appendDelFile(List<String> delDatas, String filePath, int type) {
        // The list file is rebuilt from scratch each call, so an empty delDatas leaves an empty
        // file.
        File delFile = new File(filePath);
        if (delFile.exists()) delFile.delete();
        try {
            delFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(delFile);
            for (int i = 0; i < delDatas.size(); i++) {
                // Each entry is converted with changeParseDate1 according to type and written as
                // one line ending in '\n', using the platform default charset.
                String videoPath = Utils.changeParseDate1(delDatas.get(i), type);
                fileOutputStream.write(videoPath.getBytes());
                fileOutputStream.write("\n".getBytes());
            }
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除选中的文件
     */
    protected void delSelectFile(File file) {
        try {
            if (file.exists()) {
                // A missing file is skipped, and the boolean result of delete is ignored.
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void setDownLoadLinstener(DownLoadCallBack downLoadCallBack) {
        this.downLoadCallBack = downLoadCallBack;
    }
    /**
     * Font file path found in onCreateView and used for every watermark text.
     */
    private String ttfPath;

    public interface DownLoadCallBack{
        void setCurLoadingStauts(boolean isDownLoading,int downLoadType);
    }

    /**
     * Runs on a new thread. On success the source fileName is deleted and destPath is posted: type
     * 0 as event 7 and type 1 as event 10; other type values post nothing. On failure the source
     * is kept and event 4 is posted, which ends the download (or moves a batch on).
     */
    protected void addWaterMark(int type, String fileName, String destPath) {
        Log.d(TAG, "fileName: "+fileName );
        // The work runs on its own thread so video encoding stays off the caller's thread. The
        // OnEditorListener callbacks may run on a worker thread; EventBus hands them to MAIN-mode
        // subscribers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EpVideo epvideo = new EpVideo(fileName);
                    // A duration of 180 gives 179 one-second text overlays, covering seconds 0 to
                    // 179.
                    setText(epvideo, ttfPath, 180, fileName);
                    EpEditor.exec(epvideo, new EpEditor.OutputOption(destPath), new OnEditorListener() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "onSuccess: MARK");
                            File file = new File(fileName);
                            // The original is deleted only after a successful encode, so the
                            // watermarked copy at destPath replaces it.
                            file.delete();
                            switch (type) {
                                case 0:
                                    EventBus.getDefault().post(new MessageEvent(destPath, Utils.FRONT_PROGRESS_COMPLETED, null, -1));
                                    break;
                                case 1:
                                    EventBus.getDefault().post(new MessageEvent(destPath, Utils.REAR_PROGRESS_COMPLETED, null, -1));
                                    break;
                            }
                        }

                        @Override
                        public void onFailure() {
                            Log.d(TAG, "onFailure: MARK");
                            EventBus.getDefault().post(new MessageEvent("", Utils.FILE_NOEXISTS, null, -1));

                        }

                        @Override
                        public void onProgress(float progress) {
                            Log.d(TAG, "onProgress: MARK"+progress);
                            // Out-of-range progress is clamped to 0.1: a value of 0.1 or less, or
                            // above 1, becomes 0.1. So the front values posted run from 110
                            // (progress 0.1) to 200 (progress 1.0); 0.5 gives 150.
                            if (progress<=0.1 || progress>1) progress=0.1f;
                            switch (type) {
                                case 0:
                                    EventBus.getDefault().post(new MessageEvent("" + (int) (100 + progress * 100), Utils.FRONT_SHOW_PROGRESS, null, -1));
                                    break;
                                case 1:
                                    // With Utils.isRearImage the rear value is offset by 200
                                    // instead of 100, so 0.5 gives 250 rather than 150.
                                    if (Utils.isRearImage)
                                        EventBus.getDefault().post(new MessageEvent("" + (int) (200 + progress * 100), Utils.REAR_SHOW_PROGRESS, null, -1));
                                    else EventBus.getDefault().post(new MessageEvent("" + (int) (100 + progress * 100), Utils.REAR_SHOW_PROGRESS, null, -1));
                                    break;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 添加水印
     */
    private void setText(EpVideo epVideo, String ttfpath, int duration, String filename) {
        Log.d(TAG, "ttfpath: "+ttfpath);
        Log.d(TAG, "setText: "+filename);
        // File name after the last '/'. The part before its last '-' must match
        // yyyy-MM-dd-HH-mm-ss. If parsing fails, time stays 0, and the overlays count up from the
        // epoch in the device time zone.
        String targetName = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
        Log.d(TAG, "targetName: "+targetName);
        String curTime = targetName.substring(0, targetName.lastIndexOf("-"));
        long time = 0;
        try {
            time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").parse(curTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Overlay i shows time plus i seconds, during video seconds i to i+1, at position 80,41
        // with size 30 in yellow; hours, minutes and seconds are joined by '-' rather than ':'.
        for (int i = 0; i < duration - 1; i++) {
            long addTexttime = time + i * 1000;
            String addtime = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date(addTexttime));
            epVideo.addText(new EpText(80, 41, 30, EpText.Color.Yellow, ttfpath, addtime, new EpText.Time(i, i + 1)));
        }

    }

    /**
     * 扫描文件到媒体库中
     */

    protected void scanToMedia(Context context, String destPath) {
        Log.d(TAG, "scanToMedia: "+destPath);
        // Asks the media scanner to index destPath so gallery apps can see the new file.
        Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(destPath)));
        context.sendBroadcast(intent);
    }


    /**
     * 从数据库中获取视频的大小
     */
    protected int getDbVideoSize(String fileName, int camid) {
        SQLiteDatabase front_sqLiteDatabase;
        SQLiteDatabase rear_sqLiteDatabase;
        Cursor front_cursor;
        Cursor rear_cursor;
        int videosize=0;
        switch (camid){
            case 1:
                front_sqLiteDatabase=SQLiteDatabase.openOrCreateDatabase(Utils.FRONT_DB,null);
                front_cursor=front_sqLiteDatabase.query("camera",
                        new String[]{"filesize"},"filename=?",
                        new String[]{fileName},null,null,null);
                // Only the filesize of rows whose filename equals fileName exactly is read.
                while (front_cursor.moveToNext()){
                    videosize= front_cursor.getInt(front_cursor.getColumnIndex("filesize"));
                }
                front_cursor.close();
                front_sqLiteDatabase.close();
                break;
            case 2:
                rear_sqLiteDatabase=SQLiteDatabase.openOrCreateDatabase(Utils.REAR_DB,null);
                rear_cursor=rear_sqLiteDatabase.query("camera",
                        new String[]{"filesize"},"filename=?",
                        new String[]{fileName},null,null,null);
                while (rear_cursor.moveToNext()){
                    videosize= rear_cursor.getInt(rear_cursor.getColumnIndex("filesize"));
                }
                rear_cursor.close();
                rear_sqLiteDatabase.close();
                break;
            default:break;
        }
        return videosize ;
    }


    @Override
    public void onResume() {
        super.onResume();
        isCloseCheckHandler=false;
        Log.d(TAG, "onResume: ");
        // Cleared here and set in onPause, so it is true only while the fragment is paused.
        isPause=false;
    }

    protected boolean isPause;
    protected  int oldProgress;


    @Override
    public void onPause() {
        super.onPause();
        isPause=true;
        Log.d(TAG, "onPause: ");
    }

    private String logoPath;
    protected int cancelDownloadCount;

    protected boolean isCancelDownLoad;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * messages are handled on that thread. what 1 shows progress, what 2 closes the popup, and
     * what 3 starts a refresh.
     */
    protected Handler downloadHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // arg1 and arg2 are shown as "current/total"; for example, 3 and 5 give "3/5".
                    // obj must be a String name, or the cast throws.
                    int curProgress=msg.arg1;
                    int totalProgreess=msg.arg2;
                    String  downloadName= (String) msg.obj;
                    // A popup that exists but is no longer showing is replaced by a new one, as is
                    // a missing popup. Either way the new popup gets this fragment as its cancel
                    // listener.
                    if (downLoadprogressPopupWindow!=null&&!downLoadprogressPopupWindow.isShowing()){
                        Log.d(TAG, "downLoadprogressPopupWindow->hide");
                        downLoadprogressPopupWindow = new DownLoadProgressPopupWindow(getActivity(), phoneService);
                        downLoadprogressPopupWindow.setCancelDownloadLinstener(BaseChildFragment.this);
                    }else if (downLoadprogressPopupWindow==null){
                        Log.d(TAG, "downLoadprogressPopupWindow==null");
                        downLoadprogressPopupWindow = new DownLoadProgressPopupWindow(getActivity(), phoneService);
                        downLoadprogressPopupWindow.setCancelDownloadLinstener(BaseChildFragment.this);

                    }
                    downLoadprogressPopupWindow.setMessage(downloadName, 4, curProgress+"/"+totalProgreess);
                    break;
                case 2:
                    if (downLoadprogressPopupWindow!=null){
                        downLoadprogressPopupWindow.dismiss();
                        // Clearing the field makes the next what 1 message build a new popup.
                        downLoadprogressPopupWindow=null;
                    }
                    break;
                case 3:
                    // Same path as the first refresh: onRefresh runs through the listener.
                    srFresh.autoRefresh();
                    break;
                default:break;
            }
        }
    };

    protected DownLoadProgressPopupWindow downLoadprogressPopupWindow;
    private BroadcastReceiver phoneBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            action.equals(Intent.ACTION_NEW_OUTGOING_CALL);
        }
    };
    protected int curProgress;
    protected boolean isCloseCheckHandler;
    protected boolean isForbidVideo;
    protected boolean closeDvr=false;


}
