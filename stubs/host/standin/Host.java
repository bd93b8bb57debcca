package standin;

import android.content.Intent;

import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.ReliefActivity;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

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

    /** A device as after a fresh install: the app's files are gone and no process state is left. */
    public static void freshDevice() {
        delete(DEVICE_DATA);
        CjtFactory.initilized = false;
    }

    /** Starts the app from its launcher and returns the map screen it opens. */
    public static ActivityController<ContainerActivity> startApp() {
        Phone.install();
        Servers.start();
        ActivityController<ReliefActivity> relief = Robolectric.buildActivity(ReliefActivity.class).setup();
        MapData.install(new File(ReliefActivity.res));
        Intent next = Shadows.shadowOf(relief.get()).getNextStartedActivity();
        ActivityController<ContainerActivity> map = Robolectric.buildActivity(ContainerActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return map;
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
