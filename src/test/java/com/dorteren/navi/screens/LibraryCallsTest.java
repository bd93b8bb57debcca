/*
 * Calls the app's helper classes directly against a freshly started map and checks each result.
 * The helpers cover KML track writing, the app lock file, phone calls, the dialog, toast and SIM
 * helpers, the object cache, the render timer, animations, and the image views with their caches.
 * @Before gives every test a fresh device and a running map, and the map's activity serves as the
 * context. Native graphics mode lets bitmaps hold real pixels, which the render timer check reads
 * back. The helpers at the end supply no-op listeners, the shown bitmap and a sleep.
 */
package com.dorteren.navi.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.Navi.R;
import com.dorteren.navi.CjtApplication;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.control.RenderTimer;
import com.dorteren.navi.utils.AnimationUtils;
import com.dorteren.navi.utils.ArRemoteImageView;
import com.dorteren.navi.utils.FileUtil;
import com.dorteren.navi.utils.ImageCache;
import com.dorteren.navi.utils.KmlRecord;
import com.dorteren.navi.utils.RemoteImageView;
import com.dorteren.navi.utils.Rotate3dAnimation;
import com.dorteren.navi.utils.TelephonyUtils;
import com.dorteren.navi.utils.UIUtil;
import com.dorteren.navi.Wait;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

import standin.Host;

/** Job 23: the library calls nothing on the screens reaches, each through a short call. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryCallsTest {
    /**
     * Controller of the started map, kept so that a test can pause it.
     */
    private ActivityController<ContainerActivity> map;
    private Activity mapScreen;

    @Before
    public void start() {
        Host.freshDevice();
        map = Host.startApp();
        mapScreen = map.get();
    }

    @Test
    public void kmlTrackInFilesLockFileAndPhoneCall() throws Exception {
        // Writes the head with saveFile, appends the mark and the rear with printFile, then parses
        // the whole file as XML, so malformed KML fails the test.
        File track = new File(mapScreen.getFilesDir(), "track.kml");
        assertTrue(FileUtil.saveFile(track, KmlRecord.RecKmlHead()));
        assertTrue(FileUtil.printFile(track, KmlRecord.RecOneMark("116.3975,39.9087,0", "2012-05-01T08:00:00Z", "上班")));
        assertTrue(FileUtil.printFile(track, KmlRecord.RecKmlRear()));
        byte[] kml = Files.readAllBytes(track.toPath());
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(kml));
        // The first name element is the document's own; the second belongs to the mark.
        assertEquals("Points with TimeStamps", doc.getElementsByTagName("name").item(0).getTextContent());
        assertEquals("上班", doc.getElementsByTagName("name").item(1).getTextContent());
        assertEquals("2012-05-01T08:00:00Z", doc.getElementsByTagName("when").item(0).getTextContent());
        assertEquals("116.3975,39.9087,0", doc.getElementsByTagName("coordinates").item(0).getTextContent());
        // saveFile by path replaces the file, leaving only the x.
        assertTrue(FileUtil.saveFile(track.getPath(), "x".getBytes(StandardCharsets.UTF_8)));
        assertEquals("x", new String(Files.readAllBytes(track.toPath()), StandardCharsets.UTF_8));

        assertTrue(CjtFactory.lock.exists()); // the running app holds the lock
        // unlockApp deletes the lock file and lockApp creates it again.
        CjtFactory.unlockApp(mapScreen);
        assertFalse(CjtFactory.lock.exists());
        CjtFactory.lockApp(mapScreen);
        assertTrue(CjtFactory.lock.exists());

        TelephonyUtils.call(mapScreen.getApplicationContext(), mapScreen.getString(R.string.onekey_no));
        Intent call = shadowOf(mapScreen.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + mapScreen.getString(R.string.onekey_no), call.getDataString());
        // NEW_TASK is required because the call is started from the application context, not from
        // an activity.
        assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void dialogsToastAndSimCheck() {
        // With 9 and 10 passed in, the bar starts at 9 out of a maximum of 10; each volume key
        // moves it by one and is consumed.
        Dialog volume = UIUtil.showSeekbarDialog(mapScreen, "音量", 0, 9, 10, "确定", "取消", null, none(), none());
        SeekBar bar = volume.findViewById(R.id.seekbar);
        assertEquals(9, bar.getProgress());
        assertTrue(volume.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(volume.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(10, bar.getProgress()); // held at the maximum
        volume.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(9, bar.getProgress());

        int[] picked = {-1};
        DialogInterface.OnClickListener pick = (d, which) -> picked[0] = which;
        AlertDialog single = (AlertDialog) UIUtil.showSingleChoiceDialog(mapScreen, "模式", 0, R.array.detail_query, 1,
                "确定", "取消", pick, none(), none());
        // The 1 passed in preselects row 1; clicking row 2 reaches the pick listener with which =
        // 2.
        assertEquals(1, single.getListView().getCheckedItemPosition());
        shadowOf(single).clickOnItem(2);
        assertEquals(2, picked[0]);
        UIUtil.showListDialog(mapScreen, "操作", new String[] {"甲", "乙"}, pick);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The list dialog is found as the latest alert, and its row 1 click also reaches pick.
        shadowOf(list).clickOnItem(1);
        assertEquals(1, picked[0]);

        UIUtil.showCustomDialog(mapScreen, null, 0, "空", true, true, true, R.string.dialogCfmBtn, R.string.dialogCancelBtn, 0,
                none(), none(), none());
        assertEquals(list, ShadowAlertDialog.getLatestAlertDialog()); // no view, no dialog
        UIUtil.showCustomDialog(mapScreen, new TextView(mapScreen), 0, "自定义", true, true, true, R.string.dialogCfmBtn,
                R.string.dialogCancelBtn, R.string.dialogTitle, none(), none(), none());
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        // The last resource passed, dialogTitle, becomes the neutral button's text.
        assertEquals(mapScreen.getString(R.string.dialogTitle), custom.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        UIUtil.showTextDialog(mapScreen, new TextView(mapScreen), 0, "文字", true, false, false, R.string.dialogCfmBtn, 0, 0,
                none(), none(), none());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // This overload builds the dialog without showing it.
        Dialog text = UIUtil.showTextDialog(mapScreen, R.drawable.icon, "标题", "正文");
        assertFalse(text.isShowing());

        Dialog progress = UIUtil.showProgressDialog(mapScreen, R.drawable.icon, "标题", "请稍候", true, true, null);
        // With a null key listener, even back leaves the dialog open.
        assertTrue(progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(progress.isShowing()); // every key consumed
        // With BaseKeyListener, back dismisses the dialog.
        progress = UIUtil.showProgressDialog(mapScreen, R.drawable.icon, "标题", "请稍候", true, true, new UIUtil.BaseKeyListener());
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(progress.isShowing());

        UIUtil.showToast(mapScreen, "已保存");
        // The toast uses its own view, and the text lands in that view's toastContent.
        assertEquals("已保存", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastContent))
                .getText().toString());

        TelephonyManager phone = (TelephonyManager) mapScreen.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // An absent SIM returns false and shows the errorCode36 alert; a ready SIM returns true.
        assertFalse(UIUtil.getTeleSimStat());
        assertEquals(mapScreen.getString(R.string.errorCode36),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(UIUtil.getTeleSimStat());

        // Bit 30 is set on the low 32 bits of nanoTime, so the value is large and changes from run
        // to run. For example, low bits of 5 give 1073741829.
        int fresh = (int) System.nanoTime() | 1 << 30;
        assertTrue(UIUtil.cacheObj(fresh));
        // Putting the same value a second time returns false; a String is accepted, while a Double
        // is refused.
        assertFalse(UIUtil.cacheObj(fresh));
        assertTrue(UIUtil.cacheObj("值" + fresh));
        assertFalse(UIUtil.cacheObj(1.5));
    }

    @Test
    public void renderTimerAnimationsAndCachedImages() {
        map.pause();
        List<long[]> frames = Collections.synchronizedList(new ArrayList<>());
        Bitmap surface = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Only lockCanvas does anything: it records the time in ms and the surface's top-left
        // pixel before the frame draws, then returns a canvas over the 4x4 bitmap. Every other
        // holder call returns null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("lockCanvas")) {
                        frames.add(new long[] {System.nanoTime() / 1000000, surface.getPixel(0, 0)});
                        if (frames.size() == 1) {
                            CjtFactory.jni.backToCar(); // the view moves: this frame draws the map
                        }
                        return new Canvas(surface);
                    }
                    return null;
                });
        Bitmap mapImage = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        mapImage.eraseColor(Color.BLUE);
        RenderTimer timer = new RenderTimer(holder, mapImage);
        timer.startTimer();
        Wait.until(() -> frames.size() >= 3);
        timer.pauseTimer(true);
        // Frames must come at least 900 ms apart.
        assertTrue(frames.get(1)[0] - frames.get(0)[0] >= 900);
        assertEquals(Color.BLUE, (int) frames.get(1)[1]); // as the first frame left the surface
        // After pauseTimer(true), no frame may be drawn during the following 1500 ms.
        int drawn = frames.size();
        sleep(1500);
        assertEquals(drawn, frames.size());
        timer.cancel();

        LayoutAnimationController cascade = AnimationUtils.getLayoutAnimation(AnimationUtils.ANIM_CASCADE, null);
        // ANIM_CASCADE gives a 0.5 delay between children and a translate animation, while the 3D
        // transition has no layout animation and returns null.
        assertEquals(0.5f, cascade.getDelay(), 0);
        assertTrue(cascade.getAnimation() instanceof TranslateAnimation);
        assertNull(AnimationUtils.getLayoutAnimation(AnimationUtils.ANIM_3D_TRANSITION, null));
        boolean[] ended = {false};
        Animation turn = AnimationUtils.getTransition3DAnim(0, 90, 480, 800, false, new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                ended[0] = true;
            }
        });
        assertTrue(turn instanceof Rotate3dAnimation);
        // Sized to 480 by 800 and started at 0, a transformation at 500 ms must reach the end, so
        // the end callback fires and fillAfter keeps the last frame.
        turn.initialize(480, 800, 480, 800);
        turn.setStartTime(0);
        turn.getTransformation(500, new Transformation());
        assertTrue(ended[0] && turn.getFillAfter());

        // An image view decodes a raw image once and then shows it from the cache it was given;
        // the map's image views use the application's cache.
        ImageCache cache = new ImageCache();
        ArRemoteImageView ar = new ArRemoteImageView(mapScreen, cache);
        ar.setImageUrl(R.drawable.i_1);
        // Compared pixel by pixel with a fresh decode of the same raw resource, because the view's
        // bitmap is a different object.
        assertTrue(shown(ar).sameAs(BitmapFactory.decodeStream(mapScreen.getResources().openRawResource(R.drawable.i_1))));
        Integer image = R.drawable.i_2; // held, so the weak cache keeps its entries
        cache.put(image, mapImage);
        ar.setImageUrl(image);
        // A bitmap already in the given cache is shown as that same object, not decoded again.
        assertSame(mapImage, shown(ar));
        CjtApplication.getInstance().getImageCache().put(image, surface);
        RemoteImageView button = new RemoteImageView(mapScreen);
        button.setImageUrl(image);
        // RemoteImageView reads the application's cache, so it shows surface, while the given
        // cache still has its own entry for the key.
        assertSame(surface, shown(button));
        assertTrue(cache.containsKey(image));
        ar.releaseCache(); // recycles the i_1 it decoded; another view then decodes i_1 again
        ArRemoteImageView other = new ArRemoteImageView(mapScreen, cache);
        other.setImageUrl(R.drawable.i_1);
        // The new view's i_1 must be a live bitmap, not the one that was recycled.
        assertFalse(shown(other).isRecycled());
    }

    /**
     * RemoteImageView is passed here too, so it is an ArRemoteImageView; the drawable must be a
     * BitmapDrawable or the cast throws.
     */
    private static Bitmap shown(ArRemoteImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static DialogInterface.OnClickListener none() {
        // A listener that does nothing, for buttons the test never presses.
        return (d, which) -> { };
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of silently cutting the wait short.
            throw new AssertionError(e);
        }
    }
}
