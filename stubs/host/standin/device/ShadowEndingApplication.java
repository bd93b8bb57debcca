package standin.device;

import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import standin.Host;

/** Host part of a run's end: the device ends the app's process with it (timers, threads, screens). */
@Implements(Application.class)
public class ShadowEndingApplication extends ShadowApplication {
    @Implementation
    protected void onTerminate() {
        Host.endProcess();
    }
}
