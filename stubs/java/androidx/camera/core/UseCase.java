// Stand-in for CameraX's UseCase (androidx.camera:camera-core, not served): the base of the use
// cases that the camera stand-in (androidx.camera.lifecycle.ProcessCameraProvider) feeds.
package androidx.camera.core;

public abstract class UseCase {
    /** Stand-in only: one camera frame, ARGB pixels row by row, called on the camera thread. */
    public abstract void onFrame(int[] argb, int width, int height);
}
