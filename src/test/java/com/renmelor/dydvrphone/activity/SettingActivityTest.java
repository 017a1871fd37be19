package com.renmelor.dydvrphone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.renmelor.dydvrphone.MainActivity;
import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.customview.ProgressPopupWindow;
import com.renmelor.dydvrphone.customview.RestoreSdPopupWindow;
import com.renmelor.dydvrphone.customview.TestDialog;
import com.renmelor.dydvrphone.service.PhoneService;
import com.renmelor.dydvrphone.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 8 and 9 through the screens, then the version text and the test-mode codes. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void settingsKeepSwitchesShowVersionAndRestoreSdAndResetDataOnTheDvr() throws Exception {
        app.getSharedPreferences(Utils.SP_NAME, 0).edit().putInt(Utils.SELECTED_CONNECTION_TYPE_KEY, 0).commit();
        ServiceController<PhoneService> service = Robolectric.buildService(PhoneService.class);
        Utils.connectionType = 0;
        service.create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhoneService.class),
                service.get().onBind(new Intent()));
        try (Socket dvr = new Socket()) {
            SettingActivity setting = openSettings();
            assertEquals("DY-APK-V1.73", setting.tvAppversion.getText().toString());
            setting.shRearImage.performClick();
            setting.shWaterMark.performClick();
            // No DVR link: only the connection toast, no popup.
            click(setting.rlRestoresd);
            click(setting.rlResetData);
            assertEquals("请检查连接状态", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getLatestPopupWindow());

            // A new process starts with the flags at their defaults; MainActivity reads them back.
            Utils.isRearImage = false;
            Utils.isAddWaterMark = false;
            setting = openSettings();
            assertTrue(setting.shRearImage.isChecked() && setting.shWaterMark.isChecked());

            dvr.connect(new java.net.InetSocketAddress("127.0.0.1", PhoneService.DVR_PORT));
            List<Integer> commands = playDvr(dvr);
            waitFor(() -> service.get().getT7ConnectStatus());
            confirmAndWaitForSuccess(setting, setting.rlRestoresd, "格式化SD卡成功!");
            confirmAndWaitForSuccess(setting, setting.rlResetData, "恢复出厂设置成功!");
            assertTrue(commands.contains(0x0501) && commands.contains(0x0601));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void updateRowAsksThePasswordAndFiveTitleTapsOpenTheTestModes() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.rlUpdate);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        EditText password = popup.getContentView().findViewById(R.id.et_checkpassword);
        password.setText("20140316");
        click(popup.getContentView().findViewById(R.id.bt_confirm));
        assertEquals("校验密码错误!", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        password.setText("20140317");
        click(popup.getContentView().findViewById(R.id.bt_confirm));
        assertFalse(popup.isShowing());
        Intent next = shadowOf(setting).getNextStartedActivity();
        CarTypeSelectActivity carType = Robolectric.buildActivity(CarTypeSelectActivity.class, next).setup().get();
        assertEquals(View.GONE, carType.llTJ0039_87_0062.getVisibility());

        // Four taps, a pause past 2 s (the wall clock), then a fifth: a new window has begun, no dialog.
        View title = carType.findViewById(R.id.tvCarSelect);
        for (int i = 0; i < 4; i++) click(title);
        Thread.sleep(2100);
        click(title);
        assertNull(ShadowDialog.getLatestDialog());
        for (int i = 0; i < 4; i++) click(title);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TestDialog && dialog.isShowing());
        EditText code = dialog.findViewById(R.id.et_content);
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        code.setText("20140320");
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertEquals("输入密码不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        code.setText("20140318");
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertEquals("已切换为内测模式二", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, carType.llTJ0039_87_0062.getVisibility());
        click(carType.llTJ0039_87_0062);
        next = shadowOf(carType).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("curDownFileMode", -1));
        assertEquals(50, next.getIntExtra("curCarSelectType", -1));
    }

    @Test
    public void appVersionDropsOnlyTheLastDot() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String[][] cases = {{"2.10", "210"}, {"1.2.3.4", "1.2.34"}, {"7", ""}};
        for (String[] c : cases) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = c[0];
            assertEquals(c[1], setting.getAppVersion());
        }
    }

    @Test
    public void testDialogCodesReportTheirModeAndBlankInputIsRefused() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        List<int[]> modes = new ArrayList<>();
        TestDialog dialog = new TestDialog(setting, R.style.MyDialog);
        dialog.setOnPasswordLinstener((confirm, mode) -> modes.add(new int[]{confirm ? 1 : 0, mode}));
        String[][] cases = {{"   ", "输入内容不能为空"}, {" 20140317 ", "已切换为内测模式"}, {"20140319", "已切换为内测模式三"}};
        for (String[] c : cases) {
            dialog.show();
            ((EditText) dialog.findViewById(R.id.et_content)).setText(c[0]);
            dialog.findViewById(R.id.bt_confirm).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        dialog.findViewById(R.id.bt_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, modes.size());
        assertArrayEquals(new int[]{1, 1}, modes.get(0));
        assertArrayEquals(new int[]{1, 3}, modes.get(1));
    }

    /** Starts the app from its launcher screen and presses the settings key. */
    private SettingActivity openSettings() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> app.getPhoneService() != null);
        click(main.findViewById(R.id.ll_settingicon));
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, next).setup().get();
    }

    /** Confirms the row's popup, then waits for the DVR's progress to reach 100 and the toast. */
    private void confirmAndWaitForSuccess(SettingActivity setting, View row, String toast) throws InterruptedException {
        click(row);
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        assertTrue(confirm instanceof RestoreSdPopupWindow == (row == setting.rlRestoresd));
        click(confirm.getContentView().findViewById(R.id.bt_confirm));
        PopupWindow progress = shadowOf(app).getLatestPopupWindow();
        assertTrue(progress instanceof ProgressPopupWindow && progress.isShowing());
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }

    /** Plays the DVR: answers heartbeats and reports 50 then 100 for restore SD (05 01) and reset data (06 01). */
    private static List<Integer> playDvr(Socket socket) {
        List<Integer> commands = new ArrayList<>();
        new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                byte[] frame = new byte[5];
                while (true) {
                    in.readFully(frame);
                    int command = (frame[3] << 8) | frame[4];
                    commands.add(command);
                    int reply = command == 0x0701 ? 0x0701 : command == 0x0501 ? 0x0502 : command == 0x0601 ? 0x0504 : 0;
                    for (int progress = 50; reply != 0 && progress <= 100; progress += 50) {
                        out.write(new byte[]{0x55, 0x44, 0x33, (byte) (reply >> 8), (byte) reply});
                        Thread.sleep(200);
                        if (reply == 0x0701) break;
                        out.writeInt(progress);
                        Thread.sleep(200);
                    }
                }
            } catch (Exception ignored) {
                // the link was closed
            }
        }).start();
        return commands;
    }

    private static void click(View view) {
        view.performClick();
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
