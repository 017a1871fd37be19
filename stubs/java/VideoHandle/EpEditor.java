// Stand-in for the VideoHandle video-editor library (EpEditor): a replacement that hands the work
// to Debian's ffmpeg. The program run is the system property "videohandle.ffmpeg" (default
// "ffmpeg", found on PATH).
package VideoHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs ffmpeg on the calling thread (the app calls it from its own worker threads) and reports
 * to the listener on that thread. Output files are overwritten (-y); ffmpeg never reads stdin.
 */
public class EpEditor {
    // ffmpeg's stderr: "Duration: 00:00:02.00," per input, "time=00:00:01.20" in the stats lines
    private static final Pattern TIME = Pattern.compile("(Duration: |time=)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    /** Burns the captions of epVideo (drawtext) into a copy at outputOption's path. */
    public static void exec(EpVideo epVideo, OutputOption outputOption, OnEditorListener listener) {
        StringBuilder filter = new StringBuilder();
        for (EpText t : epVideo.texts) {
            if (filter.length() > 0) filter.append(',');
            filter.append("drawtext=fontfile=").append(escape(t.ttf))
                    .append(":text=").append(escape(t.text)).append(":expansion=none")
                    .append(":x=").append(t.x).append(":y=").append(t.y).append(":fontsize=").append(t.size)
                    .append(":fontcolor=").append(t.color.name().toLowerCase())
                    .append(":enable=").append(escape("gte(t," + t.time.start + ")*lt(t," + t.time.end + ")"));
        }
        List<String> args = new ArrayList<>(Arrays.asList("-i", epVideo.path));
        if (filter.length() > 0) args.addAll(Arrays.asList("-vf", filter.toString()));
        args.add(outputOption.outPath);
        run(args, 0, listener);
    }

    /**
     * Runs an ffmpeg command line given without the program name ("-i in.mp4 -vf hflip out.mp4"),
     * split at whitespace. duration is in microseconds; 0 or less means the first input's own.
     */
    public static void execCmd(String cmd, long duration, OnEditorListener listener) {
        run(Arrays.asList(cmd.trim().split("\\s+")), duration, listener);
    }

    private static void run(List<String> args, long durationUs, OnEditorListener listener) {
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("videohandle.ffmpeg", "ffmpeg"), "-y", "-nostdin"));
        command.addAll(args);
        boolean ok = false;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // readLine also splits at the '\r' that ends each stats line
            while ((line = reader.readLine()) != null) {
                Matcher m = TIME.matcher(line);
                if (!m.find()) continue;
                long us = (long) ((Long.parseLong(m.group(2)) * 3600 + Long.parseLong(m.group(3)) * 60
                        + Double.parseDouble(m.group(4))) * 1000000);
                if (m.group(1).startsWith("D")) {
                    if (durationUs <= 0) durationUs = us;
                } else if (durationUs > 0) {
                    // 1 is kept for the end: the output is complete only when ffmpeg has exited
                    listener.onProgress(Math.min(0.99f, (float) us / durationUs));
                }
            }
            ok = process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        if (ok) {
            listener.onProgress(1f);
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    // 滤镜参数两级转义: 选项值里的 \ ' : , 再是滤镜图里的 \ ' [ ] , ;
    private static String escape(String value) {
        return value.replaceAll("[\\\\':]", "\\\\$0").replaceAll("[\\\\'\\[\\],;]", "\\\\$0");
    }
}
