/*
 * Shows a screen of tappable rows, each mapped to a fixed integer code. A tap stores that code in
 * curCarSelectType and starts UpdateActivity, passing the code and the current curDownFileMode as
 * extras. curDownFileMode starts at 4 and changes only through a confirmed TestDialog password:
 * getPasswordConfirm calls switchTestMode, which also reveals a second group of rows that is
 * otherwise hidden. The dialog opens after five taps on tvCarSelect within two seconds. A socket
 * status icon is refreshed from phoneService in onResume and from message events 29 and 30
 * delivered through getReceiverInfo.
 */
package com.renmelor.dydvrphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.base.BaseActivity;
import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.customview.TestDialog;
import com.renmelor.dydvrphone.util.Utils;

/**
 * setListener registers this activity as the TestDialog password listener, so a confirmation from
 * the dialog arrives in getPasswordConfirm on this same instance.
 */
public class CarTypeSelectActivity extends BaseActivity implements TestDialog.TestPasswordCallBack {
       private static final String TAG = "CarTypeSelectActivity";
    /**
     * Download mode sent to UpdateActivity as the curDownFileMode extra. With the starting value
     * 4, onResume shows no toast and switchTestMode keeps the test rows hidden. getPasswordConfirm
     * only ever writes 1, 2 or 3.
     */
    private int curDownFileMode = Utils.NORMAL_MODE;
    /**
     * Background is set from phoneService's connection status in onResume and getReceiverInfo.
     * While phoneService is null, it keeps the background it already has.
     */
    @BindView(R.id.ivSocketStatus)
    ImageView ivSocketstatus;
    @BindView(R.id.ll_DY350T_6_TCS_PRO_Spain)
    LinearLayout llDY350T6TcsProSpain;

    @BindView(R.id.ll_DY150T_D_G)
    LinearLayout llDY150TDG;
    @BindView(R.id.ll_DY150T_argentina)
    LinearLayout llDY150TArgentina;
    @BindView(R.id.ll_DY125T_36_Pro)
    LinearLayout llDY125TPro;
    @BindView(R.id.ll_DY125T_36_Pro_Korea)
    LinearLayout llDY125TProKorea;
    @BindView(R.id.ll_DY350T_6_TCS_PRO)
    LinearLayout llDY350T6TcsPro;
    @BindView(R.id.ll_DY350T_6_TCS_PRO_Jordan)
    LinearLayout llDY350T6TcsProJordan;
    @BindView(R.id.ll_MTM_ADV400)
    LinearLayout llMTMADV400;
    @BindView(R.id.ll_TP0014_87_0055)
    LinearLayout llTP0014_87_0055;
    @BindView(R.id.ll_TP0014_87_0056)
    LinearLayout llTP0014_87_0056;

    /**
     * switchTestMode hides every row bound from here on, including llTJ0039_87_0061 and
     * llTJ0039_87_0062 further down. These rows are shown again only when the mode is not 4.
     */
    @BindView(R.id.ll_TJ0073_87_0051)
    LinearLayout llTJ0073_87_0051;
    @BindView(R.id.ll_TJ0039_87_0057_32G)
    LinearLayout llTJ0039_87_0057_32G;
    @BindView(R.id.ll_TJ0039_87_0056_32G)
    LinearLayout llTJ0039_87_0056_32G;
    @BindView(R.id.ll_TJ0073_87_0052_32G)
    LinearLayout llTJ0073_87_0052_32G;
    @BindView(R.id.ll_TJ0039_87_0052_32G)
    LinearLayout llTJ0039_87_0052_32G;
    @BindView(R.id.ll_TJ0105_87_0051_32G)
    LinearLayout llTJ0105_87_0051_32G;
    @BindView(R.id.ll_TJ0039_87_0053_32G)
    LinearLayout llTJ0039_87_0053_32G;
    @BindView(R.id.ll_TJ0039_87_0058_32G)
    LinearLayout llTJ0039_87_0058_32G;
    @BindView(R.id.ll_TP0014_87_0057_32G)
    LinearLayout llTP0014_87_0057_32G;
    @BindView(R.id.ll_TJ0039_87_0060)
    LinearLayout llTJ0039_87_0060;
    @BindView(R.id.ll_TJ0073_87_0053)
    LinearLayout llTJ0073_87_0053;
    @BindView(R.id.ll_TJ0039_87_0059)
    LinearLayout llTJ0039_87_0059;
    @BindView(R.id.ll_TP0014_87_0058)
    LinearLayout llTP0014_87_0058;
    @BindView(R.id.ll_TP0003_87_0052)
    LinearLayout llTP0003_87_0052;
    @BindView(R.id.ll_TJ0157_87)
    LinearLayout llTJ0157_87;
    @BindView(R.id.ll_TJ0159_87)
    LinearLayout llTJ0159_87;
    @BindView(R.id.ll_TJ0073_87_0056)
    LinearLayout llTJ0073_87_0056;
    @BindView(R.id.ll_TP0003_87_0054)
    LinearLayout llTP0003_87_0054;
    @BindView(R.id.ll_TP0030_87)
    LinearLayout llTP0030_87;
    @BindView(R.id.ll_TP0031_87)
    LinearLayout llTP0031_87;
    @BindView(R.id.ll_TP0032_87)
    LinearLayout llTP0032_87;
    @BindView(R.id.ll_TJ0073_87_0057)
    LinearLayout llTJ0073_87_0057;
    @BindView(R.id.ll_TJ0039_87_0056_16G)
    LinearLayout llTJ0039_87_0056_16G;

    /**
     * Created once in setListener during onCreate. The five-tap handler still checks it for null
     * before showing it.
     */
    private TestDialog testDialog;

    /**
     * Counts taps on tvCarSelect inside the current two-second window. It goes back to 0 when the
     * window expires and again after it reaches 5.
     */
    private int switchTestCount;
    /**
     * System.currentTimeMillis value of the first tap in the current window, not of the latest
     * tap. That is why the window is measured from the start of a burst.
     */
    private long clickTopTextTime;
    /**
     * Code of the picked row, sent as the curCarSelectType extra. It starts at 0, and
     * switchDownFileActivity sets it to -1 straight after starting UpdateActivity, so between
     * clicks it never holds a row code.
     */
    private int curCarSelectType;
    /**
     * Holds the integer parsed from the path of a type 36 message event in getReceiverInfo.
     */
    private int inStruMentType;
    @BindView(R.id.ll_TJ0039_87_0061)
    LinearLayout llTJ0039_87_0061;

    @BindView(R.id.ll_TJ0039_87_0062)
    LinearLayout llTJ0039_87_0062;

    /**
     * Runs on every return to this screen, including coming back from UpdateActivity. The
     * test-mode toast therefore reappears each time while curDownFileMode is 1, 2 or 3.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (curDownFileMode == Utils.TEST_MODE) {
            Toast.makeText(this, getResources().getString(R.string.testmode), Toast.LENGTH_SHORT).show();
        } else if (curDownFileMode == Utils.TEST_MODE2) {
            // Modes 2 and 3 reuse the same string with a one-character suffix so the three test
            // modes can be told apart. Mode 4 matches no branch and shows nothing.
            Toast.makeText(this, getResources().getString(R.string.testmode) + "二", Toast.LENGTH_SHORT).show();
        } else if (curDownFileMode == Utils.TEST_MODE3) {
            Toast.makeText(this, getResources().getString(R.string.testmode) + "三", Toast.LENGTH_SHORT).show();
        }
        // Both branches need a non-null phoneService. When it is null neither runs and the icon is
        // left as it was; otherwise getYBConnecteStatus is queried once for each branch tested.
        if (phoneService != null && phoneService.getYBConnecteStatus()) {
            ivSocketstatus.setBackgroundResource(R.mipmap.socket_connected);
        } else if (phoneService != null && !phoneService.getYBConnecteStatus()) {
            ivSocketstatus.setBackgroundResource(R.mipmap.socket_disconnected);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog is built before any tap on tvCarSelect can need it. Only afterwards does the
        // code fall back to the application's phoneService, and only when the inherited field is
        // still null.
        super.onCreate(savedInstanceState);
        setListener();
        if (phoneService == null) {
            phoneService = ((MyApplication) getApplicationContext()).getPhoneService();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.cartype_layout;
    }

    /**
     * Registering this activity as the listener is what routes a confirmed password to
     * getPasswordConfirm. Without it, the five-tap dialog could not change the mode.
     */
    private void setListener() {
        testDialog = new TestDialog(this, R.style.MyDialog);
        testDialog.setOnPasswordLinstener(this);
    }

    /**
     * Only a true testStatus together with mode 1, 2 or 3 changes anything. A false status, or any
     * other mode including 4, leaves curDownFileMode and the row visibility as they were.
     */
    @Override
    public void getPasswordConfirm(boolean testStatus, int downloadMode) {
        Log.d(TAG, "getPasswordConfirm: ");
        if (testStatus && downloadMode == Utils.TEST_MODE) {
            Log.d(TAG, "getPasswordConfirm: ");
            // 进入测试模式
            switchTestMode(Utils.TEST_MODE);
        } else if (testStatus && downloadMode == Utils.TEST_MODE2) {
            Log.d(TAG, "getPasswordConfirm: ");
            // 进入测试模式
            switchTestMode(Utils.TEST_MODE2);
        } else if (testStatus && downloadMode == Utils.TEST_MODE3) {
            Log.d(TAG, "getPasswordConfirm: ");
            // 进入测试模式
            switchTestMode(Utils.TEST_MODE3);
        }
    }

    /**
     * Rebuilds visibility in two passes: first the always-shown rows are made visible and every
     * test row hidden, then for any mode other than 4 the test rows are shown again. Because the
     * first pass always runs, a call with 4 would hide test rows shown earlier. With 1, 2 or 3,
     * every bound row ends up visible.
     */
    private void switchTestMode(int testMode) {
        // Stored before the visibility passes so that later onResume and switchDownFileActivity
        // calls read the new mode.
        curDownFileMode = testMode;
        // 正式版
        {
            llDY150TDG.setVisibility(View.VISIBLE);
            llDY150TArgentina.setVisibility(View.VISIBLE);
            llDY125TPro.setVisibility(View.VISIBLE);
            llDY125TProKorea.setVisibility(View.VISIBLE);
            llMTMADV400.setVisibility(View.VISIBLE);
            llDY350T6TcsPro.setVisibility(View.VISIBLE);
            llDY350T6TcsProSpain.setVisibility(View.VISIBLE);
            llDY350T6TcsProJordan.setVisibility(View.VISIBLE);
            llTP0014_87_0055.setVisibility(View.VISIBLE);
            llTP0014_87_0056.setVisibility(View.VISIBLE);
            llTJ0073_87_0051.setVisibility(View.VISIBLE);
            // Test rows are hidden unconditionally here so that the block below alone decides
            // whether they appear.
            llTJ0039_87_0057_32G.setVisibility(View.GONE);
            llTJ0039_87_0056_32G.setVisibility(View.GONE);
            llTJ0073_87_0052_32G.setVisibility(View.GONE);
            llTJ0039_87_0052_32G.setVisibility(View.GONE);
            llTJ0105_87_0051_32G.setVisibility(View.GONE);
            llTJ0039_87_0053_32G.setVisibility(View.GONE);
            llTJ0039_87_0058_32G.setVisibility(View.GONE);
            llTP0014_87_0057_32G.setVisibility(View.GONE);
            llTJ0039_87_0060.setVisibility(View.GONE);
            llTJ0073_87_0053.setVisibility(View.GONE);
            llTJ0039_87_0059.setVisibility(View.GONE);
            llTP0014_87_0058.setVisibility(View.GONE);
            llTP0003_87_0052.setVisibility(View.GONE);
            llTJ0157_87.setVisibility(View.GONE);
            llTJ0159_87.setVisibility(View.GONE);
            llTJ0073_87_0056.setVisibility(View.GONE);
            llTP0003_87_0054.setVisibility(View.GONE);
            llTJ0073_87_0057.setVisibility(View.GONE);
            llTJ0039_87_0061.setVisibility(View.GONE);
            llTP0030_87.setVisibility(View.GONE);
            llTP0031_87.setVisibility(View.GONE);
            llTP0032_87.setVisibility(View.GONE);
            llTJ0039_87_0056_16G.setVisibility(View.GONE);
            llTJ0039_87_0062.setVisibility(View.GONE);
        }

        // 测试
        if (testMode != Utils.NORMAL_MODE) {
            // Mirrors the GONE list above row for row. A row added to one list but not the other
            // would stay hidden, or stay visible, regardless of mode.
            llTJ0039_87_0057_32G.setVisibility(View.VISIBLE);
            llTJ0039_87_0056_32G.setVisibility(View.VISIBLE);
            llTJ0073_87_0052_32G.setVisibility(View.VISIBLE);
            llTJ0039_87_0052_32G.setVisibility(View.VISIBLE);
            llTJ0105_87_0051_32G.setVisibility(View.VISIBLE);
            llTJ0039_87_0053_32G.setVisibility(View.VISIBLE);
            llTJ0039_87_0058_32G.setVisibility(View.VISIBLE);
            llTP0014_87_0057_32G.setVisibility(View.VISIBLE);
            llTJ0039_87_0060.setVisibility(View.VISIBLE);
            llTJ0073_87_0053.setVisibility(View.VISIBLE);
            llTJ0039_87_0059.setVisibility(View.VISIBLE);
            llTP0014_87_0058.setVisibility(View.VISIBLE);
            llTP0003_87_0052.setVisibility(View.VISIBLE);
            llTJ0157_87.setVisibility(View.VISIBLE);
            llTJ0159_87.setVisibility(View.VISIBLE);
            llTJ0073_87_0056.setVisibility(View.VISIBLE);
            llTP0003_87_0054.setVisibility(View.VISIBLE);
            llTJ0073_87_0057.setVisibility(View.VISIBLE);
            llTJ0039_87_0061.setVisibility(View.VISIBLE);
            llTP0030_87.setVisibility(View.VISIBLE);
            llTP0031_87.setVisibility(View.VISIBLE);
            llTP0032_87.setVisibility(View.VISIBLE);
            llTJ0039_87_0056_16G.setVisibility(View.VISIBLE);
            llTJ0039_87_0062.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The base class handles the event first; this method then reacts only to types 29, 30 and 36.
     * Any other type passes through the switch with no effect.
     */
    @Override
    public void getReceiverInfo(MessageEvent messageEvent) {
        super.getReceiverInfo(messageEvent);
        switch (messageEvent.getType()) {
            case Utils.YB_SOCKETCONNECT_SUCCESSED:
                ivSocketstatus.setBackgroundResource(R.mipmap.socket_connected);
                break;
            case Utils.YB_SOCKETCONNECT_CLOSED:
                ivSocketstatus.setBackgroundResource(R.mipmap.socket_disconnected);
                break;

            case Utils.CAR_TYPE:
                // Integer.parseInt throws NumberFormatException when the path is null or not a
                // decimal integer, and nothing here catches it.
                inStruMentType = Integer.parseInt(messageEvent.getPath());
                break;
        }
    }

    /**
     * Reads both fields when called, so the caller must set curCarSelectType first. The reset to
     * -1 after startActivity means the != guards in onViewClicked compare against -1 (or 0 before
     * the first pick), so every tap starts UpdateActivity, even a repeated tap on the same row.
     */
    public void switchDownFileActivity() {
        Log.d(TAG, "curDownFileMode: " + curDownFileMode);
        Intent intent = new Intent(CarTypeSelectActivity.this, UpdateActivity.class);
        intent.putExtra("curDownFileMode", curDownFileMode);
        intent.putExtra("curCarSelectType", curCarSelectType);
        startActivity(intent);
        curCarSelectType = -1;
    }

    /**
     * On the back key's down event, finishes the activity and reports the key as handled. Every
     * other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "keyCode: " + keyCode);
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    //    被点击了
    @OnClick({
            // Butter Knife attaches onViewClicked to every id in this array when the views are
            // bound. An id listed here without a matching case in the switch would be bound but do
            // nothing when tapped.
            R.id.ll_DY150T_D_G,
            R.id.ll_DY150T_L_S,
            R.id.ll_DY150T_37,
            R.id.ll_DY350T_PRO,
            R.id.ll_DY150T_H_S,
            R.id.ll_DY350T_H_A,
            R.id.ll_DY350T_TCS_S,
            R.id.ll_DY350T_TCS_H,
            R.id.ll_DY350T_TCS,
            R.id.ll_DY350T_H,
            R.id.ll_DY350T,
            R.id.ll_DY150T,
            R.id.tvCarSelect,
            R.id.ll_DY150T_37_pro_tcs,
            R.id.ll_DY150T_A,
            R.id.ll_DY350T_Q,
            R.id.ll_DY150T_36_vic,
            R.id.ll_DY150T_argentina,
            R.id.ll_DY125T_36_Pro,
            R.id.ll_DY125T_36_Pro_Korea,
            R.id.ll_MTM_ADV400,
            R.id.ll_DY350T_6_TCS_PRO,
            R.id.ll_DY350T_6_TCS_PRO_Spain,
            R.id.ll_DY350T_6_TCS_PRO_Jordan,
            R.id.ll_TP0014_87_0055,
            R.id.ll_TP0014_87_0056,
            R.id.ll_TJ0073_87_0051,
            R.id.ll_TJ0039_87_0057_32G,
            R.id.ll_TJ0039_87_0056_32G,
            R.id.ll_TJ0073_87_0052_32G,
            R.id.ll_TJ0039_87_0052_32G,
            R.id.ll_TJ0105_87_0051_32G,
            R.id.ll_TJ0039_87_0053_32G,
            R.id.ll_TJ0039_87_0058_32G,
            R.id.ll_TP0014_87_0057_32G,
            R.id.ll_TJ0039_87_0060,
            R.id.ll_TJ0073_87_0053,
            R.id.ll_TJ0039_87_0059,
            R.id.ll_TP0014_87_0058,
            R.id.ll_TP0003_87_0052,
            R.id.ll_TJ0157_87,
            R.id.ll_TJ0159_87,
            R.id.ll_TJ0073_87_0056,
            R.id.ll_TP0003_87_0054,
            R.id.ll_TP0030_87,
            R.id.ll_TP0031_87,
            R.id.ll_TP0032_87,
            R.id.ll_TJ0073_87_0057,
            R.id.ll_TJ0039_87_0056_16G,
            R.id.ll_TJ0039_87_0061,
            R.id.ll_TJ0039_87_0062,
    })
    public void onViewClicked(View view) {
        // Each row case stores its fixed code and launches UpdateActivity. The codes run from 1 to
        // 50 with no repeats and follow neither the order of the cases nor the layout, so a new
        // row needs a code not already used.
        switch (view.getId()) {

            // Example: tapping ll_DY150T_D_G with curCarSelectType at -1 passes the guard and sets
            // 15. UpdateActivity then starts with curCarSelectType 15 and curDownFileMode 4,
            // unless a test mode was entered first.
            case R.id.ll_DY150T_D_G: {
                if (curCarSelectType != Utils.CARTYPE_DY150T_D_G) {
                    curCarSelectType = Utils.CARTYPE_DY150T_D_G;
                    switchDownFileActivity();
                }
            }
            break;

            case R.id.ll_DY150T_L_S: {
                if (curCarSelectType != Utils.CARTYPE_DY150T_L_S) {
                    curCarSelectType = Utils.CARTYPE_DY150T_L_S;
                    switchDownFileActivity();
                }
            }
            break;

            case R.id.ll_DY150T_37_pro_tcs: {
                if (curCarSelectType != Utils.CARTYPE_DY150T_37_PRO_TCS) {
                    curCarSelectType = Utils.CARTYPE_DY150T_37_PRO_TCS;
                    switchDownFileActivity();
                }
            }
            break;


            case R.id.ll_DY150T_A: {
                if (curCarSelectType != Utils.CARTYPE_DY150T_A) {
                    curCarSelectType = Utils.CARTYPE_DY150T_A;
                    switchDownFileActivity();
                }
            }
            break;

            case R.id.ll_DY350T_Q: {
                if (curCarSelectType != Utils.CARTYPE_DY350T_Q) {
                    curCarSelectType = Utils.CARTYPE_DY350T_Q;
                    switchDownFileActivity();
                }
            }
            break;

            case R.id.ll_DY150T_H_S: {
                if (curCarSelectType != Utils.CARTYPE_DY150T_H_S) {
                    curCarSelectType = Utils.CARTYPE_DY150T_H_S;
                    switchDownFileActivity();
                }
            }
            break;


            case R.id.ll_DY350T_H_A: {
                if (curCarSelectType != Utils.CARTYPE_DY150T_H_A) {
                    curCarSelectType = Utils.CARTYPE_DY150T_H_A;
                    switchDownFileActivity();
                }
            }
            break;


            case R.id.ll_DY350T_TCS_S: {
                if (curCarSelectType != Utils.CARTYPE_DY350T_TCS_S) {
                    curCarSelectType = Utils.CARTYPE_DY350T_TCS_S;
                    switchDownFileActivity();
                }
            }
            break;


            case R.id.ll_DY350T_TCS_H: {
                if (curCarSelectType != Utils.CARTYPE_DY350T_TCS_H) {
                    curCarSelectType = Utils.CARTYPE_DY350T_TCS_H;
                    switchDownFileActivity();
                }
            }
            break;

            case R.id.ll_DY350T_TCS: {
                if (curCarSelectType != Utils.CARTYPE_DY350T_TCS) {
                    curCarSelectType = Utils.CARTYPE_DY350T_TCS;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_DY350T_H: {
                if (curCarSelectType != Utils.CARTYPE_DY150T_H) {
                    curCarSelectType = Utils.CARTYPE_DY150T_H;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_DY350T: {
                if (curCarSelectType != Utils.CARTYPE_DY350T) {
                    curCarSelectType = Utils.CARTYPE_DY350T;
                    switchDownFileActivity();
                }
            }
            break;
            // ll_DY350T takes 1 and ll_DY150T takes 2. No row uses code 0, which is also the
            // field's starting value.
            case R.id.ll_DY150T: {
                if (curCarSelectType != Utils.CARTYPE_DY150T) {
                    curCarSelectType = Utils.CARTYPE_DY150T;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_DY150T_36_vic: {
                if (curCarSelectType != Utils.CARTYPE_DY150T_36_VIC) {
                    curCarSelectType = Utils.CARTYPE_DY150T_36_VIC;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_DY350T_PRO: {
                if (curCarSelectType != Utils.CARTYPE_DY350T_PRO) {
                    curCarSelectType = Utils.CARTYPE_DY350T_PRO;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_DY150T_37: {
                if (curCarSelectType != Utils.CARTYPE_DY150T_37) {
                    curCarSelectType = Utils.CARTYPE_DY150T_37;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_DY150T_argentina: {
                if (curCarSelectType != Utils.CARTYPE_DY150T_ARGENTINA) {
                    curCarSelectType = Utils.CARTYPE_DY150T_ARGENTINA;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_DY125T_36_Pro: {
                if (curCarSelectType != Utils.CARTYPE_DY125T_36_PRO) {
                    curCarSelectType = Utils.CARTYPE_DY125T_36_PRO;
                    switchDownFileActivity();
                }
            }
            break;
            // Five taps within two seconds of the first tap open the dialog. Example: taps at 0,
            // 400, 900, 1500 and 1900 ms count 1 to 5 and show it. If the fifth tap instead comes
            // at 2100 ms, it is more than 2000 ms after the window start, so the count restarts
            // and that tap counts as 1.
            case R.id.tvCarSelect: {
                // The test is strictly greater, so a tap exactly 2000 ms after the window start
                // still counts in the same window.
                if (System.currentTimeMillis() - clickTopTextTime > 2000) {
                    switchTestCount = 0;
                    clickTopTextTime = System.currentTimeMillis();
                }
                switchTestCount++;
                if (switchTestCount >= 5) {
                    // The count is zeroed as soon as the dialog is requested, so the next five-tap
                    // burst starts fresh even inside the same window.
                    switchTestCount = 0;
                    if (testDialog != null) {
                        testDialog.show();
                    }
                }
            }
            break;
            case R.id.ll_MTM_ADV400: {
                if (curCarSelectType != Utils.CARTYPE_DYMTM_ADV400) {
                    curCarSelectType = Utils.CARTYPE_DYMTM_ADV400;
                    switchDownFileActivity();
                }
            }
            break;
            // Codes 20 to 23 are split between the DY350T_6_TCS_PRO rows (20, 22, 23) and the
            // DY125T Korea row (21). The code alone does not group rows by name.
            case R.id.ll_DY350T_6_TCS_PRO_Spain: {
                if (curCarSelectType != Utils.CARTYPE_DY350T_6_TCS_PRO_SPAIN) {
                    curCarSelectType = Utils.CARTYPE_DY350T_6_TCS_PRO_SPAIN;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_DY350T_6_TCS_PRO_Jordan: {
                if (curCarSelectType != Utils.CARTYPE_DY350T_6_TCS_PRO_JORDAN) {
                    curCarSelectType = Utils.CARTYPE_DY350T_6_TCS_PRO_JORDAN;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_DY350T_6_TCS_PRO: {
                if (curCarSelectType != Utils.CARTYPE_DY350T_6_TCS_PRO) {
                    curCarSelectType = Utils.CARTYPE_DY350T_6_TCS_PRO;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_DY125T_36_Pro_Korea: {
                if (curCarSelectType != Utils.CARTYPE_DY125T_36_PRO_KOREA) {
                    curCarSelectType = Utils.CARTYPE_DY125T_36_PRO_KOREA;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TP0014_87_0055: {
                if (curCarSelectType != Utils.CARTYPE_TP0014_87_0055) {
                    curCarSelectType = Utils.CARTYPE_TP0014_87_0055;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TP0014_87_0056: {
                if (curCarSelectType != Utils.CARTYPE_TP0014_87_0056) {
                    curCarSelectType = Utils.CARTYPE_TP0014_87_0056;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TJ0073_87_0051: {
                if (curCarSelectType != Utils.CARTYPE_TJ0073_87_0051) {
                    curCarSelectType = Utils.CARTYPE_TJ0073_87_0051;
                    switchDownFileActivity();
                }
            }
            break;

            // Codes here are not in array order: ll_TJ0039_87_0056_32G gets 27, while
            // ll_TJ0039_87_0057_32G, listed earlier in the @OnClick array, gets 32. Keep the
            // existing codes when reordering cases.
            case R.id.ll_TJ0039_87_0056_32G: {
                if (curCarSelectType != Utils.CARTYPE_TJ0039_87_0056_32G) {
                    curCarSelectType = Utils.CARTYPE_TJ0039_87_0056_32G;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TJ0073_87_0052_32G: {
                if (curCarSelectType != Utils.CARTYPE_TJ0073_87_0052_32G) {
                    curCarSelectType = Utils.CARTYPE_TJ0073_87_0052_32G;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TJ0039_87_0052_32G: {
                if (curCarSelectType != Utils.CARTYPE_TJ0039_87_0052_32G) {
                    curCarSelectType = Utils.CARTYPE_TJ0039_87_0052_32G;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TJ0105_87_0051_32G: {
                if (curCarSelectType != Utils.CARTYPE_TJ0105_87_0051_32G) {
                    curCarSelectType = Utils.CARTYPE_TJ0105_87_0051_32G;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TJ0039_87_0053_32G: {
                if (curCarSelectType != Utils.CARTYPE_TJ0039_87_0053_32G) {
                    curCarSelectType = Utils.CARTYPE_TJ0039_87_0053_32G;
                    switchDownFileActivity();
                }
            }
            break;


            case R.id.ll_TJ0039_87_0057_32G: {
                if (curCarSelectType != Utils.CARTYPE_TJ0039_87_0057_32G) {
                    curCarSelectType = Utils.CARTYPE_TJ0039_87_0057_32G;
                    switchDownFileActivity();
                }
            }
            break;

            case R.id.ll_TJ0039_87_0058_32G: {
                if (curCarSelectType != Utils.CARTYPE_TJ0039_87_0058_32G) {
                    curCarSelectType = Utils.CARTYPE_TJ0039_87_0058_32G;
                    switchDownFileActivity();
                }
            }
            break;

            case R.id.ll_TP0014_87_0057_32G: {
                if (curCarSelectType != Utils.CARTYPE_TP0014_87_0057_32G) {
                    curCarSelectType = Utils.CARTYPE_TP0014_87_0057_32G;
                    switchDownFileActivity();
                }
            }
            break;
            // Like the other rows in the hidden group, this one can only be tapped while visible.
            // Once switchTestMode has set it GONE, it receives no touches until a test mode shows
            // it again.
            case R.id.ll_TJ0039_87_0060: {
                if (curCarSelectType != Utils.CARTYPE_TJ0039_87_0060) {
                    curCarSelectType = Utils.CARTYPE_TJ0039_87_0060;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TJ0073_87_0053: {
                if (curCarSelectType != Utils.CARTYPE_TJ0073_87_0053) {
                    curCarSelectType = Utils.CARTYPE_TJ0073_87_0053;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TJ0039_87_0059: {
                if (curCarSelectType != Utils.CARTYPE_TJ0039_87_0059) {
                    curCarSelectType = Utils.CARTYPE_TJ0039_87_0059;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TP0014_87_0058: {
                if (curCarSelectType != Utils.CARTYPE_TP0014_87_0058) {
                    curCarSelectType = Utils.CARTYPE_TP0014_87_0058;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TP0003_87_0052: {
                if (curCarSelectType != Utils.CARTYPE_TP0003_87_0052) {
                    curCarSelectType = Utils.CARTYPE_TP0003_87_0052;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TJ0157_87: {
                if (curCarSelectType != Utils.CARTYPE_TJ0157_87) {
                    curCarSelectType = Utils.CARTYPE_TJ0157_87;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TJ0159_87: {
                if (curCarSelectType != 41) {
                    curCarSelectType = 41;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TJ0073_87_0056: {
                if (curCarSelectType != 42) {
                    curCarSelectType = 42;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TP0003_87_0054: {
                if (curCarSelectType != 43) {
                    curCarSelectType = 43;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TJ0073_87_0057: {
                if (curCarSelectType != 44) {
                    curCarSelectType = 44;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TJ0039_87_0061: {
                if (curCarSelectType != 45) {
                    curCarSelectType = 45;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TP0030_87: {
                if (curCarSelectType != 46) {
                    curCarSelectType = 46;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TP0031_87: {
                if (curCarSelectType != 47) {
                    curCarSelectType = 47;
                    switchDownFileActivity();
                }
            }
            break;
            case R.id.ll_TP0032_87: {
                if (curCarSelectType != 48) {
                    curCarSelectType = 48;
                    switchDownFileActivity();
                }
            }
            break;
            // The _16G row gets 49, distinct from the _32G row's 27, so UpdateActivity can tell
            // the two apart only by the code.
            case R.id.ll_TJ0039_87_0056_16G: {
                if (curCarSelectType != 49) {
                    curCarSelectType = 49;
                    switchDownFileActivity();
                }
            }
            break;
            // 50 is the highest code in use; a new row should take a code that no case above
            // already uses.
            case R.id.ll_TJ0039_87_0062: {
                if (curCarSelectType != 50) {
                    curCarSelectType = 50;
                    switchDownFileActivity();
                }
            }
            break;
        }
    }
}
