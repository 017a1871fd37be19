/*
 * Tests the recordings screens end to end. setUp renders a short test clip with ffmpeg and copies
 * it into a temporary folder as a front and a rear file for each of five timestamps. The open
 * helper starts the app, creates a Dvr peer serving that folder, waits for the DVR link and opens
 * one side's screen. The tests then download, cancel, watermark, mirror and delete through the UI,
 * and check the results against the folder, the phone's video directories and the peer's request
 * log. The phone-tab and player tests work on local files and Robolectric shadows. The ffmpeg and
 * ffprobe executables must be on the PATH.
 */
package com.renmelor.dydvrphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelor.dydvrphone.activity.FrontActivity;
import com.renmelor.dydvrphone.activity.KeyPointMediaPlayerActivity;
import com.renmelor.dydvrphone.activity.RearActivity;
import com.renmelor.dydvrphone.base.BaseChildFragment;
import com.renmelor.dydvrphone.customview.StorageWarnWindow;
import com.renmelor.dydvrphone.util.Utils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Recordings on the DVR (front, rear), the downloaded videos, the player. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest extends AppTestBase {
    /**
     * The start times are three minutes apart and their names sort by time. In the newest-first
     * DVR list, row i is T[4 - i] until something is deleted: row 0 is T[4] and row 4 is T[0].
     */
    private static final String[] T = {"2019-10-29-05-05-02", "2019-10-29-05-08-02", "2019-10-29-05-11-02",
            "2019-10-29-05-14-02", "2019-10-29-05-17-02"};
    /**
     * The rule gives each test a fresh folder as dvrDir and removes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File dvrDir;
    /**
     * The peer is set by open. Its log records requests as "get", "sent" and "cancel" entries with
     * the file name, and cancelDownload changes its pace.
     */
    private Dvr peer;

    @Before
    public void setUp() throws Exception {
        dvrDir = folder.getRoot();
        File video = new File(dvrDir, "src.mp4");
        // This renders a 2 s, 160x120, 10 fps test pattern. setUp fails if ffmpeg exits non-zero,
        // and inheritIO puts ffmpeg's errors in the test output.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-t", "2", "-pix_fmt", "yuv420p", video.getPath()).inheritIO().start().waitFor());
        // All ten copies are identical, so a plain download can be compared byte for byte with its
        // DVR copy, and an edited one must differ in length.
        for (String time : T) {
            Files.copy(video.toPath(), new File(dvrDir, time + "-front.mp4").toPath());
            Files.copy(video.toPath(), new File(dvrDir, time + "-rear.mp4").toPath());
        }
    }

    /** Front list; download one, two together, cancelled, watermarked, a failed watermark, without space; delete two, one; one missing. */
    @Test
    public void frontRecordingsOnTheDvr() throws Exception {
        FrontActivity front = open(R.id.ll_lefticon, FrontActivity.class, 1, R.string.frontcamera);
        RecyclerView list = front.findViewById(R.id.rv_view);
        // The expected size is the file length in whole KB (integer division by 1024), passed with
        // 1024 to Utils.division, then suffixed with "MB".
        assertEquals(Utils.division(new File(dvrDir, "src.mp4").length() / 1024, 1024) + "MB", text(list, 0, R.id.tv_videosize));

        // Row 1 holds T[3] because the list is newest first.
        File got = new File(Utils.NEW_FRONT_VIDEOPATH, T[3] + "-front.mp4");
        download(list, 1);
        assertTrue(popup().isShowing());
        assertEquals(got.getPath(), player(front));
        assertArrayEquals(Files.readAllBytes(new File(dvrDir, got.getName()).toPath()), Files.readAllBytes(got.toPath()));
        // Row 0 (T[4]) is long-pressed, and rows 1 (T[3]) and 2 (T[2]) are tapped. T[3] is already
        // on the phone, so only T[4] and then T[2] are requested.
        downloadTogether(front, list, "front", 0, 4, 2);

        // The list still has five rows, so row 3 is T[1].
        File partial = new File(Utils.NEW_FRONT_VIDEOPATH, T[1] + "-front.mp4");
        cancelDownload(list, 3, partial);

        // with the watermark switch on, the file is re-encoded with captions before it lands
        Utils.isAddWaterMark = true;
        // The cancelled file was removed, so row 3 downloads again, this time through the
        // watermark pass.
        download(list, 3);
        assertEquals(partial.getPath(), player(front));
        assertEdited(partial);
        // The intermediate copy in FRONT_VIDEOPATH is gone; only the edited file in
        // NEW_FRONT_VIDEOPATH remains.
        assertFalse(new File(Utils.FRONT_VIDEOPATH, partial.getName()).exists());
        // a watermark pass that fails ends the download
        System.setProperty("videohandle.ffmpeg", "false");
        // The finally block clears the property, so later steps and tests run the real pass even
        // if the waits fail.
        try {
            download(list, 2);
            waitFor(() -> !popup().isShowing());
        } finally {
            System.clearProperty("videohandle.ffmpeg");
        }
        assertEquals("该资源不存在！", ShadowToast.getTextOfLatestToast());
        // The flag is static and outlives this test, so it is turned off before the next steps.
        Utils.isAddWaterMark = false;

        // no space: the storage warning instead of a download
        setFreeGb(0);
        // The log is cleared so that the isEmpty check below proves confirming the warning sent no
        // request.
        peer.log.clear();
        download(list, 4);
        assertTrue(popup() instanceof StorageWarnWindow && popup().isShowing());
        popup().getContentView().findViewById(R.id.bt_confirm).performClick();
        assertTrue(peer.log.isEmpty());
        // The deletes leave only T[0] and T[1] on the DVR, which is the layout
        // downloadWithOneMissing expects.
        deleteTwoThenOne(front, list, "front");
        downloadWithOneMissing(front, list, "front");
    }

    /** Rear list; download mirrored, then mirrored and watermarked, a failed mirror; one cancelled, then two together; delete two, one; one missing. */
    @Test
    public void rearRecordingsOnTheDvr() throws Exception {
        // The preference is committed before the screen opens so that rear downloads go through
        // the mirror pass.
        app.getSharedPreferences("switchStatus", 0).edit().putBoolean("isRearImage", true).commit();
        RearActivity rear = open(R.id.ll_righticon, RearActivity.class, 2, R.string.recamera);
        RecyclerView list = rear.findViewById(R.id.rv_view);
        // For i = 0, row 0 (T[4]) is mirrored. The flag set at the end of that pass makes i = 1
        // download row 1 (T[3]) both mirrored and watermarked.
        for (int i = 0; i < 2; i++) {
            File got = new File(Utils.NEW_REAR_VIDEOPATH, T[4 - i] + "-rear.mp4");
            download(list, i);
            assertEquals(got, new File(player(rear)));
            assertEdited(got);
            // Both working directories must be empty after each edit, so no intermediate file is
            // left behind.
            assertEquals(0, new File(Utils.REAR_VIDEOPATH).list().length + new File(Utils.TEMP_REAR_VIDEOPATH).list().length);
            Utils.isAddWaterMark = true;
        }
        Utils.isAddWaterMark = false;
        // a mirror pass that fails ends the download
        System.setProperty("videohandle.ffmpeg", "false");
        // The property is cleared in finally, as in the front test.
        try {
            download(list, 2);
            waitFor(() -> !popup().isShowing());
        } finally {
            System.clearProperty("videohandle.ffmpeg");
        }
        assertEquals("该资源不存在！", ShadowToast.getTextOfLatestToast());
        // Mirroring is switched off for the rest of the test.
        Utils.isRearImage = false;
        // a cancelled single download leaves the next batch free to run
        cancelDownload(list, 2, new File(Utils.NEW_REAR_VIDEOPATH, T[2] + "-rear.mp4"));
        // Row 1 (T[3]) is already on the phone, so only rows 2 (T[2]) and 3 (T[1]) are requested,
        // in that order.
        downloadTogether(rear, list, "rear", 1, 2, 1);
        deleteTwoThenOne(rear, list, "rear");
        downloadWithOneMissing(rear, list, "rear");
    }

    /** The phone tab lists the downloaded files of its side, pulls again, plays, refuses a broken one, deletes. */
    @Test
    public void downloadedVideosOnThePhone() throws Exception {
        // Three copies carry duration metadata so the shadow retriever reports them as playable
        // videos.
        File dir = new File(Utils.NEW_FRONT_VIDEOPATH);
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, T[i] + "-front.mp4");
            Files.copy(new File(dvrDir, "src.mp4").toPath(), file.toPath());
            // what the host's retriever reports for a playable video
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        }
        // This name is later than every T, so the broken file is row 0 in the newest-first list.
        Files.write(new File(dir, "2019-10-29-05-20-02-front.mp4").toPath(), "not a video".getBytes());
        new File(Utils.NEW_REAR_VIDEOPATH).mkdirs();
        // The empty rear file is still listed, so the rear list goes by file name alone.
        new File(Utils.NEW_REAR_VIDEOPATH, T[0] + "-rear.mp4").createNewFile();

        // The screen is opened straight from an intent, without a DVR link, since the phone tab
        // only reads local directories.
        RearActivity rear = open(RearActivity.class, new Intent().putExtra("selectType", 2));
        click(rear.findViewById(R.id.ll_phone));
        RecyclerView rearList = shownTab(rear).findViewById(R.id.rv_view);
        // The row title is the timestamp reformatted as "date time.mp4".
        assertEquals("2019-10-29 05:05:02.mp4", text(rearList, 0, R.id.tv_childitem));
        assertEquals(1, rearList.getAdapter().getItemCount());
        // a second pull finds one more: the rows on screen stay as they are until the new list replaces them
        new File(Utils.NEW_REAR_VIDEOPATH, T[1] + "-rear.mp4").createNewFile();
        // The old adapter is kept so the test can show that a refresh installs a new adapter
        // instead of changing the old one.
        RecyclerView.Adapter<?> shown = rearList.getAdapter();
        SmartRefreshLayout pull = shownTab(rear).findViewById(R.id.sr_fresh);
        // The test waits for the idle state so that autoRefresh is accepted and returns true.
        waitFor(() -> pull.getState() == RefreshState.None);
        assertTrue(pull.autoRefresh());
        waitFor(() -> rearList.getAdapter() != shown);
        assertEquals(1, shown.getItemCount());
        assertEquals(2, rearList.getAdapter().getItemCount());

        FrontActivity front = open(FrontActivity.class, new Intent().putExtra("selectType", 1));
        click(front.findViewById(R.id.ll_phone));
        View tab = shownTab(front);
        RecyclerView list = tab.findViewById(R.id.rv_view);
        // The list holds the three playable copies plus the broken file.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // the newest is the broken one: refused and removed
        row(list, 0).findViewById(R.id.rl_childitem).performClick();
        assertEquals("文件资源异常,请重新下载", ShadowToast.getTextOfLatestToast());
        // The refused file is deleted from disk, leaving three.
        assertEquals(3, dir.list().length);
        // With the broken file gone, row 0 is T[2].
        row(list, 0).findViewById(R.id.rl_childitem).performClick();
        assertEquals(new File(dir, T[2] + "-front.mp4").getPath(), player(front));

        // The rows are now T[2], T[1], T[0], so row 2's delete box removes T[0] at once.
        row(list, 2).findViewById(R.id.bt_boxdelete).performClick();
        assertFalse(new File(dir, T[0] + "-front.mp4").exists());
        // A long press enters delete mode with row 0 (T[2]) selected; tapping row 1 adds T[1], so
        // bt_delfile empties the directory.
        row(list, 0).findViewById(R.id.rl_childitem).performLongClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_delmode).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.bt_download).getVisibility());
        row(list, 1).findViewById(R.id.rl_childitem).performClick();
        tab.findViewById(R.id.bt_delfile).performClick();
        waitFor(() -> dir.list().length == 0 && tab.findViewById(R.id.ll_delmode).getVisibility() == View.GONE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // the user leaves while a delete runs: its message comes when the screen is gone
        ActivityController<RearActivity> leaving = Robolectric.buildActivity(RearActivity.class, new Intent().putExtra("selectType", 2)).setup();
        click(leaving.get().findViewById(R.id.ll_phone));
        View gone = shownTab(leaving.get());
        row(gone.findViewById(R.id.rv_view), 0).findViewById(R.id.rl_childitem).performLongClick();
        gone.findViewById(R.id.bt_delfile).performClick();
        while (new File(Utils.NEW_REAR_VIDEOPATH).list().length > 1) Thread.sleep(20);
        // The loop above stops once a file is gone, and the test waits a little longer before
        // destroying the screen. idle then delivers the delete's message after the screen is gone,
        // and the test passes if nothing throws.
        Thread.sleep(200);
        leaving.pause().stop().destroy();
        idle();
    }

    /** The player starts the file, play/pause switches, the bar and times follow the host's player. */
    @Test
    public void playerPlaysPausesAndSeeks() {
        String url = new File(dvrDir, T[0] + "-front.mp4").getPath();
        KeyPointMediaPlayerActivity player = open(KeyPointMediaPlayerActivity.class, new Intent().putExtra("url", url));
        VideoView video = player.findViewById(R.id.videoplayer);
        SeekBar bar = player.findViewById(R.id.sb_curprogress);
        ShadowVideoView host = shadowOf(video);
        assertEquals(url, host.getVideoPath());
        // The shadow never prepares by itself, so the test sets a duration and calls onPrepared by
        // hand.
        host.setDuration(65000);
        host.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, host.getCurrentVideoState());
        // 65000 ms is 1 min 5 s, which shows as "01:05".
        assertEquals(65000, bar.getMax());
        assertEquals("01:05", ((TextView) player.findViewById(R.id.tv_totaltime)).getText());
        video.seekTo(30000);
        // Posted main-looper work runs for 500 ms, after which the bar and the time show the 30000
        // ms position as "00:30".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(30000, bar.getProgress());
        assertEquals("00:30", ((TextView) player.findViewById(R.id.tv_curtime)).getText());

        player.findViewById(R.id.iv_playorpause).performClick();
        assertEquals(ShadowVideoView.PAUSE, host.getCurrentVideoState());
        player.findViewById(R.id.iv_playorpause).performClick();
        assertEquals(ShadowVideoView.START, host.getCurrentVideoState());
        // the user drags the bar
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 45000, true);
        // Only a change marked fromUser true seeks the video, here to 45000 ms, shown as "00:45".
        assertEquals(45000, video.getCurrentPosition());
        assertEquals("00:45", ((TextView) player.findViewById(R.id.tv_curtime)).getText());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    /** From the main screen, connected to the DVR, the key opens the side's screen with its list newest first. */
    private <A extends Activity> A open(int key, Class<A> screen, int selectType, int title) throws Exception {
        // Each call starts the app again and replaces peer, so the helpers below act on the
        // current DVR.
        MainActivity main = startApp();
        peer = new Dvr(dvrDir);
        // The test waits for the DVR link before clicking, so the screen can fetch its list.
        waitFor(() -> app.getPhoneService().getT7ConnectStatus());
        main.findViewById(key).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(selectType, intent.getIntExtra("selectType", -1));
        // The helper hands the captured intent, with its selectType, to the base class's open.
        A activity = open(screen, intent);
        assertEquals(activity.getString(title), ((TextView) activity.findViewById(R.id.tv_title)).getText());
        RecyclerView list = activity.findViewById(R.id.rv_view);
        // The test waits for five rows, then checks the newest (T[4]) and the oldest (T[0])
        // titles.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        assertEquals("2019-10-29 05:17:02.mp4", text(list, 0, R.id.tv_childitem));
        assertEquals("2019-10-29 05:05:02.mp4", text(list, 4, R.id.tv_childitem));
        return activity;
    }

    /** A long press on the row, taps on the next two; of the three, the one on the phone is left out. */
    private void downloadTogether(Activity activity, RecyclerView list, String side, int row, int first, int second) throws Exception {
        // A long press starts multi-select with this row; the taps add the next two rows.
        row(list, row).findViewById(R.id.rl_childitem).performLongClick();
        row(list, row + 1).findViewById(R.id.rl_childitem).performClick();
        row(list, row + 2).findViewById(R.id.rl_childitem).performClick();
        // The log is cleared so that it holds exactly this batch's entries.
        peer.log.clear();
        // The batch ends by fetching the list again, which the test detects as a new adapter.
        RecyclerView.Adapter<?> before = list.getAdapter();
        click(activity.findViewById(R.id.bt_download));
        // one after the other, then the list is fetched again
        waitFor(() -> peer.log.size() == 4 && !popup().isShowing() && list.getAdapter() != before);
        String a = T[first] + "-" + side + ".mp4", b = T[second] + "-" + side + ".mp4";
        // Each file is fully sent before the next is requested.
        assertEquals(Arrays.asList("get " + a, "sent " + a, "get " + b, "sent " + b), peer.log);
        assertTrue(new File(Utils.VIDEO_PATH, "new_" + side + "_video/" + b).exists());
    }

    /** Of two left, the DVR has lost the first selected: it reports it missing and the batch goes on. */
    private void downloadWithOneMissing(Activity activity, RecyclerView list, String side) throws Exception {
        String lost = T[0] + "-" + side + ".mp4", kept = T[1] + "-" + side + ".mp4";
        // The DVR loses the first file, and the phone copy of the second is deleted so it is
        // downloaded instead of skipped.
        new File(dvrDir, lost).delete();
        new File(Utils.VIDEO_PATH, "new_" + side + "_video/" + kept).delete();
        // Row 1 (T[0]) is selected first and row 0 (T[1]) second, so the missing file is requested
        // first.
        row(list, 1).findViewById(R.id.rl_childitem).performLongClick();
        row(list, 0).findViewById(R.id.rl_childitem).performClick();
        peer.log.clear();
        RecyclerView.Adapter<?> before = list.getAdapter();
        click(activity.findViewById(R.id.bt_download));
        waitFor(() -> peer.log.size() == 3 && !popup().isShowing() && list.getAdapter() != before);
        // The missing file gets a "get" entry but no "sent" entry, and the next file still
        // arrives.
        assertEquals(Arrays.asList("get " + lost, "get " + kept, "sent " + kept), peer.log);
        assertTrue(new File(Utils.VIDEO_PATH, "new_" + side + "_video/" + kept).exists());
    }

    /** Two selected and deleted on the DVR, then one by the item's delete. */
    private void deleteTwoThenOne(Activity activity, RecyclerView list, String side) throws Exception {
        // Rows 0 and 1 are the two newest files, deleted together by bt_delfile: 5 rows become 3.
        peer.log.clear();
        row(list, 0).findViewById(R.id.rl_childitem).performLongClick();
        row(list, 1).findViewById(R.id.rl_childitem).performClick();
        click(activity.findViewById(R.id.bt_delfile));
        waitFor(() -> !popup().isShowing());
        assertEquals(3, list.getAdapter().getItemCount());
        // The row's own delete box removes the newest remaining file: 3 rows become 2. The log
        // then holds three entries, one per deleted file.
        row(list, 0).findViewById(R.id.ll_boxdelete).performClick();
        waitFor(() -> peer.log.size() == 3);
        assertEquals(2, list.getAdapter().getItemCount());
        // Only this side's files are kept and sorted, so the two oldest names, T[0] and T[1], must
        // be all that remains.
        List<String> left = new ArrayList<>(Arrays.asList(dvrDir.list((d, name) -> name.endsWith(side + ".mp4"))));
        Collections.sort(left);
        assertEquals(Arrays.asList(T[0] + "-" + side + ".mp4", T[1] + "-" + side + ".mp4"), left);
    }

    /** A download cancelled from its popup: the partial file goes, the link stays usable. */
    private void cancelDownload(RecyclerView list, int position, File partial) throws Exception {
        // Pace is raised for the cancel and set back to 20 at the end, so later downloads in the
        // same test use the lower value.
        peer.pace = 800;
        download(list, position);
        // Cancelling is clicked only once the partial file exists, so the test is sure to cancel a
        // running transfer.
        waitFor(partial::exists);
        PopupWindow progress = popup();
        progress.getContentView().findViewById(R.id.tv_cancel_download).performClick();
        waitFor(() -> !partial.exists() && peer.log.contains("cancel " + partial.getName()));
        // Five seconds of looper time lets delayed work such as the popup's dismissal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(progress.isShowing());
        assertEquals("取消下载成功！", ShadowToast.getTextOfLatestToast());
        peer.pace = 20;
    }

    private void download(RecyclerView list, int position) throws Exception {
        // Tapping the row shows its confirm button, which starts the download.
        row(list, position).findViewById(R.id.rl_childitem).performClick();
        row(list, position).findViewById(R.id.bt_confirm_download).performClick();
    }

    /** The url of the player the activity starts (permission requests are skipped). */
    private static String player(Activity activity) throws Exception {
        // The intent is held in a one-element array so the lambda can assign it. Intents without a
        // component, such as permission requests, are passed over.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null && started[0].getComponent() != null);
        assertEquals(KeyPointMediaPlayerActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0].getStringExtra("url");
    }

    /** A playable video that went through the editor (not the DVR's bytes). */
    private void assertEdited(File file) throws Exception {
        // ffprobe exits with 0 only if it can read the file; the length check then shows the bytes
        // were re-encoded and not copied.
        assertEquals(0, new ProcessBuilder("ffprobe", "-v", "error", file.getPath()).start().waitFor());
        assertNotEquals(new File(dvrDir, file.getName()).length(), file.length());
    }

    /** The view of the tab shown (both tabs hold an rv_view). */
    private static View shownTab(FragmentActivity activity) {
        // Both tabs hold an rv_view, so an activity-wide lookup could find the wrong one. The
        // helper returns the first visible BaseChildFragment's view, or null if none is visible.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseChildFragment && !f.isHidden()) return f.getView();
        }
        return null;
    }

    /**
     * The helper reads the text of one view inside the row at the given position.
     */
    private static String text(RecyclerView list, int position, int id) throws Exception {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

}
