package com.renmelor.dydvrphone.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renmelor.dydvrphone.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment基类
 */

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    protected View view;
    protected Unbinder binder;

    protected abstract int getLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, as Fragment requires.
        view = inflater.inflate(getLayout(), container, false);
        binder = ButterKnife.bind(this, view);
        // Registering makes the sticky subscriber below receive the last posted MessageEvent
        // immediately, so the views are bound first. The registration is undone in onDestroy; a
        // view made again without onDestroy in between (back stack) is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Sticky and on the main thread, so subclasses may touch views in getReceiveAllInfo.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void getAllInfo(MessageEvent messageEvent){
        Log.d(TAG, "getPicInfo: ");
        getReceiveAllInfo(messageEvent.getType(), messageEvent.getPath());
    }


    protected abstract void getReceiveAllInfo(int type,String path);

    @Override
    public void onDestroy() {
        super.onDestroy();
        binder.unbind();
        EventBus.getDefault().unregister(this);
    }

}
