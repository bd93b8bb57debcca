package cn.domob.android.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** Stand-in for the ad service's banner: an empty view, no ads are fetched. */
public class DomobAdView extends LinearLayout {
    public DomobAdView(Context context) {
        super(context);
    }

    public void setRequestInterval(int seconds) {
    }
}
