package standin.device;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host part of a tab screen: the device's TabActivity finds the TabHost in its own layout (the
 * host's default gives every call a new, empty one), so the real getTabHost() runs.
 */
@Implements(TabActivity.class)
public class ShadowLayoutTabActivity extends ShadowActivityGroup {
}
