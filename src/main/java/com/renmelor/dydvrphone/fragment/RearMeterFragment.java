/*
 * Lists the rear camera's recordings, downloads chosen ones from the device through phoneService,
 * and optionally mirrors them with an ffmpeg hflip pass and watermarks them; it also deletes
 * selected files in a batch. Requests go out as phoneService.downVideo calls from clicks, adapter
 * callbacks and refresh. The device's replies come back through getReceiveAllInfo, which moves the
 * progress popup, starts each post-processing step and wakes the batch worker. That worker,
 * getReceiveAllInfo and getCancelDownStatus share the lock, the condition and the flags
 * isDownLoadVideoFile, selectDownload and isCancelDownLoad. The two handlers finish the work: one
 * rebuilds the list, reports a refresh timeout or completes a cancel, and the other watches
 * curProgress for stalls.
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
import com.renmelor.dydvrphone.activity.KeyPointMediaPlayerActivity;
import com.renmelor.dydvrphone.activity.RearActivity;
import com.renmelor.dydvrphone.adapter.MeterAdapter;
import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.base.BaseActivity;
import com.renmelor.dydvrphone.base.BaseChildFragment;
import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.bean.VideoInfo;
import com.renmelor.dydvrphone.customview.CloseDvrPopupWindow;
import com.renmelor.dydvrphone.customview.DownLoadProgressPopupWindow;
import com.renmelor.dydvrphone.customview.StorageWarnWindow;
import com.renmelor.dydvrphone.util.Utils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Fields such as es, lock, condition, phoneService, the progress popup and the status flags are
 * not declared here, so they come from BaseChildFragment. This class fills in the click, refresh,
 * receive and cancel hooks and adds the adapter and two handlers.
 */
public class RearMeterFragment extends BaseChildFragment {

    private static final String TAG = "RearMeterFragment";

    @Override
    public void onViewClicked(View view) {
        // Only the four delete-mode buttons are handled here; any other id passes through the
        // switch after super has seen it.
        super.onViewClicked(view);
        switch (view.getId()) {
            case R.id.bt_selectall:
                meterAdapter.setSelectAllData();
                break;
            case R.id.bt_canceldel:
                // The adapter drops its selection, and hiding llDelmode leaves the delete mode
                // that onLongClickDelete entered.
                meterAdapter.cancelDelData();
                llDelmode.setVisibility(View.GONE);
                break;
            case R.id.bt_delfile:
                // The selection is copied into a new list before clearDelData runs, so the worker
                // gets the names as they were at the click, whatever clearDelData does to the
                // adapter's own list.
                final List<String> delDatas = new ArrayList<>();
                delDatas.addAll(meterAdapter.getSelectData());
                meterAdapter.clearDelData();
                // With nothing selected, only a toast shows: the selection is already cleared, and
                // no popup or worker starts.
                if (delDatas.isEmpty()) {
                    ((BaseActivity) getActivity()).showToastInfo("请选择删除文件");
                    return;
                }
                // Both steps run in this order on one executor task, so the delete list file at
                // Utils.DELTXT_PATH is written before the code 14 request goes out.
                es.execute(new Runnable() {
                    @Override
                    public void run() {
                        appendDelFile(delDatas, Utils.DELTXT_PATH, 2);
                        phoneService.downVideo("", 14);
                    }
                });
                // The popup opens with message type 3. From then on, REAR_DELETE_BATCHES_PROGRESS
                // in getReceiveAllInfo moves it and closes it at 100.
                downLoadprogressPopupWindow = new DownLoadProgressPopupWindow(getActivity(), phoneService);
                downLoadprogressPopupWindow.setMessage("", 3, "");
                llDelmode.setVisibility(View.GONE);
                // While this flag is set, onRefresh skips its list request and a nonzero CAR_SPEED
                // calls getCancelDownStatus. The delete paths pass 2 to the callback, and the
                // download paths pass 1.
                isDownLoadVideoFile = true;
                downLoadCallBack.setCurLoadingStauts(isDownLoadVideoFile, 2);
                break;
            case R.id.bt_download:
                Log.d(TAG, "onViewClicked: ");
                // selectDownload switches getReceiveAllInfo to batch mode. Completion and
                // missing-file replies then signal the worker instead of finishing a single
                // download, and the popup is not dismissed at the last progress value.
                selectDownload = true;
                final List<String> downloadDatas = new ArrayList<>();
                // Copied before clearDelData at the end of this case, so the worker keeps the
                // names after the selection is cleared.
                downloadDatas.addAll(meterAdapter.getDownLoadSelectData());
                if (downloadDatas.isEmpty()) {
                    ((BaseActivity) getActivity()).showToastInfo("没有可下载的文件");
                    return;
                }
                // Rearms the stall checker, which keeps rescheduling itself every 5 s while a
                // batch runs; a check still queued from an earlier download is dropped.
                isCloseCheckHandler = false;
                checkProgressHandler.removeMessages(Utils.CHECK_DOWNLOAD_PROGRESS);
                checkProgressHandler.sendEmptyMessageDelayed(Utils.CHECK_DOWNLOAD_PROGRESS, 5000);
                meterAdapter.clearDelData();
                llDelmode.setVisibility(View.GONE);
                es.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The lock is held for the whole batch, so a second batch started
                        // meanwhile does not begin until this one's finally block unlocks.
                        lock.lock();
                        try {
                            // Files are downloaded one at a time; each waits for the success signal
                            for (int i = 0; i < downloadDatas.size(); i++) {
                                // If phoneService is null, it is fetched from MyApplication before
                                // each file, so the loop does not depend on it being set when the
                                // batch started.
                                if (phoneService == null) {
                                    phoneService = ((MyApplication) getActivity().getApplicationContext()).getPhoneService();
                                }
                                Log.d(TAG, "onlick->download: " + i);
                                // After a cancel, isCancelDownLoad stays true until finally, so
                                // the remaining indices are passed over without any request and
                                // the loop ends at once.
                                if (!isCancelDownLoad) {
                                    Log.d(TAG, "downloadfileName: " + downloadDatas.get(i));
                                    // Message what 1 to downloadHandler carries the 1-based
                                    // position in arg1, the batch size in arg2 and the file name
                                    // in obj. For the second of three files, arg1 is 2 and arg2 is
                                    // 3.
                                    Message message = Message.obtain();
                                    message.arg1 = i + 1;
                                    message.arg2 = downloadDatas.size();
                                    message.what = 1;
                                    message.obj = downloadDatas.get(i);
                                    downloadHandler.sendMessage(message);
                                    // Each file's progress is watched from 0, not from the last one's.
                                    curProgress = 0;
                                    // Code 1 is the same request the single-item click in the
                                    // adapter sends with a file's date string.
                                    phoneService.downVideo(downloadDatas.get(i), 1);
                                    // await releases the lock until REAR_PROGRESS_COMPLETED in
                                    // getReceiveAllInfo, or getCancelDownStatus, signals. Each file
                                    // therefore starts only after the previous one has completed or
                                    // the batch has been cancelled.
                                    condition.await();
                                    Log.d(TAG, "await->end");
                                }
                            }
                        } catch (Exception e) {
                            // An exception, including InterruptedException from await, ends the
                            // whole batch here; finally still runs its closing steps.
                            selectDownload = false;
                            e.printStackTrace();
                        } finally {
                            // Unless the batch was cancelled, downloadHandler gets what 3 and then
                            // what 2, in that order. On a cancel, getCancelDownStatus and handler
                            // message 3 close the popup instead.
                            if (!isCancelDownLoad) {
                                Message message = Message.obtain();
                                message.what = 3;
                                downloadHandler.sendMessage(message);
                                Message message1 = Message.obtain();
                                message1.what = 2;
                                downloadHandler.sendMessage(message1);
                            }
                            // The flags are reset before unlock, so a batch waiting on the lock
                            // starts with isCancelDownLoad false; otherwise it would pass over
                            // every file.
                            isDownLoadVideoFile = false;
                            isCancelDownLoad = false;
                            selectDownload = false;
                            lock.unlock();
                        }


                    }
                });
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Leaves delete mode, then decides on the executor whether a list request can go out.
        llDelmode.setVisibility(View.GONE);
        es.execute(new Runnable() {
            @Override
            public void run() {
                // While a download or delete is marked as running, no request is sent. The flag is
                // cleared and the header gets checkDownLoadDBFile(true), so the refresh ends at
                // once.
                if (!isDownLoadVideoFile) {
                    // A success left from an earlier refresh must not swallow this one's timeout.
                    isDownLoadDBFileSuccess = false;
                    // Without phoneService nothing is requested, and only the 10 s timeout below
                    // ends the refresh.
                    if (phoneService != null) {
                        phoneService.downVideo("", 16);
                    }
                    // Only one timeout is kept pending, so a refresh repeated within 10 s restarts
                    // the countdown from the latest request.
                    if (handler.hasMessages(2)) {
                        handler.removeMessages(2);
                    }
                    handler.sendEmptyMessageDelayed(2, 10000);
                } else {
                    isDownLoadVideoFile = false;
                    refreshHeader.checkDownLoadDBFile(true);
                    srFresh.finishRefresh();
                }
            }
        });
    }

    @Override
    protected void getReceiveAllInfo(int typeCode, String content) {
        // Each device reply arrives as a type code with text content. The cases change shared
        // flags and then act directly or hand work to the executor or a handler; codes not listed
        // are ignored.
        switch (typeCode) {
            case Utils.REAR_DOWNLOADING:
                isDownLoadVideoFile = true;
                // The later mirror and watermark steps join this name to REAR_VIDEOPATH,
                // TEMP_REAR_VIDEOPATH and NEW_REAR_VIDEOPATH, so their paths depend on this reply
                // having come first.
                curDownloadFilePath = content;
                Log.d(TAG, "REAR_DOWNLOADING: ");
                break;
            case Utils.REAR_SHOW_PROGRESS:
                isDownLoadVideoFile = true;
                // curProgress is updated even when no popup is showing, because
                // checkProgressHandler reads it for stall detection and the stage checks below
                // test it.
                curProgress = Integer.valueOf(content);
                if (downLoadprogressPopupWindow != null) {
                    if (downLoadprogressPopupWindow.isShowing()) {
                        // All stages share one scale: the transfer reaches 100, and the mirror
                        // pass posts 100 to 200. With both mirror and watermark the end is 300,
                        // otherwise 200. The shown percentage divides by that end, so content 150
                        // shows (150 / 300) * 100 = 50 % with both steps and 75 % with one.
                        if (Utils.isAddWaterMark) {
                            if (Utils.isRearImage) {
                                downLoadprogressPopupWindow.setProgress((int) ((Integer.valueOf(content) / (double) 300) * 100));
                                // The tests are equalities, so each step fires once, on the reply
                                // that carries exactly that value. At 100, the mirror pass starts
                                // on the downloaded file.
                                if (curProgress == 100) {
                                    downLoadprogressPopupWindow.setMessage("", 5, "");
                                    formatVideo(Utils.REAR_VIDEOPATH + File.separator + curDownloadFilePath);
                                }
                                if (curProgress == 200) {
                                    // At 200, the mirrored copy in TEMP_REAR_VIDEOPATH, which
                                    // formatVideo writes when a watermark is on, is watermarked
                                    // into NEW_REAR_VIDEOPATH.
                                    addWaterMark(1, Utils.TEMP_REAR_VIDEOPATH + File.separator + curDownloadFilePath,
                                            Utils.NEW_REAR_VIDEOPATH + File.separator + curDownloadFilePath);
                                    Log.d(TAG, "getReceiveAllInfo: ---rearImage---true");
                                }
                                // In batch mode the popup stays open for the next file, so only a
                                // single download dismisses it here.
                                if (curProgress == 300 && !selectDownload) {
                                    downLoadprogressPopupWindow.dismiss();
                                }
                            } else {
                                // Watermark only: the watermark reads straight from REAR_VIDEOPATH
                                // at 100, and 200 is the end of the scale.
                                downLoadprogressPopupWindow.setProgress((int) ((Integer.valueOf(content) / (double) 200) * 100));
                                if (curProgress == 100) {
                                    downLoadprogressPopupWindow.setMessage("", 5, "");
                                    addWaterMark(1, Utils.REAR_VIDEOPATH + File.separator + curDownloadFilePath,
                                            Utils.NEW_REAR_VIDEOPATH + File.separator + curDownloadFilePath);
                                    Log.d(TAG, "getReceiveAllInfo: ---rearImage---false");
                                }
                                if (curProgress == 200 && !selectDownload) {
                                    downLoadprogressPopupWindow.dismiss();
                                }
                            }
                        } else {
                            // Mirror only: formatVideo writes directly to NEW_REAR_VIDEOPATH and
                            // posts completion itself, so 200 is the end of the scale.
                            if (Utils.isRearImage) {
                                downLoadprogressPopupWindow.setProgress((int)((Integer.valueOf(content) / (double) 200) * 100));
                                if (curProgress == 100) {
                                    downLoadprogressPopupWindow.setMessage("", 5, "");
                                    formatVideo(Utils.REAR_VIDEOPATH + File.separator + curDownloadFilePath);
                                }
                                if (curProgress == 200 && !selectDownload) {
                                    downLoadprogressPopupWindow.dismiss();
                                }
                            } else {
                                // No post-processing: the transfer value is shown as it is, so 40
                                // shows 40 %.
                                downLoadprogressPopupWindow.setProgress((int)((Integer.valueOf(content) / (double) 100) * 100));
                                if (curProgress == 100 && !selectDownload) {
                                    downLoadprogressPopupWindow.dismiss();
                                }
                            }
                        }
                    }
                }
                Log.d(TAG, "REAR_SHOW_PROGRESS: ");
                break;
            case Utils.REAR_PROGRESS_COMPLETED:
                // scanToMedia runs for every completion, single or batch, with content as the
                // finished file's path.
                scanToMedia(getActivity(), content);
                // A single download ends here: the flag, list and callback are updated. If the
                // fragment is not paused, the file then opens in KeyPointMediaPlayerActivity with
                // urltype 2 and the path as url.
                if (!selectDownload) {
                    isDownLoadVideoFile = false;
                    meterAdapter.updateAllDatas();
                    downLoadCallBack.setCurLoadingStauts(isDownLoadVideoFile, 1);
                    meterAdapter.notifyDeleteDataChange();
                    Log.d(TAG, "getReceiveAllInfo: ");
                    if(!isPause){
                        Intent videoIntent = new Intent(getActivity(), KeyPointMediaPlayerActivity.class);
                        videoIntent.putExtra("urltype", 2);
                        videoIntent.putExtra("url", content);
                        startActivity(videoIntent);
                    }
                } else {
                    // 多个文件下载时，唤醒下载线程继续下一个文件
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
            case Utils.FILE_NOEXISTS:
                // A missing file ends a single download and closes its popup; the toast shows in
                // either mode.
                isDownLoadVideoFile = false;
                downLoadCallBack.setCurLoadingStauts(isDownLoadVideoFile, 1);
                ((BaseActivity) getActivity()).showToastInfo("该资源不存在！");
                if (downLoadprogressPopupWindow != null) {
                    if (downLoadprogressPopupWindow.isShowing()) {
                        downLoadprogressPopupWindow.dismiss();
                    }
                }
                // A batch worker waiting for this file is woken and goes on with the next one.
                if (selectDownload) {
                    lock.lock();
                    try {
                        condition.signal();
                    } finally {
                        lock.unlock();
                    }
                }
                break;
            case Utils.UPDATE_REAR_RECYCLEVIEW:
                // sortData(1, "camera") runs off the main thread, and message 1 then rebuilds the
                // adapter from rearDatas on the handler's thread.
                es.execute(new Runnable() {
                    @Override
                    public void run() {
                        sortData(1, "camera");
                        isDownLoadDBFileSuccess = true;
                        handler.sendEmptyMessage(1);
                    }
                });
                break;
            case Utils.REAR_DBFILE_NOEXISTS:
                isDownLoadVideoFile = false;
                // With no list on the device, the current rows are dropped and message 1 rebuilds
                // the adapter around the now empty rearDatas.
                if (rearDatas != null && !rearDatas.isEmpty()) {
                    rearDatas.clear();
                }
                handler.sendEmptyMessage(1);
                Log.d(TAG, "REAR_DBFILE_NOEXISTS: ");
                break;
            case Utils.RESTORE_SDCARD_PROGRESS:
            case Utils.RESETDATA_PROGRESS:
                // Only the final "100" reply calls autoRefresh; earlier progress values are
                // ignored.
                if (content.equals("100")) {
                    srFresh.autoRefresh();
                }
                break;
            case Utils.REAR_DELETE_BATCHES_PROGRESS:
                if (downLoadprogressPopupWindow != null) {
                    // Progress here is a plain 0 to 100 percentage. At 100 the adapter refreshes
                    // its rows, the popup closes and the flag is cleared with code 2, the same
                    // code onViewClicked used at the start.
                    downLoadprogressPopupWindow.setProgress(Integer.valueOf(content));
                    if (Integer.valueOf(content) == 100) {
                        if(meterAdapter != null){
                            meterAdapter.notifyDeleteDataChange();
                        }
                        downLoadprogressPopupWindow.dismiss();
                        isDownLoadVideoFile = false;
                        downLoadCallBack.setCurLoadingStauts(isDownLoadVideoFile, 2);
                    }
                }
                break;
            case Utils.CAR_SPEED:
                Log.d(TAG, "CAR_SPEED: " + content);
                // Only the exact string "0" counts as stopped. Any other value blocks new
                // downloads and cancels a running one through getCancelDownStatus.
                if (content.equals("0")) {
                    isForbidVideo = false;
                } else {
                    isForbidVideo = true;
                    if (isDownLoadVideoFile) {
                        getCancelDownStatus();
                    }
                }
                break;
        }
    }

    /**
     * A new instance replaces this on every list rebuild in handler. The click and delete paths
     * use whichever instance is current, and it stays null until the first rebuild.
     */
    private MeterAdapter meterAdapter;

    /**
     * Message 1, and a message 2 that is not swallowed, both fall through to finishing the refresh
     * and rebuilding the adapter, so a timeout still shows whatever rearDatas holds. Message 3
     * returns early. One try covers everything, so an exception skips the rest of that message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    refreshHeader.checkDownLoadDBFile(true);
                } else if (msg.what == 2) {
                    // UPDATE_REAR_RECYCLEVIEW sets this flag before requesting message 1, so a late
                    // timeout that finds it set is swallowed once instead of reporting failure.
                    if (isDownLoadDBFileSuccess) {
                        isDownLoadDBFileSuccess = false;
                        return;
                    }
                    refreshHeader.checkDownLoadDBFile(false);
                } else if (msg.what == 3) {
                    if (phoneService != null) {
                        // Arrives 3.5 s after getCancelDownStatus. The service's transfer is
                        // cancelled, and only if the popup is still showing is it closed with a
                        // toast and code 23 sent.
                        phoneService.cancelVideoFileDownLoad();
                    }
                    if (downLoadprogressPopupWindow != null) {
                        if (downLoadprogressPopupWindow.isShowing()) {
                            downLoadprogressPopupWindow.dismiss();
                            ((BaseActivity)getActivity()).showToastInfo("取消下载成功！");

                            if (phoneService != null) {
                                phoneService.downVideo("", 23);
                            }
                        }
                    }
                    return;
                }
                if (srFresh != null) {
                    srFresh.finishRefresh();
                }
                Log.d(TAG, "handleMessage: " + rearDatas.toString());
                // The adapter is built with mode 1 around rearDatas; the callbacks below turn item
                // clicks into downloads.
                meterAdapter = new MeterAdapter(rearDatas, getActivity(), 1);
                meterAdapter.setOnLinstener(new MeterAdapter.AdapterCallBack() {
                    @Override
                    public void onViewClick(VideoInfo bean) {
                        if (closeDvr) {
                            new CloseDvrPopupWindow(getActivity());
                            return;
                        }
                        // While moving, downloads are refused here, and CAR_SPEED cancels any
                        // download already running.
                        if (isForbidVideo) {
                            ((BaseActivity)getContext()).showToastInfo("骑行过程中，请勿下载视频");
                            return;
                        }
                        // The free size decides one of three cases. A value of 10 or more starts
                        // at once; from 1 up to below 10, StorageWarnWindow asks first (a value of
                        // 5, for example, lands here); below 1, the window only shows with
                        // setNoWayDownLoad(true).
                        if (((RearActivity) getActivity()).getSdFreeSize() >= 10) {
                            if (phoneService != null) {
                                // The confirm path below repeats this start sequence. The flags
                                // come first, with curProgress at 0 so the checker compares
                                // against a fresh file; then come the request, the popup and a
                                // freshly queued 5 s check.
                                isDownLoadVideoFile = true;
                                isCloseCheckHandler = false;
                                curProgress = 0;
                                downLoadCallBack.setCurLoadingStauts(isDownLoadVideoFile, 1);
                                phoneService.downVideo(bean.getVideoDate(), 1);
                                downLoadprogressPopupWindow = new DownLoadProgressPopupWindow(getActivity(), phoneService);
                                downLoadprogressPopupWindow.setCancelDownloadLinstener(RearMeterFragment.this);
                                downLoadprogressPopupWindow.setMessage(bean.getVideoDate(), 2, "");
                                checkProgressHandler.removeMessages(Utils.CHECK_DOWNLOAD_PROGRESS);
                                checkProgressHandler.sendEmptyMessageDelayed(Utils.CHECK_DOWNLOAD_PROGRESS, 5000);
                            }
                        } else if (((RearActivity) getActivity()).getSdFreeSize() >= 1 && ((RearActivity) getActivity()).getSdFreeSize() < 10) {
                            storageWarnWindow = new StorageWarnWindow(getActivity());
                            storageWarnWindow.setOnStroageWarnLinstener(new StorageWarnWindow.StorageWarnCallBack() {
                                @Override
                                public void getDownloadStatus(boolean downloadStatus) {
                                    // Only a positive answer downloads; declining leaves nothing
                                    // running.
                                    if (downloadStatus) {
                                        if (phoneService != null) {
                                            isDownLoadVideoFile = true;
                                            isCloseCheckHandler = false;
                                            curProgress = 0;
                                            downLoadCallBack.setCurLoadingStauts(isDownLoadVideoFile, 1);
                                            phoneService.downVideo(bean.getVideoDate(), 1);
                                            downLoadprogressPopupWindow = new DownLoadProgressPopupWindow(getActivity(), phoneService);
                                            downLoadprogressPopupWindow.setCancelDownloadLinstener(RearMeterFragment.this);
                                            downLoadprogressPopupWindow.setMessage(bean.getVideoDate(), 2, "");
                                            checkProgressHandler.removeMessages(Utils.CHECK_DOWNLOAD_PROGRESS);
                                            checkProgressHandler.sendEmptyMessageDelayed(Utils.CHECK_DOWNLOAD_PROGRESS, 5000);
                                        }

                                    }
                                }
                            });
                        } else if (((RearActivity) getActivity()).getSdFreeSize() < 1) {
                            storageWarnWindow = new StorageWarnWindow(getActivity());
                            storageWarnWindow.setNoWayDownLoad(true);
                        }
                    }

                    @Override
                    public void getCarFileItemPosition(String fileName) {
                        if (phoneService != null) {
                            // The item-position callback sends code 3 with the file name and
                            // changes nothing else here.
                            phoneService.downVideo(fileName, 3);
                        }
                    }

                    @Override
                    public void onLongClickDelete() {
                        // Enters delete mode, and btDelfile gets the del_meterfile text for this
                        // list.
                        llDelmode.setVisibility(View.VISIBLE);
                        btDelfile.setText(getResources().getString(R.string.del_meterfile));
                    }
                });
                // The new adapter starts from its own state, so any selection held by the previous
                // instance is no longer used.
                rvView.setAdapter(meterAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Checks download progress every 5 s; cancels after 15 checks without progress
    private Handler checkProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Utils.CHECK_DOWNLOAD_PROGRESS:
                    Log.d(TAG, "CHECK_DOWNLOAD_PROGRESS: ");
                    // A check counts as progress only if curProgress rose since the previous
                    // check; an equal or lower value adds one to cancelDownloadCount. With 5 s
                    // between checks, 15 such checks is about 75 s without a rise.
                    if (curProgress > oldProgress) {
                        cancelDownloadCount = 0;
                        isCloseCheckHandler = false;
                    } else {
                        cancelDownloadCount++;
                    }
                    oldProgress = curProgress;
                    Log.d(TAG, "cancelDownloadCount: " + cancelDownloadCount);
                    // Reaching 100 resets the baseline to 0. For a single download it also stops
                    // rescheduling, while a batch keeps checking for its next file.
                    if (curProgress >= 100) {
                        Log.d(TAG, "curprogress->100");
                        oldProgress = 0;
                        if (!selectDownload) {
                            isCloseCheckHandler = true;
                        }
                        cancelDownloadCount = 0;
                    }
                    // On a stall, the cancel runs only if something is still marked as
                    // downloading; the checker stops either way.
                    if (cancelDownloadCount >= 15) {
                        oldProgress = 0;
                        if (isDownLoadVideoFile) {
                            getCancelDownStatus();
                        }
                        isCloseCheckHandler = true;
                    }
                    // The chain continues only while isCloseCheckHandler is false; a download
                    // start clears it and queues the first check.
                    if (!isCloseCheckHandler) {
                        checkProgressHandler.sendEmptyMessageDelayed(Utils.CHECK_DOWNLOAD_PROGRESS, 5000);
                    }
                    break;

            }
        }
    };

    @Override
    public void getCancelDownStatus() {
        // The stall checker and the CAR_SPEED reply call this. In batch mode it marks the batch
        // cancelled and wakes the worker, so the worker passes over the remaining files and
        // reaches finally.
        isDownLoadVideoFile = false;
        downLoadCallBack.setCurLoadingStauts(isDownLoadVideoFile, 1);
        if (selectDownload) {
            isCancelDownLoad = true;
            lock.lock();
            try {
                if (condition != null) {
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
        // Code 22 is sent on its own thread rather than the executor, so it does not wait behind
        // tasks queued there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                phoneService.downVideo("", 22);
            }
        }).start();
        // The toast depends on cancelDownloadCount. A stall cancel arrives with 15 or more, gets
        // the timeout message and resets the count; a count under 3 picks the riding or plain
        // cancel message.
        if (cancelDownloadCount < 3) {
            if (isForbidVideo) {
                ((BaseActivity) getActivity()).showToastInfo("骑行过程中,取消视频下载！");
            } else {
                ((BaseActivity) getActivity()).showToastInfo("取消下载中！");
            }
        } else {
            cancelDownloadCount = 0;
            ((BaseActivity) getActivity()).showToastInfo("下载超时,取消视频下载！");
        }
        // Message 3 after 3.5 s cancels the service transfer and closes the popup if it is still
        // showing.
        handler.sendEmptyMessageDelayed(3, 3500);
    }

    /**
     * Mirrors a downloaded video with the ffmpeg hflip filter on the executor. It reports back
     * only through EventBus events that carry the type codes getReceiveAllInfo handles:
     * REAR_SHOW_PROGRESS, REAR_PROGRESS_COMPLETED and FILE_NOEXISTS.
     */
    public void formatVideo(final String oldPath) {
        es.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "oldPath: " + oldPath);
                // An empty path returns without posting any event.
                if(oldPath.equals("")){
                    return;
                }
                // fileName keeps its leading separator, so for "/a/rear/x.mp4" it is "/x.mp4",
                // which is then appended after another separator.
                String fileName = oldPath.substring(oldPath.lastIndexOf(File.separator));
                Log.d(TAG, "fileName: " + fileName);
                String newPath;
                // When a watermark follows, the output goes to TEMP_REAR_VIDEOPATH, where the 200
                // step in getReceiveAllInfo reads it; otherwise it goes straight to
                // NEW_REAR_VIDEOPATH.
                if(Utils.isAddWaterMark){
                    newPath = Utils.TEMP_REAR_VIDEOPATH + File.separator + fileName;
                }else {
                    newPath = Utils.NEW_REAR_VIDEOPATH + File.separator + fileName;
                }
                // newPath is assigned in two branches and so is not effectively final; the
                // anonymous listener can only capture this copy.
                String finalNewPath = newPath;
                // Such a path is skipped and, as a failed pass, reported as FILE_NOEXISTS, which
                // ends the download (or moves a batch on to its next file).
                if (containsWhitespace(oldPath) || containsWhitespace(newPath)) {
                    Log.d(TAG, "onFailure: HO invalid path");
                    EventBus.getDefault().post(new MessageEvent("", Utils.FILE_NOEXISTS, null, -1));
                    return;
                }
                // The input and output paths are placed into one command string, and the listener
                // methods below are the only outcome the rest of the code sees.
                EpEditor.execCmd("-i " + oldPath + " -vf hflip " + newPath, 0, new OnEditorListener() {

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onSuccess: HO");
                        // The source is deleted only after success, so a failed pass leaves the
                        // downloaded file in REAR_VIDEOPATH.
                        new File(oldPath).delete();
                        // When a watermark follows, the completion event (REAR_PROGRESS_COMPLETED)
                        // is left to that pass. Posting it here would finish the download before
                        // the watermark is applied.
                        if(!Utils.isAddWaterMark){
                            EventBus.getDefault().post(new MessageEvent(finalNewPath, Utils.REAR_PROGRESS_COMPLETED, null, -1));
                        }
                    }

                    @Override
                    public void onFailure() {
                        Log.d(TAG, "onFailure: HO");
                        // Reported as FILE_NOEXISTS: the mirrored video does not exist.
                        EventBus.getDefault().post(new MessageEvent("", Utils.FILE_NOEXISTS, null, -1));
                    }

                    @Override
                    public void onProgress(float progress) {
                        Log.d(TAG, "onProgress: HO" + progress);
                        // The floor keeps each posted value at 110 or more: 0.05 gives 110, 0.5
                        // gives 150 and 1.0 gives 200, which getReceiveAllInfo takes as the end of
                        // the mirror pass.
                        if (progress <= 0.1) {
                            progress = 0.1f;
                        }
                        // Posted as REAR_SHOW_PROGRESS, the same path the device transfer uses, so
                        // the popup keeps moving through the 100–200 range.
                        EventBus.getDefault().post(new MessageEvent((int)(progress * 100 + 100) + "", Utils.REAR_SHOW_PROGRESS, null, -1));
                    }
                });
            }
        });
    }

    // The editor command is split into arguments at whitespace
    private static boolean containsWhitespace(String value) {
        // Any character that Character.isWhitespace accepts counts, not only spaces, and an empty
        // string returns false.
        for (int i = 0; i < value.length(); i++) {
            if (Character.isWhitespace(value.charAt(i))) {
                return true;
            }
        }
        return false;
    }


}
