/*
 * Checks rules behind the recordings screens of FrontActivity in Robolectric: date parsing and
 * size formatting, newest-first sorting, tab fragments across back stack and recreation,
 * MeterAdapter selection, the download stall watchdog and lookup of local videos. Before each
 * test, setUp enables a PhoneService with no link and opens FrontActivity with selectType 1, whose
 * tab fragment several tests use. Timed behaviour is driven by advancing the main looper's fake
 * clock. One test registers this class on EventBus so that onFailure collects exceptions thrown by
 * subscribers.
 */
package com.renmelor.dydvrphone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelor.dydvrphone.AppTestBase;
import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.activity.FrontActivity;
import com.renmelor.dydvrphone.adapter.MeterAdapter;
import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.bean.VideoInfo;
import com.renmelor.dydvrphone.service.PhoneService;
import com.renmelor.dydvrphone.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/** The rules the recordings screens rest on: names, sizes, order, selection, watchdog, folders. */
@RunWith(RobolectricTestRunner.class)
public class RecordingRulesTest extends AppTestBase {
    /**
     * The screen opened by setUp, shared by the tests.
     */
    private FrontActivity activity;
    /**
     * Filled by onFailure; the recreation test requires it to stay empty.
     */
    private final List<Throwable> failures = new ArrayList<>();

    @Before
    public void setUp() {
        // a PhoneService with no link: commands go nowhere
        app.enablePhoneService();
        idle();
        activity = open(FrontActivity.class, new Intent().putExtra("selectType", 1));
        idle();
    }

    @Test
    public void fileNamesDatesAndSizes() {
        // front and rear names are checked through the recordings screens; here the other branches
        assertNull(Utils.changeParseDate1("2019-10-29 05:05:02.mp4", 3));
        assertEquals("", Utils.changeParseDate1("", 1));
        // DVR sizes are KB (shown /1024 as MB), phone sizes bytes (/1024/1024)
        assertEquals("30.0", Utils.division(30720, 1024L));
        // Values below one unit still keep one decimal place.
        assertEquals("0.5", Utils.division(512, 1024L));
        assertEquals("1.5", Utils.division(1572864, 1024L * 1024));
        // the free space reads back in a locale with a decimal comma
        Locale locale = Locale.getDefault();
        // A German locale formats 20.0 as "20,0", and getSdFreeSize must still read it back as
        // 20.0.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(20.0, activity.getSdFreeSize(), 0.001);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void newestFirstAndDateParsing() {
        BaseChildFragment fragment = (BaseChildFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        long utc = 1572318302000L;  // 2019-10-29 03:05:02 UTC
        // The name is read as local time, so the expected instant is the UTC value minus the
        // zone's offset.
        assertEquals(utc - TimeZone.getDefault().getOffset(utc), fragment.getFormatValue("2019-10-29 03:05:02.mp4").getTime());
        assertNull(fragment.getFormatValue(""));
        // A name without the .mp4 ending gives null, as the empty name does.
        assertNull(fragment.getFormatValue("2019-10-29 05:05:02"));
        List<VideoInfo> infos = new ArrayList<>(Arrays.asList(new VideoInfo("2019-10-29 05:05:02.mp4", "1"),
                new VideoInfo("2019-10-30 01:00:00.mp4", "2"), new VideoInfo("2019-10-29 23:59:59.mp4", "3")));
        // The sizes serve only as labels to follow each entry; the order is by the date in the
        // name, newest first.
        fragment.sortTimeData(infos);
        assertEquals("2", infos.get(0).getVideoSize());
        assertEquals("3", infos.get(1).getVideoSize());
        assertEquals("1", infos.get(2).getVideoSize());
        List<File> files = new ArrayList<>(Arrays.asList(new File("2019-10-29-05-05-02-front.mp4"),
                new File("2020-01-01-00-00-00-front.mp4"), new File("2019-12-31-23-59-59-front.mp4")));
        // File names use the dashed date form, and the same newest-first order holds.
        fragment.sortFileTimeData(files);
        assertEquals("2020-01-01-00-00-00-front.mp4", files.get(0).getName());
        assertEquals("2019-10-29-05-05-02-front.mp4", files.get(2).getName());
        // names without a date and equal dates, enough for the sort to check its order
        files.clear();
        for (int i = 0; i < 100; i++) {
            // Each i divisible by 3 gives a name with no date; the rest share four minutes (i %
            // 4), so many compare equal.
            files.add(new File(i % 3 == 0 ? "x" + i + ".mp4" : "2019-10-29-05-0" + i % 4 + "-02-front.mp4"));
        }
        // A fixed seed keeps the shuffle the same on every run.
        Collections.shuffle(files, new Random(1));
        fragment.sortFileTimeData(files);
        // Minute 03 is the latest and comes first; for example i = 7 gives 7 % 4 = 3 and is not a
        // multiple of 3.
        assertEquals("2019-10-29-05-03-02-front.mp4", files.get(0).getName());
        // Names without a date sort to the end.
        assertTrue(files.get(99).getName().startsWith("x"));
    }

    /** A tab's view made again from the back stack; a sticky event reaches a new tab whole; one tab per side after a recreation. */
    @Test
    public void tabsAreKeptAcrossBackStackAndRecreation() {
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fl_container, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        // The tab's view, made again when the back stack pops, must be on screen.
        assertTrue(fm.findFragmentById(R.id.fl_container).getView().isShown());

        EventBus.getDefault().register(this);
        // Posted sticky before the new screen is built, so its tab receives it on registering.
        EventBus.getDefault().postSticky(new MessageEvent("100", 13, null, -1));
        ActivityController<FrontActivity> screen = Robolectric.buildActivity(FrontActivity.class, new Intent().putExtra("selectType", 1)).setup();
        screen.recreate();
        assertEquals("[]", failures.toString());
        List<Fragment> tabs = screen.get().getSupportFragmentManager().getFragments();
        // Exactly one fragment after recreation; the restored tab is not doubled.
        assertEquals(1, tabs.size());
        // The tab's callback points at the new activity, not the destroyed one.
        assertSame(screen.get(), ((BaseChildFragment) tabs.get(0)).downLoadCallBack);
        screen.pause().stop().destroy();
    }

    @Test
    public void meterAdapterSelection() throws Exception {
        new File(Utils.NEW_FRONT_VIDEOPATH).mkdirs();
        // The first video is already on the phone under its dashed name in the front folder.
        new File(Utils.NEW_FRONT_VIDEOPATH, "2019-10-29-05-05-02-front.mp4").createNewFile();
        List<VideoInfo> infos = new ArrayList<>(Arrays.asList(new VideoInfo("2019-10-29 05:05:02.mp4", "1024"),
                new VideoInfo("2019-10-29 05:08:02.mp4", "2048"), new VideoInfo("2019-10-29 05:11:02.mp4", "3072")));
        // Side 0 looks in the front folder, where the file above was made.
        MeterAdapter adapter = new MeterAdapter(infos, activity, 0);
        final int[] longClicks = {0};
        adapter.setOnLinstener(new MeterAdapter.AdapterCallBack() {
            public void onViewClick(VideoInfo info) { }
            public void getCarFileItemPosition(String name) { }
            public void onLongClickDelete() { longClicks[0]++; }
        });
        FrameLayout parent = new FrameLayout(activity);
        BaseViewHolder row0 = adapter.onCreateViewHolder(parent, 1);
        BaseViewHolder row1 = adapter.onCreateViewHolder(parent, 1);
        adapter.onBindViewHolder(row0, 0);
        adapter.onBindViewHolder(row1, 1);
        // a long press enters delete mode with the pressed row selected; taps then toggle rows
        row0.itemView.findViewById(R.id.rl_childitem).performLongClick();
        // The long press selected row 0; these taps select row 1 and then deselect row 0.
        row1.itemView.findViewById(R.id.rl_childitem).performClick();
        row0.itemView.findViewById(R.id.rl_childitem).performClick();
        // Taps after the long press do not call onLongClickDelete again.
        assertEquals(1, longClicks[0]);
        adapter.setSelectAllData();
        // all three selected once; the first is already on the phone, so it is not downloaded again
        assertEquals(Arrays.asList("2019-10-29 05:08:02.mp4", "2019-10-29 05:11:02.mp4"), adapter.getDownLoadSelectData());
        adapter.cancelDelData();
        adapter.onBindViewHolder(row0, 0);
        row0.itemView.findViewById(R.id.rl_childitem).performLongClick();
        // After cancelDelData, a fresh long press selects only the pressed row.
        assertEquals(Arrays.asList("2019-10-29 05:05:02.mp4"), adapter.getSelectData());
        // Only the adapter holds infos, and by now the list has lost its first entry.
        assertEquals(2, infos.size());
        assertEquals("2019-10-29 05:08:02.mp4", infos.get(0).getVideoDate());
        // a local folder that cannot be listed (a file in its place) holds no stored videos
        new File(Utils.NEW_REAR_VIDEOPATH).createNewFile();
        MeterAdapter rear = new MeterAdapter(infos, activity, 1);
        rear.setSelectAllData();
        // With nothing stored locally, both remaining entries are to be downloaded.
        assertEquals(2, rear.getDownLoadSelectData().size());
    }

    /** A download whose progress stops rising for 15 checks, 5 s apart, is cancelled as timed out. */
    @Test
    public void stallWatchdogCancelsADownload() throws Exception {
        new File(Utils.DB).mkdirs();
        // The front database holds one camera row whose name matches the first listed video.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Utils.FRONT_DB, null);
        db.execSQL("CREATE TABLE camera (filename TEXT, filesize INTEGER)");
        db.execSQL("INSERT INTO camera VALUES ('2019-10-29-05-05-02-front.mp4', 8)");
        db.close();
        // the DVR's list has arrived
        EventBus.getDefault().post(new MessageEvent("", 17, null, -1));
        RecyclerView list = activity.findViewById(R.id.rv_view);
        row(list, 0).findViewById(R.id.rl_childitem).performClick();
        // Selecting the row and confirming starts the download and shows the progress popup.
        row(list, 0).findViewById(R.id.bt_confirm_download).performClick();
        PopupWindow progress = popup();
        assertTrue(progress.isShowing());

        idle(70);
        // Progress rises to 40 after 70 s, so the stall count starts again here.
        EventBus.getDefault().post(new MessageEvent("40", 6, null, -1));
        idle(75);
        // 75 s after the rise, the popup still shows.
        assertTrue(progress.isShowing());
        idle(5);
        // The next check, 5 s later, reaches the limit and gives the timeout toast.
        assertEquals("下载超时,取消视频下载！", ShadowToast.getTextOfLatestToast());
        idle(5);
        // The cancel is done on a later tick: 5 s on, the popup is closed and the cancel toast
        // shows.
        assertFalse(progress.isShowing());
        assertEquals("取消下载成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoFileExitsLooksInTheFolderOfItsSide() throws Exception {
        VideoInfo info = new VideoInfo("2019-10-29 05:05:02.mp4", "8");
        // No local file yet, so nothing is found.
        assertNull(activity.videoFileExits(0, info));
        File front = new File(Utils.NEW_FRONT_VIDEOPATH, "2019-10-29-05-05-02-front.mp4");
        File rear = new File(Utils.NEW_REAR_VIDEOPATH, "2019-10-29-05-05-02-rear.mp4");
        front.createNewFile();
        rear.getParentFile().mkdirs();
        rear.createNewFile();
        // a file still waiting for its watermark does not count
        new File(Utils.FRONT_VIDEOPATH, front.getName()).createNewFile();
        // A duration of 2000 makes the front file read as a playable video.
        ShadowMediaMetadataRetriever.addMetadata(front.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Utils.isAddWaterMark = true;
        assertEquals(front.getPath(), activity.videoFileExits(0, info));
        // Side 2 finds nothing, though files exist for both sides.
        assertNull(activity.videoFileExits(2, info));
        // the rear one is no playable video: refused and removed
        assertNull(activity.videoFileExits(1, info));
        assertEquals("文件资源异常,请重新下载", ShadowToast.getTextOfLatestToast());
        // The unplayable rear file is deleted, not just refused.
        assertFalse(rear.exists());
    }

    /** What a subscriber threw (EventBus catches it). */
    @Subscribe
    public void onFailure(SubscriberExceptionEvent event) {
        failures.add(event.throwable);
    }

    private static void idle(int seconds) {
        // Advances the fake clock and runs the main-looper tasks that come due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
