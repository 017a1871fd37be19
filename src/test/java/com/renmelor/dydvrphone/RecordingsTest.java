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
import android.widget.TextView;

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
    private static final String[] TIMES = {"2019-10-29-05-05-02", "2019-10-29-05-08-02", "2019-10-29-05-11-02",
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
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-t", "2", "-pix_fmt", "yuv420p", video.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        for (String time : TIMES) {
            Files.copy(video.toPath(), new File(dvrDir, time + "-front.mp4").toPath());
            Files.copy(video.toPath(), new File(dvrDir, time + "-rear.mp4").toPath());
        }
        setFreeGb(20);
    }

    @After
    public void tearDown() {
        if (peer != null) peer.close();
        if (service != null) service.destroy();
    }

    /** Job 4: front list, download (single, two together, cancelled, watermarked, no space), delete two and one. */
    @Test
    public void frontRecordingsOnTheDvr() throws Exception {
        MainActivity main = connect();
        main.findViewById(R.id.ll_lefticon).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("selectType", -1));
        FrontActivity front = Robolectric.buildActivity(FrontActivity.class, intent).setup().get();
        assertEquals(front.getString(R.string.frontcamera), ((TextView) front.findViewById(R.id.tv_title)).getText());
        RecyclerView list = front.findViewById(R.id.rv_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // newest first, size in MB from the DVR's KB
        assertEquals("2019-10-29 05:17:02.mp4", text(list, 0, R.id.tv_childitem));
        assertEquals("2019-10-29 05:05:02.mp4", text(list, 4, R.id.tv_childitem));
        assertEquals(Utils.division(new File(dvrDir, "src.mp4").length() / 1024, 1024) + "MB", text(list, 0, R.id.tv_videosize));

        // one: a tap shows the download button, which fetches the file with the progress popup
        download(list, 1);
        assertTrue(popup().isShowing());
        File got = new File(Utils.NEW_FRONT_VIDEOPATH, TIMES[3] + "-front.mp4");
        Intent player = waitForStart(front);
        assertEquals(KeyPointMediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(got.getPath(), player.getStringExtra("url"));
        assertArrayEquals(Files.readAllBytes(new File(dvrDir, got.getName()).toPath()), Files.readAllBytes(got.toPath()));

        // two selected (the one already on the phone is left out) arrive one after the other
        row(list, 0).findViewById(R.id.rl_childitem).performLongClick();
        row(list, 1).findViewById(R.id.rl_childitem).performClick();
        row(list, 2).findViewById(R.id.rl_childitem).performClick();
        peer.log.clear();
        RecyclerView.Adapter<?> before = list.getAdapter();
        click(front, R.id.bt_download);
        // after the batch the list is fetched again
        waitFor(() -> peer.log.size() == 4 && !popup().isShowing() && list.getAdapter() != before);
        assertEquals(Arrays.asList("get " + TIMES[4] + "-front.mp4", "sent " + TIMES[4] + "-front.mp4",
                "get " + TIMES[2] + "-front.mp4", "sent " + TIMES[2] + "-front.mp4"), peer.log.subList(0, 4));
        waitFor(() -> new File(Utils.NEW_FRONT_VIDEOPATH).list().length == 3);

        // a cancel deletes the partial file; the link stays usable
        peer.pace = 800;
        download(list, 3);
        File partial = new File(Utils.NEW_FRONT_VIDEOPATH, TIMES[1] + "-front.mp4");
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
        assertEquals(partial.getPath(), waitForStart(front).getStringExtra("url"));
        assertTrue(isVideo(partial));
        assertNotEquals(new File(dvrDir, partial.getName()).length(), partial.length());
        assertFalse(new File(Utils.FRONT_VIDEOPATH, partial.getName()).exists());
        Utils.isAddWaterMark = false;

        // no space: the storage warning instead of a download
        setFreeGb(0);
        peer.log.clear();
        row(list, 4).findViewById(R.id.rl_childitem).performClick();
        row(list, 4).findViewById(R.id.bt_confirm_download).performClick();
        assertTrue(popup() instanceof StorageWarnWindow);
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.bt_confirm).performClick();
        assertTrue(peer.log.isEmpty());

        // two selected and deleted on the DVR, then one by the item's delete
        row(list, 0).findViewById(R.id.rl_childitem).performLongClick();
        row(list, 1).findViewById(R.id.rl_childitem).performClick();
        click(front, R.id.bt_delfile);
        waitFor(() -> !popup().isShowing());
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.ll_boxdelete).performClick();
        waitFor(() -> peer.log.size() == 3);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList(TIMES[0] + "-front.mp4", TIMES[1] + "-front.mp4"), dvrFiles("front"));
    }

    /** Job 5: rear list, download mirrored (then also watermarked), two together, delete two and one. */
    @Test
    public void rearRecordingsOnTheDvr() throws Exception {
        app.getSharedPreferences("switchStatus", 0).edit().putBoolean("isRearImage", true).commit();
        MainActivity main = connect();
        main.findViewById(R.id.ll_righticon).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("selectType", -1));
        RearActivity rear = Robolectric.buildActivity(RearActivity.class, intent).setup().get();
        assertEquals(rear.getString(R.string.recamera), ((TextView) rear.findViewById(R.id.tv_title)).getText());
        RecyclerView list = rear.findViewById(R.id.rv_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        assertEquals("2019-10-29 05:17:02.mp4", text(list, 0, R.id.tv_childitem));

        // the rear-image switch mirrors the download; with the watermark switch too, both run
        for (int i = 0; i < 2; i++) {
            File got = new File(Utils.NEW_REAR_VIDEOPATH, TIMES[4 - i] + "-rear.mp4");
            download(list, i);
            assertEquals(got, new File(waitForStart(rear).getStringExtra("url")));
            assertTrue(isVideo(got));
            assertNotEquals(new File(dvrDir, got.getName()).length(), got.length());
            assertEquals(0, new File(Utils.REAR_VIDEOPATH).list().length + new File(Utils.TEMP_REAR_VIDEOPATH).list().length);
            Utils.isAddWaterMark = true;
        }
        Utils.isAddWaterMark = false;
        Utils.isRearImage = false;

        row(list, 2).findViewById(R.id.rl_childitem).performLongClick();
        row(list, 3).findViewById(R.id.rl_childitem).performClick();
        peer.log.clear();
        RecyclerView.Adapter<?> before = list.getAdapter();
        click(rear, R.id.bt_download);
        waitFor(() -> peer.log.size() == 4 && !popup().isShowing() && list.getAdapter() != before);
        assertEquals(Arrays.asList("get " + TIMES[2] + "-rear.mp4", "sent " + TIMES[2] + "-rear.mp4",
                "get " + TIMES[1] + "-rear.mp4", "sent " + TIMES[1] + "-rear.mp4"), peer.log.subList(0, 4));
        waitFor(() -> new File(Utils.NEW_REAR_VIDEOPATH).list().length == 4);

        peer.log.clear();
        row(list, 0).findViewById(R.id.rl_childitem).performLongClick();
        row(list, 1).findViewById(R.id.rl_childitem).performClick();
        click(rear, R.id.bt_delfile);
        waitFor(() -> !popup().isShowing());
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.ll_boxdelete).performClick();
        waitFor(() -> peer.log.size() == 3);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList(TIMES[0] + "-rear.mp4", TIMES[1] + "-rear.mp4"), dvrFiles("rear"));
    }

    /** Job 6: the phone tab lists the downloaded files of its side, plays, refuses a broken one, deletes. */
    @Test
    public void downloadedVideosOnThePhone() throws Exception {
        File dir = new File(Utils.NEW_FRONT_VIDEOPATH);
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, TIMES[i] + "-front.mp4");
            Files.copy(new File(dvrDir, "src.mp4").toPath(), file.toPath());
            // what the host's retriever reports for a playable video
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        }
        Files.write(new File(dir, "2019-10-29-05-20-02-front.mp4").toPath(), "not a video".getBytes());
        new File(Utils.NEW_REAR_VIDEOPATH).mkdirs();
        new File(Utils.NEW_REAR_VIDEOPATH, TIMES[0] + "-rear.mp4").createNewFile();

        RearActivity rear = Robolectric.buildActivity(RearActivity.class, new Intent().putExtra("selectType", 2)).setup().get();
        click(rear, R.id.ll_phone);
        RecyclerView rearList = phoneTab(rear).findViewById(R.id.rv_view);
        waitFor(() -> rearList.getAdapter() != null);
        assertEquals("2019-10-29 05:05:02.mp4", text(rearList, 0, R.id.tv_childitem));
        assertEquals(1, rearList.getAdapter().getItemCount());

        FrontActivity front = Robolectric.buildActivity(FrontActivity.class, new Intent().putExtra("selectType", 1)).setup().get();
        click(front, R.id.ll_phone);
        View tab = phoneTab(front);
        RecyclerView list = tab.findViewById(R.id.rv_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // the newest is the broken one: refused and removed
        row(list, 0).findViewById(R.id.rl_childitem).performClick();
        assertEquals("文件资源异常,请重新下载", ShadowToast.getTextOfLatestToast());
        assertEquals(3, dir.list().length);
        row(list, 0).findViewById(R.id.rl_childitem).performClick();
        Intent player = waitForStart(front);
        assertEquals(KeyPointMediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(new File(dir, TIMES[2] + "-front.mp4").getPath(), player.getStringExtra("url"));
        assertEquals("0.0MB", text(list, 0, R.id.tv_videosize));

        row(list, 2).findViewById(R.id.bt_boxdelete).performClick();
        assertFalse(new File(dir, TIMES[0] + "-front.mp4").exists());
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
    public void playerPlaysPausesAndSeeks() throws Exception {
        String url = new File(dvrDir, TIMES[0] + "-front.mp4").getPath();
        ActivityController<KeyPointMediaPlayerActivity> controller = Robolectric.buildActivity(
                KeyPointMediaPlayerActivity.class, new Intent().putExtra("url", url)).setup();
        KeyPointMediaPlayerActivity player = controller.get();
        android.widget.VideoView video = player.findViewById(R.id.videoplayer);
        android.widget.SeekBar bar = player.findViewById(R.id.sb_curprogress);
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
        // dragging the bar seeks
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 45000, true);
        assertEquals(45000, video.getCurrentPosition());
        assertEquals("00:45", ((TextView) player.findViewById(R.id.tv_curtime)).getText());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    private MainActivity connect() throws Exception {
        app.getSharedPreferences("history_address_info", 0).edit().putInt("selectedConnectionType", 0).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        service = Robolectric.buildService(PhoneService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhoneService.class),
                service.get().onBind(null));
        main.start().postCreate(null).resume().visible();
        peer = new DvrPeer(dvrDir);
        peer.start();
        waitFor(() -> ((MyApplication) app).getPhoneService() != null && ((MyApplication) app).getPhoneService().getT7ConnectStatus());
        return main.get();
    }

    private void download(RecyclerView list, int position) throws Exception {
        row(list, position).findViewById(R.id.rl_childitem).performClick();
        tick();
        row(list, position).findViewById(R.id.bt_confirm_download).performClick();
    }

    private Intent waitForStart(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        // permission requests are skipped
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null && started[0].getComponent() != null);
        return started[0];
    }

    /** The view of the tab shown (both tabs hold an rv_view). */
    private static View phoneTab(androidx.fragment.app.FragmentActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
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
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(RecyclerView list, int position, int id) throws Exception {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private List<String> dvrFiles(String side) {
        List<String> names = new ArrayList<>();
        for (String name : dvrDir.list()) if (name.endsWith("-" + side + ".mp4")) names.add(name);
        Collections.sort(names);
        return names;
    }

    private static boolean isVideo(File file) throws Exception {
        return new ProcessBuilder("ffprobe", "-v", "error", file.getPath()).start().waitFor() == 0;
    }

    public static void setFreeGb(int gb) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), gb * 262144 + 1, gb * 262144, gb * 262144);
    }

    static void tick() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    /** Runs the main looper at about real speed until done, for at most 30 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        boolean ok;
        for (int i = 0; !(ok = done.call()) && i < 750; i++) tick();
        assertTrue("timed out", ok);
    }

    public static void deleteAll(File file) {
        File[] files = file.listFiles();
        if (files != null) for (File f : files) deleteAll(f);
        file.delete();
    }

    /**
     * The DVR on a loopback socket (hot-spot mode: it connects to the phone), by the PLAN's protocol:
     * lists, sends and deletes the recordings of a folder. Every write is followed by a pause, as the
     * phone takes a frame only when it arrives alone. Files go in 1 KB chunks, `pace` ms apart; after
     * a cancel one more chunk goes (it was in flight), then the rest is dropped.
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
                        writer.execute(() -> send(frame(7, 1)));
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
                        writer.execute(() -> send(frame(8, sub), 100));
                    } else if (cmd == 0x12) {
                        cancel = true;
                    }
                }
            } catch (IOException e) {
                // link closed
            }
        }

        private void delete(String name) {
            log.add("del " + name);
            new File(dir, name).delete();
        }

        private void sendList(byte sub) {
            try {
                File db = File.createTempFile("list", ".db");
                db.delete();
                SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
                sql.execSQL("CREATE TABLE camera (filename TEXT, filesize INTEGER)");
                for (String name : dir.list()) {
                    if (name.endsWith(sub == 1 ? "-front.mp4" : "-rear.mp4")) {
                        sql.execSQL("INSERT INTO camera VALUES (?, ?)", new Object[]{name, new File(dir, name).length() / 1024});
                    }
                }
                sql.close();
                byte[] bytes = Files.readAllBytes(db.toPath());
                send(frame(9, sub));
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
                send(frame(2, sub));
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

        private static byte[] frame(int cmd, int sub) {
            return new byte[]{0x55, 0x44, 0x33, (byte) cmd, (byte) sub};
        }

        /** A frame alone, then its int if one is given. */
        private void send(byte[] frame, int... value) {
            try {
                out.write(frame);
                pause();
                for (int v : value) {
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
