package com.renmelor.dydvrphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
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
import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.base.BaseChildFragment;
import com.renmelor.dydvrphone.customview.StorageWarnWindow;
import com.renmelor.dydvrphone.service.PhoneService;
import com.renmelor.dydvrphone.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Jobs 4-7: recordings on the DVR (front, rear), the downloaded videos, the player. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    private static final String[] T = {"2019-10-29-05-05-02", "2019-10-29-05-08-02", "2019-10-29-05-11-02",
            "2019-10-29-05-14-02", "2019-10-29-05-17-02"};
    private final Application app = RuntimeEnvironment.getApplication();
    private File dvrDir;
    private DvrPeer peer;
    private ServiceController<PhoneService> service;

    @Before
    public void setUp() throws Exception {
        Utils.setPath(app);
        deleteAll(new File(Utils.VIDEO_PATH));
        dvrDir = Files.createTempDirectory("dvr").toFile();
        File video = new File(dvrDir, "src.mp4");
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-t", "2", "-pix_fmt", "yuv420p", video.getPath()).inheritIO().start().waitFor());
        for (String time : T) {
            Files.copy(video.toPath(), new File(dvrDir, time + "-front.mp4").toPath());
            Files.copy(video.toPath(), new File(dvrDir, time + "-rear.mp4").toPath());
        }
        setFreeGb(20);
    }

    @After
    public void tearDown() throws Exception {
        if (peer != null) peer.close();
        if (service != null) service.destroy();
        // the link's loss is posted to the main thread: delivered now, it leaves EventBus idle for the next test
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        deleteAll(dvrDir);
    }

    /** Job 4: front list; download one, two together, cancelled, watermarked, without space; delete two, one. */
    @Test
    public void frontRecordingsOnTheDvr() throws Exception {
        FrontActivity front = open(R.id.ll_lefticon, FrontActivity.class, 1, R.string.frontcamera);
        RecyclerView list = front.findViewById(R.id.rv_view);
        assertEquals(Utils.division(new File(dvrDir, "src.mp4").length() / 1024, 1024) + "MB", text(list, 0, R.id.tv_videosize));

        File got = new File(Utils.NEW_FRONT_VIDEOPATH, T[3] + "-front.mp4");
        download(list, 1);
        assertTrue(popup().isShowing());
        assertEquals(got.getPath(), player(front));
        assertArrayEquals(Files.readAllBytes(new File(dvrDir, got.getName()).toPath()), Files.readAllBytes(got.toPath()));
        downloadTogether(front, list, "front", 0, 4, 2);

        // a cancel deletes the partial file; the link stays usable
        peer.pace = 800;
        File partial = new File(Utils.NEW_FRONT_VIDEOPATH, T[1] + "-front.mp4");
        download(list, 3);
        waitFor(partial::exists);
        PopupWindow progress = popup();
        progress.getContentView().findViewById(R.id.tv_cancel_download).performClick();
        waitFor(() -> !partial.exists() && peer.log.contains("cancel " + partial.getName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(progress.isShowing());
        assertEquals("取消下载成功！", ShadowToast.getTextOfLatestToast());
        peer.pace = 20;

        // with the watermark switch on, the file is re-encoded with captions before it lands
        Utils.isAddWaterMark = true;
        download(list, 3);
        assertEquals(partial.getPath(), player(front));
        assertEdited(partial);
        assertFalse(new File(Utils.FRONT_VIDEOPATH, partial.getName()).exists());
        Utils.isAddWaterMark = false;

        // no space: the storage warning instead of a download
        setFreeGb(0);
        peer.log.clear();
        download(list, 4);
        assertTrue(popup() instanceof StorageWarnWindow && popup().isShowing());
        popup().getContentView().findViewById(R.id.bt_confirm).performClick();
        assertTrue(peer.log.isEmpty());
        deleteTwoThenOne(front, list, "front");
    }

    /** Job 5: rear list; download mirrored, then mirrored and watermarked; two together; delete two, one. */
    @Test
    public void rearRecordingsOnTheDvr() throws Exception {
        app.getSharedPreferences("switchStatus", 0).edit().putBoolean("isRearImage", true).commit();
        RearActivity rear = open(R.id.ll_righticon, RearActivity.class, 2, R.string.recamera);
        RecyclerView list = rear.findViewById(R.id.rv_view);
        for (int i = 0; i < 2; i++) {
            File got = new File(Utils.NEW_REAR_VIDEOPATH, T[4 - i] + "-rear.mp4");
            download(list, i);
            assertEquals(got, new File(player(rear)));
            assertEdited(got);
            assertEquals(0, new File(Utils.REAR_VIDEOPATH).list().length + new File(Utils.TEMP_REAR_VIDEOPATH).list().length);
            Utils.isAddWaterMark = true;
        }
        Utils.isAddWaterMark = false;
        Utils.isRearImage = false;
        downloadTogether(rear, list, "rear", 1, 2, 1);
        deleteTwoThenOne(rear, list, "rear");
    }

    /** Job 6: the phone tab lists the downloaded files of its side, plays, refuses a broken one, deletes. */
    @Test
    public void downloadedVideosOnThePhone() throws Exception {
        File dir = new File(Utils.NEW_FRONT_VIDEOPATH);
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, T[i] + "-front.mp4");
            Files.copy(new File(dvrDir, "src.mp4").toPath(), file.toPath());
            // what the host's retriever reports for a playable video
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        }
        Files.write(new File(dir, "2019-10-29-05-20-02-front.mp4").toPath(), "not a video".getBytes());
        new File(Utils.NEW_REAR_VIDEOPATH).mkdirs();
        new File(Utils.NEW_REAR_VIDEOPATH, T[0] + "-rear.mp4").createNewFile();

        RearActivity rear = Robolectric.buildActivity(RearActivity.class, new Intent().putExtra("selectType", 2)).setup().get();
        click(rear, R.id.ll_phone);
        RecyclerView rearList = shownTab(rear).findViewById(R.id.rv_view);
        assertEquals("2019-10-29 05:05:02.mp4", text(rearList, 0, R.id.tv_childitem));
        assertEquals(1, rearList.getAdapter().getItemCount());

        FrontActivity front = Robolectric.buildActivity(FrontActivity.class, new Intent().putExtra("selectType", 1)).setup().get();
        click(front, R.id.ll_phone);
        View tab = shownTab(front);
        RecyclerView list = tab.findViewById(R.id.rv_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // the newest is the broken one: refused and removed
        row(list, 0).findViewById(R.id.rl_childitem).performClick();
        assertEquals("文件资源异常,请重新下载", ShadowToast.getTextOfLatestToast());
        assertEquals(3, dir.list().length);
        row(list, 0).findViewById(R.id.rl_childitem).performClick();
        assertEquals(new File(dir, T[2] + "-front.mp4").getPath(), player(front));

        row(list, 2).findViewById(R.id.bt_boxdelete).performClick();
        assertFalse(new File(dir, T[0] + "-front.mp4").exists());
        row(list, 0).findViewById(R.id.rl_childitem).performLongClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_delmode).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.bt_download).getVisibility());
        row(list, 1).findViewById(R.id.rl_childitem).performClick();
        tab.findViewById(R.id.bt_delfile).performClick();
        waitFor(() -> dir.list().length == 0 && tab.findViewById(R.id.ll_delmode).getVisibility() == View.GONE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /** Job 7: the player starts the file, play/pause switches, the bar and times follow the host's player. */
    @Test
    public void playerPlaysPausesAndSeeks() {
        String url = new File(dvrDir, T[0] + "-front.mp4").getPath();
        KeyPointMediaPlayerActivity player = Robolectric.buildActivity(KeyPointMediaPlayerActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        VideoView video = player.findViewById(R.id.videoplayer);
        SeekBar bar = player.findViewById(R.id.sb_curprogress);
        ShadowVideoView host = shadowOf(video);
        assertEquals(url, host.getVideoPath());
        host.setDuration(65000);
        host.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, host.getCurrentVideoState());
        assertEquals(65000, bar.getMax());
        assertEquals("01:05", ((TextView) player.findViewById(R.id.tv_totaltime)).getText());
        video.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(30000, bar.getProgress());
        assertEquals("00:30", ((TextView) player.findViewById(R.id.tv_curtime)).getText());

        player.findViewById(R.id.iv_playorpause).performClick();
        assertEquals(ShadowVideoView.PAUSE, host.getCurrentVideoState());
        player.findViewById(R.id.iv_playorpause).performClick();
        assertEquals(ShadowVideoView.START, host.getCurrentVideoState());
        // the user drags the bar
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 45000, true);
        assertEquals(45000, video.getCurrentPosition());
        assertEquals("00:45", ((TextView) player.findViewById(R.id.tv_curtime)).getText());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    /** From the main screen, connected to the DVR, the key opens the side's screen with its list newest first. */
    private <A extends Activity> A open(int key, Class<A> screen, int selectType, int title) throws Exception {
        app.getSharedPreferences("history_address_info", 0).edit().putInt("selectedConnectionType", 0).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        service = Robolectric.buildService(PhoneService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhoneService.class),
                service.get().onBind(null));
        main.start().postCreate(null).resume().visible();
        peer = new DvrPeer(dvrDir);
        peer.start();
        waitFor(() -> ((MyApplication) app).getPhoneService() != null && ((MyApplication) app).getPhoneService().getT7ConnectStatus());
        main.get().findViewById(key).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(selectType, intent.getIntExtra("selectType", -1));
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(activity.getString(title), ((TextView) activity.findViewById(R.id.tv_title)).getText());
        RecyclerView list = activity.findViewById(R.id.rv_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        assertEquals("2019-10-29 05:17:02.mp4", text(list, 0, R.id.tv_childitem));
        assertEquals("2019-10-29 05:05:02.mp4", text(list, 4, R.id.tv_childitem));
        return activity;
    }

    /** A long press on the row, taps on the next two; of the three, the one on the phone is left out. */
    private void downloadTogether(Activity activity, RecyclerView list, String side, int row, int first, int second) throws Exception {
        row(list, row).findViewById(R.id.rl_childitem).performLongClick();
        row(list, row + 1).findViewById(R.id.rl_childitem).performClick();
        row(list, row + 2).findViewById(R.id.rl_childitem).performClick();
        peer.log.clear();
        RecyclerView.Adapter<?> before = list.getAdapter();
        click(activity, R.id.bt_download);
        // one after the other, then the list is fetched again
        waitFor(() -> peer.log.size() == 4 && !popup().isShowing() && list.getAdapter() != before);
        String a = T[first] + "-" + side + ".mp4", b = T[second] + "-" + side + ".mp4";
        assertEquals(Arrays.asList("get " + a, "sent " + a, "get " + b, "sent " + b), peer.log);
        assertTrue(new File(Utils.VIDEO_PATH, "new_" + side + "_video/" + b).exists());
    }

    /** Two selected and deleted on the DVR, then one by the item's delete. */
    private void deleteTwoThenOne(Activity activity, RecyclerView list, String side) throws Exception {
        peer.log.clear();
        row(list, 0).findViewById(R.id.rl_childitem).performLongClick();
        row(list, 1).findViewById(R.id.rl_childitem).performClick();
        click(activity, R.id.bt_delfile);
        waitFor(() -> !popup().isShowing());
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.ll_boxdelete).performClick();
        waitFor(() -> peer.log.size() == 3);
        assertEquals(2, list.getAdapter().getItemCount());
        List<String> left = new ArrayList<>(Arrays.asList(dvrDir.list((d, name) -> name.endsWith(side + ".mp4"))));
        Collections.sort(left);
        assertEquals(Arrays.asList(T[0] + "-" + side + ".mp4", T[1] + "-" + side + ".mp4"), left);
    }

    private void download(RecyclerView list, int position) throws Exception {
        row(list, position).findViewById(R.id.rl_childitem).performClick();
        row(list, position).findViewById(R.id.bt_confirm_download).performClick();
    }

    /** The url of the player the activity starts (permission requests are skipped). */
    private static String player(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null && started[0].getComponent() != null);
        assertEquals(KeyPointMediaPlayerActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0].getStringExtra("url");
    }

    /** A playable video that went through the editor (not the DVR's bytes). */
    private void assertEdited(File file) throws Exception {
        assertEquals(0, new ProcessBuilder("ffprobe", "-v", "error", file.getPath()).start().waitFor());
        assertNotEquals(new File(dvrDir, file.getName()).length(), file.length());
    }

    /** The view of the tab shown (both tabs hold an rv_view). */
    private static View shownTab(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseChildFragment && !f.isHidden()) return f.getView();
        }
        return null;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View row(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) throws Exception {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    public static void setFreeGb(int gb) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), gb * 262144 + 1, gb * 262144, gb * 262144);
    }

    /** Runs the main looper at about real speed until done, for at most 15 s of it. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        boolean ok;
        for (int i = 0; !(ok = done.call()) && i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", ok);
    }

    public static void deleteAll(File file) {
        File[] files = file.listFiles();
        if (files != null) for (File f : files) deleteAll(f);
        file.delete();
    }

    /**
     * The DVR on a loopback socket (hot-spot mode: it connects to the phone), by the PLAN's protocol:
     * lists, sends and deletes the recordings of a folder. Each write is followed by a pause, as the
     * phone takes a frame only when it arrives alone. Files go in 1 KB chunks `pace` ms apart; after a
     * cancel one more chunk goes (it was in flight), then the rest is dropped.
     */
    static class DvrPeer extends Thread {
        final File dir;
        final List<String> log = Collections.synchronizedList(new ArrayList<>());
        volatile int pace = 20;
        private volatile boolean cancel;
        private final ExecutorService writer = Executors.newSingleThreadExecutor();
        private Socket socket;
        private DataOutputStream out;

        DvrPeer(File dir) {
            this.dir = dir;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                socket = new Socket("127.0.0.1", PhoneService.DVR_PORT);
                out = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                byte[] f = new byte[5];
                while (true) {
                    in.readFully(f);
                    byte cmd = f[3], sub = f[4];
                    if (cmd == 0x07) {
                        writer.execute(() -> send(7, 1));
                    } else if (cmd == 0x09) {
                        writer.execute(() -> sendList(sub));
                    } else if (cmd == 0x02) {
                        String name = in.readUTF();
                        log.add("get " + name);
                        cancel = false;
                        writer.execute(() -> sendFile(name, sub));
                    } else if (cmd == 0x03) {
                        delete(in.readUTF());
                    } else if (cmd == 0x08) {
                        byte[] names = new byte[in.readInt()];
                        in.readFully(names);
                        for (String name : new String(names).split("\n")) delete(name);
                        writer.execute(() -> send(8, sub, 100));
                    } else if (cmd == 0x12) {
                        cancel = true;
                    }
                }
            } catch (IOException e) {
                // link closed
            }
        }

        private void delete(String name) {
            new File(dir, name).delete();
            log.add("del " + name);
        }

        private void sendList(byte sub) {
            File db = new File(dir, "list.db");
            db.delete();
            SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
            sql.execSQL("CREATE TABLE camera (filename TEXT, filesize INTEGER)");
            for (String name : dir.list((d, n) -> n.endsWith(sub == 1 ? "-front.mp4" : "-rear.mp4"))) {
                sql.execSQL("INSERT INTO camera VALUES (?, ?)", new Object[]{name, new File(dir, name).length() / 1024});
            }
            sql.close();
            try {
                byte[] bytes = Files.readAllBytes(db.toPath());
                send(9, sub);
                out.writeInt(bytes.length);
                out.write(bytes);
                pause();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void sendFile(String name, byte sub) {
            try {
                byte[] bytes = Files.readAllBytes(new File(dir, name).toPath());
                send(2, sub);
                out.writeUTF(name);
                out.writeInt(bytes.length);
                boolean stop = false;
                for (int off = 0; off < bytes.length && !stop; off += 1024) {
                    stop = cancel;
                    Thread.sleep(pace);
                    out.write(bytes, off, Math.min(1024, bytes.length - off));
                    out.flush();
                }
                log.add((stop ? "cancel " : "sent ") + name);
                pause();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }

        /** A frame alone, then each int alone. */
        private void send(int cmd, int sub, int... values) {
            try {
                out.write(new byte[]{0x55, 0x44, 0x33, (byte) cmd, (byte) sub});
                pause();
                for (int v : values) {
                    out.writeInt(v);
                    pause();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void pause() {
            try {
                out.flush();
                Thread.sleep(200);
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }

        void close() {
            writer.shutdownNow();
            try {
                if (socket != null) socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
