/*
 * Builds MainActivity under Robolectric, lets its main looper run for a set time, then draws every
 * visible window the window manager holds into one bitmap and saves it as a PNG. The windows come
 * from private lists in WindowManagerGlobal and are placed by a simple centering rule, not by
 * their real layout positions.
 */
package com.renmelor.dydvrphone;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.renmelor.dydvrphone.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app under Robolectric, its Android host: launches MainActivity, runs the main looper
 * for -Dlaunch.seconds (default 5) and saves the screen, with every window on it, as
 * -Dlaunch.png (default target/screen.png). With -Dlaunch.connection (0 hot spot, 1 scan code) that
 * connection type is saved first, as an earlier start leaves it. Not a test: run it with
 * `mvn test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Saved before the activity is built, so the value is already there when the activity
        // starts; a non-numeric value makes parseInt throw and ends the run.
        String connection = System.getProperty("launch.connection");
        if (connection != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences(Utils.SP_NAME, 0).edit()
                    .putInt(Utils.SELECTED_CONNECTION_TYPE_KEY, Integer.parseInt(connection)).commit();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Wall-clock loop: each pass advances the looper clock 100 ms and sleeps 100 ms, so posted
        // and delayed work runs while background threads get real time.
        long end = System.currentTimeMillis() + 1000L * Long.getLong("launch.seconds", 5);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View decor = activity.getWindow().getDecorView();
        // The output size is taken from the activity's decor view, so windows larger than it are
        // cut off.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        // mViews and mParams are read as parallel lists, so index i gives each window's layout
        // parameters.
        List<View> views = field(global, "mViews");
        List<WindowManager.LayoutParams> params = field(global, "mParams");
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // Hidden windows and windows never laid out (width 0) are skipped.
            if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
                continue;
            }
            WindowManager.LayoutParams lp = params.get(i);
            // Example: on a 720x1280 screen a 600x400 dialog is placed at 60,440; with bottom
            // gravity y becomes 880; a window at least as large as the screen is placed at 0,0.
            int x = (screen.getWidth() - view.getWidth()) / 2;
            int y = (screen.getHeight() - view.getHeight()) / 2;
            if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                y = screen.getHeight() - view.getHeight();
            }
            if (view.getWidth() >= screen.getWidth() && view.getHeight() >= screen.getHeight()) {
                x = 0;
                y = 0;
            }
            // save and restore keep each window's translation from shifting the next one.
            canvas.save();
            canvas.translate(x, y);
            view.draw(canvas);
            canvas.restore();
        }
        File png = new File(System.getProperty("launch.png", "target/screen.png"));
        // getAbsoluteFile gives even a bare file name a parent directory to create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
