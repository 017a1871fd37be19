// Stand-in for CameraX's ImageAnalysis (androidx.camera:camera-core, not served): passes the frames
// of the camera stand-in to the analyzer on its executor as YUV_420_888 ImageProxy objects, one at
// a time: frames arriving while the last one is still open are dropped (keep only latest).
package androidx.camera.core;

import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageAnalysis extends UseCase {
    private static final String TAG = "ImageAnalysis";
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    private final AtomicBoolean idle = new AtomicBoolean(true);
    private volatile Executor executor;
    private volatile Analyzer analyzer;

    private ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    public void onFrame(int[] argb, int width, int height) {
        Analyzer frameAnalyzer = analyzer;
        if (frameAnalyzer == null || !idle.compareAndSet(true, false)) {
            return;
        }
        ImageProxy image = new FrameImageProxy(argb, width, height, () -> idle.set(true));
        try {
            executor.execute(() -> frameAnalyzer.analyze(image));
        } catch (RejectedExecutionException e) {
            Log.d(TAG, "onFrame: executor is shut down, frame dropped");
            image.close();
        }
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        /** The stand-in always keeps only the latest frame. */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
