/*
 * Popup showing progress for a transfer, download, delete, SD restore or data reset. setMessage
 * picks the title and text by type, and setProgress moves a percent label along the bar. The bar's
 * width is captured on layout and read by setProgress.
 */
package com.renmelor.dydvrphone.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.base.BasePopupWindow;

/**
 * @自定义弹窗进度提示条
 */
public class ProgressPopupWindow extends BasePopupWindow {
    private static final String TAG = "ProgressPopupWindow";

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    @BindView(R.id.tv_curprogress)
    TextView tvCurprogress;
    @BindView(R.id.tv_message)
    TextView tvMessage;
    /**
     * 0 until the first layout pass, so earlier progress updates keep the label at x = 0.
     */
    private int width;  // 进度条的宽度
    private Context mContext;

    public ProgressPopupWindow(Context context) {
        super(context);
        mContext = context;
    }

    public ProgressPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        initView();
    }

    private void initView() {

        ViewTreeObserver vto = progressbar.getViewTreeObserver();
        // Never removed, so width follows every later layout pass.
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
        return R.layout.progress_layout;
    }

    /**
     * 设置进度条的当前进度以及拖动的X轴坐标
     */

    public void setProgress(int value) {

        Log.d(TAG, "Progress: " + value);

        progressbar.setProgress(value);

        Log.d(TAG, "width: " + width);

        // Integer division: a width of 250 with max 100 gives 2 px per step, so 50% lands at 100
        // px. Any width below max gives a step of 0 and pins the label at the start.
        int scrolDistance = width / progressbar.getMax();

        tvCurprogress.setText(value + "%");

        int curposition = scrolDistance * value;

        Log.d(TAG, "setProgress: " + curposition);

        tvCurprogress.setTranslationX(curposition);
    }


    /**
     * mContext is assigned only by the single-argument constructor, and every branch below reads
     * resources through it.
     */
    public void setMessage(String message, int type) {

        // 1 is receive or transfer, 2 download, 3 delete, 4 uses the restoreSD title with the
        // deleting text, and 5 reset. Other values leave both texts unchanged.
        if (type == 1) {
            tvTitle.setText(mContext.getResources().getString(R.string.tv_receivertitle));
            tvMessage.setText("正在传输" + message);
        } else if (type == 2) {
            tvTitle.setText(mContext.getResources().getString(R.string.tv_downtitle));
            tvMessage.setText("下载文件" + message);
        } else if (type == 3) {
            tvTitle.setText(mContext.getResources().getString(R.string.tv_deletetitle));
            tvMessage.setText("删除文件中。。");
        } else if (type == 4) {
            tvTitle.setText(mContext.getResources().getString(R.string.restoreSD));
            tvMessage.setText("删除文件中。。");
        } else if (type == 5) {
            tvTitle.setText(mContext.getResources().getString(R.string.resetData));
            tvMessage.setText("恢复出厂设置中。。");
        }

    }


}
