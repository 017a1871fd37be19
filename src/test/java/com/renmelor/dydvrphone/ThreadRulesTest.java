/*
 * Tests ConnectThread, TickThread, DVRListenerThread and UpdateListenerThread over a real loopback
 * socket pair. setUp accepts phone from a ServerSocket that peer has connected to; the thread
 * under test owns phone, while the test plays the DVR through peer. Threads report through a
 * main-looper Handler, whose messages are copied into messages as {what, arg1, obj}, and through
 * EventBus, whose events land in events as "type:path". Because the threads run independently,
 * every check first polls with waitFor through count and events.
 */
package com.renmelor.dydvrphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.thread.ConnectThread;
import com.renmelor.dydvrphone.thread.DVRListenerThread;
import com.renmelor.dydvrphone.thread.TickThread;
import com.renmelor.dydvrphone.thread.UpdateListenerThread;
import com.renmelor.dydvrphone.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The socket rules the connections, recordings and updates rest on: ConnectThread frames and file names, TickThread parsing, the listeners' client mode. */
@RunWith(RobolectricTestRunner.class)
public class ThreadRulesTest extends AppTestBase {
    /**
     * Five bytes that ConnectThread answers with message 2 (arg1 1) when they arrive as a frame by
     * themselves. The tests also send them as the phone's own heartbeat.
     */
    private static final byte[] TICK = {0x55, 0x44, 0x33, 0x07, 0x01};
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Message objects are recycled after dispatch, so their fields are copied out into a fresh
     * array.
     */
    private final List<Object[]> messages = Collections.synchronizedList(new ArrayList<>());
    /**
     * handleMessage returns what List.add returns, which is true, so every message counts as
     * handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(new Object[]{msg.what, msg.arg1, msg.obj}));
    private ServerSocket server;
    private Socket peer;
    private Socket phone;

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(this);
        // Port 0 lets the system pick a free port; the listener test reads it back from
        // getLocalPort.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        peer = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        // Returns at once because peer has already connected.
        phone = server.accept();
    }

    @After
    public void tearDown() throws Exception {
        // Closing peer ends the stream the thread reads from phone.
        peer.close();
        server.close();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event.getType() + ":" + event.getPath());
    }

    @Test
    public void connectThreadTakesLoneFramesAndRefusesNamesOutsideItsFolder() throws Exception {
        ConnectThread thread = new ConnectThread(phone, handler, app);
        thread.start();
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        // The valid five-byte frame with one extra byte after it is refused (message 9) rather
        // than taken as a frame.
        out.write(new byte[]{0x55, 0x44, 0x33, 0x07, 0x01, 0x00});
        waitFor(() -> count(9) == 1);
        // Changing the third byte is also refused, bringing the count of message 9 to two.
        out.write(new byte[]{0x55, 0x44, 0x34, 0x07, 0x01});
        waitFor(() -> count(9) == 2);
        // Only the exact five bytes, alone, are taken as the frame and yield message 2.
        out.write(new byte[]{0x55, 0x44, 0x33, 0x07, 0x01});
        waitFor(() -> count(2) == 1);
        assertEquals(1, (int) find(2)[1]);

        // A name that leads outside the folder is refused before any file is opened; the worker
        // reads name and size once it runs (message 3).
        out.write(new byte[]{0x55, 0x44, 0x33, 0x02, 0x01});
        waitFor(() -> count(3) == 1);
        // writeUTF sends a two-byte length and then the name; writeInt sends four big-endian
        // bytes. This is the order the worker reads them in.
        out.writeUTF("../outside.mp4");
        out.writeInt(10);
        // Event 4 with an empty path, together with message 4, is how the refusal is reported.
        waitFor(() -> events.contains("4:") && count(4) == 1);
        // The file would have landed in the parent of NEW_FRONT_VIDEOPATH; it must not exist.
        assertFalse(new File(new File(Utils.NEW_FRONT_VIDEOPATH).getParentFile(), "outside.mp4").exists());
        // Closes the link so the thread stops before the next test.
        thread.releaseSocket();
    }

    @Test
    public void bytesAfterAFileOrDatabaseAreTheNextFrame() throws Exception {
        ConnectThread thread = new ConnectThread(phone, handler, app);
        thread.start();
        // Buffering sends the file bytes and the next frame in one chunk, so the thread must split
        // them by the size it was given.
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(peer.getOutputStream()));
        out.write(new byte[]{0x55, 0x44, 0x33, 0x02, 0x01});
        out.flush();
        waitFor(() -> count(3) == 1);
        out.writeUTF("a.mp4");
        out.writeInt(3);
        out.write(new byte[]{1, 2, 3});
        // TICK directly follows the three bytes; message 2 then proves it was parsed as a frame
        // and not written into the file.
        out.write(TICK);
        out.flush();
        File video = new File(Utils.NEW_FRONT_VIDEOPATH, "a.mp4");
        // Event 7 carries the finished file's path.
        waitFor(() -> count(2) == 1 && events.contains("7:" + video.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(video.toPath()));

        // This frame starts a database transfer, which is answered with message 3 like a file, but
        // only a size follows, with no name.
        out.write(new byte[]{0x55, 0x44, 0x33, 0x09, 0x01});
        out.flush();
        waitFor(() -> count(3) == 2);
        out.writeInt(3);
        out.write(new byte[]{4, 5, 6});
        out.write(TICK);
        out.flush();
        waitFor(() -> count(2) == 2 && events.contains("17:"));
        // The bytes land in Utils.FRONT_DB, and event 17 with an empty path is posted.
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(new File(Utils.FRONT_DB).toPath()));
        thread.releaseSocket();
    }

    @Test
    public void uploadBytesGoOutWithNoHeartbeatAmongThem() throws Exception {
        ConnectThread thread = new ConnectThread(phone, handler, app);
        thread.start();
        DataInputStream in = new DataInputStream(peer.getInputStream());
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        // The first TICK produces message 2 before the upload begins.
        out.write(TICK);
        waitFor(() -> count(2) == 1);
        File firmware = new File(app.getFilesDir(), "t5.tar");
        Files.write(firmware.toPath(), new byte[]{1, 2, 3});
        thread.sendData(firmware.getPath(), 20);
        // Reads the five bytes that sendData with 20 puts on the wire.
        in.readFully(new byte[5]);
        // A heartbeat in its pause when the DVR's answer starts the upload goes out first.
        new Thread(() -> thread.sendData("", 6)).start();
        out.write(new byte[]{0x55, 0x44, 0x33, 0x13, 0x01});
        // Ten bytes means the waiting heartbeat and the next frame's five bytes have both arrived.
        waitFor(() -> in.available() >= 10);
        // A rear download the DVR starts meanwhile (no such file) leaves heartbeats off.
        out.write(new byte[]{0x55, 0x44, 0x33, 0x02, 0x02});
        waitFor(() -> count(3) == 1);
        out.writeUTF("b.mp4");
        // A size of 0 for a missing file; event 4 below marks that download as finished.
        out.writeInt(0);
        waitFor(() -> events.contains("4:"));
        // This heartbeat is asked for while the upload is still running.
        thread.sendData("", 6);
        // 17 bytes = 5 heartbeat + 5 frame + 4-byte size 3 + the 3 file bytes. No second TICK
        // appears among them, so the later heartbeat stayed out.
        byte[] wire = new byte[17];
        in.readFully(wire);
        assertArrayEquals(ByteBuffer.allocate(17).put(TICK).put(new byte[]{0x55, 0x44, 0x33, 0x11, 0x01})
                .putInt(3).put(new byte[]{1, 2, 3}).array(), wire);
        thread.releaseSocket();
    }

    @Test
    public void aLinkThePeerClosesIsReleasedAndReported() throws Exception {
        // A TickThread whose peer closes reports message 7.
        new TickThread(handler, phone, app).start();
        peer.close();
        waitFor(() -> count(7) == 1);

        // connect() replaces peer, so closing it here ends only this new link, which reports
        // message 5.
        new ConnectThread(connect(), handler, app).start();
        peer.close();
        waitFor(() -> count(5) == 1);

        // Closed in the middle of a download: no completion, the link is released.
        new ConnectThread(connect(), handler, app).start();
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        out.write(new byte[]{0x55, 0x44, 0x33, 0x02, 0x01});
        waitFor(() -> count(3) == 1);
        out.writeUTF("a.mp4");
        out.writeInt(100);
        // Only 10 of the 100 announced bytes arrive before the close.
        out.write(new byte[10]);
        peer.close();
        waitFor(() -> count(5) == 2);
        // No event 7, so a partial file is never reported as complete.
        assertFalse(events.stream().anyMatch(e -> e.startsWith("7:")));
    }

    @Test
    public void tickThreadParsesHeartbeatSnAndProgress() throws Exception {
        new TickThread(handler, phone, app).start();
        // After the first three bytes, each group of four is read as a big-endian int. For
        // example, 00 00 27 10 gives 10000 and 00 00 04 b0 gives 1200, as the event list below
        // shows.
        peer.getOutputStream().write(new byte[]{8, 1, (byte) 200, 0, 0, 0x27, 0x10, 0, 0, 0x04, (byte) 0xb0, 0, 0, 0, 0x0c});
        waitFor(() -> count(13) == 1);
        assertEquals(List.of("35:200", "33:10000", "34:1200", "36:12"), new ArrayList<>(events));
        // Message 13 follows the parsed values, with arg1 1.
        assertEquals(1, (int) find(13)[1]);

        peer.getOutputStream().write(new byte[]{4, 1, 1, 'S', 'N', '1'});
        // The three letters after the leading bytes are stored under "sn_name" in the "sn"
        // preferences.
        waitFor(() -> "SN1".equals(app.getSharedPreferences("sn", Context.MODE_PRIVATE).getString("sn_name", null)));

        // Progress triples: every one is posted; 100 ends the upgrade and releases the link.
        peer.getOutputStream().write(new byte[]{1, 1, 50, 1, 1, 100});
        waitFor(() -> count(7) == 1);
        // Both 50 and 100 are posted as event 23; message 7 after 100 is the link being released.
        assertTrue(events.containsAll(List.of("23:50", "23:100")));
    }

    @Test
    public void listenersConnectAsClientAndCloseWhenInterrupted() throws Exception {
        // Set first; the listener threads read it when they start.
        Utils.connectionType = 1;
        DVRListenerThread dvrClient = new DVRListenerThread("127.0.0.1", server.getLocalPort(), handler);
        dvrClient.start();
        // Accepting lets the listener's client connect complete; the socket it then holds arrives
        // as obj in message 1.
        server.accept();
        waitFor(() -> count(1) == 1);
        assertTrue(((Socket) find(1)[2]).isConnected());
        UpdateListenerThread meterClient = new UpdateListenerThread("127.0.0.1", server.getLocalPort(), handler);
        meterClient.start();
        server.accept();
        waitFor(() -> count(6) == 1);
        // Interrupting is the only stop signal used; join waits up to 5 s for each thread to end.
        dvrClient.interrupt();
        meterClient.interrupt();
        dvrClient.join(5000);
        meterClient.join(5000);
        // The updater's socket, taken from message 6, is closed once its thread has ended.
        assertTrue(((Socket) find(6)[2]).isClosed());
    }

    private Socket connect() throws IOException {
        // Replaces peer so tearDown closes the newest one.
        peer = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        return server.accept();
    }

    private int count(int what) {
        // Iterating a synchronizedList needs the list's lock held by hand, because handler
        // messages may arrive during the stream.
        synchronized (messages) {
            return (int) messages.stream().filter(m -> (int) m[0] == what).count();
        }
    }

    private Object[] find(int what) {
        synchronized (messages) {
            // Returns the latest message with that what; get throws NoSuchElementException if none
            // has arrived, so callers wait on count first.
            return messages.stream().filter(m -> (int) m[0] == what).reduce((a, b) -> b).get();
        }
    }
}
