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
        org.robolectric.shadows.ShadowLog.stream = System.out; //DEBUG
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

        // two selected (select all leaves out the one on the phone) arrive one after the other
        row(list, 0).findViewById(R.id.rl_childitem).performLongClick();
        click(front, R.id.bt_selectall);
        peer.log.clear();
        click(front, R.id.bt_download);
        waitFor(() -> peer.log.size() == 4 && !popup().isShowing());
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
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(RecyclerView list, int position) throws Exception {
        tick();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView list, int position, int id) throws Exception {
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

    static void setFreeGb(int gb) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), gb * 262144 + 1, gb * 262144, gb * 262144);
    }

    static void tick() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    /** Runs the main looper at about real speed until done, for at most 30 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        System.out.println("DEBUG waitFor start " + java.time.Instant.now());
        for (int i = 0; i < 750 && !done.call(); i++) tick();
        System.out.println("DEBUG waitFor end " + java.time.Instant.now());
        assertTrue("timed out", done.call());
    }

    static void deleteAll(File file) {
        File[] files = file.listFiles();
        if (files != null) for (File f : files) deleteAll(f);
        file.delete();
    }

    /**
     * The DVR on a loopback socket (hot-spot mode: it connects to the phone), by the PLAN's protocol:
     * lists, sends and deletes the recordings of a folder. Every write is followed by a pause, as the
     * phone takes a frame only when it arrives alone. Files go in 4 KB chunks, `pace` ms apart; after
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
                for (int off = 0; off < bytes.length && !stop; off += 4096) {
                    stop = cancel;
                    Thread.sleep(pace);
                    out.write(bytes, off, Math.min(4096, bytes.length - off));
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
