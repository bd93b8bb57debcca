package standin.device;

import android.app.Activity;
import android.app.TabActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host part of a tab screen: the device's TabActivity finds the TabHost in its own layout (the
 * host's default gives every call a new, empty one), so the real getTabHost() runs, and its
 * current activity is the shown tab's, as the device's activity manager keeps it (the host's
 * default keeps none).
 */
@Implements(TabActivity.class)
public class ShadowLayoutTabActivity extends ShadowActivityGroup {

    @Implementation
    protected Activity getCurrentActivity() {
        return ((TabActivity) realActivity).getLocalActivityManager().getCurrentActivity();
    }
}
