// Stand-in for the VideoHandle video-editor library (EpText): a replacement that hands the work
// to Debian's ffmpeg, see EpEditor.
package VideoHandle;

/** One caption: drawn at (x, y) in pixels, size in points, with the font file ttf, during time. */
public class EpText {
    final int x, y, size;
    final Color color;
    final String ttf, text;
    final Time time;

    public EpText(int x, int y, int size, Color color, String ttf, String text, Time time) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.color = color;
        this.ttf = ttf;
        this.text = text;
        this.time = time;
    }

    /** ffmpeg colour names. */
    public enum Color {
        Yellow
    }

    /** Shown from start (inclusive) to end (exclusive), in seconds of the video. */
    public static class Time {
        final int start, end;

        public Time(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
