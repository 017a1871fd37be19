/*
 * Shows the back camera in a PreviewView and feeds its frames to a ScanCodeAnalyzer, returning the
 * first decoded text to the caller. The camera provider arrives as a future whose listener runs on
 * the main thread, where bindCamera attaches preview and analysis to this activity's lifecycle.
 * Analysis runs on a private single-thread executor, and the success callback moves back to the UI
 * thread before it sets the result and finishes.
 */
package com.renmelor.dydvrphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.Result;
import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.base.BaseActivity;
import com.renmelor.dydvrphone.listener.OnScanCodeListener;
import com.renmelor.dydvrphone.util.ScanCodeAnalyzer;
import com.renmelor.dydvrphone.util.Utils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Camera preview with a QR analyzer. The first decoded code is returned to the caller as result
 * code 100 with the extra "scanCodeResult"; back returns RESULT_CANCELED.
 */
public class ScanCodeActivity extends BaseActivity implements OnScanCodeListener {
    private static final String TAG = "ScanCodeActivity";
    private PreviewView previewView;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private ExecutorService cameraExecutor;

    @Override
    protected int getLayout() {
        return R.layout.activity_scan_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previewView = findViewById(R.id.previewView);
        // With one worker thread, frames are analyzed one at a time away from the main thread; the
        // executor is shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor();
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener only runs once the future has completed, so get() returns
                    // without blocking.
                    bindCamera(cameraProviderFuture.get());
                } catch (ExecutionException | InterruptedException e) {
                    // On failure no use case is bound, so the preview stays blank and nothing is
                    // reported to the caller.
                    e.printStackTrace();
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * 绑定预览和二维码分析
     */
    private void bindCamera(ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        ScanCodeAnalyzer scanCodeAnalyzer = new ScanCodeAnalyzer();
        scanCodeAnalyzer.setOnScanCodeListener(this);
        // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy and keeps just the
        // newest, so slow decoding never builds up a queue.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();
        imageAnalysis.setAnalyzer(cameraExecutor, scanCodeAnalyzer);

        // Clears any earlier binding so that binding again does not conflict with use cases
        // already attached.
        cameraProvider.unbindAll();
        cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis);
    }

    /**
     * Called on the analyzer thread; frames decoded after the first are ignored once finishing.
     */
    @Override
    public void onScanCodeSuccess(Result result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                Log.d(TAG, "onScanCodeSuccess: " + result.getText());
                Intent intent = new Intent();
                intent.putExtra("scanCodeResult", result.getText());
                setResult(Utils.SCAN_CODE_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the worker from accepting new frames; an analysis that is already running is
        // allowed to complete.
        cameraExecutor.shutdown();
    }
}
