/*
 * Popup showing download or delete progress, with a percent label that slides along the bar and a
 * cancel button that reports to a callback. The bar's width is captured on layout and then used by
 * setProgress to place the label. setMessage switches the title, text and cancel-button visibility
 * by a numeric type. The cancel callback fires at most once per window instance.
 */
package com.renmelor.dydvrphone.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.base.BaseProgressPopupWindow;
import com.renmelor.dydvrphone.service.PhoneService;

/**
 * @自定义下载弹窗进度提示条
 */
public class DownLoadProgressPopupWindow extends BaseProgressPopupWindow {
    private static final String TAG = "ProgressPopupWindow";

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    @BindView(R.id.tv_curprogress)
    TextView tvCurprogress;
    @BindView(R.id.tv_message)
    TextView tvMessage;
    @BindView(R.id.tv_cancel_download)
    Button tvCancelDownload;
    /**
     * Stays 0 until the first layout pass, so earlier setProgress calls place the label at x = 0.
     */
    private int width;  // 进度条的宽度
    private Context mContext;
    private boolean isCancelDownloadStatus; // 是否取消了下载任务;如果是；则不能重复点击取消
    private CancelDownLoadCallBack cancelDownLoadCallBack;
    private PhoneService phoneService;

    /**
     * setMessage reads string resources through mContext, and only this constructor assigns it.
     */
    public DownLoadProgressPopupWindow(Context context, PhoneService phoneService) {
        super(context);
        mContext = context;
        this.phoneService = phoneService;
    }

    public DownLoadProgressPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownLoadProgressPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        // initView runs after the base setup and dereferences progressbar, so the bar must already
        // be bound by then.
        super.init(context);
        initView();
    }

    private void initView() {

        ViewTreeObserver vto = progressbar.getViewTreeObserver();
        // The listener is never removed, so width is refreshed on every later layout pass as well.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = progressbar.getWidth();
            }
        });
    }


    /**
     * 设置进度条加载的布局
     */
    @Override
    protected int getLayout() {
        return R.layout.download_progress_layout;
    }


    /**
     * The label text is the raw value followed by %, so it reads as a true percentage only when
     * the bar's max is 100.
     */
    public void setProgress(int value) {

        Log.d(TAG, "Progress: " + value);

        progressbar.setProgress(value);

        Log.d(TAG, "width: " + width);

        // Kept as a fraction: width 250 with max 100 gives 2.5 px per step, so 50% lands at 125 px.
        float scrolDistance = (float) width / progressbar.getMax();

        tvCurprogress.setText(value + "%");

        // The cast truncates: at 2.5 px per step, a value of 33 gives 82.5, so the label is placed
        // at 82 px.
        int curposition = (int) (scrolDistance * value);

        Log.d(TAG, "setProgress: " + curposition);

        tvCurprogress.setTranslationX(curposition);
    }


    public void setMessage(String message, int type, String remain) {

        // Types 2 and 4 are downloads with the cancel button visible, and 4 also adds the remain
        // text to the title in brackets. Type 3 is deletion and hides cancel. Type 5 only hides
        // cancel and leaves the texts as they were. Any other value changes nothing.
        if (type == 2) {
            tvTitle.setText(mContext.getResources().getString(R.string.tv_downtitle));
            tvMessage.setText("下载文件" + message);
            tvCancelDownload.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            tvTitle.setText(mContext.getResources().getString(R.string.tv_deletetitle));
            tvMessage.setText("删除文件中。。");
            tvCancelDownload.setVisibility(View.GONE);
        } else if (type == 4) {
            tvTitle.setText(mContext.getResources().getString(R.string.tv_downtitle) + "(" + remain + ")");
            tvMessage.setText("下载文件" + message);
            tvCancelDownload.setVisibility(View.VISIBLE);
        } else if(type == 5){
            tvCancelDownload.setVisibility(View.GONE);
        }

    }


    @OnClick(R.id.tv_cancel_download)
    public void onViewClicked() {
        Log.d(TAG, "onViewClicked: ");

        // The flag is never cleared in this class, so after the first tap further taps on the same
        // window do nothing.
        if (!isCancelDownloadStatus) {
            isCancelDownloadStatus = true;
            // A callback must be set with setCancelDownloadLinstener before the first tap; the
            // flag is set before the call.
            cancelDownLoadCallBack.getCancelDownStatus();
        }
    }

    public void setCancelDownloadLinstener(CancelDownLoadCallBack cancelDownLoadCallBack) {
        this.cancelDownLoadCallBack = cancelDownLoadCallBack;
    }

    /**
     * Single-method callback, invoked on the first tap of the cancel button.
     */
    public interface CancelDownLoadCallBack {
        void getCancelDownStatus();
    }
}
