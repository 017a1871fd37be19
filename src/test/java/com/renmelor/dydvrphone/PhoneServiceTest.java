/*
 * Drives a hot-spot connection from MainActivity through the app's PhoneService. The test picks
 * the hot-spot option in the chooser and confirms it, waits for the service, then creates the Dvr
 * and Meter peers the service talks to. The connected state is checked as the activity shows it
 * (socket icon, result dialog, saved type, hidden hot-spot button), along with the launches from
 * the two side icons and the heartbeats on both links. Closing both peers must bring back the
 * disconnected state, and a restart with the static type cleared must reconnect from the saved
 * preference alone.
 */
package com.renmelor.dydvrphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renmelor.dydvrphone.activity.FrontActivity;
import com.renmelor.dydvrphone.activity.RearActivity;
import com.renmelor.dydvrphone.customview.MyAlterDialog;
import com.renmelor.dydvrphone.service.PhoneService;
import com.renmelor.dydvrphone.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;

/** Hot-spot connection from MainActivity through the real PhoneService; the test plays the DVR and the meter. */
@RunWith(RobolectricTestRunner.class)
public class PhoneServiceTest extends AppTestBase {

    @Test
    public void hotSpotConnectionConnectsKeepsAliveReportsLossAndReconnectsOnRestart() throws Exception {
        MainActivity activity = open(MainActivity.class, null);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.hotSpotConnectionButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        // Confirming with the hot-spot button chosen sets the static type to 0 at once, before the
        // service exists.
        assertEquals(0, Utils.connectionType);
        waitFor(() -> app.getPhoneService() != null);
        PhoneService service = app.getPhoneService();

        Dvr dvr = new Dvr(null);
        Meter meter = new Meter(false);
        // The connected icon is the first sign the DVR link is up, so the dialog and the
        // preference are checked only after it.
        waitFor(() -> background(activity.ivSocketstatus) == R.mipmap.socket_connected);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MyAlterDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.connection_succeeded), ((TextView) dialog.findViewById(R.id.tv_showresult)).getText());
        // The restart at the end clears the static copy of the type, so it depends on this saved
        // value.
        assertEquals(0, activity.getSharedPreferences("history_address_info", Context.MODE_PRIVATE).getInt("selectedConnectionType", -1));
        assertEquals(View.INVISIBLE, activity.ivHotSpotConnection.getVisibility());
        waitFor(service::getYBConnecteStatus);

        // Started intents queue up, so without draining them the next getNextStartedActivity would
        // return an earlier intent instead of FrontActivity.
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
        waitFor(() -> dvr.beats >= 6 && meter.beats >= 6);
        // Both flags are read only after each peer has counted six beats, so they hold past that
        // point and not just at connect time.
        assertTrue(service.getT7ConnectStatus() && service.getYBConnecteStatus());

        // The devices stop: the heartbeat counts stop rising, the links are released and reported.
        dvr.close();
        // Both peers are closed, so both links must drop before the disconnected icon and the
        // failure dialog can be seen.
        meter.close();
        waitFor(() -> background(activity.ivSocketstatus) == R.mipmap.socket_disconnected);
        assertEquals("连接失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_showresult)).getText());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.ivHotSpotConnection.getVisibility());
        // The meter status is polled instead of read once, because the icon change alone does not
        // show that this link has dropped too.
        waitFor(() -> !service.getYBConnecteStatus());
        assertFalse(service.getT7ConnectStatus());

        // A restart takes the saved type and binds by itself.
        stopApp();
        // With the static type reset to -1, only the saved preference can tell the restarted app
        // to use the hot spot.
        Utils.connectionType = -1;
        MainActivity restarted = startApp();
        // A plain socket listening on DVR_PORT is enough here for the icon to turn connected;
        // try-with-resources closes it once the wait ends.
        try (Socket again = new Socket("127.0.0.1", PhoneService.DVR_PORT)) {
            waitFor(() -> background(restarted.ivSocketstatus) == R.mipmap.socket_connected);
        }
    }
}
