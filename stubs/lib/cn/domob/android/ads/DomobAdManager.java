package cn.domob.android.ads;

/** Stand-in for the ad service's settings; no ads are fetched, so the id is not used. */
public class DomobAdManager {
    public static void setPublisherId(String id) {
    }
}
