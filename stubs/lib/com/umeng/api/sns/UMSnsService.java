package com.umeng.api.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.api.exp.UMSNSException;

import java.util.UUID;

/**
 * Stand-in for the sign-in/share service: signing in to a platform keeps a token for it in the
 * device's preferences; sharing to a platform without one fails.
 */
public class UMSnsService {
    public enum SHARE_TO {
        TENC, RENR
    }

    public interface OauthCallbackListener {
        void onComplete(Bundle value, SHARE_TO platform);
    }

    public static void oauthTenc(Context context, OauthCallbackListener listener) {
        oauth(context, SHARE_TO.TENC, listener);
    }

    public static void oauthRenr(Context context, OauthCallbackListener listener) {
        oauth(context, SHARE_TO.RENR, listener);
    }

    private static void oauth(Context context, SHARE_TO platform, OauthCallbackListener listener) {
        String token = UUID.randomUUID().toString();
        tokens(context).edit().putString(platform.name(), token).commit();
        Bundle value = new Bundle();
        value.putString("access_token", token);
        listener.onComplete(value, platform);
    }

    public static void update(Context context, SHARE_TO platform, String content)
            throws UMSNSException {
        update(context, platform, content, null);
    }

    /**
     * This only checks that a token is stored and ignores the content and picture, so nothing is
     * posted, whereas the real service sends the status to the chosen platform.
     */
    public static void update(Context context, SHARE_TO platform, String content, byte[] picture)
            throws UMSNSException {
        if (tokens(context).getString(platform.name(), null) == null) {
            throw new UMSNSException("not signed in to " + platform);
        }
    }

    private static SharedPreferences tokens(Context context) {
        return context.getSharedPreferences("umeng_sns", Context.MODE_PRIVATE);
    }
}
