// Stand-in for CameraX's PreviewView (androidx.camera:camera-view, not served): a FrameLayout that
// shows the frames of the camera stand-in (androidx.camera.lifecycle.ProcessCameraProvider).
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.Preview;

import java.util.concurrent.atomic.AtomicBoolean;

public class PreviewView extends FrameLayout {
    private final ImageView frameView;
    private final AtomicBoolean framePending = new AtomicBoolean();

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Frames come on the camera thread; one at a time is shown on the view's thread. */
    public Preview.SurfaceProvider getSurfaceProvider() {
        return (argb, width, height) -> {
            if (framePending.compareAndSet(false, true)) {
                post(() -> {
                    frameView.setImageBitmap(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888));
                    framePending.set(false);
                });
            }
        };
    }
}
