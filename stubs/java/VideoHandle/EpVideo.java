// Stand-in for the VideoHandle video-editor library (EpVideo): a replacement that hands the work
// to Debian's ffmpeg, see EpEditor.
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

/** An input video and the captions to burn into it. */
public class EpVideo {
    final String path;
    final List<EpText> texts = new ArrayList<>();

    public EpVideo(String path) {
        this.path = path;
    }

    public void addText(EpText text) {
        texts.add(text);
    }
}
