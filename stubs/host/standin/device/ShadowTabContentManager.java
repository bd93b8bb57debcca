package standin.device;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part of a tab screen: the device runs each tab's activity inside the tab host and hands
 * its window over; the host cannot start embedded activities, so this starts them itself, one
 * per tab id, and keeps the shown one resumed.
 */
@Implements(LocalActivityManager.class)
public class ShadowTabContentManager {
    private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
    private ActivityController<? extends Activity> current;

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> tab = started.get(id);
        if (tab == null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
            started.put(id, tab);
        }
        if (tab != current) {
            if (current != null) {
                current.pause();
            }
            current = tab.resume();
        }
        return tab.get().getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> tab = started.get(id);
        return tab == null ? null : tab.get();
    }
}
