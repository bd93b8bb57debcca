package com.dorteren.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.view.KeyEvent;

import com.android.Navi.R;
import com.dorteren.coc.CocFactory;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.ReliefActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import standin.Host;
import standin.phone.SmsStore;

/** The launcher opens the map; exit unlocks and releases; an unsupported device is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private final String version = CocFactory.version;

    @Before
    public void freshDevice() {
        Host.freshDevice();
    }

    @After
    public void restoreVersion() {
        CocFactory.version = version;
    }

    @Test
    public void launcherOpensTheMapAndExitReleasesTheApp() {
        ContainerActivity map = Host.startApp().get();
        assertTrue(CjtFactory.lock.exists());
        // the map's refresh timer shows the scale image of the engine's zoom level
        Bitmap scale = BitmapFactory.decodeStream(map.getResources().openRawResource(2130837720 + CjtFactory.jni.zoomLevel()));
        Wait.until(() -> ((BitmapDrawable) ContainerActivity.scale.getDrawable()).getBitmap().sameAs(scale));

        ContentResolver phone = map.getContentResolver();
        phone.insert(SmsStore.INBOX, sms("106575000001", "coc:4:10001:6XIN02DJH4"));
        phone.insert(SmsStore.INBOX, sms("13800138000", "晚上见"));

        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.sureExit), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(CjtFactory.lock.exists());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        try (Cursor left = phone.query(SmsStore.INBOX, null, null, null, null)) {
            assertEquals(1, left.getCount()); // the COC message is gone, the plain one stays
            left.moveToFirst();
            assertEquals("晚上见", left.getString(left.getColumnIndex("body")));
        }
    }

    private static ContentValues sms(String from, String body) {
        ContentValues v = new ContentValues();
        v.put("address", from);
        v.put("body", body);
        v.put("date", System.currentTimeMillis());
        return v;
    }

    @Test
    public void unsupportedDeviceShowsErrorCode25AndCloses() {
        CocFactory.version = "1.0";
        ActivityController<ReliefActivity> launcher = Host.launch();
        assertFalse(CjtFactory.initilized);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(launcher.get().getString(R.string.errorCode25), shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(launcher.get().isFinishing());
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
    }
}
