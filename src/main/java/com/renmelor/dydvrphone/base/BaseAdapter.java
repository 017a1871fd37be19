/*
 * Base RecyclerView adapter that shows one placeholder row when its list is empty and one row per
 * item otherwise. getItemCount and getItemViewType both test the list size, so an empty list gives
 * count 1 with type EMPTYVIEW. onCreateViewHolder then asks the subclass for the matching layout
 * and holder.
 */
package com.renmelor.dydvrphone.base;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseAdapter<T,R extends BaseViewHolder> extends RecyclerView.Adapter<R> {
    private static final String TAG = "BaseAdapter";
    protected List<T> datas;
    protected static final int EMPTYVIEW = 0;
    protected static final int NORMALTYPE = 1;

    public BaseAdapter(List<T> datas) {
        // Keeps the caller's list itself rather than a copy, so changes to it appear after a
        // notify call.
        this.datas = datas;
    }

    @NonNull
    @Override
    public R onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: ");
        R holder = null;
        if (viewType ==  EMPTYVIEW) {
            holder = getEmptyViewHolder(getEmptyLayout(parent, viewType));
        } else if (viewType ==  NORMALTYPE) {
            holder = getNormalViewHolder(getNormalLayout(parent, viewType));
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "getItemViewType: ");
        if (datas.size() <= 0) {
            return EMPTYVIEW;
        }
        return NORMALTYPE;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item, the placeholder, so a subclass's binding code must
        // handle position 0 when there is no data.
        if (datas.size() <= 0) {
            return 1;
        }
        Log.d(TAG, "getItemCount: "+datas.size());
        return datas.size();
    }

    protected abstract R getEmptyViewHolder(View v);

    protected abstract R getNormalViewHolder(View v);

    protected abstract View  getEmptyLayout(ViewGroup parent, int viewType);

    protected abstract View  getNormalLayout(ViewGroup parent, int viewType);

}
