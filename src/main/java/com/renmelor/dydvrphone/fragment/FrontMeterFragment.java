/*
 * Lists the front camera's mileage-mode recordings, and downloads, batch-downloads, deletes and
 * refreshes them by sending numbered commands through phoneService.downVideo. Replies from the
 * service come back through getReceiveAllInfo, which moves progress into the popup and
 * curProgress, clears or sets the shared busy flag isDownLoadVideoFile, and wakes the batch
 * worker. The main-thread handler rebuilds the list from frontDatas when a refresh ends.
 * checkProgressHandler is a watchdog that cancels a transfer whose progress stalls. A batch
 * download holds lock on an executor thread and waits on condition once per file, so a completion,
 * a missing file or a cancel must signal it before the next request goes out.
 */
package com.renmelor.dydvrphone.fragment;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.activity.FrontActivity;
import com.renmelor.dydvrphone.activity.KeyPointMediaPlayerActivity;
import com.renmelor.dydvrphone.adapter.MeterAdapter;
import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.base.BaseActivity;
import com.renmelor.dydvrphone.base.BaseChildFragment;
import com.renmelor.dydvrphone.bean.VideoInfo;
import com.renmelor.dydvrphone.customview.CloseDvrPopupWindow;
import com.renmelor.dydvrphone.customview.DownLoadProgressPopupWindow;
import com.renmelor.dydvrphone.customview.StorageWarnWindow;
import com.renmelor.dydvrphone.util.Utils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 前置里程模式fragment
 */
public class FrontMeterFragment extends BaseChildFragment {
    private static final String TAG = "FrontMeterFragment";
    /**
     * Replaced by a new adapter each time handler finishes a refresh, so the click handlers always
     * act on the list that is currently shown; it stays null until the first refresh result or
     * unconsumed timeout reaches handler.
     */
    private MeterAdapter meterAdapter;

    @Override
    public void onViewClicked(View view) {
        // The parent class handles the click first, then the button id picks one of the four list
        // operations below.
        super.onViewClicked(view);
        switch (view.getId()) {
            case R.id.bt_selectall:
                meterAdapter.setSelectAllData();
                break;
            case R.id.bt_download:
                Log.d(TAG, "onViewClicked: ");
                // While this is true, a finished file wakes the batch worker instead of opening
                // the player, and the progress popup is kept open between files.
                selectDownload = true;
                // The selection is copied into a new list before clearDelData runs, so the worker
                // iterates over this snapshot and not over the adapter's live selection.
                List<String> downloadDatas = new ArrayList<>();
                downloadDatas.addAll(meterAdapter.getDownLoadSelectData());
                if (downloadDatas.isEmpty()) {
                    ((BaseActivity) getActivity()).showToastInfo("没有可下载的文件");
                    return;
                }
                //检测下载进度是否更新
                isCloseCheckHandler=false;
                // Starts the progress watchdog, which re-checks every 5 seconds; a check still
                // queued from an earlier download is dropped so only one chain runs.
                checkProgressHandler.removeMessages(Utils.CHECK_DOWNLOAD_PROGRESS);
                checkProgressHandler.sendEmptyMessageDelayed(Utils.CHECK_DOWNLOAD_PROGRESS, 5 * 1000);
                meterAdapter.clearDelData();
                //隐藏操作按钮
                llDelmode.setVisibility(View.GONE);
                // The worker holds lock for the whole batch; condition.await releases it while
                // waiting, which lets getReceiveAllInfo and getCancelDownStatus take it to signal.
                es.execute(new Runnable() {
                    @Override
                    public void run() {
                        lock.lock();
                        try {
                            for (int i = 0; i < downloadDatas.size(); i++) {
                                // The service is fetched lazily from the application if the
                                // fragment does not hold one yet.
                                if (phoneService == null) {
                                    phoneService = ((MyApplication) getActivity().getApplicationContext()).getPhoneService();
                                }
                                Log.d(TAG, "onlick->download: " + i);
                                // Once a cancel sets isCancelDownLoad, the remaining iterations
                                // run without requesting anything, so the loop ends quickly.
                                if (!isCancelDownLoad) {
                                    Log.d(TAG, "downloadfileName: " + downloadDatas.get(i));
                                    Message message = Message.obtain();
                                    // arg1 is the 1-based position and arg2 the total; for
                                    // example, the third of five files posts arg1=3 and arg2=5.
                                    message.arg1 = i + 1;
                                    message.arg2 = downloadDatas.size();
                                    message.what = 1;
                                    message.obj = downloadDatas.get(i);
                                    downloadHandler.sendMessage(message);
                                    Thread.sleep(1000);
                                    // Each file's progress is watched from 0, not from the last one's.
                                    curProgress = 0;
                                    // Command 0 with a file name is the same download request that
                                    // a single tap sends in onViewClick.
                                    phoneService.downVideo(downloadDatas.get(i), 0);
                                    // Waits until FRONT_PROGRESS_COMPLETED in getReceiveAllInfo or
                                    // getCancelDownStatus signals, so files are requested strictly
                                    // one after another.
                                    condition.await();
                                    Log.d(TAG, "await->end");
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, including an InterruptedException from sleep or
                            // await, ends the batch here, and finally still resets the state and
                            // releases the lock.
                            selectDownload = false;
                            e.printStackTrace();
                        } finally {
                            Log.d(TAG, "finally");
                            if (!isCancelDownLoad) {//取消下载不是主动下载结束
                                Message message = Message.obtain();
                                // Unless the batch was cancelled, message 3 and then message 2 go
                                // to downloadHandler. After a cancel, getCancelDownStatus and
                                // handler message 3 take care of the window instead.
                                message.what = 3;
                                downloadHandler.sendMessage(message);
                                Message message1 = Message.obtain();
                                message1.what = 2;
                                downloadHandler.sendMessage(message1);
                            }
                            // All three flags are reset while the lock is still held, so a later
                            // batch starts from a clean state.
                            isDownLoadVideoFile = false;
                            isCancelDownLoad = false;
                            //设置全局下载为false
                            selectDownload = false;
                            lock.unlock();
                        }
                    }
                });
                break;
            case R.id.bt_delfile:
                //全未选择就给出提示
                List<String> delDatas = new ArrayList<>();
                // Deletion uses getSelectData rather than getDownLoadSelectData, and the selection
                // is cleared before the empty check, so an empty delete also leaves nothing
                // selected.
                delDatas.addAll(meterAdapter.getSelectData());
                meterAdapter.clearDelData();
                if (delDatas.isEmpty()) {
                    ((FrontActivity) getActivity()).showToastInfo("请选择删除文件");
                    return;
                }
                es.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The names are written to the delete list file before command 7 is sent.
                        // Both steps run on the same worker, so the command always follows the
                        // completed write.
                        appendDelFile(delDatas, Utils.DELTXT_PATH, 1);
                        phoneService.downVideo("", 7);
                    }
                });
                //隐藏操作按钮
                llDelmode.setVisibility(View.GONE);
                // This popup is opened with message type 3, and its progress is then driven by
                // FRONT_DELETE_BATCHES_PROGRESS.
                downLoadprogressPopupWindow = new DownLoadProgressPopupWindow(getActivity(), phoneService);
                downLoadprogressPopupWindow.setMessage("", 3, "");
                // Marking the fragment busy makes onRefresh skip its data request until
                // FRONT_DELETE_BATCHES_PROGRESS reports 100.
                isDownLoadVideoFile = true;
                // The second argument is 2 for deletion; download paths in this file pass 1.
                downLoadCallBack.setCurLoadingStauts(isDownLoadVideoFile, 2);
                break;
            case R.id.bt_canceldel:
                // Undoes the long-press selection without deleting anything.
                meterAdapter.cancelDelData();
                //隐藏操作按钮
                llDelmode.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs on the looper of the thread that builds the fragment. Message 1 means list data is
     * ready, message 2 is the refresh timeout, and message 3 closes the progress window after a
     * cancel. Only 1 and an unconsumed 2 go on to rebuild the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    refreshHeader.checkDownLoadDBFile(true);
                } else if (msg.what == 2) {
                    // Message 2 is the 10 second refresh timeout. If UPDATE_FRONT_RECYCLEVIEW or
                    // FRONT_DBFILE_NOEXISTS already reported a result, the flag is consumed and
                    // nothing else happens.
                    if (isDownLoadDBFileSuccess) {
                        isDownLoadDBFileSuccess = false;
                        return;
                    }
                    refreshHeader.checkDownLoadDBFile(false);
                }else if(msg.what==3){//取消下载后关闭进度窗口
                    // Message 3 arrives five seconds after getCancelDownStatus and stops the
                    // service-side transfer.
                    if (phoneService!=null){
                        phoneService.cancelVideoFileDownLoad();
                    }
                    // The toast and the restore command 23 are sent only if the popup is still
                    // showing. If a completion or the user already closed it, only the service
                    // cancel above runs.
                    if (downLoadprogressPopupWindow != null && downLoadprogressPopupWindow.isShowing()) {
                        downLoadprogressPopupWindow.dismiss();
                        ((BaseActivity)getActivity()).showToastInfo("取消下载成功！");
                        //取消下载成功后，还原数据
                        if (phoneService!=null){
                            phoneService.downVideo("",23);
                        }
                        isDownLoadVideoFile=false;
                    }
                    return;
                }
                // Both a successful load and a timeout end the pull-to-refresh animation, and the
                // list is rebuilt from whatever frontDatas holds, which may be empty.
                if (srFresh != null) {
                    srFresh.finishRefresh();
                }
                Log.d(TAG, "handleMessage: " + frontDatas.toString());
                meterAdapter = new MeterAdapter(frontDatas, getActivity(), 0);
                meterAdapter.setOnLinstener(new MeterAdapter.AdapterCallBack() {
                    @Override
                    public void onViewClick(VideoInfo videoInfo) {
                        if (closeDvr) {
                            new CloseDvrPopupWindow(getActivity());
                            return;
                        }
                        if (isForbidVideo) {
                            ((BaseActivity) getContext()).showToastInfo("骑行过程中，请勿下载视频");
                            return;
                        }
                        // Free space picks the path. At 10 or more the download starts at once.
                        // From 1 up to under 10, a StorageWarnWindow asks first. Below 1 the
                        // download is refused. For example, 5 shows the warning and starts only if
                        // the user confirms.
                        if (((FrontActivity) getActivity()).getSdFreeSize() >= 10) {
                            if (phoneService != null) {
                                // The busy flag is set and curProgress is reset before the
                                // request, so the watchdog armed below compares against zero and
                                // onRefresh will not start a data request during the transfer.
                                isDownLoadVideoFile = true;
                                isCloseCheckHandler=false;
                                curProgress=0;
                                downLoadCallBack.setCurLoadingStauts(isDownLoadVideoFile, 1);
                                phoneService.downVideo(videoInfo.getVideoDate(), 0);
                                downLoadprogressPopupWindow = new DownLoadProgressPopupWindow(getActivity(), phoneService);
                                // The popup's cancel button calls back into getCancelDownStatus
                                // through this fragment.
                                downLoadprogressPopupWindow.setCancelDownloadLinstener(FrontMeterFragment.this);
                                downLoadprogressPopupWindow.setMessage(videoInfo.getVideoDate(), 2, "");
                                // Any pending watchdog check is dropped before a new one is armed,
                                // so only one five-second chain runs.
                                checkProgressHandler.removeMessages(Utils.CHECK_DOWNLOAD_PROGRESS);
                                checkProgressHandler.sendEmptyMessageDelayed(Utils.CHECK_DOWNLOAD_PROGRESS, 5 * 1000);
                            }
                        } else if (((FrontActivity) getActivity()).getSdFreeSize() >= 1 && ((FrontActivity) getActivity()).getSdFreeSize() < 10) {
                            storageWarnWindow = new StorageWarnWindow(getActivity());
                            storageWarnWindow.setOnStroageWarnLinstener(new StorageWarnWindow.StorageWarnCallBack() {
                                @Override
                                public void getDownloadStatus(boolean isDownload) {
                                    // Same start sequence as the direct path above, run only when
                                    // the user accepts the storage warning.
                                    if (isDownload) {
                                        if (phoneService != null) {
                                            isDownLoadVideoFile = true;
                                            isCloseCheckHandler=false;
                                            curProgress=0;
                                            downLoadCallBack.setCurLoadingStauts(isDownLoadVideoFile, 1);
                                            phoneService.downVideo(videoInfo.getVideoDate(), 0);
                                            downLoadprogressPopupWindow = new DownLoadProgressPopupWindow(getActivity(), phoneService);
                                            downLoadprogressPopupWindow.setCancelDownloadLinstener(FrontMeterFragment.this);
                                            downLoadprogressPopupWindow.setMessage(videoInfo.getVideoDate(), 2, "");
                                            checkProgressHandler.removeMessages(Utils.CHECK_DOWNLOAD_PROGRESS);
                                            checkProgressHandler.sendEmptyMessageDelayed(Utils.CHECK_DOWNLOAD_PROGRESS, 5 * 1000);
                                        }
                                    }
                                }
                            });
                        } else if (((FrontActivity) getActivity()).getSdFreeSize() < 1) {
                            storageWarnWindow = new StorageWarnWindow(getActivity());
                            // With under 1 left, the window is shown in its no-download state and
                            // nothing is requested.
                            storageWarnWindow.setNoWayDownLoad(true);
                        }
                    }

                    @Override
                    public void getCarFileItemPosition(String fileName) {
                        if (phoneService != null) {
                            // Command 2 sends the tapped item's file name to the service.
                            phoneService.downVideo(fileName, 2);
                        }
                    }

                    @Override
                    public void onLongClickDelete() {
                        //显示操作按钮
                        llDelmode.setVisibility(View.VISIBLE);
                        // A long press shows the operation bar and relabels the delete button for
                        // mileage files.
                        btDelfile.setText(getResources().getString(R.string.del_meterfile));
                    }
                });
                rvView.setAdapter(meterAdapter);
            } catch (Exception e) {
                // Any failure while rebuilding is printed and swallowed, so the previous adapter
                // stays on screen.
                e.printStackTrace();
            }
        }
    };

    /**
     * Every five seconds, compares curProgress with the value at the previous check. A rise resets
     * the stall count; an unchanged or lower value adds one to it.
     */
    private Handler checkProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Utils.CHECK_DOWNLOAD_PROGRESS:
                    Log.d(TAG, "CHECK_DOWNLOAD_PROGRESS: ");
                    // The comparison is strict, so a progress that stays the same counts as a
                    // stall.
                    if (curProgress>oldProgress){//对比当前下载进度变化数
                        cancelDownloadCount=0;
                        isCloseCheckHandler=false;
                    }else{
                        //超过15次,进度条都没有变化,就取消请求
                        cancelDownloadCount++;
                    }
                    oldProgress=curProgress;
                    Log.d(TAG, "cancelDownloadCount: "+cancelDownloadCount);
                    // At 100 a single download stops the watchdog. A batch keeps it running,
                    // because the next file resets curProgress to 0.
                    if(curProgress>=100){
                        Log.d(TAG, "curprogress->100");
                        oldProgress=0;
                        if(!selectDownload){
                            isCloseCheckHandler=true;
                        }
                        cancelDownloadCount=0;
                    }
                    // Fifteen stalled checks at five seconds each means 75 seconds without
                    // progress. The transfer is cancelled only if it is still marked busy, but the
                    // chain stops either way.
                    if (cancelDownloadCount>=15){//15次进度无变化就取消下载
                        oldProgress=0;
                        if (isDownLoadVideoFile) {
                            getCancelDownStatus();
                        }
                        isCloseCheckHandler=true;
                    }
                    // The chain ends once isCloseCheckHandler is true, which is set by completion,
                    // by the stall limit or by getCancelDownStatus.
                    if (!isCloseCheckHandler) {
                        checkProgressHandler.sendEmptyMessageDelayed(Utils.CHECK_DOWNLOAD_PROGRESS, 5 * 1000);
                    }
                    break;
            }
        }
    };

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Hides the delete bar, then does the work on the executor.
        llDelmode.setVisibility(View.GONE);
        es.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "isDownLoadVideoFile: "+isDownLoadVideoFile);
                // With no transfer running, command 15 requests fresh list data and arms a 10
                // second timeout. During a transfer, nothing is requested; the busy flag is
                // cleared so the next refresh will ask, and the header reports success at once.
                if (!isDownLoadVideoFile){
                    // A success left from an earlier refresh must not swallow this one's timeout.
                    isDownLoadDBFileSuccess = false;
                    if (phoneService != null) {
                        phoneService.downVideo("", 15);
                    }
                    // Drops an earlier pending timeout so that only this refresh's deadline can
                    // fire.
                    if (handler.hasMessages(2)){
                        handler.removeMessages(2);
                    }
                    handler.sendEmptyMessageDelayed(2,10*1000);
                }else {
                    isDownLoadVideoFile=false;
                    refreshHeader.checkDownLoadDBFile(true);
                    srFresh.finishRefresh();
                }
            }
        });
    }

    @Override
    protected void getReceiveAllInfo(int type, String path) {

        Log.d(TAG, "getReceiveAllInfo: " + path);
        switch (type) {
            case Utils.FRONT_DOWNLOADING:
                isDownLoadVideoFile = true;
                // Stored file name, later used to build both the source and the target paths for
                // the watermark step.
                curDownloadFilePath = path;
                Log.d(TAG, "FRONT_DOWNLOADING: ");
                break;
            case Utils.FRONT_SHOW_PROGRESS:
                isDownLoadVideoFile = true;
                // Progress arrives as decimal text, and Integer.valueOf throws
                // NumberFormatException out of this method if it is not a number.
                curProgress=Integer.valueOf(path);
                if (downLoadprogressPopupWindow != null) {
                    if (Utils.isAddWaterMark) {
                        // With watermarking on, the full scale is 200 and the value is halved for
                        // display, so 150 shows as 75. At 100 the download part is done and
                        // watermarking starts, writing a copy with the same name under
                        // NEW_FRONT_VIDEOPATH.
                        downLoadprogressPopupWindow.setProgress((int) ((Integer.valueOf(path) / 200.0) * 100));
                        if (curProgress == 100) {
                            downLoadprogressPopupWindow.setMessage("", 5, "");//前置视频添加水印
                            addWaterMark(0, Utils.FRONT_VIDEOPATH + File.separator + curDownloadFilePath, Utils.NEW_FRONT_VIDEOPATH + File.separator + curDownloadFilePath);
                        }
                        if (Integer.valueOf(path) == 200) {
                            // In a batch the popup stays open for the next file.
                            if (!selectDownload) {
                                downLoadprogressPopupWindow.dismiss();
                            }
                        }
                    } else {
                        // Without watermarking, the reported value is already on a 0 to 100 scale,
                        // and the popup closes at 100 for a single download.
                        downLoadprogressPopupWindow.setProgress((int) ((Integer.valueOf(path) / 100.0) * 100));
                        if (curProgress == 100) {
                            if (!selectDownload) {
                                downLoadprogressPopupWindow.dismiss();
                            }
                        }
                    }
                }
                Log.d(TAG, "FRONT_SHOW_PROGRESS: ");
                break;
            case Utils.FRONT_PROGRESS_COMPLETED:
                // The finished file is always registered with the media scanner; the next steps
                // depend on whether a batch is running.
                scanToMedia(getActivity(), path);
                if (!selectDownload) {
                    // A single download clears the busy flag, refreshes the list, and opens the
                    // player with urltype 2 on this path unless the fragment is paused.
                    isDownLoadVideoFile = false;
                    meterAdapter.updateAllDatas();
                    downLoadCallBack.setCurLoadingStauts(isDownLoadVideoFile, 1);
                    Log.d(TAG, "getReceiveAllInfo: ");
                    meterAdapter.notifyDeleteDataChange();
                    if (!isPause) {
                        Intent intent = new Intent(getActivity(), KeyPointMediaPlayerActivity.class);
                        intent.putExtra("urltype", 2);
                        intent.putExtra("url", path);
                        startActivity(intent);
                    }
                } else {
                    // Signalling requires holding the lock; it releases the batch worker to
                    // request the next file.
                    lock.lock();
                    try {
                        condition.signal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        lock.unlock();
                    }
                }
                break;
            // The progress window is closed only if it is still showing. In batch mode the waiting
            // worker is woken, as after a finished file, and goes on with the next one.
            case Utils.FILE_NOEXISTS://如果没有文件的话，直接退回到默认状态
                isDownLoadVideoFile = false;
                downLoadCallBack.setCurLoadingStauts(isDownLoadVideoFile, 1);
                ((BaseActivity) getActivity()).showToastInfo("该资源不存在！");
                if (downLoadprogressPopupWindow != null && downLoadprogressPopupWindow.isShowing()) {
                    downLoadprogressPopupWindow.dismiss();
                }
                if (selectDownload) {
                    lock.lock();
                    try {
                        condition.signal();
                    } finally {
                        lock.unlock();
                    }
                }
                break;
            case Utils.FRONT_DELETE_BATCHES_PROGRESS://删除文件后，回调前置删除
                // When no popup exists, the delete progress is ignored and the busy flag is not
                // cleared here.
                if (downLoadprogressPopupWindow != null) {
                    downLoadprogressPopupWindow.setProgress(Integer.valueOf(path));
                    // At 100 the list drops the deleted entries, the popup closes, and the busy
                    // flag set when deletion began is cleared with kind 2.
                    if (Integer.valueOf(path) == 100) {
                        if (meterAdapter != null) {
                            meterAdapter.notifyDeleteDataChange();
                        }
                        downLoadprogressPopupWindow.dismiss();
                        isDownLoadVideoFile = false;
                        downLoadCallBack.setCurLoadingStauts(isDownLoadVideoFile, 2);
                    }
                }
                break;
            case Utils.UPDATE_FRONT_RECYCLEVIEW://获取后台更新数据，回调刷新UI
                Log.d(TAG, "UPDATE_FRONT_RECYCLEVIEW: ");
                // Sorting runs off the main thread. The success flag is set before message 1 is
                // posted, so the pending 10 second timeout is consumed instead of reporting a
                // failure.
                es.execute(new Runnable() {
                    @Override
                    public void run() {
                        sortData(0, "camera");
                        isDownLoadDBFileSuccess = true;
                        handler.sendEmptyMessage(1);
                    }
                });
                break;
            case Utils.FRONT_DBFILE_NOEXISTS:
                Log.d(TAG, "FRONT_DBFILE_NOEXISTS: ");
                // A missing data file shows an empty list. It still counts as a result, so the
                // timeout is consumed.
                if (frontDatas != null && !frontDatas.isEmpty()) {
                    frontDatas.clear();
                }
                isDownLoadDBFileSuccess = true;
                handler.sendEmptyMessage(1);
                break;
            case Utils.CAR_SPEED:
                Log.d(TAG, "CAR_SPEED: " + path);
                // Only the exact text "0" allows downloads again. Any other speed forbids them and
                // cancels a transfer that is running.
                if (path.equals("0")) {
                    isForbidVideo = false;
                } else {
                    isForbidVideo = true;
                    if (isDownLoadVideoFile) {
                        getCancelDownStatus();
                    }
                }
                break;
            case Utils.RESTORE_SDCARD_PROGRESS:
            case Utils.RESETDATA_PROGRESS:
                // When a card restore or data reset reaches "100", autoRefresh starts onRefresh to
                // reload the list.
                if (path.equals("100")) {
                    srFresh.autoRefresh();
                }
                break;
        }
    }

    @Override
    public void getCancelDownStatus() {
        // Reached from the popup's cancel listener, the watchdog's stall limit, and a non-zero
        // speed. Setting isCloseCheckHandler ends the watchdog chain at its next check.
        Log.d(TAG, "getCancelDownStatus: ");
        isCloseCheckHandler = true;
        isDownLoadVideoFile = false;
        downLoadCallBack.setCurLoadingStauts(isDownLoadVideoFile, 1);
        meterAdapter.cancelDownload();
        if (selectDownload) {
            // isCancelDownLoad is set before the signal, so the woken worker skips the remaining
            // files and its finally posts nothing.
            isCancelDownLoad = true;
            Log.d(TAG, "send->signal");
            lock.lock();
            try {
                if (condition!=null){
                    condition.signal();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
        if (phoneService == null) {
            phoneService = ((MyApplication) getActivity().getApplicationContext()).getPhoneService();
        }
        // Command 22 is sent on the executor, not on the calling thread.
        es.execute(new Runnable() {
            @Override
            public void run() {
                phoneService.downVideo("", 22);
            }
        });
        // The watchdog calls this with a count of at least 15, which selects the timeout toast and
        // resets the counter. Other callers usually have a low count and get the riding or plain
        // cancel message.
        if (cancelDownloadCount<3){
            if (isForbidVideo){
                ((BaseActivity)getActivity()).showToastInfo("骑行过程中,取消视频下载！");
            }else{
                ((BaseActivity)getActivity()).showToastInfo("取消下载中！");
            }
        } else {
            cancelDownloadCount=0;
            ((BaseActivity)getActivity()).showToastInfo("下载超时,取消视频下载！");
        }
        // handler message 3 finishes the cancel five seconds later.
        handler.sendEmptyMessageDelayed(3, 5 * 1000);
    }

    /** 视频水平翻转 */
    public void formatVideo(String oldPath) {
        // Mirrors a video left to right on the executor with an ffmpeg hflip command. An empty
        // path returns at once. The output sits beside the input, so "/a/b.mp4" becomes
        // "/a/b_copy.mp4". A path with no '.' makes substring throw. The callbacks only log, and
        // nothing here uses the new file.
        es.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "oldPath: "+oldPath);
                if (oldPath.equals("")) return;
                String newPath=oldPath.substring(0,oldPath.lastIndexOf("."))+"_copy.mp4";
                Log.d(TAG, "newPath: "+newPath);
                EpEditor.execCmd("-i " + oldPath + " -vf hflip " + newPath, 0, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onSuccess: ");
                    }

                    @Override
                    public void onFailure() {
                        Log.d(TAG, "onFailure: ");
                    }

                    @Override
                    public void onProgress(float progress) {
                        Log.d(TAG, "onProgress: " + progress);
                    }
                });
            }
        });

    }
}
