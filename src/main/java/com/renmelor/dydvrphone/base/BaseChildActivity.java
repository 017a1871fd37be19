/*
 * Base screen for one camera side, front or rear as chosen by the "selectType" intent extra,
 * hosting a meter fragment and a phone fragment as two tabs in one container under a title bar
 * with back, settings and socket-status controls. onCreate reads the side, makes the meter tab
 * current and takes back any fragments restored by tag. onResume then runs switchFragment, which
 * hides the side's fragments and adds or shows the current one, and tab clicks change curFragment
 * and run it again. The meter fragments report download or delete work through
 * setCurLoadingStauts, which onKeyDown reads to hold back the back key. Subclasses only supply the
 * title.
 */
package com.renmelor.dydvrphone.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.activity.SettingActivity;
import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.customview.Point;
import com.renmelor.dydvrphone.fragment.FrontMeterFragment;
import com.renmelor.dydvrphone.fragment.FrontPhoneFragment;
import com.renmelor.dydvrphone.fragment.RearMeterFragment;
import com.renmelor.dydvrphone.fragment.RearPhoneFragment;
import com.renmelor.dydvrphone.util.Utils;

public abstract class BaseChildActivity extends BaseActivity implements BaseChildFragment.DownLoadCallBack {
    private static final String TAG = "BaseChildActivity";
    /**
     * These four values are also the fragment tags, as strings such as "1", so the lookup in
     * onCreate and the add in switchFragment must keep using the same conversion.
     */
    protected static final int SWITCH_FRONTMETERFRAGMENT = 1;//该类别下界面表示常用操作的碎片
    protected static final int SWITCH_FRONTPHONEFRAGMENT = 2;
    protected static final int SWITCH_REARMETERFRAGMENT = 3;//该类别下界面表示常用操作的碎片
    protected static final int SWITCH_REARPHONEFRAGMENT = 4;
    /**
     * FRONT and REAR share numbers with the SWITCH_ constants but are compared only against
     * curSelectType, never against curFragment.
     */
    protected static final int FRONT = 1;
    protected static final int REAR = 2;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.ivSocketStatus)
    ImageView ivSocketstatus;
    @BindView(R.id.tv_title)
    protected TextView tvTitle;
    @BindView(R.id.iv_setting)
    ImageView ivSetting;
    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    @BindView(R.id.ll_meter)
    LinearLayout llMeter;
    @BindView(R.id.ll_phone)
    LinearLayout llPhone;
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.point)
    Point point;
    @BindView(R.id.rl_titleBar)
    RelativeLayout rlTitleBar;
    protected FrontPhoneFragment frontphoneFragment;
    protected FrontMeterFragment frontmeterFragment;
    protected RearMeterFragment rearmeterFragment;
    protected RearPhoneFragment rearphoneFragment;
    private FragmentManager fragmentManager;
    protected int curSelectType;//定义主界面选中类型：1--前镜头，2--后镜头
    private int curFragment;//记录当前FM
    private boolean isDownLoadStatus;//是否在进行文件下载或删除
    /**
     * Written only by setCurLoadingStauts and read only together with isDownLoadStatus in
     * onKeyDown.
     */
    private int curLoadingType;
    @Override
    protected int getLayout() {
        return R.layout.camera_layout;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // With a missing extra the value is -1, and with any value other than FRONT or REAR
        // curFragment stays 0, so switchFragment hides, adds and shows nothing.
        curSelectType=getIntent().getIntExtra("selectType",-1);
        if (curSelectType==FRONT){
            curFragment=SWITCH_FRONTMETERFRAGMENT;
        }else if (curSelectType==REAR){
            curFragment=SWITCH_REARMETERFRAGMENT;
        }
        Log.i(TAG, "curSelectType: "+curSelectType);
        //设置对应标题
        setTitle();
        llBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    ivBack.setImageResource(R.mipmap.back_down);
                }
                else if (event.getAction()==MotionEvent.ACTION_UP){
                    ivBack.setImageResource(R.mipmap.back_up);
                }
                // Returning false leaves the event unconsumed, so the same touch still reaches the
                // ll_back click handler that finishes the activity.
                return false;
            }
        });

        // After a recreation the fragment manager has restored the fragments added before; they
        // are taken back by their tags, so switchFragment shows them instead of adding new ones.
        FragmentManager restored=getSupportFragmentManager();
        frontmeterFragment=(FrontMeterFragment)restored.findFragmentByTag(""+SWITCH_FRONTMETERFRAGMENT);
        frontphoneFragment=(FrontPhoneFragment)restored.findFragmentByTag(""+SWITCH_FRONTPHONEFRAGMENT);
        rearmeterFragment=(RearMeterFragment)restored.findFragmentByTag(""+SWITCH_REARMETERFRAGMENT);
        rearphoneFragment=(RearPhoneFragment)restored.findFragmentByTag(""+SWITCH_REARPHONEFRAGMENT);
        // Only the meter fragments get this activity as their callback; the phone fragments never
        // report loading state.
        if (frontmeterFragment!=null) frontmeterFragment.setDownLoadLinstener(this);
        if (rearmeterFragment!=null) rearmeterFragment.setDownLoadLinstener(this);

        // phoneService is inherited and may already be set; it is fetched from the application
        // only when still null.
        if (phoneService==null){
            phoneService=((MyApplication)getApplicationContext()).getPhoneService();
        }

    }

    @Override
    public void getReceiverInfo(MessageEvent mDataEvent) {
        // The superclass handles the event first; here only the two socket event types change the
        // status icon and every other type is ignored.
        super.getReceiverInfo(mDataEvent);
        switch (mDataEvent.getType()){
            case Utils.SOCKET_CONNECTED://socket已连接
                ivSocketstatus.setBackgroundResource(R.mipmap.socket_connected);
                break;
            case Utils.SOCKET_DISCONNECTED://socket已断开
                ivSocketstatus.setBackgroundResource(R.mipmap.socket_disconnected);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fragmentManager is assigned only here, so switchFragment must not run before the first
        // onResume.
        fragmentManager=getSupportFragmentManager();
        // Runs on every resume, committing a transaction that re-hides both fragments of the side
        // and shows the current one again.
        switchFragment();
        // When phoneService is null neither branch runs and the icon keeps whatever it showed
        // before.
        if (phoneService!=null&&phoneService.getT7ConnectStatus()){
            ivSocketstatus.setBackgroundResource(R.mipmap.socket_connected);
        }else if (phoneService!=null&&!phoneService.getT7ConnectStatus()){
            ivSocketstatus.setBackgroundResource(R.mipmap.socket_disconnected);
        }
    }

    protected abstract void setTitle();

    @OnClick({R.id.iv_setting, R.id.ll_meter, R.id.ll_phone,R.id.ll_back})
    public void onViewClicked(View mView) {
        switch (mView.getId()) {
            case R.id.iv_setting:
                Intent mIntent=new Intent(BaseChildActivity.this,SettingActivity.class);
                startActivity(mIntent);
                break;
            case R.id.ll_back:
                finish();
                break;
            // The tab highlight is updated before the side check, so with an unknown side the
            // highlight still moves while no fragment changes.
            case R.id.ll_meter://常用操作
                llPhone.setBackgroundResource(R.color.colorTransparent);
                llMeter.setBackgroundResource(R.mipmap.icon_keydown);
                if (curSelectType==FRONT){
                    // Clicking the tab that is already current does nothing more, avoiding an
                    // extra transaction.
                    if (curFragment!=SWITCH_FRONTMETERFRAGMENT){
                        curFragment=SWITCH_FRONTMETERFRAGMENT;
                        switchFragment();
                    }
                    break;
                }else if (curSelectType==REAR){
                    if (curFragment!=SWITCH_REARMETERFRAGMENT){
                        curFragment=SWITCH_REARMETERFRAGMENT;
                        switchFragment();
                    }
                    break;
                }

                break;
            case R.id.ll_phone:
                llMeter.setBackgroundResource(R.color.colorTransparent);
                llPhone.setBackgroundResource(R.mipmap.icon_keydown);
                if (curSelectType==FRONT){
                    if (curFragment!=SWITCH_FRONTPHONEFRAGMENT){
                        curFragment=SWITCH_FRONTPHONEFRAGMENT;
                        switchFragment();
                    }
                    break;
                }else if (curSelectType==REAR){
                    if (curFragment!=SWITCH_REARPHONEFRAGMENT){
                        curFragment=SWITCH_REARPHONEFRAGMENT;
                        switchFragment();
                    }
                    break;
                }
                break;
        }
    }

    /**
     * Hides both fragments of the current side, creates and adds the selected one on first use,
     * then shows and commits it. For example with curSelectType 2 and curFragment 3, a new
     * RearMeterFragment is added under tag "3", given this activity as its download callback and
     * shown.
     */
    public void switchFragment() {
        FragmentTransaction ft=fragmentManager.beginTransaction();
        hideFragment(ft);
        if (curSelectType==FRONT){
            switch (curFragment){
                case SWITCH_FRONTMETERFRAGMENT:
                    if (frontmeterFragment==null){
                        frontmeterFragment=new FrontMeterFragment();
                        frontmeterFragment.setDownLoadLinstener(BaseChildActivity.this);
                        // The string tag lets onCreate find this fragment again after a recreation
                        // instead of adding a second copy.
                        ft.add(R.id.fl_container,frontmeterFragment,""+SWITCH_FRONTMETERFRAGMENT);
                    }
                    ft.show(frontmeterFragment);
                    ft.commit();
                    break;
                case SWITCH_FRONTPHONEFRAGMENT:
                    if (frontphoneFragment==null){
                        frontphoneFragment=new FrontPhoneFragment();
                        ft.add(R.id.fl_container,frontphoneFragment,""+SWITCH_FRONTPHONEFRAGMENT);
                    }
                    ft.show(frontphoneFragment);
                    ft.commit();
                    break;
            }
        }else if (curSelectType==REAR){
            switch (curFragment){
                case SWITCH_REARMETERFRAGMENT:
                    if (rearmeterFragment==null){
                        rearmeterFragment=new RearMeterFragment();
                        rearmeterFragment.setDownLoadLinstener(BaseChildActivity.this);
                        ft.add(R.id.fl_container,rearmeterFragment,""+SWITCH_REARMETERFRAGMENT);
                    }
                    ft.show(rearmeterFragment);
                    ft.commit();
                    break;
                case SWITCH_REARPHONEFRAGMENT:
                    if (rearphoneFragment==null){
                        rearphoneFragment=new RearPhoneFragment();
                        ft.add(R.id.fl_container,rearphoneFragment,""+SWITCH_REARPHONEFRAGMENT);
                    }
                    ft.show(rearphoneFragment);
                    ft.commit();
                    break;
            }
        }

    }

    /**
     * Only the current side's pair is hidden, since a single activity never switches curSelectType
     * and so never creates the other side's fragments.
     */
    public void hideFragment(FragmentTransaction ft) {
        if (curSelectType==FRONT){
            if (frontmeterFragment != null) {
                ft.hide(frontmeterFragment);
            }
            if (frontphoneFragment != null) {
                ft.hide(frontphoneFragment);
            }
        }else if (curSelectType==REAR){
            if (rearmeterFragment != null) {
                ft.hide(rearmeterFragment);
            }
            if (rearphoneFragment != null) {
                ft.hide(rearphoneFragment);
            }
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "keyCode: "+isDownLoadStatus);
        // While loading is flagged, only type 1 or type 2 blocks the key; with the flag set and
        // any other type the key goes to the superclass as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
            //curLoadingType：1--下载，2--删除
            if (isDownLoadStatus&&curLoadingType==1){
                showToastInfo("文件下载中请勿退出");
                // Returning true consumes the back press, so the activity stays open while the
                // file operation runs.
                return true;
            }else if (isDownLoadStatus&&curLoadingType==2){
                showToastInfo("文件删除中请勿退出");
                return true;
            }else{
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void setCurLoadingStauts(boolean status,int type) {
        Log.d(TAG, "setCurDownLoadStauts: "+status);
        isDownLoadStatus=status;
        curLoadingType=type;
    }
}
