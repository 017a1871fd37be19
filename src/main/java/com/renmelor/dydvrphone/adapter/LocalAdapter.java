/*
 * Lists local video files, one row per File with its parsed name and size in MB. A plain tap plays
 * the file in KeyPointMediaPlayerActivity and highlights that row, while a long press puts every
 * row into a multi-select mode whose choices are kept in delDatas. setSelectAllData, getSelectData
 * and cancelDelData let the host screen select everything, take the selection out of the list, or
 * leave that mode.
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
import com.renmelor.dydvrphone.util.Utils;
import com.renmelor.dydvrphone.viewholder.EmptyViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalAdapter extends BaseAdapter<File, BaseViewHolder> {

    private static final String TAG = "LocalAdapter";

    private PhoneFileOnItemCallBack callBack;

    /**
     * True while rows show selection boxes. A long press sets it, and getSelectData with a
     * non-empty selection or cancelDelData clears it.
     */
    private boolean isDelete;

    /**
     * Files picked for deletion. The contains checks use File.equals, which compares path names,
     * so each path is held at most once.
     */
    private List<File> delDatas = new ArrayList<>();

    //当前点击播放的位置，用于高亮选中项
    private int curSelectPosition = -1;

    private Context context;


    public LocalAdapter(List<File> datas, Context context, int curSelectType) {
        super(datas);
        this.context = context;
        this.curSelectType=curSelectType;
    }

    private  final int curSelectType;

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: ");
        // Only rows of view type 1 are filled here; other types, such as the empty view, stay as
        // inflated.
        if (getItemViewType(position) == 1) {
            final FileInfoViewHolder fileInfoViewHolder = (FileInfoViewHolder) holder;
            fileInfoViewHolder.tvChilditem.setText(Utils.changeParseDate(datas.get(position).getName()));
            // The byte length is divided by 1024*1024 = 1048576, which is why the text is labelled
            // MB.
            fileInfoViewHolder.tvVideosize.setText(Utils.division(datas.get(position).length(), 1024 * 1024) + "MB");
            // The listeners capture position at bind time, so each change below ends in a notify
            // call to rebind rows before a captured index is used again.
            fileInfoViewHolder.rlChilditem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "onLongClick: ");
                    isDelete = true;
                    // callBack is used without a null check, so setOnItemClickLinstener must be
                    // called before any long press.
                    callBack.getonLongClickDel();
                    if (!delDatas.contains(datas.get(position))) {
                        delDatas.add(datas.get(position));
                    }
                    notifyDataSetChanged();
                    return true;
                }
            });

            fileInfoViewHolder.rlChilditem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode a tap toggles the file in or out of delDatas and drops the
                    // play highlight.
                    if (isDelete) {
                        curSelectPosition = -1;
                        if (delDatas.contains(datas.get(position))) {
                            delDatas.remove(datas.get(position));
                        } else {
                            delDatas.add(datas.get(position));
                        }
                        notifyDataSetChanged();
                    } else {
                        // A file that BaseActivity reports as not available is removed from disk
                        // and from the list instead of being played.
                        if(!((BaseActivity)context).videoFileisAvaible(datas.get(position).getAbsolutePath())){
                            ((BaseActivity)context).showToastInfo("文件资源异常,请重新下载");
                            datas.get(position).delete();
                            datas.remove(position);
                            notifyDataSetChanged();
                            return;
                        }
                        curSelectPosition = position;
                        Intent playerIntent = new Intent(context, KeyPointMediaPlayerActivity.class);
                        // The player receives the absolute file path under the key "url".
                        playerIntent.putExtra("url", datas.get(position).getAbsolutePath());
                        context.startActivity(playerIntent);
                        notifyDataSetChanged();
                    }

                }
            });
            fileInfoViewHolder.btBoxdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick->delete");
                    // The file is deleted from disk at once, without a confirmation step.
                    datas.get(position).delete();
                    notifyItemRemoved(position);
                    datas.remove(position);
                    // The played row's highlight moves up with it; a deleted played row loses it.
                    if (curSelectPosition > position) {
                        curSelectPosition--;
                    } else if (curSelectPosition == position) {
                        curSelectPosition = -1;
                    }
                    // Rebinding from position to the end refreshes the captured indexes of the
                    // rows that moved up. For example, with curSelectPosition 5, deleting row 2
                    // leaves the highlight on row 4.
                    notifyItemRangeChanged(position, datas.size());
                }
            });
            // The checkbox image follows membership in delDatas: select_down when the file is
            // chosen, select_up otherwise.
            if (isDelete) {
                fileInfoViewHolder.btDelselect.setVisibility(View.VISIBLE);
                if (delDatas.contains(datas.get(position))) {
                    fileInfoViewHolder.btDelselect.setBackgroundResource(R.mipmap.select_down);
                } else {
                    fileInfoViewHolder.btDelselect.setBackgroundResource(R.mipmap.select_up);
                }
            } else {
                fileInfoViewHolder.btDelselect.setVisibility(View.GONE);
            }
            if (curSelectPosition != position) {
                fileInfoViewHolder.rlChilditem.setBackgroundResource(R.color.colorTransparent);
            } else {
                fileInfoViewHolder.rlChilditem.setBackgroundResource(R.mipmap.select_item_down);
            }

        }

    }

    @Override
    protected View getEmptyLayout(ViewGroup parent, int viewType) {
        Log.d(TAG, "getEmptyLayout: ");
        return LayoutInflater.from(context).inflate(R.layout.empty_view, parent, false);
    }

    @Override
    protected View getNormalLayout(ViewGroup parent, int viewType) {
        Log.d(TAG, "getNormalLayout: ");
        return LayoutInflater.from(context).inflate(R.layout.child_item, parent, false);
    }

    @Override
    protected BaseViewHolder getEmptyViewHolder(View view) {
        return new EmptyViewHolder(view);
    }

    @Override
    protected BaseViewHolder getNormalViewHolder(View view) {
        return new FileInfoViewHolder(view);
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
        @BindView(R.id.rl_childitem)
        RelativeLayout rlChilditem;
        @BindView(R.id.bt_boxdelete)
        ImageView btBoxdelete;

        public FileInfoViewHolder(View itemView) {
            super(itemView);
            // Butter Knife fills the @BindView fields through
            // LocalAdapter$FileInfoViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void initView(View view) {

        }
    }

    public void setOnItemClickLinstener(PhoneFileOnItemCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Called on every long press so the host can show its own delete controls.
     */
    public interface PhoneFileOnItemCallBack {
        void getonLongClickDel();
    }

    /**
     * Adds every listed file to the selection and skips files already chosen. It does not turn on
     * select mode itself.
     */
    public void setSelectAllData() {
        for (File info : datas) {
            if (!delDatas.contains(info)) {
                delDatas.add(info);
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Removes the selected files from the list only, leaving them on disk. It returns delDatas
     * itself, not a copy, so a later cancelDelData empties the list the caller holds. With nothing
     * selected, the mode stays on and the list is unchanged.
     */
    public List<File> getSelectData() {
        if (delDatas.isEmpty()) {
            return delDatas;
        } else {
            for (File info : delDatas) {
                datas.remove(info);
            }
            isDelete = false;
            notifyDataSetChanged();
            return delDatas;
        }
    }

    /**
     * Leaves select mode and forgets the choices, so rows rebind without checkboxes.
     */
    public void cancelDelData() {
        isDelete = false;
        if (!delDatas.isEmpty()) {
            delDatas.clear();
        }
        notifyDataSetChanged();
    }
}
