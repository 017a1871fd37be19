/*
 * Shows the recordings in the front video folder as a pull-to-refresh list and deletes the files
 * the user selects. A refresh calls getLocalLeftData, which lists the folder, hands the list to a
 * new thread for sortFileTimeData and then posts message 1. The handler answers message 1 by
 * binding a fresh LocalAdapter. A long press on an item opens the delete bar. The delete button
 * copies the adapter's selection, removes each file on the inherited executor and posts message 2,
 * which hides the bar and shows a toast. Worker threads only post messages, so every view change
 * happens in the handler.
 */
package com.renmelor.dydvrphone.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.activity.FrontActivity;
import com.renmelor.dydvrphone.adapter.LocalAdapter;
import com.renmelor.dydvrphone.base.BaseChildFragment;
import com.renmelor.dydvrphone.util.Utils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrontPhoneFragment extends BaseChildFragment {

    private LocalAdapter localAdapter;
    /**
     * The listing thread replaces this field rather than changing it, and the handler reads it
     * when message 1 arrives, so the adapter gets the list that thread stored.
     */
    private List<File> localFront_datas = new ArrayList<>();

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * fragment. Message 1 follows a listing and message 2 follows a deletion.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message that comes after the fragment has left its activity has no views to update.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // A fresh adapter replaces the old one on every refresh. The front list passes 0
                // here, where the rear fragment passes 1.
                case 1:
                    refreshHeader.checkDownLoadDBFile(true);
                    srFresh.finishRefresh();
                    localAdapter = new LocalAdapter(localFront_datas, getActivity(), 0);
                    // The long-press callback is the only path shown here that makes the delete
                    // bar visible, and it resets the button label each time.
                    localAdapter.setOnItemClickLinstener(new LocalAdapter.PhoneFileOnItemCallBack() {
                        @Override
                        public void getonLongClickDel() {
                            llDelmode.setVisibility(View.VISIBLE);
                            btDelfile.setText(getResources().getString(R.string.del_localfile));
                        }
                    });
                    rvView.setAdapter(localAdapter);
                    break;
                case 2:
                    llDelmode.setVisibility(View.GONE);
                    ((FrontActivity) getActivity()).showToastInfo("删除成功");
                    break;
            }
        }
    };

    @Override
    protected void getReceiveAllInfo(int type, String mMsg) {

    }

    @Override
    protected void initView() {
        super.initView();

        // The list holds files already on the phone, so the download button from the shared layout
        // is hidden.
        btDownload.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The delete bar is hidden before the folder is listed again; the new list arrives later
        // through message 1.
        llDelmode.setVisibility(View.GONE);
        getLocalLeftData();
    }

    @Override
    public void getCancelDownStatus() {

    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        switch (view.getId()) {
            case R.id.bt_selectall:
                // localAdapter is set only when message 1 is handled, so these buttons rely on at
                // least one refresh having finished.
                localAdapter.setSelectAllData();
                break;
            case R.id.bt_canceldel:
                localAdapter.cancelDelData();
                llDelmode.setVisibility(View.GONE);
                break;
            case R.id.bt_delfile:
                // The selection is copied on the UI thread, so the background loop iterates its
                // own list and not the adapter's.
                List<File> delDatas = new ArrayList<>();
                delDatas.addAll(localAdapter.getSelectData());
                // With nothing selected, no task is started and only a toast is shown.
                if (delDatas.isEmpty()) {
                    ((FrontActivity) getActivity()).showToastInfo("请选择删除文件");
                } else {
                    // Deletion runs on the inherited executor es. Message 2 is sent once, after
                    // the whole batch, whatever each delSelectFile call did.
                    es.execute(new Runnable() {
                        @Override
                        public void run() {
                            for (File file : delDatas) {
                                delSelectFile(file);
                            }
                            handler.sendEmptyMessage(2);
                        }
                    });
                }
                break;
        }
    }

    /**
     * 获取本地所有文件数据
     */
    public void getLocalLeftData() {
        File dvr_file = new File(Utils.NEW_FRONT_VIDEOPATH);
        // Creating a missing folder lets listFiles return an empty array on a first run. The null
        // check below still covers a failed mkdirs or an I/O error.
        if (!dvr_file.exists()) {
            dvr_file.mkdirs();
        }
        File[] dvr_files = dvr_file.listFiles();
        // Filled as a new list, so the adapter on screen keeps its own until message 1 replaces it.
        List<File> files = new ArrayList<>();
        if (dvr_files != null && dvr_files.length > 0) {
            for (int i = 0; i < dvr_files.length; i++) {
                files.add(dvr_files[i]);
            }
        }
        // Sorting runs on a new thread, and the result is stored in the field before message 1 is
        // sent, so the handler binds the sorted list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                localFront_datas = sortFileTimeData(files);
                handler.sendEmptyMessage(1);
            }
        }).start();

    }
}
