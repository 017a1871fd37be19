package com.renmelor.dydvrphone.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renmelor.dydvrphone.MainActivity;
import com.renmelor.dydvrphone.application.MyApplication;
import com.renmelor.dydvrphone.service.PhoneService;
import com.renmelor.dydvrphone.util.Utils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the settings and update screen tests share: the app's start, its screens, waits on the main looper. */
abstract class ScreenTest {
    final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    ServiceController<PhoneService> service;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    /** Starts MainActivity with the hot-spot connection saved: it binds PhoneService, which listens for the devices. */
    MainActivity startApp() throws InterruptedException {
        if (service == null) {
            app.getSharedPreferences(Utils.SP_NAME, 0).edit().putInt(Utils.SELECTED_CONNECTION_TYPE_KEY, 0).commit();
            Utils.connectionType = 0;
            service = Robolectric.buildService(PhoneService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhoneService.class),
                    service.get().onBind(new Intent()));
        }
        MainActivity main = open(MainActivity.class, null);
        waitFor(() -> app.getPhoneService() != null);
        return main;
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(0, controller);
        return controller.get();
    }

    /** Clicks, then lets the main looper run what the click posted (ButterKnife takes no click until then). */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets worker threads and the main looper finish what they started. */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
