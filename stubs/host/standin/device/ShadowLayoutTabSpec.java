package standin.device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host part of a tab screen: the device's own TabSpec runs (the host's default only records it). */
@Implements(TabHost.TabSpec.class)
public class ShadowLayoutTabSpec {
}
