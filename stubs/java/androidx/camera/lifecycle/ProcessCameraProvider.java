// Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle, not served), and
// with it the camera itself: the picture file named by the system property dvr.camera.image
// (e.g. -Ddvr.camera.image=/path/qr.png, read with javax.imageio). While a lifecycle owner with
// bound use cases is started, the file is read again every 200 ms and each frame goes to the use
// cases (ImageAnalysis: YUV_420_888 frames for the analyzer; Preview: the frame for PreviewView).
// No file, no frames, as a camera that shows nothing.
package androidx.camera.lifecycle;

import android.content.Context;
import android.util.Log;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public final class ProcessCameraProvider {
    private static final String TAG = "ProcessCameraProvider";
    private static final String IMAGE_PROPERTY = "dvr.camera.image";
    private static final long FRAME_INTERVAL_MS = 200;
    private final List<UseCase> useCases = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService camera;
    private Lifecycle lifecycle;
    private volatile boolean started;

    private final LifecycleEventObserver observer = (owner, event) -> {
        if (event == Lifecycle.Event.ON_START) {
            started = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            started = false;
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            unbindAll();
        }
    };

    private ProcessCameraProvider() {
    }

    /** The provider is ready at once: the future is already done. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ProcessCameraProvider provider = new ProcessCameraProvider();
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return provider;
            }

            @Override
            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return provider;
            }
        };
    }

    /** Call on the main thread. CameraX returns the Camera; the stand-in has none to give. */
    public void bindToLifecycle(LifecycleOwner owner, CameraSelector cameraSelector, UseCase... cases) {
        useCases.addAll(Arrays.asList(cases));
        if (lifecycle == null) {
            lifecycle = owner.getLifecycle();
            lifecycle.addObserver(observer);
        }
        if (camera == null) {
            camera = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "camera-standin");
                thread.setDaemon(true);
                return thread;
            });
            camera.scheduleWithFixedDelay(this::captureFrame, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    public void unbindAll() {
        useCases.clear();
        started = false;
        if (lifecycle != null) {
            lifecycle.removeObserver(observer);
            lifecycle = null;
        }
        if (camera != null) {
            camera.shutdownNow();
            camera = null;
        }
    }

    private void captureFrame() {
        if (!started || useCases.isEmpty()) {
            return;
        }
        String path = System.getProperty(IMAGE_PROPERTY);
        BufferedImage picture = null;
        try {
            picture = path == null ? null : ImageIO.read(new File(path));
        } catch (IOException e) {
            Log.d(TAG, "captureFrame: " + e);
        }
        if (picture == null) {
            Log.d(TAG, "captureFrame: no picture, " + IMAGE_PROPERTY + "=" + path);
            return;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] argb = picture.getRGB(0, 0, width, height, null, 0, width);
        for (UseCase useCase : useCases) {
            useCase.onFrame(argb, width, height);
        }
    }
}
