package com.renmelor.dydvrphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import com.renmelor.dydvrphone.customview.ConnectionSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app opens on its main screen, asks for a connection on a first start, exits on a double back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void firstStartShowsChooserAndBackTwiceExits() throws InterruptedException {
        MainActivity activity = open(MainActivity.class, null);
        idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof ConnectionSelectDialog);
        assertTrue(chooser.isShowing());
        // The hidden lookup of the initial density fails here: the screen keeps the display's density.
        assertTrue(activity.getResources().getConfiguration().densityDpi > 0);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.press_again_to_exit_the_program), ShadowToast.getTextOfLatestToast());

        // A second press after more than 2 s only shows the toast again; one within 2 s exits.
        Thread.sleep(2100);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
