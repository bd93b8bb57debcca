/*
 * Tests the settings tab host and the AR camera view. The settings test opens the tab host from
 * the map's about entry, visits each of the six tabs, then restores defaults and checks that
 * preferences, registration, both message boxes and the tabs all go back to their initial state.
 * The AR tests plan a route, open the AR screen, drive its camera surface by hand and compare the
 * overlay's texts and turn image with the car info from CjtFactory.jni as the car moves. The class
 * runs in Robolectric's native graphics mode, so decoded bitmaps carry real pixels and
 * Bitmap.sameAs can compare the turn image.
 */
package com.dorteren.navi.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.preference.ListPreference;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.Navi.R;
import com.dorteren.coc.CocFactory;
import com.dorteren.coc.data.User;
import com.dorteren.coc.data.coc.TermPosReqCoc;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.ARActivity;
import com.dorteren.navi.activity.AnimationTabHost;
import com.dorteren.navi.activity.Cameraview;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.GpsSatelliteActivity;
import com.dorteren.navi.activity.MailBoxActivity;
import com.dorteren.navi.activity.RecordsListActivity;
import com.dorteren.navi.activity.ReliefActivity;
import com.dorteren.navi.activity.SettingActivity;
import com.dorteren.navi.activity.SettingTabHostActivity;
import com.dorteren.navi.activity.SysDetailActivity;
import com.dorteren.navi.activity.UserActivity;
import com.dorteren.navi.data.PoiInfo;
import com.dorteren.navi.Wait;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;
import standin.phone.Phone;

/** The settings tab host and the AR view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsArTest {

    @Test
    public void aboutOpensTheSettingsTabsEachTabItsScreenAndSettingsRestoreDefaults() throws Exception {
        Host.freshDevice();
        ActivityController<ContainerActivity> map = Host.startApp();
        // A registered user makes the user tab show the update label, and it gives the restore
        // step a registration to clear.
        CocFactory.user = new User("10001", Phone.NUMBER, CocFactory.mid, CocFactory.version);
        CocFactory.register(true);
        // One inbox entry (box 0) and one sent entry (box 1) let the restore step be seen emptying
        // both boxes.
        CjtFactory.mgrCoc.save(new TermPosReqCoc(), 0, "张伟 12-03-05 14:02:09");
        CjtFactory.mgrCoc.save(new TermPosReqCoc(), 1, "李娜 12-03-05 14:02:10");
        // A bare view carrying the about id is passed to the map's click handler in place of a
        // real menu tap.
        View about = new View(map.get());
        about.setId(R.id.home_menu_about);
        map.get().onClick(about);
        SettingTabHostActivity settings = (SettingTabHostActivity) open(SettingTabHostActivity.class, Wait.next(map.get()));
        AnimationTabHost tabs = (AnimationTabHost) settings.getTabHost();
        // No animation runs on the tab content until a tab is switched.
        assertNull(tabs.getTabContentView().getAnimation());

        // The mailbox screen fills two tabs, told apart by TYPE_KEY: 0 for the inbox and 1 for the
        // sent box.
        Class<?>[] screens = {UserActivity.class, MailBoxActivity.class, MailBoxActivity.class,
                SettingActivity.class, GpsSatelliteActivity.class, SysDetailActivity.class};
        Activity[] shown = new Activity[screens.length];
        for (int i = 0; i < screens.length; i++) {
            tabs.setCurrentTab(i);
            // The tab host's local activity manager holds the activity behind the tab that is
            // current.
            shown[i] = settings.getLocalActivityManager().getCurrentActivity();
            assertEquals(screens[i], shown[i].getClass());
        }
        // Switching tabs leaves a TranslateAnimation on the content view.
        assertTrue(tabs.getTabContentView().getAnimation() instanceof TranslateAnimation);
        assertEquals(0, shown[1].getIntent().getIntExtra(MailBoxActivity.TYPE_KEY, -1));
        assertEquals(1, shown[2].getIntent().getIntExtra(MailBoxActivity.TYPE_KEY, -1));
        assertEquals(settings.getString(R.string.regUpdate), text(shown[0], R.id.btnUpdate));
        // The inbox tab lists only the box-0 entry; the second saved entry went to box 1.
        assertEquals(1, ((ListView) shown[1].findViewById(R.id.list)).getCount());

        SysDetailActivity info = (SysDetailActivity) shown[5];
        // Version.dat is read as UTF-8. The shown version is its last four characters, and the
        // publication number runs from "ISBN" up to, but not including, its last five characters.
        String version = new String(Files.readAllBytes(Paths.get(ReliefActivity.res, "MapData", "Version.dat")),
                StandardCharsets.UTF_8);
        assertEquals(version.substring(version.length() - 4), text(info, R.id.edaVersion));
        assertEquals(version.substring(version.indexOf("ISBN"), version.length() - 5), text(info, R.id.etPubNo));

        // Tab 3 is made current again before its preferences are changed.
        tabs.setCurrentTab(3);
        SettingActivity prefs = (SettingActivity) shown[3];
        ListPreference mapMode = (ListPreference) prefs.findPreference("mapMode");
        // Setting a map mode other than "0" lets the restore step be seen resetting it.
        mapMode.setValue("1");
        ShadowLooper.idleMainLooper(); // the screen binds its list on the main thread
        ListView rows = prefs.getListView();
        // The restore-defaults entry is the last row of the preference list.
        rows.performItemClick(null, rows.getCount() - 1, 0); // restore defaults
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0", mapMode.getValue());
        // After the restore, simDrive reads back as "30" from the app's default preference file.
        assertEquals("30", prefs.getSharedPreferences("com.dorteren.navi_preferences", Context.MODE_PRIVATE).getString("simDrive", null));
        assertFalse(CjtFactory.mgrCoc.isRegister());
        // Adding the two box lengths checks that the inbox and the sent box are both empty.
        assertEquals(0, CjtFactory.mgrCoc.load(0).length + CjtFactory.mgrCoc.load(1).length);
        // The app's toast shows its text in a child view with the id toastContent.
        assertEquals(prefs.getString(R.string.originSuccess),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastContent)).getText().toString());
        // Because the tab activities were kept in shown[], these checks prove that each tab
        // refreshes its views when it becomes current again.
        tabs.setCurrentTab(0); // each tab shows the state as it is now
        assertEquals(settings.getString(R.string.reg), text(shown[0], R.id.btnUpdate));
        tabs.setCurrentTab(1);
        assertEquals(0, ((ListView) shown[1].findViewById(R.id.list)).getCount());
    }

    @Test
    public void arShowsTheCameraBehindAnOverlayThatFollowsTheCar() {
        Host.freshDevice();
        ActivityController<ContainerActivity> map = Host.startApp();
        ContainerActivity.s_edit.setText("国贸");
        ContainerActivity.searchbt.performClick();
        // The search starts the result list, and tapping row 0 opens its action menu.
        RecordsListActivity found = (RecordsListActivity) open(RecordsListActivity.class, Wait.next(map.get()));
        ((ListView) found.findViewById(R.id.list)).performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // plan a route
        // Planning a route starts the map again, so a new map controller is built from that
        // intent; waiting for a positive distance shows the route is in place.
        map = Robolectric.buildActivity(ContainerActivity.class, Wait.next(found)).setup();
        Wait.until(() -> CjtFactory.jni.getCarInfo().poiDistance > 0);

        ContainerActivity.arbt.performClick();
        // The AR button started ARActivity from the new map.
        ActivityController<ARActivity> arScreen = Robolectric.buildActivity(ARActivity.class, Wait.next(map.get()));
        ARActivity ar = arScreen.setup().get();
        // The view with id 7 is a child of the overlay group, so its parent is the overlay itself.
        Wait.until(() -> ar.findViewById(7) != null); // the overlay is laid out once the camera view exists
        ViewGroup overlay = (ViewGroup) ar.findViewById(7).getParent();
        Cameraview preview = (Cameraview) overlay.getChildAt(0);
        // Robolectric creates no real surface, so the test calls each holder callback with a 480
        // by 800 surface itself.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 800);
        }
        // The camera is held in the preview's private m_camera field, read by reflection so its
        // preview and release state can be checked.
        Camera camera = ReflectionHelpers.getField(preview, "m_camera");
        assertTrue(shadowOf(camera).isPreviewing());

        PoiInfo car = CjtFactory.jni.getCarInfo();
        // The overlay updates on its own ticks, so the test waits until the shown distance matches
        // the current car distance before checking the rest.
        Wait.until(() -> format(car.poiDistance).equals(text(ar, 3, 0, 0)));
        assertOverlay(ar, overlay, car);
        PoiInfo moved = car;
        // The car moves in jumps of 10000 until its crossing distance enters another band, and so
        // another turn image, or until the route distance reaches zero.
        while (band(moved.poiCrossingDistance) == band(car.poiCrossingDistance) && moved.poiDistance > 0) {
            moved = CjtFactory.jni.moveOneJump(10000); // as the map's simulated drive moves it
        }
        // An effectively final copy is needed for the lambda below.
        PoiInfo now = moved;
        Wait.until(() -> format(now.poiDistance).equals(text(ar, 3, 0, 0)));
        assertOverlay(ar, overlay, now);
        // The surface is destroyed only after both screens pause, and the camera must be released
        // once that happens.
        arScreen.pause(); // leaving the AR view stops its ticks and the surface goes
        map.pause();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void arShowsItsOverlayWhenItsPictureFileCannotBeMade() {
        Host.freshDevice();
        Host.startApp();
        String res = ReliefActivity.res;
        // Setup runs while res points at a folder that does not exist, so the screen cannot create
        // its picture file. Restoring res straight after keeps later tests on the real path.
        ReliefActivity.res = res + "missing/"; // a folder that is not there
        ActivityController<ARActivity> arScreen = Robolectric.buildActivity(ARActivity.class).setup();
        ReliefActivity.res = res;
        ARActivity ar = arScreen.get();
        // The test passes if the overlay is still laid out and the screen then goes through pause,
        // stop and destroy without an exception.
        Wait.until(() -> ar.findViewById(7) != null); // laid out, and its ticks run
        arScreen.pause().stop().destroy();
    }

    /** Distance bands of the turn image: up to 500 m, 1 km, 2 km, beyond. */
    private static int band(int metres) {
        // 500 gives band 0, 501 and 1000 give band 1, 2000 gives band 2, and 2001 gives band 3.
        return metres <= 500 ? 0 : metres <= 1000 ? 1 : metres <= 2000 ? 2 : 3;
    }

    private static String format(int metres) {
        // Below 1000 the value is plain metres (999 gives "999"); from 1000 up it is kilometres
        // with one decimal (12345 gives "12.3").
        return metres >= 1000 ? new DecimalFormat("##0.0").format(metres / 1000.0) : String.valueOf(metres);
    }

    /** Distances, time and GPS label of the overlay, and the turn image of the car's direction and band. */
    private static void assertOverlay(ARActivity ar, ViewGroup overlay, PoiInfo car) {
        // Group 2 holds the distance to the next crossing in child 0 and its unit in child 1: 公里
        // from 1000 m up, otherwise 米.
        assertEquals(format(car.poiCrossingDistance), text(ar, 2, 0));
        assertEquals(car.poiCrossingDistance >= 1000 ? "公里" : "米", text(ar, 2, 1));
        assertEquals(format(car.poiDistance), text(ar, 3, 0, 0));
        // The leave time in seconds is shown as hours:minutes, so 3725 gives "01:02".
        assertEquals(String.format("%02d:%02d", car.poiLeaveTime / 3600, car.poiLeaveTime % 3600 / 60),
                text(ar, 3, 1, 0));
        // While CjtFactory.gpsState is null, the label shows the gpsInit string after "GPS".
        String gps = CjtFactory.gpsState == null ? ar.getString(R.string.gpsInit) : CjtFactory.gpsState;
        assertEquals("GPS" + gps, ((TextView) overlay.getChildAt(8)).getText().toString());
        // A negative direction is treated as 0, so image numbers start at i_1.
        int turn = Math.max(car.poiDirection, 0) + 1;
        // The first three bands each have their own image for the turn, but beyond 2 km the image
        // is always i_1_2k, whatever the direction.
        String[] image = {"i_" + turn, "i_" + turn + "_500", "i_" + turn + "_1k", "i_1_2k"};
        int id = ar.getResources().getIdentifier(image[band(car.poiCrossingDistance)], "drawable", ar.getPackageName());
        ImageView direction = (ImageView) overlay.getChildAt(7);
        // The drawable's bitmap is compared pixel by pixel with the resource decoded again.
        assertTrue(((BitmapDrawable) direction.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeStream(ar.getResources().openRawResource(id))));
    }

    /** The text of a view inside the overlay group with the given id, by child positions. */
    private static String text(Activity screen, int id, int... path) {
        View v = screen.findViewById(id);
        // Each step of the path picks a child by index from the current group, so every view along
        // the path except the last must be a ViewGroup, and the last must be a TextView.
        for (int i : path) {
            v = ((ViewGroup) v).getChildAt(i);
        }
        return ((TextView) v).getText().toString();
    }

    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
