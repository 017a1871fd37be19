/*
 * Drives the firmware update screens in Robolectric against a local HTTP server that serves files
 * from a temp folder and records every requested path. The @Before method starts the server,
 * collects uncaught exceptions and sets the property under PhoneService.UPDATE_URL_KEY to the
 * server's address; stop() undoes both. The end-to-end tests serve random bytes and compare them
 * with what was downloaded and what reached the meter. The rule tests set and read
 * UpdateActivity's private fields by name through reflection.
 */
package com.renmelor.dydvrphone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renmelor.dydvrphone.AppTestBase;
import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.customview.UpdateProgressWindow;
import com.renmelor.dydvrphone.service.PhoneService;
import com.renmelor.dydvrphone.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** The firmware update through the screens, then the rules UpdateActivity rests on. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest extends AppTestBase {
    /**
     * Name of the version list that serve() writes, and the one the list-name test expects for the
     * first pair of reported values.
     */
    private static final String LIST = "ddr3_update_version.txt";
    /**
     * Paths the server was asked for, in order. The server thread adds to it while the test thread
     * reads it, hence a concurrent list; tests compare its size before and after an event to tell
     * whether a fetch happened.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** On the phone an exception that escapes any thread ends the app. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    /**
     * Temp folder whose tree mirrors the URL paths.
     */
    private File served;
    private HttpServer server;

    /** The update server: its files lie under mode folder / car-type folder. */
    @Before
    public void serve() throws Exception {
        served = Files.createTempDirectory("updates").toFile();
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // The request path resolves under the temp folder, so /ZhengShi/DY150T/x is served
            // from served/ZhengShi/DY150T/x.
            File file = new File(served, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing file gets 404. A length of -1 tells HttpServer there is no body, and it is
            // used for any empty body, including an existing empty file.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Exceptions escaping any thread land in crashes instead of being lost, so the end-to-end
        // test can require the list to stay empty.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The address is built after start() so the real port is known.
        System.setProperty(PhoneService.UPDATE_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
        // Puts the default handler back so later tests do not add to this instance's list.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void carTypeRowFetchesTheListDownloadsTransfersToTheMeterAndDeletesAll() throws Exception {
        // serve() puts a .tar line in front of the list, so the T5 entry comes first whichever
        // file is served first.
        byte[] t5 = serve("DY150T_v1.25.tar", 300 * 1024);
        byte[] mcu = serve("DY150T_v5.13.bin", 8 * 1024);
        // false gives a meter that answers; the stall test passes true.
        Meter meter = startWithMeter(false);
        CarTypeSelectActivity carType = open(CarTypeSelectActivity.class, null);
        click(carType.findViewById(R.id.ll_DY150T));
        UpdateActivity update = open(UpdateActivity.class, shadowOf(carType).getNextStartedActivity());
        // Local folder where downloads for this car type land.
        File local = new File(Utils.ZHENGSHI_PATH + Utils.DY150T);
        // The list is read on a worker thread, which then marks both files for download.
        waitFor(() -> Boolean.TRUE.equals(get(update, "isDownloadMcu")));
        confirm(update, update.rlDownload8836);
        waitFor(() -> update.btDownload8836.getText().toString().endsWith("(v1.25)"));
        // The progress popup is closed by the end of the download but still reads 100%.
        PopupWindow progress = popup();
        assertTrue(progress instanceof UpdateProgressWindow && !progress.isShowing());
        assertEquals("100%", ((TextView) progress.getContentView().findViewById(R.id.tv_curprogress)).getText().toString());
        // The downloaded file must be byte for byte the served one.
        assertArrayEquals(t5, Files.readAllBytes(new File(local, "DY150T_v1.25.tar").toPath()));
        confirm(update, update.rlDownloadMcu);
        waitFor(() -> update.btDownloadMcu.getText().toString().endsWith("(v5.13)"));
        // Asking again for a file already at the listed version gives this toast instead of a
        // second download.
        confirm(update, update.rlDownload8836);
        assertEquals("此版本为最新版本,无需更新", ShadowToast.getTextOfLatestToast());

        confirm(update, update.rlUpdate8836);
        waitFor(() -> "传输文件成功".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(t5, meter.received);
        // At 100 the phone drops the meter link; the meter connects again and the list is fetched again.
        int lists = requests.size();
        waitFor(() -> !app.getPhoneService().getYBConnecteStatus());
        meter = new Meter(false);
        waitFor(() -> requests.size() > lists && get(update, "curMcuVersion") != null);
        // Counted first because the T5 transfer left the same success text as the latest toast;
        // only a newer toast may satisfy the wait.
        int toasts = ShadowToast.shownToastCount();
        confirm(update, update.rlUpdateMcu);
        waitFor(() -> ShadowToast.shownToastCount() > toasts && "传输文件成功".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(mcu, meter.received);

        confirm(update, update.rlUpdateDeleteall);
        // Success shows as the toast plus both buttons losing their "(version)" suffix.
        waitFor(() -> "删除文件成功".equals(ShadowToast.getTextOfLatestToast()) && !update.btDownload8836.getText().toString().contains("(")
                && !update.btDownloadMcu.getText().toString().contains("("));
        // No .tar or .bin file may be left in the folder.
        assertEquals(0, local.list((dir, name) -> name.endsWith(".tar") || name.endsWith(".bin")).length);
        // Compared as a string so a failure prints the collected throwables.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void transferWatchdogTimesOutAfterThreeChecksWithoutProgressAndDropsTheMeter() throws Exception {
        byte[] t5 = serve("DY150T_v1.25.tar", 4096);
        serve("DY150T_v5.13.bin", 1024);
        // true gives the meter used for the stalled transfer.
        Meter meter = startWithMeter(true);
        // The file is put in place locally, so the transfer needs no download first.
        File local = new File(Utils.ZHENGSHI_PATH + Utils.DY150T, "DY150T_v1.25.tar");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), t5);
        UpdateActivity update = open(UpdateActivity.class, extras());
        waitFor(() -> update.btDownload8836.getText().toString().endsWith("(v1.25)"));

        confirm(update, update.rlUpdate8836);
        // After 10 s of fake time (two checks 5 s apart) there is no timeout yet; 5 s more makes
        // the third check and the timeout toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotEquals("传输文件超时,重新传输文件", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("传输文件超时,重新传输文件", ShadowToast.getTextOfLatestToast());
        // The timeout ends the meter thread and the service reports the link down.
        waitFor(() -> !meter.isAlive() && !app.getPhoneService().getYBConnecteStatus());

        // The meter connects again; the next transfer that stalls times out too.
        int lists = requests.size();
        new Meter(true);
        // Wait for a new list fetch and a known T5 version before starting the second transfer.
        waitFor(() -> requests.size() > lists && get(update, "curT5Version") != null);
        int toasts = ShadowToast.shownToastCount();
        confirm(update, update.rlUpdate8836);
        // The watchdog starts over for this transfer: 15 s again reach the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // A higher count proves the timeout text is a new toast, not the one left from the first
        // round.
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertEquals("传输文件超时,重新传输文件", ShadowToast.getTextOfLatestToast());
    }

    /** Until the meter reports its MCU version the list is asked for each second, by one chain however many connects, ending with the screen. */
    @Test
    public void versionListWaitsForTheMeterInOneChainThatEndsWithTheScreen() throws Exception {
        startApp();
        ActivityController<UpdateActivity> screen = Robolectric.buildActivity(UpdateActivity.class, extras()).setup();
        // Three connect events in a row must still start only one polling chain.
        for (int i = 0; i < 3; i++) EventBus.getDefault().post(new MessageEvent("", 32, null, -1));
        // Three seconds pass with no versions reported, during which no fetch may happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        EventBus.getDefault().post(new MessageEvent("9000", 33, null, -1));
        EventBus.getDefault().post(new MessageEvent("512", 34, null, -1));
        // The next poll, within 1.1 s, fetches the list. Exactly one request shows the three posts
        // made one chain and the earlier seconds fetched nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        settle();
        assertEquals(1, requests.size());

        // Setting the second value back to "0" and posting another connect puts the screen back
        // into waiting before it is destroyed.
        EventBus.getDefault().post(new MessageEvent("0", 34, null, -1));
        EventBus.getDefault().post(new MessageEvent("", 32, null, -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        screen.pause().stop().destroy();
        // No pending what=2 message may remain after destroy, so the chain does not outlive the
        // screen.
        assertFalse(((Handler) get(screen.get(), "handler")).hasMessages(2));
    }

    @Test
    public void versionListFileFollowsTheVersionsTheMeterReports() throws Exception {
        startApp();
        open(UpdateActivity.class, extras());
        settle();
        // Nothing is fetched before the meter has reported its versions.
        assertTrue(requests.isEmpty());
        // Each row is the two posted values and the expected list name. The last pair matches no
        // list: it must fetch nothing, so the latest request stays the one from the row before.
        String[][] cases = {{"9000", "512", LIST}, {"10500", "1203", "kf_ddr4_update_version.txt"},
                {"9000", "1203", "kf_ddr3_update_version.txt"}, {"10500", "512", null}};
        for (String[] c : cases) {
            int before = requests.size();
            EventBus.getDefault().post(new MessageEvent(c[0], 33, null, -1));
            EventBus.getDefault().post(new MessageEvent(c[1], 34, null, -1));
            EventBus.getDefault().post(new MessageEvent("", 32, null, -1));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            // Gives a fetch that must not happen time to show up.
            if (c[2] == null) settle();
            String expected = "/ZhengShi/DY150T/" + (c[2] == null ? cases[2][2] : c[2]);
            waitFor(() -> expected.equals(requests.get(requests.size() - 1)));
            // For the last row the request count must not have grown.
            assertTrue(c[2] != null || before == requests.size());
        }
    }

    @Test
    public void versionListIsParsedAndComparedWithTheLocalVersions() throws Exception {
        // A screen with no service, so reading the list is driven by calling the methods directly.
        UpdateActivity update = bare();
        File list = update.getFile(Utils.ZHENGSHI_PATH, LIST);
        list.getParentFile().mkdirs();
        // Each line is name:size:change=N; the spaces around the second change value still parse
        // to 1.
        Files.write(list.toPath(), "DY150T_v1.25.tar:307200:change=0\nDY150T_kf3_v5.13.bin:81920:change= 1 \n".getBytes());
        set(update, "update_version", LIST);
        update.getTargetVersion();
        // Expected order: T5 name, size as a long, change as an int, then the same for the MCU.
        Object[] parsed = {"DY150T_v1.25.tar", 307200L, 0, "DY150T_kf3_v5.13.bin", 81920L, 1};
        String[] names = {"targetT5Version", "T5TotalSize", "change8836", "targetMcuVersion", "mcuTotalSize", "changeMcu"};
        for (int i = 0; i < names.length; i++) assertEquals(names[i], parsed[i], get(update, names[i]));

        // Rows are current T5, current MCU, then the expected isDownloadT5 and isDownloadMcu.
        // Equal to the target gives false, lower or null gives true, and v5.20 above the target
        // v5.13 also gives false.
        String[][] cases = {{"v1.25", "v5.12", "false", "true"}, {null, "v5.20", "true", "false"}, {"v1.24", null, "true", "true"}};
        for (String[] c : cases) {
            set(update, "curT5Version", c[0], "curMcuVersion", c[1]);
            update.checkNoNewVersion();
            // Joined into one string so a failing row shows both flags.
            assertEquals(c[2] + " " + c[3], get(update, "isDownloadT5") + " " + get(update, "isDownloadMcu"));
        }
        // A list of one line keeps the line it has.
        Files.write(list.toPath(), "DY150T_v1.26.tar:307200:change=0\n".getBytes());
        update.getTargetVersion();
        assertEquals("DY150T_v1.26.tar", get(update, "targetT5Version"));
    }

    @Test
    public void localFilesMatchTheListsKfFamilyAndShortTargetFilesAreRemoved() throws Exception {
        UpdateActivity update = bare();
        File dir = new File(Utils.ZHENGSHI_PATH + Utils.DY150T);
        dir.mkdirs();
        // Plain, kf3 and kf4 names for both .tar and .bin, four bytes each.
        for (String name : new String[]{"A_v1.10.tar", "A_kf3_v1.20.tar", "A_kf4_v1.30.tar", "A_v2.10.bin", "A_kf4_v2.40.bin"}) {
            Files.write(new File(dir, name).toPath(), new byte[4]);
        }
        // Rows are change8836, T5 target, changeMcu, MCU target, then the expected current T5 and
        // MCU versions. change 0 takes the plain file, change 1 takes the file of the kf family in
        // the target, and -1 finds nothing. In the third row the MCU target has no kf part, so
        // change 1 finds nothing. Targets differ from the files' versions (v1.31 against v1.30),
        // so the match is by family, not by exact name.
        Object[][] cases = {{1, "A_kf4_v1.31.tar", 0, "A_v2.11.bin", "v1.30", "v2.10"},
                {0, "A_kf4_v1.31.tar", 1, "A_kf4_v2.41.bin", "v1.10", "v2.40"},
                {1, "A_kf3_v1.21.tar", 1, "A_v2.11.bin", "v1.20", null}, {-1, "A_v1.11.tar", -1, "A_v2.11.bin", null, null}};
        for (Object[] c : cases) {
            set(update, "curT5Version", null, "curMcuVersion", null, "change8836", c[0], "targetT5Version", c[1],
                    "changeMcu", c[2], "targetMcuVersion", c[3]);
            update.getLocalFileVersion(dir);
            assertEquals(c[4], get(update, "curT5Version"));
            assertEquals(c[5], get(update, "curMcuVersion"));
        }

        // The T5 target is shorter than listed and goes; the MCU target has its listed length and stays.
        set(update, "targetT5Version", "A_kf3_v1.20.tar", "T5TotalSize", 5L, "curT5Version", "v1.20",
                "targetMcuVersion", "A_v2.10.bin", "mcuTotalSize", 4L, "curMcuVersion", "v2.10");
        // Both files hold 4 bytes: the T5 file, listed as 5, is deleted and marked for download;
        // the MCU file matches its 4 and stays.
        update.checkFileTotalSize();
        assertFalse(new File(dir, "A_kf3_v1.20.tar").exists());
        assertTrue(new File(dir, "A_v2.10.bin").exists());
        assertEquals("[null, true, v2.10, false]", Arrays.asList(get(update, "curT5Version"), get(update, "isDownloadT5"),
                get(update, "curMcuVersion"), get(update, "isDownloadMcu")).toString());
        assertEquals("文件长度不完整,已删除", ShadowToast.getTextOfLatestToast());
    }

    private Meter startWithMeter(boolean silent) throws Exception {
        startApp();
        Meter meter = new Meter(silent);
        // Tests start with the service reporting a live link to the meter.
        waitFor(() -> app.getPhoneService().getYBConnecteStatus());
        return meter;
    }

    /** Lets worker threads and the main looper run for half a second, for checks that nothing happens. */
    private static void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The screen alone, without a service: it requests nothing. */
    private UpdateActivity bare() {
        Utils.setPath(app);
        return open(UpdateActivity.class, extras());
    }

    private Intent extras() {
        // With these extras the screen fetches from /ZhengShi/DY150T/, as the list-name test
        // asserts.
        return new Intent(app, UpdateActivity.class).putExtra("curDownFileMode", 4).putExtra("curCarSelectType", 2);
    }

    /** Puts a firmware file of that size on the server and names it in the version list (T5 line first). */
    private byte[] serve(String name, int size) throws Exception {
        File dir = new File(served, "ZhengShi/DY150T");
        dir.mkdirs();
        byte[] bytes = new byte[size];
        // Seeding with the size makes the bytes the same on every run.
        new Random(size).nextBytes(bytes);
        Files.write(new File(dir, name).toPath(), bytes);
        File list = new File(dir, LIST);
        String line = name + ":" + size + ":change=0\n";
        // Earlier entries are read back so each call adds a line instead of replacing the list.
        String old = list.exists() ? new String(Files.readAllBytes(list.toPath())) : "";
        Files.write(list.toPath(), (name.endsWith(".tar") ? line + old : old + line).getBytes());
        return bytes;
    }

    /**
     * An entry is acted on by clicking its row and then the confirm button.
     */
    private static void confirm(UpdateActivity update, View entry) {
        click(entry);
        click(update.btConfirmDwonload);
    }

    private static void set(Object target, Object... namesAndValues) throws Exception {
        // Arguments alternate name and value; an odd count ends in ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndValues.length; i += 2) field((String) namesAndValues[i]).set(target, namesAndValues[i + 1]);
    }

    private static Object get(Object target, String name) {
        try {
            return field(name).get(target);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so the lambdas passed to waitFor can call
            // get without checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared in UpdateActivity itself, not in its
        // superclasses.
        Field field = UpdateActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
