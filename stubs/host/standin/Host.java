package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.BaseActivity;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.MapView;
import com.dorteren.navi.activity.ReliefActivity;
import com.dorteren.navi.control.Search;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.engine.MapData;
import standin.phone.Phone;
import standin.web.Servers;

/**
 * The host's part of a start: puts the stand-ins from stubs/ in place, then opens the launcher
 * activity that the manifest names and follows it to the map screen, as the device would.
 */
public final class Host {
    /** Where the app keeps its own files on the device (R.string.dataDir and its siblings). */
    public static final File DEVICE_DATA = new File("/data/data/com.dorteren.navi");

    /** Screens shown now; a new process starts with none (see freshDevice). */
    private static final Set<Activity> shown = Collections.newSetFromMap(new IdentityHashMap<>());

    /** A device as after a fresh install: the app's process has ended and its files are gone. */
    public static void freshDevice() {
        endProcess();
        delete(DEVICE_DATA);
    }

    /**
     * Ends the app's process, as a restart does: its screens no longer run, its threads and timers
     * stop and its statics are back at their start values; its files stay.
     */
    public static void endProcess() {
        Servers.start(); // before the app's classes read their address settings
        for (Activity screen : new ArrayList<>(shown)) {
            new Instrumentation().callActivityOnPause(screen);
        }
        shown.clear();
        if (CjtFactory.timer != null) {
            CjtFactory.timer.cancel();
        }
        if (CjtFactory.player != null) {
            ReflectionHelpers.setField(CjtFactory.player, "m_bRunning", false);
        }
        CjtFactory.initilized = false;
        CjtFactory.district = null;
        CjtFactory.isAlive = false;
        CjtFactory.isAlive2 = false;
        ContainerActivity.m_simulateFlag = false;
        MapView.m_iSubFunc = 0;
        Search.m_bEmpResult = false;
        BaseActivity.m_tellFlag = false;
    }

    /** Opens the launcher with the stand-ins in place (map data on the device's storage). */
    public static ActivityController<ReliefActivity> launch() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ShownScreens());
        Phone.install();
        Servers.start();
        MapData.install(new File(Environment.getExternalStorageDirectory(), "CityExpress"));
        return Robolectric.buildActivity(ReliefActivity.class).setup();
    }

    /** Starts the app from its launcher and returns the map screen it opens. */
    public static ActivityController<ContainerActivity> startApp() {
        Intent next = Shadows.shadowOf(launch().get()).getNextStartedActivity();
        ActivityController<ContainerActivity> map = Robolectric.buildActivity(ContainerActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return map;
    }

    /** Keeps the set of screens shown now. */
    private static final class ShownScreens implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            shown.add(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            shown.remove(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
