// Stand-in for CameraX's CameraSelector (androidx.camera:camera-core, not served). The camera
// stand-in has one camera, the image file, so a selector only names the wish.
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
