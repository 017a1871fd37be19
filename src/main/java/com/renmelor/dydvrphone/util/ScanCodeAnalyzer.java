/*
 * Decodes QR codes from CameraX analysis frames. Each frame's luminance plane is copied, wrapped
 * as a ZXing luminance source, binarized and read by a QRCodeReader. A decoded result goes to the
 * listener set by setOnScanCodeListener. The reader, hints and crop rectangle are made once and
 * reused for every frame.
 */
package com.renmelor.dydvrphone.util;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.util.Log;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renmelor.dydvrphone.listener.OnScanCodeListener;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class ScanCodeAnalyzer implements ImageAnalysis.Analyzer {
    private static final String TAG = "ScanCodeAnalyzer";
    private Rect limitRect;
    private QRCodeReader qrCodeReader;
    private Map<DecodeHintType, Object> hints;
    private OnScanCodeListener onScanCodeListener;

    public ScanCodeAnalyzer() {
        init();
    }

    /**
     * The hints ask ZXing to read text as UTF-8, try harder on difficult images and look only for
     * QR codes.
     */
    private void init(){
        limitRect = new Rect();
        qrCodeReader = new QRCodeReader();
        hints = new HashMap<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);
    }

    public void setOnScanCodeListener(OnScanCodeListener onScanCodeListener) {
        this.onScanCodeListener = onScanCodeListener;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void analyze(ImageProxy image) {
        Log.d(TAG, "analyze: ");
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            image.close();
            try {
                throw new Throwable("expect YUV_420_888, now = " + image.getFormat());

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // In a YUV_420_888 frame the first plane holds the luminance values, which are all that QR
        // decoding reads.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        // Rewinding makes the copy start at the plane's first byte whatever the buffer's position.
        buffer.rewind();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        int width = image.getWidth();
        int height = image.getHeight();
         // The crop covers the whole frame. A plane's rows may be padded past the width, so the
         // data is laid out by the row stride.
         int rowStride = image.getPlanes()[0].getRowStride();
         limitRect.set(0, 0, width, height);

         PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                 data, rowStride, height,
                 limitRect.left, limitRect.top, limitRect.width(), limitRect.height(), false);
        HybridBinarizer binarizer = new HybridBinarizer(source);
        BinaryBitmap bitmap = new BinaryBitmap(binarizer);
        //decode  利用ZXING解析二维码

        Result result = null;
         try {
             // decode throws when no QR code is found or read, so the listener only ever receives
             // a decoded result.
             result = qrCodeReader.decode(bitmap, hints);
             if (onScanCodeListener != null) {
                 onScanCodeListener.onScanCodeSuccess(result);
             }
         } catch (Exception e) {
            image.close();
             e.printStackTrace();
         } finally {
             // Closing the frame lets CameraX deliver the next one, after success or failure.
             image.close();
         }

    }

    /**
     * Rotates a tightly packed one-byte-per-pixel image 90 degrees clockwise; the new width is the
     * old height. Example: with old width 4 and height 2, the pixel at x 0, y 0 goes to newY 0,
     * newX 1, index 1, which is the top-right of the 2-wide result.
     */
    private byte[] rotateImageByte(byte[] oldByteData, int oldWidth, int oldHeigth) {
        byte[] rotationData = new byte[oldByteData.length];
        int newWidth = oldHeigth;
        for (int y = 0; y < oldHeigth; y++) { //行
            for (int x = 0; x < oldWidth; x++) { //列
                int newY = x;
                int newX = newWidth - y - 1;
                rotationData[newWidth * newY + newX] = oldByteData[oldWidth * y + x];
            }
        }
        return rotationData;
    }
}
