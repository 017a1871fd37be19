/*
 * Shows a list of recorder videos (VideoInfo) and keeps the state for picking, downloading and
 * deleting them. Rows come from the base class's datas list, and the base class asks for empty or
 * normal layouts and holders through the four get… overrides. onBindViewHolder fills normal rows
 * from shared fields: the delete-mode flag, the selected dates in delDatas, the single selected
 * position, and existVideoDatas, which lists the files in the local front or rear folder. Click
 * handlers change that state and call updateAllDatas, which rescans the folder before redrawing
 * every row, so the icons follow files saved in the meantime.
 */
package com.renmelor.dydvrphone.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.activity.KeyPointMediaPlayerActivity;
import com.renmelor.dydvrphone.base.BaseActivity;
import com.renmelor.dydvrphone.base.BaseAdapter;
import com.renmelor.dydvrphone.base.BaseViewHolder;
import com.renmelor.dydvrphone.bean.VideoInfo;
import com.renmelor.dydvrphone.util.Utils;
import com.renmelor.dydvrphone.viewholder.EmptyViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MeterAdapter extends BaseAdapter<VideoInfo, BaseViewHolder> {
    private static final String TAG = "MeterAdapter";

    /**
     * Video dates (getVideoDate strings) picked in delete mode; the add paths here check contains
     * first, so a date is never stored twice. getDownLoadSelectData also reads this list.
     */
    private List<String> delDatas = new ArrayList<>();
    /**
     * Rebuilt on each getDownLoadSelectData call; the same list object is returned every time.
     */
    private List<String> downLoadDatas = new ArrayList<>();

    private AdapterCallBack adapterCallback;
    /**
     * Set only after a plain click on a row with no local file, so that the selected row shows its
     * download button.
     */
    private boolean isShowDownloadBt;
    private boolean isDelete;//是否删除状态

    /**
     * Adapter position of the single highlighted row, or -1 for none; it is reset on entering
     * delete mode and by cancelDownload.
     */
    private int curSelectPositon = -1;
    private Context context;
    private int curSelectType;//0=前置 1=后置
    /**
     * Names of the files in the local folder for curSelectType, refreshed by getLocalFile and
     * compared against dates converted by Utils.changeParseDate1.
     */
    private List<String> existVideoDatas = new ArrayList<>();

    /**
     * Scans the local folder at once, so the first bind can already mark videos that are stored on
     * the phone.
     */
    public MeterAdapter(List<VideoInfo> list, Context context, int curSelectType) {
        super(list);
        this.context = context;
        this.curSelectType = curSelectType;
        this.isDelete = false;
        getLocalFile();
    }

    public class FileInfoViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_child_icon)
        ImageView ivChildIcon;
        @BindView(R.id.tv_childitem)
        TextView tvChilditem;
        @BindView(R.id.bt_delselect)
        ImageView btDelselect;
        @BindView(R.id.tv_videosize)
        TextView tvVideosize;
        @BindView(R.id.bt_confirm_download)
        TextView btConfirmDownload;
        @BindView(R.id.rl_childitem)
        RelativeLayout rlChilditem;
        @BindView(R.id.bt_boxdelete)
        ImageView btBoxdelete;
        @BindView(R.id.ll_boxdelete)
        RelativeLayout llBoxdelete;

        public FileInfoViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        protected void initView(View view) {
        }
    }

    @Override
    protected View getEmptyLayout(ViewGroup viewGroup, int viewType) {
        Log.d(TAG, "getEmptyLayout: ");
        return LayoutInflater.from(context).inflate(R.layout.empty_view, viewGroup, false);
    }

    @Override
    protected View getNormalLayout(ViewGroup viewGroup, int viewType) {
        Log.d(TAG, "getNormalLayout: ");
        return LayoutInflater.from(context).inflate(R.layout.meter_child_item, viewGroup, false);
    }

    @Override
    protected BaseViewHolder getEmptyViewHolder(View view) {
        return new EmptyViewHolder(view);
    }

    @Override
    protected BaseViewHolder getNormalViewHolder(View view) {
        return new FileInfoViewHolder(view);
    }

    /**
     * Fills a row's icon, date, size and listeners, then sets its look for the current mode. The
     * icon's tag records whether a local copy exists, and the selected-row branch at the end reads
     * it back, so the tag must be set on every bind before that branch runs.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: ");
        int itemViewType = getItemViewType(position);
        // Only type 1, the normal data row, is filled; empty-view rows get nothing.
        if (itemViewType == 1) {//只处理正常数据条目
            final FileInfoViewHolder infoViewHolder = (FileInfoViewHolder) holder;
            // With no local files every row gets the plain icon; otherwise the row's date is
            // converted with 1 for front or 2 for rear and looked up among the local file names.
            if (existVideoDatas.isEmpty()) {
                infoViewHolder.ivChildIcon.setBackgroundResource(R.mipmap.video_icon);
                infoViewHolder.ivChildIcon.setTag(false);
            } else {
                Log.d(TAG, "no->isEmpty: ");
                switch (curSelectType) {
                    case 0:
                        if (existVideoDatas.contains(Utils.changeParseDate1(datas.get(position).getVideoDate(), 1))) {
                            infoViewHolder.ivChildIcon.setBackgroundResource(R.mipmap.video_exist);
                            infoViewHolder.ivChildIcon.setTag(true);
                            Log.d(TAG, "contains: ");
                        } else {
                            infoViewHolder.ivChildIcon.setBackgroundResource(R.mipmap.video_icon);
                            infoViewHolder.ivChildIcon.setTag(false);
                        }
                        break;
                    case 1:
                        if (existVideoDatas.contains(Utils.changeParseDate1(datas.get(position).getVideoDate(), 2))) {
                            infoViewHolder.ivChildIcon.setBackgroundResource(R.mipmap.video_exist);
                            infoViewHolder.ivChildIcon.setTag(true);
                            Log.d(TAG, "contains: ");
                        } else {
                            infoViewHolder.ivChildIcon.setBackgroundResource(R.mipmap.video_icon);
                            infoViewHolder.ivChildIcon.setTag(false);
                        }
                        break;
                }
            }
            infoViewHolder.tvChilditem.setText(datas.get(position).getVideoDate());
            // The raw size is divided by 1024 with Utils.division, and the result is labelled MB.
            infoViewHolder.tvVideosize.setText(Utils.division(Integer.valueOf(datas.get(position).getVideoSize()), 1024L) + "MB");
            //视频列表长按事件
            infoViewHolder.rlChilditem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press enters delete mode, clears the single selection and preselects
                    // this row's date, then notifies the host before redrawing; setOnLinstener
                    // must have been called first.
                    isDelete = true;
                    curSelectPositon = -1;
                    if (!delDatas.contains(datas.get(position).getVideoDate())) {
                        delDatas.add(datas.get(position).getVideoDate());
                    }
                    adapterCallback.onLongClickDelete();
                    updateAllDatas();
                    return true;
                }
            });
            //视频列表单击事件
            infoViewHolder.rlChilditem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In delete mode a click toggles this row's date in delDatas. Otherwise the
                    // activity, which context must be a BaseActivity for, returns the local path:
                    // a path opens the player, while null selects the row and shows its download
                    // button.
                    if (isDelete) {
                        curSelectPositon = -1;
                        if (delDatas.contains(datas.get(position).getVideoDate())) {
                            delDatas.remove(datas.get(position).getVideoDate());
                        } else {
                            delDatas.add(datas.get(position).getVideoDate());
                        }
                        updateAllDatas();
                    } else {
                        String url = ((BaseActivity) context).videoFileExits(curSelectType, datas.get(position));
                        if (url != null) {
                            //打开视频播放界面
                            Intent intent = new Intent(context, KeyPointMediaPlayerActivity.class);
                            intent.putExtra("url", url);
                            context.startActivity(intent);
                            curSelectPositon = position;
                            isShowDownloadBt = false;
                            updateAllDatas();
                        } else {
                            //显示下载按钮
                            curSelectPositon = position;
                            isShowDownloadBt = true;
                            updateAllDatas();
                        }
                    }
                }
            });
            //视频列表下载事件
            infoViewHolder.btConfirmDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the row's VideoInfo to the host for download, keeps the row selected
                    // and hides the button again.
                    adapterCallback.onViewClick(datas.get(position));
                    curSelectPositon = position;
                    isShowDownloadBt = false;
                    updateAllDatas();
                }
            });
            //标签滑动删除回调
            infoViewHolder.llBoxdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host receives the row's date while datas still holds it. The row is then
                    // removed, and the rows after it are rebound so their positions match.
                    adapterCallback.getCarFileItemPosition(datas.get(position).getVideoDate());
                    notifyItemRemoved(position);
                    datas.remove(position);
                    notifyItemRangeChanged(position, getItemCount());
                }
            });
            // Delete mode hides download buttons and shows a check mark: select_down for dates in
            // delDatas, select_up otherwise.
            if (isDelete) {//删除状态
                infoViewHolder.btDelselect.setVisibility(View.VISIBLE);
                infoViewHolder.btConfirmDownload.setVisibility(View.GONE);
                infoViewHolder.rlChilditem.setBackgroundResource(R.color.colorTransparent);
                if (delDatas.contains(datas.get(position).getVideoDate())) {
                    infoViewHolder.btDelselect.setBackgroundResource(R.mipmap.select_down);
                } else {
                    infoViewHolder.btDelselect.setBackgroundResource(R.mipmap.select_up);
                }
            } else {
                infoViewHolder.btDelselect.setVisibility(View.GONE);
                //设置单选效果 如果不是该item就设置背景透明
                if (curSelectPositon != position) {
                    infoViewHolder.btConfirmDownload.setVisibility(View.GONE);
                    infoViewHolder.rlChilditem.setBackgroundResource(R.color.colorTransparent);
                } else {
                    Log.d(TAG, "Tag: " + (boolean) infoViewHolder.ivChildIcon.getTag());
                    if (isShowDownloadBt && (!(boolean) infoViewHolder.ivChildIcon.getTag())) {
                        infoViewHolder.btConfirmDownload.setVisibility(View.VISIBLE);
                    } else {
                        infoViewHolder.btConfirmDownload.setVisibility(View.GONE);
                    }
                    infoViewHolder.rlChilditem.setBackgroundResource(R.mipmap.select_item_down);
                }
            }
        }
    }

    /**
     * 设置回调监听
     */
    public void setOnLinstener(AdapterCallBack adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    /**
     * Adds the date of each row not already in delDatas, so repeated calls add no duplicates, then
     * redraws.
     */
    public void setSelectAllData() {
        for (VideoInfo info : datas) {
            if (!delDatas.contains(info.getVideoDate())) {
                delDatas.add(info.getVideoDate());
            }
        }
        updateAllDatas();
    }

    /**
     * 获取选中的删除数据
     */
    public List<String> getSelectData() {
        // An empty selection returns at once and stays in delete mode. Otherwise it removes from
        // datas the first row matching each selected date, leaves delete mode, and returns
        // delDatas unchanged as the dates to delete; the list is not redrawn until
        // notifyDeleteDataChange is called.
        if (delDatas.isEmpty()) {
            return delDatas;
        }
        for (String selectdata : delDatas) {
            for (VideoInfo data : datas) {
                if (selectdata.equals(data.getVideoDate())) {
                    datas.remove(data);
                    break;
                }
            }
        }
        isDelete = false;
        return delDatas;
    }

    public void notifyDeleteDataChange() {
        notifyDataSetChanged();
    }

    /**
     * 获取选中的下载数据
     */
    public List<String> getDownLoadSelectData() {
        // Leaves delete mode and rescans the folder through updateAllDatas before filtering, so
        // existVideoDatas is current. The result holds the selected dates that have no local file:
        // with dates A and B selected and only A's converted name on disk, only B is returned.
        // delDatas is left as it is.
        isDelete = false;

        if (downLoadDatas != null && !downLoadDatas.isEmpty()) {
            downLoadDatas.clear();
        }
        updateAllDatas();
        for (String comparedata : delDatas) {
            Log.d(TAG, "comparedata: " + comparedata);
            if (curSelectType == 0) {
                if (!existVideoDatas.contains(Utils.changeParseDate1(comparedata, 1))) {
                    downLoadDatas.add(comparedata);
                }
            } else if (curSelectType == 1) {
                if (!existVideoDatas.contains(Utils.changeParseDate1(comparedata, 2))) {
                    downLoadDatas.add(comparedata);
                }
            }
        }
        return downLoadDatas;
    }

    /**
     * 取消删除状态
     */
    public void cancelDelData() {
        // Leaves delete mode and drops every selected date, then redraws so the check marks
        // disappear.
        isDelete = false;
        if (!delDatas.isEmpty()) {
            delDatas.clear();
        }
        updateAllDatas();
    }

    /**
     * Empties the selection without redrawing or changing delete mode.
     */
    public void clearDelData() {
        if (!delDatas.isEmpty()) {
            delDatas.clear();
        }
    }

    /**
     * 接口回调
     */
    public interface AdapterCallBack {
        void onViewClick(VideoInfo info);//下载视频

        void getCarFileItemPosition(String name);//item滑动后删除车机对应视频

        void onLongClickDelete();
    }

    /**
     * Fills existVideoDatas with the file names from the front folder for type 0 or the rear
     * folder for type 1.
     */
    public void getLocalFile() {
        File dirVideoFile = null;
        if (curSelectType == 0) {
            dirVideoFile = new File(Utils.NEW_FRONT_VIDEOPATH);
        } else if (curSelectType == 1) {
            dirVideoFile = new File(Utils.NEW_REAR_VIDEOPATH);
        }
        // If the folder is missing, the previous file list is kept unchanged; one that cannot be
        // listed leaves it empty.
        if (dirVideoFile.exists()) {
            //文件数组赋值，放进列表找同步状态
            File[] files = dirVideoFile.listFiles();
            // Old names are cleared before the folder is listed again, so files deleted on disk
            // stop counting as present.
            if (existVideoDatas != null && !existVideoDatas.isEmpty()) {
                existVideoDatas.clear();
            }
            if (files != null && files.length > 0) {
                for (File file : files) {
                    existVideoDatas.add(file.getName());
                }
            }
        }
    }

    /**
     * Forgets the selected row without redrawing; on the next bind every row is drawn unselected.
     */
    public void cancelDownload() {
        this.curSelectPositon = -1;
    }

    /**
     * Rescans the local folder before notifyDataSetChanged, so each redraw reflects the files
     * present now.
     */
    public void updateAllDatas() {
        getLocalFile();
        notifyDataSetChanged();
    }
}
