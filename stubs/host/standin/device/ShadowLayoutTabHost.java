package standin.device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host part of a tab screen: the device's own TabHost runs (the host's default only records tabs). */
@Implements(TabHost.class)
public class ShadowLayoutTabHost extends ShadowViewGroup {
}
