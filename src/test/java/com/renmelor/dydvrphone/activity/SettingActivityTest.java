/*
 * Robolectric tests for the settings screen as reached from MainActivity, the firmware path
 * through a password popup and CarTypeSelectActivity, the version text, and TestDialog's codes.
 * AppTestBase supplies the helpers: startApp, open, click, popup, waitFor, and a Dvr whose log
 * records the commands it receives in order. Results are read from toasts, popup visibility and
 * the intents each screen starts.
 */
package com.renmelor.dydvrphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.renmelor.dydvrphone.AppTestBase;
import com.renmelor.dydvrphone.MainActivity;
import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.customview.ProgressPopupWindow;
import com.renmelor.dydvrphone.customview.ResetDataPopupWindow;
import com.renmelor.dydvrphone.customview.RestoreSdPopupWindow;
import com.renmelor.dydvrphone.customview.TestDialog;
import com.renmelor.dydvrphone.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Settings and the firmware entry through the screens, then the version text and the test-mode codes. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestBase {

    @Test
    public void settingsKeepSwitchesShowVersionAndRestoreSdAndResetDataOnTheDvr() throws Exception {
        SettingActivity setting = openSettings();
        // tvAppversion shows this prefix followed by the package version.
        assertEquals("DY-APK-V1.73", setting.tvAppversion.getText().toString());
        // Both switches start off, so each click turns one on.
        setting.shRearImage.performClick();
        setting.shWaterMark.performClick();
        // No DVR link: only the connection toast, no popup.
        click(setting.rlRestoresd);
        click(setting.rlResetData);
        assertEquals("请检查连接状态", ShadowToast.getTextOfLatestToast());
        // No popup opened from either click.
        assertNull(popup());

        // A new process starts with the flags at their defaults; MainActivity reads them back.
        Utils.isRearImage = false;
        Utils.isAddWaterMark = false;
        setting = openSettings();
        assertTrue(setting.shRearImage.isChecked() && setting.shWaterMark.isChecked());

        // The recorder starts here; the service's connect status must be true before the rows can
        // act.
        Dvr dvr = new Dvr(null);
        waitFor(() -> app.getPhoneService().getT7ConnectStatus());
        confirmAndWaitForSuccess(setting.rlRestoresd, RestoreSdPopupWindow.class, "格式化SD卡成功!");
        confirmAndWaitForSuccess(setting.rlResetData, ResetDataPopupWindow.class, "恢复出厂设置成功!");
        // Each confirmed row sent exactly one command, in click order.
        assertEquals(Arrays.asList("restore", "reset"), dvr.log);
    }

    @Test
    public void updateRowAsksThePasswordAndFiveTitleTapsOpenTheTestModes() throws Exception {
        SettingActivity setting = open(SettingActivity.class, null);
        click(setting.rlUpdate);
        PopupWindow popup = popup();
        EditText password = popup.getContentView().findViewById(R.id.et_checkpassword);
        // A wrong password shows the error toast and keeps the popup open.
        password.setText("20140316");
        click(popup.getContentView().findViewById(R.id.bt_confirm));
        assertEquals("校验密码错误!", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        password.setText("20140317");
        click(popup.getContentView().findViewById(R.id.bt_confirm));
        // The correct password closes the popup and starts CarTypeSelectActivity.
        assertFalse(popup.isShowing());
        CarTypeSelectActivity carType = open(CarTypeSelectActivity.class, shadowOf(setting).getNextStartedActivity());
        // The row stays hidden until a test mode is entered.
        assertEquals(View.GONE, carType.llTJ0039_87_0062.getVisibility());

        // Four taps, a pause past 2 s (the wall clock), then a fifth: a new window has begun, no dialog.
        View title = carType.findViewById(R.id.tvCarSelect);
        for (int i = 0; i < 4; i++) click(title);
        Thread.sleep(2100);
        click(title);
        // The fifth tap fell in a new window, so no dialog was opened.
        assertNull(ShadowDialog.getLatestDialog());
        // Four more taps make five inside one window, counting the tap after the sleep.
        for (int i = 0; i < 4; i++) click(title);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TestDialog && dialog.isShowing());
        // A wrong code is refused with the dialog still open; a valid one is accepted and closes
        // it.
        String[][] entries = {{"20140320", "输入密码不正确"}, {"20140318", "已切换为内测模式二"}};
        for (String[] entry : entries) {
            assertTrue(dialog.isShowing());
            ((EditText) dialog.findViewById(R.id.et_content)).setText(entry[0]);
            dialog.findViewById(R.id.bt_confirm).performClick();
            assertEquals(entry[1], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(dialog.isShowing());
        // Entering the mode reveals the hidden row.
        assertEquals(View.VISIBLE, carType.llTJ0039_87_0062.getVisibility());
        click(carType.llTJ0039_87_0062);
        Intent next = shadowOf(carType).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        // The row's click starts UpdateActivity with download mode 2 and car type 50.
        assertEquals(2, next.getIntExtra("curDownFileMode", -1));
        assertEquals(50, next.getIntExtra("curCarSelectType", -1));
    }

    @Test
    public void appVersionDropsOnlyTheLastDot() {
        SettingActivity setting = open(SettingActivity.class, null);
        String[][] cases = {{"1.2.3.4", "1.2.34"}, {"7", ""}};
        for (String[] c : cases) {
            // Changes the installed package's version in place, and getAppVersion reads it afresh
            // on every call.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = c[0];
            assertEquals(c[1], setting.getAppVersion());
        }
    }

    @Test
    public void testDialogCodesReportTheirModeAndBlankInputIsRefused() {
        StringBuilder modes = new StringBuilder();
        TestDialog dialog = new TestDialog(open(SettingActivity.class, null), R.style.MyDialog);
        // Records the confirm flag and mode of each accepted code, separated by spaces.
        dialog.setOnPasswordLinstener((confirm, mode) -> modes.append(confirm).append(mode).append(' '));
        // Blank input is refused. Surrounding spaces are trimmed, so " 20140317 " is accepted as
        // mode 1; "20140319" gives mode 3.
        String[][] cases = {{"   ", "输入内容不能为空"}, {" 20140317 ", "已切换为内测模式"}, {"20140319", "已切换为内测模式三"}};
        for (String[] c : cases) {
            // Shown again on each pass, because an accepted code may dismiss the dialog.
            dialog.show();
            ((EditText) dialog.findViewById(R.id.et_content)).setText(c[0]);
            dialog.findViewById(R.id.bt_confirm).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        dialog.findViewById(R.id.bt_cancel).performClick();
        assertFalse(dialog.isShowing());
        // The listener heard only the two accepted codes; the blank input never reached it.
        assertEquals("true1 true3 ", modes.toString());
    }

    /** Starts the app from its launcher screen and presses the settings key. */
    private SettingActivity openSettings() throws Exception {
        // startApp launches MainActivity through AppTestBase.
        MainActivity main = startApp();
        click(main.findViewById(R.id.ll_settingicon));
        // The settings key only starts an intent; open builds SettingActivity from that intent.
        return open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Confirms the row's popup, then waits for the DVR's progress to reach 100 and the toast. */
    private void confirmAndWaitForSuccess(View row, Class<?> popup, String toast) throws Exception {
        click(row);
        PopupWindow confirm = popup();
        // The row must open a popup of the expected class before its confirm is pressed.
        assertTrue(popup.isInstance(confirm));
        click(confirm.getContentView().findViewById(R.id.bt_confirm));
        PopupWindow progress = popup();
        // Confirming replaces the popup with a progress popup, which is open while the recorder
        // works.
        assertTrue(progress instanceof ProgressPopupWindow && progress.isShowing());
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Once the success toast appears, the progress popup has been closed.
        assertFalse(progress.isShowing());
    }
}
