/*
 * Draws a scan overlay made of four corner brackets around a square scan area, with a bitmap line
 * that slides down through the area in a loop. onMeasure works out the margins and the side of the
 * square from the measured size. onDraw rebuilds the scan rectangle from those values, draws the
 * corners, and then draws the line bitmap at scanLineTop. The first onDraw creates the shared
 * valueAnimator. Its updates write scanLineTop and request a redraw, so drawing and animation
 * drive each other. getScanRect hands out the same Rect object that onDraw refills.
 */
package com.renmelor.dydvrphone.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.base.BaseScanView;
import com.renmelor.dydvrphone.util.SizeUtils;

public class ScanCodeView extends BaseScanView {

    private Paint paint;
    private Bitmap scanLineBitmap;
    /**
     * Height in pixels of the line bitmap; it sets the drawn height of the line and shifts the
     * animation range.
     */
    private int bitmapHeight;
    // 裁剪矩形，扫描区域连同四角边框
    private Rect interceptRect;
    // 扫描区域
    private Rect scanRect;
    // 扫描线绘制区域
    private Rect lineRect;
    /**
     * Side inset of the scan area, one tenth of the measured width.
     */
    private int scanMarginWidth;
    private int scanMarginHeight;
    // 扫描线顶部位置，用于上下滑动动画
    private int scanLineTop;
    // 扫描区域宽度
    private int scanWidth;


    public ScanCodeView(Context context) {
        super(context);
        init();
    }

    public ScanCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public Rect getScanRect() {
        // Returns the live Rect that onDraw overwrites on every frame; it stays empty until the
        // first draw.
        return scanRect;
    }

    /**
     * 画笔、扫描信息初始化
     */
    private void init(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 扫描线的Bitmap
        scanLineBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.scan);
        // 扫描线的高度
        bitmapHeight = scanLineBitmap.getHeight();
        interceptRect = new Rect();
        scanRect = new Rect();
        lineRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a 1080x1920 view gives a side margin of 108, a top margin of 480 and a
        // scanWidth of 864.
        scanMarginWidth = getMeasuredWidth() / 10;
        // 扫描区域距顶部为高度的四分之一
        scanMarginHeight = getMeasuredHeight() >> 2;
        // 扫描区域的宽度
        scanWidth = getMeasuredWidth() - (scanMarginWidth * 2);
    }

    /**
     * The scan area is a square because its height equals scanWidth; with the example sizes it
     * spans 108..972 horizontally and 480..1344 vertically.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 设置扫描区域
        scanRect.set(scanMarginWidth, scanMarginHeight,
                getWidth() - scanMarginWidth, scanMarginHeight + scanWidth);
        // 开始绘制四边的框框
        drawFrameBounds(canvas, scanRect);
        // 设置扫描线的绘制区域
        lineRect.set(scanMarginWidth, scanLineTop,
                getWidth() - scanMarginWidth, scanLineTop + bitmapHeight);
        // 绘制扫描线
        canvas.drawBitmap(scanLineBitmap, null, lineRect, paint);
        // 初始化扫描动画
        initAnim();
    }

    /**
     * 绘制扫描区域的四边的框框
     * 使用圆角矩形
     * @param canvas 画布
     * @param rect 扫描区域
     */
    private void drawFrameBounds(Canvas canvas, Rect rect) {
        // Corners are drawn first and the clip comes last, so the clip never cuts the corners but
        // does limit the scan line drawn afterwards in onDraw; with no save/restore, the clip
        // lasts until onDraw ends.
        paint.setColor(ContextCompat.getColor(getContext(), R.color.color_scan_code));
        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.FILL);
        // Each bracket arm is 4dp thick and 15dp long with 2dp rounded ends, converted to pixels
        // for the current density.
        int corWidth = SizeUtils.dp2px(getContext(), 4f);
        int corHeight = SizeUtils.dp2px(getContext(), 15f);
        int radius = SizeUtils.dp2px(getContext(), 2f);

        // 裁剪矩形在扫描区域四周各向外扩展边框宽度
        interceptRect.set(scanRect.left - corWidth, scanRect.top - corWidth, scanRect.right + corWidth, scanRect.bottom + corWidth);

        // 四条边的加粗效果的绘制---------------左上角
        canvas.drawRoundRect(rect.left - corWidth, rect.top - corWidth, rect.left, rect.top + corHeight, radius, radius, paint);
        // Each corner is a vertical and a horizontal bar placed just outside the scan area; they
        // overlap in a corWidth square at the outer corner.
        canvas.drawRoundRect(rect.left - corWidth, rect.top - corWidth, rect.left + corHeight, rect.top, radius, radius, paint);

        // -----------------------------右上角
        canvas.drawRoundRect(rect.right, rect.top - corWidth, rect.right + corWidth, rect.top + corHeight, radius, radius, paint);
        canvas.drawRoundRect(rect.right - corHeight, rect.top - corWidth, rect.right + corWidth, rect.top, radius, radius, paint);

        // -----------------------------左下角
        canvas.drawRoundRect(rect.left - corWidth, rect.bottom - corHeight, rect.left, rect.bottom + corWidth, radius, radius, paint);
        canvas.drawRoundRect(rect.left - corWidth, rect.bottom, rect.left + corHeight, rect.bottom + corWidth, radius, radius, paint);

        // ------------------------------右下角
        canvas.drawRoundRect(rect.right, rect.bottom - corHeight, rect.right + corWidth, rect.bottom + corWidth, radius, radius, paint);
        canvas.drawRoundRect(rect.right - corHeight, rect.bottom, rect.right + corWidth, rect.bottom + corWidth, radius, radius, paint);

        // 设置裁剪区域
        canvas.clipRect(interceptRect);
    }

    @Override
    public void initAnim() {
        // 初始化扫描线从扫描区域顶部到底部移动的动画
        if (valueAnimator == null) {
            // Both ends are lowered by bitmapHeight, so the line's bottom edge moves from the scan
            // top to the scan bottom. While the line is above the area, the clip in
            // drawFrameBounds hides it. The range is read from scanRect only once, at the first
            // draw.
            valueAnimator = ValueAnimator.ofInt(scanRect.top - bitmapHeight, scanRect.bottom - bitmapHeight);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            // One pass takes 3000 ms at constant speed, then jumps back to the top and repeats
            // without end.
            valueAnimator.setDuration(3000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scanLineTop = (int) animation.getAnimatedValue();
                    // The redraw calls onDraw, which calls initAnim again; the null check above
                    // turns that call into a no-op.
                    postInvalidate();
                }
            });
            valueAnimator.start();
        }
    }

    @Override
    public void startAnim() {
        if (valueAnimator != null) {
            // Until the first onDraw creates the animator, this method and the two below do
            // nothing.
            valueAnimator.start();
        }
    }

    @Override
    public void pauseAnim() {
        if (valueAnimator != null) {
            valueAnimator.pause();
        }
    }

    @Override
    public void cancelAnim() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }
}
