// Stand-in for CameraX's Preview (androidx.camera:camera-core, not served): hands each frame of the
// camera stand-in to its surface provider (androidx.camera.view.PreviewView shows it).
package androidx.camera.core;

public final class Preview extends UseCase {
    private volatile SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    @Override
    public void onFrame(int[] argb, int width, int height) {
        SurfaceProvider provider = surfaceProvider;
        if (provider != null) {
            provider.onFrame(argb, width, height);
        }
    }

    /** In CameraX it is given a Surface to draw on; the stand-in gives it the frame itself. */
    public interface SurfaceProvider {
        void onFrame(int[] argb, int width, int height);
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
