package com.renmelor.dydvrphone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.permissionx.guolindev.request.PermissionBuilder;
import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.service.PhoneService;
import com.renmelor.dydvrphone.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the tests share. Each test starts as a new process would (static flags at their defaults,
 * no videos on the phone, 20 GB free, a new EventBus, PermissionX in no request) and ends with the
 * screens it opened and the services the app bound destroyed and the app's socket threads ended, so the fixed ports
 * are free and what those threads posted to the main thread has been delivered. Also: the app's
 * start, waits on the main looper, the DVR and the meter played over loopback sockets.
 */
public abstract class AppTestBase {
    protected final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    protected final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void newProcess() throws Exception {
        Utils.connectionType = -1;
        Utils.targetAddress = "";
        Utils.isAddWaterMark = false;
        Utils.isRearImage = false;
        Utils.isP2pEnabled = false;
        Utils.setPath(app);
        deleteAll(new File(Utils.VIDEO_PATH));
        setFreeGb(20);
        for (Object[] f : new Object[][]{{EventBus.class, "defaultInstance", null}, {PermissionBuilder.class, "inRequestFlow", false}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
    }

    @After
    public void stopApp() throws Exception {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        screens.clear();
        idle();
        // The app binds both services through one connection; the host's unbind ends only the last bound.
        Map<?, ?> bound = ReflectionHelpers.getField(ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices"), "records");
        for (Object service : bound.values()) ReflectionHelpers.callInstanceMethod(service, "unbindAndDestroy");
        bound.clear();
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().matches("com\\.renmelor\\.dydvrphone\\.(thread|service)\\..*")));
        idle();
    }

    /**
     * Starts the app from its launcher screen with the hot-spot connection saved: MainActivity reads
     * it, and its bind creates PhoneService (a later start binds the same one while it runs).
     */
    protected MainActivity startApp() throws Exception {
        app.getSharedPreferences(Utils.SP_NAME, 0).edit().putInt(Utils.SELECTED_CONNECTION_TYPE_KEY, 0).commit();
        MainActivity main = open(MainActivity.class, null);
        waitFor(() -> app.getPhoneService() != null && !ReflectionHelpers.<Boolean>getField(app.getPhoneService(), "isClosed"));
        return main;
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        screens.add(0, controller);
        return controller.setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks, then lets the main looper run what the click posted (ButterKnife takes no click until then). */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Runs the main looper at about real speed until done, for at most 20 s of it. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        boolean ok;
        for (int i = 0; !(ok = done.call()) && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", ok);
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static View row(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The image resource a view's background was made from. */
    public static int background(View view) {
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    public static void setFreeGb(int gb) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), gb * 262144 + 1, gb * 262144, gb * 262144);
    }

    public static void deleteAll(File file) {
        File[] files = file.listFiles();
        if (files != null) for (File f : files) deleteAll(f);
        file.delete();
    }

    /**
     * The DVR on a loopback socket (hot-spot mode: it connects to the phone), by the app's socket protocol:
     * answers heartbeats, lists, sends and deletes the recordings of a folder, reports restore-SD and
     * reset-data progress (50, 100). Each write is followed by a pause, as the phone takes a frame
     * only when it arrives alone. Files go in 1 KB chunks `pace` ms apart; after a cancel one more
     * chunk goes (it was in flight), then the rest is dropped. A file it lacks is reported missing.
     */
    public static class Dvr extends Thread {
        public final List<String> log = Collections.synchronizedList(new ArrayList<>());
        public volatile int pace = 20;
        public volatile int beats;
        private final File dir;
        private final Socket socket = new Socket("127.0.0.1", PhoneService.DVR_PORT);
        private final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        private final ExecutorService writer = Executors.newSingleThreadExecutor();
        private volatile boolean cancel;

        public Dvr(File dir) throws IOException {
            this.dir = dir;
            start();
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                byte[] f = new byte[5];
                while (true) {
                    in.readFully(f);
                    byte cmd = f[3], sub = f[4];
                    if (cmd == 0x07) {
                        beats++;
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
                    } else if (cmd == 0x05 || cmd == 0x06) {
                        log.add(cmd == 0x05 ? "restore" : "reset");
                        int reply = cmd == 0x05 ? 2 : 4;
                        writer.execute(() -> send(5, reply, 50));
                        writer.execute(() -> send(5, reply, 100));
                    } else if (cmd == 0x12) {
                        cancel = true;
                    }
                }
            } catch (IOException e) {
                writer.shutdownNow();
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
            if (!new File(dir, name).exists()) {
                send(4, 1);  // no such file
                return;
            }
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

        public void close() throws IOException {
            socket.close();
        }
    }

    /** The meter on a loopback socket: answers heartbeats (UI 124, MCU 512, car type 2), takes a firmware file and, unless silent, reports 50 and 100. */
    public static class Meter extends Thread {
        public volatile byte[] received;
        public volatile int beats;
        private final Socket socket = new Socket("127.0.0.1", PhoneService.YB_PORT);
        private final boolean silent;

        public Meter(boolean silent) throws IOException {
            this.silent = silent;
            start();
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                while (true) {
                    byte command = in.readByte();
                    in.readByte();
                    if (command == 8) {
                        beats++;
                        out.write(ByteBuffer.allocate(15).put(new byte[]{8, 1, 0}).putInt(124).putInt(512).putInt(2).array());
                    } else if (command == 4) {
                        in.readByte();
                    } else if (command == 1 || command == 3) {
                        byte[] file = new byte[(int) in.readLong()];
                        in.readFully(file);
                        received = file;
                        for (int p = 50; !silent && p <= 100; p += 50) {
                            out.write(new byte[]{command, 1, (byte) p});
                            Thread.sleep(100);
                        }
                    }
                    // The phone parses each read as one reply.
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                // the phone closed the link
            }
        }

        public void close() throws IOException {
            socket.close();
        }
    }
}
