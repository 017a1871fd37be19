/*
 * View that draws a filled circle of radius 15 px centred in its bounds. The circle is red while
 * disconnected and white after setConnectStatus(true). Changing the status invalidates the view,
 * so the next draw picks up the new colour.
 */
package com.renmelor.dydvrphone.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.renmelor.dydvrphone.R;

/**
 * 自定义圆点
 */
public class Point extends View {

    private static final String TAG = "Point";
    private Paint paint;
    /**
     * Starts false, so the dot is red until a status is set.
     */
    private boolean connectStatus = false;
    public Point(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Point(Context context) {
        this(context,null);
    }

    public Point(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d(TAG, "onDraw: ");

        // A new Paint is built on every draw; its colour depends only on connectStatus.
        paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app);


        int pixel = bitmap.getPixel(100, 100);
        if(!connectStatus){
            paint.setColor(getResources().getColor(R.color.colorRed));
        }else{
            paint.setColor(getResources().getColor(R.color.colorWhite));
        }
        int width = getWidth();
        int height = getHeight();

        // Uses integer halves: a 31 by 31 view puts the centre at (15, 15).
        canvas.drawCircle(width/2,height/2,15,paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setConnectStatus(boolean connectStatus) {
        this.connectStatus = connectStatus;
        // Schedules a redraw so the colour change appears without waiting for some other
        // invalidation.
        invalidate();
    }
}
