package com.renmelor.dydvrphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renmelor.dydvrphone.activity.FrontActivity;
import com.renmelor.dydvrphone.activity.RearActivity;
import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.customview.MyAlterDialog;
import com.renmelor.dydvrphone.service.PhoneService;
import com.renmelor.dydvrphone.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Job 2: hot-spot connection from MainActivity through the real PhoneService; the test plays the DVR and the meter. */
@RunWith(RobolectricTestRunner.class)
public class PhoneServiceTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final List<ServiceController<PhoneService>> services = new ArrayList<>();

    /** Frees the fixed ports whatever happened. */
    @After
    public void tearDown() {
        for (ServiceController<PhoneService> service : services) {
            try {
                service.destroy();
            } catch (RuntimeException alreadyDestroyed) {
                // destroyed by the test
            }
        }
    }

    @Test
    public void hotSpotConnectionConnectsKeepsAliveReportsLossAndReconnectsOnRestart() throws Exception {
        Utils.connectionType = -1;
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = first.get();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.hotSpotConnectionButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        assertEquals(0, Utils.connectionType);
        ServiceController<PhoneService> service = bindable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertSame(service.get(), app.getPhoneService());

        Socket dvr = new Socket("127.0.0.1", PhoneService.DVR_PORT);
        Socket meter = new Socket("127.0.0.1", PhoneService.YB_PORT);
        int[] answered = new int[2];
        answer(dvr, new byte[]{0x55, 0x44, 0x33, 0x07, 0x01}, new byte[]{0x55, 0x44, 0x33, 0x07, 0x01}, answered, 0);
        answer(meter, new byte[]{8, 1}, new byte[]{8, 1, 20, 0, 0, 35, 40, 0, 0, 2, 0, 0, 0, 0, 2}, answered, 1);
        waitFor(() -> background(activity.ivSocketstatus) == R.mipmap.socket_connected);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MyAlterDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.connection_succeeded), ((TextView) dialog.findViewById(R.id.tv_showresult)).getText());
        assertEquals(0, activity.getSharedPreferences("history_address_info", Context.MODE_PRIVATE).getInt("selectedConnectionType", -1));
        assertEquals(View.INVISIBLE, activity.ivHotSpotConnection.getVisibility());
        waitFor(() -> service.get().getYBConnecteStatus());

        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops what PermissionX started
        }
        activity.llLefticon.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrontActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("selectType", 0));
        idle();
        activity.llRighticon.performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RearActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("selectType", 0));

        // Heartbeats keep both links up past the release timeout while the devices answer them.
        waitFor(() -> answered[0] >= 6 && answered[1] >= 6);
        assertTrue(service.get().getT7ConnectStatus() && service.get().getYBConnecteStatus());

        // The devices stop: the heartbeat counts stop rising, the links are released and reported.
        dvr.close();
        meter.close();
        waitFor(() -> background(activity.ivSocketstatus) == R.mipmap.socket_disconnected);
        assertEquals("连接失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_showresult)).getText());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.ivHotSpotConnection.getVisibility());
        waitFor(() -> !service.get().getYBConnecteStatus());
        assertFalse(service.get().getT7ConnectStatus());

        // A restart takes the saved type and binds by itself.
        first.pause().stop().destroy();
        service.destroy();
        waitFor(PhoneServiceTest::portsFree);
        ServiceController<PhoneService> second = bindable();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertSame(second.get(), app.getPhoneService());
        try (Socket again = new Socket("127.0.0.1", PhoneService.DVR_PORT)) {
            waitFor(() -> background(restarted.ivSocketstatus) == R.mipmap.socket_connected);
        }
    }

    /** Plays the system's part of bindService: the service is created for the bind that MyApplication makes. */
    private ServiceController<PhoneService> bindable() {
        ServiceController<PhoneService> controller = Robolectric.buildService(PhoneService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhoneService.class),
                controller.get().onBind(new Intent(app, PhoneService.class)));
        services.add(controller);
        return controller;
    }

    /** Answers each read that starts with request by reply, counting the answers. */
    private static void answer(Socket socket, byte[] request, byte[] reply, int[] answered, int index) {
        new Thread(() -> {
            byte[] buffer = new byte[64];
            try (InputStream in = socket.getInputStream()) {
                int len;
                while ((len = in.read(buffer)) > 0) {
                    if (len >= request.length && Arrays.equals(Arrays.copyOf(buffer, request.length), request)) {
                        socket.getOutputStream().write(reply);
                        answered[index]++;
                    }
                }
            } catch (Exception ignored) {
                // the test closed the socket
            }
        }).start();
    }

    /** The old listeners' accept threads let go of the ports. */
    private static boolean portsFree() {
        try (ServerSocket dvr = new ServerSocket(PhoneService.DVR_PORT); ServerSocket meter = new ServerSocket(PhoneService.YB_PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static int background(View view) {
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
