// Stand-in for CameraX's ImageProxy (androidx.camera:camera-core, not served): a camera frame with
// its planes; the camera stand-in delivers YUV_420_888 frames (FrameImageProxy).
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    @Override
    void close();

    int getFormat();

    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    interface PlaneProxy {
        ByteBuffer getBuffer();

        int getRowStride();
    }
}
