// Part of the camera stand-in (CameraX, androidx.camera:camera-core, is not served): one ARGB frame
// of the picture file as a YUV_420_888 ImageProxy: plane 0 is the luminance, one byte a pixel with
// no row padding; planes 1 and 2 are U and V, sampled every second pixel of every second row.
package androidx.camera.core;

import android.graphics.ImageFormat;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

final class FrameImageProxy implements ImageProxy {
    private final int width;
    private final int height;
    private final PlaneProxy[] planes;
    private final Runnable onClose;
    private final AtomicBoolean closed = new AtomicBoolean();

    FrameImageProxy(int[] argb, int width, int height, Runnable onClose) {
        this.width = width;
        this.height = height;
        this.onClose = onClose;
        int chromaWidth = (width + 1) / 2;
        byte[] y = new byte[width * height];
        byte[] u = new byte[chromaWidth * ((height + 1) / 2)];
        byte[] v = new byte[u.length];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = argb[row * width + col];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                // BT.601, full range
                y[row * width + col] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
                if (row % 2 == 0 && col % 2 == 0) {
                    int c = (row / 2) * chromaWidth + col / 2;
                    u[c] = (byte) (((-43 * r - 85 * g + 128 * b) >> 8) + 128);
                    v[c] = (byte) (((128 * r - 107 * g - 21 * b) >> 8) + 128);
                }
            }
        }
        planes = new PlaneProxy[] {plane(y, width), plane(u, chromaWidth), plane(v, chromaWidth)};
    }

    private static PlaneProxy plane(byte[] bytes, int rowStride) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).asReadOnlyBuffer();
        return new PlaneProxy() {
            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }

            @Override
            public int getRowStride() {
                return rowStride;
            }
        };
    }

    @Override
    public void close() {
        // Closing twice is harmless, as in CameraX.
        if (closed.compareAndSet(false, true)) {
            onClose.run();
        }
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public PlaneProxy[] getPlanes() {
        return planes;
    }
}
