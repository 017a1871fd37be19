// Stand-in for the VideoHandle video-editor library (OnEditorListener): a replacement that hands
// the work to Debian's ffmpeg, see EpEditor.
package VideoHandle;

/** Receives the outcome of EpEditor.exec / execCmd. */
public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    /** 0..1 of the input's duration; 1 comes once, after ffmpeg exits 0 and before onSuccess. */
    void onProgress(float progress);
}
