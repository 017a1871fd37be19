/*
 * Robolectric tests that drive the scan-code connection from MainActivity through to a live
 * socket. The DVR's side is played by three things: a QR picture written with ZXing and handed to
 * ScanCodeActivity through the "dvr.camera.image" system property, a loopback ServerSocket on
 * PhoneService.DVR_PORT, and the P2pHost shadow, which reports one peer and records connect
 * requests. The test acts as the system by sending Wi-Fi Direct broadcasts, then checks Utils
 * fields, saved preferences, views and toasts. The remaining tests cover permission requests, MAC
 * extraction from scanned text, the retry loop for a saved connection and
 * WiFiDirectBroadcastReceiver's guards. P2pHost's static fields carry across tests and are reset
 * in setUp, while events collects every MessageEvent type through EventBus.
 */
package com.renmelor.dydvrphone;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.CHANGE_WIFI_STATE;
import static android.net.wifi.p2p.WifiP2pManager.EXTRA_WIFI_P2P_GROUP;
import static android.net.wifi.p2p.WifiP2pManager.EXTRA_WIFI_P2P_INFO;
import static android.net.wifi.p2p.WifiP2pManager.EXTRA_WIFI_STATE;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_DISABLED;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renmelor.dydvrphone.activity.ScanCodeActivity;
import com.renmelor.dydvrphone.bean.MessageEvent;
import com.renmelor.dydvrphone.receiver.WiFiDirectBroadcastReceiver;
import com.renmelor.dydvrphone.service.PhoneService;
import com.renmelor.dydvrphone.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** The scan-code (Wi-Fi Direct) connection, and the MAC and Wi-Fi Direct rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanCodeConnectionTest.P2pHost.class)
public class ScanCodeConnectionTest extends AppTestBase {
    /**
     * The only peer P2pHost ever reports. Scanned codes carry the address upper-case with "%3A"
     * for each colon, and the assertions expect the app to turn that into this decoded lower-case
     * form.
     */
    private static final String RECORDER = "aa:bb:cc:dd:ee:ff";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<Integer> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * The system's peer discovery, which Robolectric's ShadowWifiP2pManager lacks: the recorder is
     * the one peer in range. Connect requests are recorded; the test forms the group.
     */
    @Implements(WifiP2pManager.class)
    public static class P2pHost extends ShadowWifiP2pManager {
        /**
         * Static because Robolectric creates the shadow instances itself; tests read the class
         * field directly. Every address passed to connect is appended in call order, and setUp
         * clears the list because statics outlive a single test.
         */
        static final List<String> connects = new ArrayList<>();
        /**
         * Counts discoverPeers calls. Tests compare it before and after an action instead of
         * relying on an absolute value.
         */
        static int discoveries;

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
            // Each call counts as one discovery attempt, even if nothing is found.
            discoveries++;
            listener.onSuccess();
            // Reports success first, then broadcasts a peers-changed intent as the system would.
            // The app's receiver reacts by calling requestPeers, which closes the loop back into
            // this shadow.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WIFI_P2P_PEERS_CHANGED_ACTION));
        }

        @Implementation
        protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener listener) {
            WifiP2pDeviceList peers = new WifiP2pDeviceList();
            // The list always holds RECORDER alone, so any target address other than RECORDER
            // finds nothing to join; receiverGuards relies on this.
            peers.update(device(RECORDER));
            listener.onPeersAvailable(peers);
        }

        @Override
        @Implementation
        protected void connect(WifiP2pManager.Channel c, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
            // The address is recorded before delegating, so it is logged whatever the shadow's own
            // connect reports. Group forming is left to the test.
            connects.add(config.deviceAddress);
            super.connect(c, config, listener);
        }
    }

    @Before
    public void setUp() {
        P2pHost.connects.clear();
        P2pHost.discoveries = 0;
        // Each test instance registers itself, so only events posted during this test reach its
        // events list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Clears the picture path so a later test's scanner does not read a file from a temporary
        // folder that has already been removed.
        System.clearProperty("dvr.camera.image");
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event.getType());
    }

    @Test
    public void scannedCodeJoinsTheRecorderGroupAndConnects() throws Exception {
        // The host is not a .carbit. host, so by the rule stated in macAddressRules only "&&" ends
        // the address, giving "AA:BB:CC:DD:EE:FF" before lower-casing.
        System.setProperty("dvr.camera.image", qrPicture("http://x.y/?mac=AA%3ABB%3ACC%3ADD%3AEE%3AFF&&t=1").getPath());
        // A backlog of one is enough for the single link the phone opens. Because the group owner
        // address below is loopback, the phone's connection lands on this socket.
        try (ServerSocket dvr = new ServerSocket(PhoneService.DVR_PORT, 1, InetAddress.getLoopbackAddress())) {
            MainActivity main = startMain(true);
            Intent scan = confirmScanCode(main);
            // The main screen is paused while the scanner runs, and gets the result before it resumes.
            screens.get(0).pause();
            ActivityController<ScanCodeActivity> scanner = Robolectric.buildActivity(ScanCodeActivity.class, scan).setup();
            // The scanner decodes the picture and then finishes itself. waitFor polls until it has
            // done so, after which its result code and intent are readable from its shadow.
            waitFor(() -> scanner.get().isFinishing());
            ShadowActivity scanned = shadowOf(scanner.get());
            // Delivers the scanner's result to MainActivity by hand, since Robolectric does not
            // route results between activities built separately.
            shadowOf(main).receiveResult(scan, scanned.getResultCode(), scanned.getResultIntent());
            screens.get(0).resume();
            // The scanner is torn down only after main has resumed, matching the order the system
            // uses.
            scanner.pause().stop().destroy();
            idle();
            // Scanning alone is enough to set the target and produce exactly one connect. The
            // chain is discoverPeers, then the peers-changed broadcast, then requestPeers, then
            // connect to the matching peer.
            assertEquals(RECORDER, Utils.targetAddress);
            assertEquals(Arrays.asList(RECORDER), P2pHost.connects);

            // The recorder lets the phone in: the system reports its group, this machine as owner.
            WifiP2pInfo info = new WifiP2pInfo();
            info.groupFormed = true;
            // Loopback as the group owner address points the phone's socket at the dvr
            // ServerSocket opened above.
            info.groupOwnerAddress = InetAddress.getLoopbackAddress();
            WifiP2pGroup group = new WifiP2pGroup();
            group.setOwner(device(RECORDER));
            ((P2pHost) Shadow.extract(app.getWifiP2pManager())).setConnectionInfo(app.getChannel(), info);
            app.sendBroadcast(new Intent(WIFI_P2P_CONNECTION_CHANGED_ACTION)
                    .putExtra(EXTRA_WIFI_P2P_INFO, info).putExtra(EXTRA_WIFI_P2P_GROUP, group));
            idle();
            // 300 is the event the receiver posts for a formed group, as receiverGuards also
            // shows.
            assertTrue(events.contains(300));
            // Robolectric's paused main looper runs delayed messages only when its clock is
            // advanced. This moves it 600 ms before the test waits on accept.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // Makes accept throw SocketTimeoutException after 10 s instead of blocking the test
            // forever if the phone never connects.
            dvr.setSoTimeout(10000);
            try (Socket link = dvr.accept()) {
                // The socket connects on another thread, so the test polls until the scan-code
                // icon is hidden.
                waitFor(() -> main.findViewById(R.id.iv_scanCodeConnection).getVisibility() == View.INVISIBLE);
                assertEquals(R.mipmap.socket_connected, background(main.findViewById(R.id.ivSocketStatus)));
                SharedPreferences sp = main.getSharedPreferences("history_address_info", Context.MODE_PRIVATE);
                // Type 1 together with historyAddress is the saved form that
                // savedConnectionRetriesInOneLoopThatEndsWithTheScreen starts from.
                assertEquals(1, sp.getInt("selectedConnectionType", -1));
                assertEquals(RECORDER, sp.getString("historyAddress", ""));
                // With the link up, no connecting popup opens again and no failure toast follows.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
                assertFalse(ShadowToast.showedToast(main.getString(R.string.connection_failed)));
                assertFalse(popup().isShowing());
            }
        }
    }

    @Test
    public void withoutPermissionsConfirmOnlyRequestsThem() {
        // Nothing is granted, so every check that depends on a permission takes its refusal
        // branch.
        MainActivity main = startMain(false);
        main.findViewById(R.id.iv_scanCodeConnection).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirmButton).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // 100 is the request code the app uses for its permission request, and the permissions are
        // listed in this order.
        assertEquals(100, request.requestCode);
        assertEquals(Arrays.asList(CAMERA, ACCESS_WIFI_STATE, CHANGE_WIFI_STATE, ACCESS_FINE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        // Robolectric shows a permission request as an activity started for result. Draining the
        // queue and checking each entry proves the scanner itself was never launched.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.intent.getAction());
        }
        // connectionType is left at -1 and no discovery runs until the permissions are granted.
        assertEquals(-1, Utils.connectionType);
        assertEquals(0, P2pHost.discoveries);
        // The confirm dialog stays open so the user can confirm again after granting.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void macAddressRules() {
        MainActivity main = startMain(true);
        Intent scan = confirmScanCode(main);
        // "&" ends the address only in an http:// code from a .carbit. host, "&&" everywhere else,
        // and the address runs to the next separator, or to the end.
        assertEquals("11:22:33:44:55:66", scanResult(main, scan, "http://dvr.carbit.cn/?mac=11%3A22%3A33%3A44%3A55%3A66&t=1"));
        // With https, a single "&" is not a separator, so the address runs to the "&&" and keeps
        // "&t=1".
        assertEquals("11:22&t=1", scanResult(main, scan, "https://dvr.carbit.cn/?mac=11%3A22&t=1&&u=2"));
        assertEquals("11:22:33:44:55:66", scanResult(main, scan, "x?mac=11%3A22%3A33%3A44%3A55%3A66&&t=1"));
        // Only the first "&&" ends the address; later separators are ignored.
        assertEquals("11:22", scanResult(main, scan, "x?mac=11%3A22&&t=1&&u=2"));
        // "mac=" need not come first, and with no separator after it the address runs to the end
        // of the text.
        assertEquals("aa:bb", scanResult(main, scan, "http://x.y/?t=1&&mac=AA%3ABB"));

        // No "mac=": a toast, and nothing is connected.
        int discoveries = P2pHost.discoveries;
        int toasts = ShadowToast.shownToastCount();
        // Without "mac=" the target is left unchanged, so it still holds "aa:bb" from the previous
        // scan.
        assertEquals("aa:bb", scanResult(main, scan, "http://x.y/?id=AA%3ABB&&t=1"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.qr_code_type_error), ShadowToast.getTextOfLatestToast());
        // No discovery is started for a code the app refused.
        assertEquals(discoveries, P2pHost.discoveries);
    }

    /** A saved scan-code connection not yet up: one reconnect each 15 s however often the screen resumes, none after it closes. */
    @Test
    public void savedConnectionRetriesInOneLoopThatEndsWithTheScreen() {
        // commit writes synchronously, so the saved connection is in place before MainActivity
        // reads it during setup.
        app.getSharedPreferences("history_address_info", Context.MODE_PRIVATE).edit()
                .putInt("selectedConnectionType", 1).putString("historyAddress", "11:22:33:44:55:66").commit();
        shadowOf(app).grantPermissions(CAMERA, ACCESS_WIFI_STATE, CHANGE_WIFI_STATE, ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Three extra pause and resume cycles; the counts below show they do not start extra retry
        // loops.
        for (int i = 0; i < 3; i++) main.pause().resume();
        // Lets the attempts made at startup settle before the baseline is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int discoveries = P2pHost.discoveries;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Exactly one more discovery in 15 s, which is one loop rather than one per resume.
        assertEquals(discoveries + 1, P2pHost.discoveries);
        main.pause().stop().destroy();
        // Thirty seconds covers two more periods; the count stays the same, so the loop stopped
        // with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(discoveries + 1, P2pHost.discoveries);
    }

    @Test
    public void receiverGuards() {
        // Built directly so onReceive can be driven one intent at a time, without registering the
        // receiver.
        WiFiDirectBroadcastReceiver receiver = new WiFiDirectBroadcastReceiver(app.getWifiP2pManager(), app.getChannel());
        Intent peersChanged = new Intent(WIFI_P2P_PEERS_CHANGED_ACTION);
        // Puts the receiver in its enabled state before any peer change arrives.
        receiver.onReceive(app, p2pState(WIFI_P2P_STATE_ENABLED));
        Utils.targetAddress = RECORDER;
        // Without fine location no peers are asked for, so nothing is joined.
        receiver.onReceive(app, peersChanged);
        assertTrue(P2pHost.connects.isEmpty());

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // Fine location is now granted, but this target is not among P2pHost's peers, so there is
        // still nothing to connect to.
        Utils.targetAddress = "11:22:33:44:55:66";
        receiver.onReceive(app, peersChanged);
        assertTrue(P2pHost.connects.isEmpty());
        Utils.targetAddress = RECORDER;
        // With Wi-Fi Direct disabled, a peer change is ignored even though RECORDER matches.
        receiver.onReceive(app, p2pState(WIFI_P2P_STATE_DISABLED));
        receiver.onReceive(app, peersChanged);
        assertTrue(P2pHost.connects.isEmpty());
        receiver.onReceive(app, p2pState(WIFI_P2P_STATE_ENABLED));
        receiver.onReceive(app, peersChanged);
        // Only with the state enabled, the permission granted and a matching target does exactly
        // one connect happen.
        assertEquals(Arrays.asList(RECORDER), P2pHost.connects);

        // A formed group: its owner becomes the target, 300 is posted and peer changes are ignored.
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        WifiP2pGroup group = new WifiP2pGroup();
        // The owner's address differs from RECORDER, so the assertion below shows the target being
        // replaced by the owner.
        group.setOwner(device("12:34:56:78:9a:bc"));
        receiver.onReceive(app, new Intent(WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(EXTRA_WIFI_P2P_INFO, info).putExtra(EXTRA_WIFI_P2P_GROUP, group));
        assertEquals("12:34:56:78:9a:bc", Utils.targetAddress);
        receiver.onReceive(app, peersChanged);
        // While the group is formed, a peer change adds no connect; the count stays at the one
        // from before.
        assertEquals(1, P2pHost.connects.size());
        // A new WifiP2pInfo has groupFormed false, and the receiver answers it with event 303.
        receiver.onReceive(app, new Intent(WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(EXTRA_WIFI_P2P_INFO, new WifiP2pInfo()));
        // Exact equality shows that no other event was posted during the test, and that the two
        // came in this order.
        assertEquals(Arrays.asList(300, 303), events);
    }

    private MainActivity startMain(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(CAMERA, ACCESS_WIFI_STATE, CHANGE_WIFI_STATE, ACCESS_FINE_LOCATION);
        }
        // Location services are reported as on, so location is never the reason a connect is
        // withheld.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // Sticky, as the system sends it: the service's receiver gets it when it registers.
        app.sendStickyBroadcast(p2pState(WIFI_P2P_STATE_ENABLED));
        // MainActivity starts here, which starts the service whose receiver picks up the sticky
        // state.
        MainActivity main = open(MainActivity.class, null);
        idle();
        return main;
    }

    private Intent confirmScanCode(MainActivity main) {
        main.findViewById(R.id.iv_scanCodeConnection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        idle();
        // The intent MainActivity started for result once the dialog was confirmed; it launches
        // the scanner and is later reused to deliver results.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private String scanResult(MainActivity main, Intent scan, String code) {
        // Skips the camera by delivering result code 100 with the text under "scanCodeResult", the
        // same extra the scanner returns.
        shadowOf(main).receiveResult(scan, 100, new Intent().putExtra("scanCodeResult", code));
        idle();
        // Reads the shared static; if the code held no address, this is still the previous scan's
        // value.
        return Utils.targetAddress;
    }

    private static Intent p2pState(int state) {
        // Builds a state-changed intent like the system's, with the state under EXTRA_WIFI_STATE.
        return new Intent(WIFI_P2P_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_STATE, state);
    }

    private static WifiP2pDevice device(String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = address;
        // The device name is fixed for every peer the test builds; only the address varies.
        device.deviceName = "DY_T7";
        return device;
    }

    private File qrPicture(String code) throws Exception {
        // The matrix is requested at 300 by 300 to match the picture's size.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage picture = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Set bits become black (0) and clear bits white (0xffffff), giving dark modules
                // on a light ground as a camera would see them.
                picture.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        // The TemporaryFolder rule deletes this file after the test.
        File file = folder.newFile("qr.png");
        ImageIO.write(picture, "png", file);
        return file;
    }
}
