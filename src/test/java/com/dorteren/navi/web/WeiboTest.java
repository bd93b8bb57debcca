/*
 * Drives the microblog login screen and the OAuth2 helper under Robolectric against local HTTP
 * servers, checking the result intent, what gets stored and the status codes returned. Each test
 * starts from a wiped device with the map screen open, and that screen is then the Context for the
 * sharing and network checks. The login helper types the credentials, clicks, and blocks until the
 * outcome is known. The picture helper writes the JPEG that the upload calls read from
 * OAuth2.path, and each test that deletes it or changes a system property recreates or restores
 * what it needs itself.
 */
package com.dorteren.navi.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.android.Navi.R;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.ShareToActivity;
import com.dorteren.navi.data.AppData;
import com.umeng.api.sns.UMSnsService;
import com.weibo.net.BitmapUtil;
import com.weibo.net.OAuth2;
import com.weibo.net.UserInfo;
import com.dorteren.navi.Wait;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.web.Servers;

/** The microblog login (ShareToActivity) and the OAuth2 calls, against stubs/host's servers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeiboTest {
    private ContainerActivity map;

    @Before
    public void start() {
        // Wiping the app's data first means no saved token, preference or account row from an
        // earlier test can leak in, so the first login really contacts the server.
        Host.freshDevice();
        // The ContainerActivity the launcher opens; the Tencent/Renren test uses it as the
        // Context.
        map = Host.startApp().get();
    }

    @Test
    public void loginReturnsTokenAndNameStoresThemAndIsReusedNextTime() {
        // The password is not empty, so login returns only once the screen is finishing.
        ShareToActivity share = login("小明", "secret");
        Intent result = shadowOf(share).getResultIntent();
        String token = result.getStringExtra("access_token");
        assertNotNull(token);
        assertEquals("小明", result.getStringExtra("user_name"));
        assertTrue(ShadowToast.showedToast(share.getString(R.string.toastloginsucc)));
        // The default preferences file is named after the package plus "_preferences", so this is
        // the file PreferenceManager's default preferences use.
        SharedPreferences prefs = share.getSharedPreferences("com.dorteren.navi_preferences", Context.MODE_PRIVATE);
        assertEquals(token, prefs.getString("access_token", null));
        assertEquals("小明", prefs.getString("user_name", null));
        // try-with-resources closes the cursor even when an assertion inside fails.
        try (Cursor stored = AppData.getDataEngine(share).fetchRecords()) {
            assertTrue(stored.moveToFirst());
            assertEquals(token, stored.getString(stored.getColumnIndex("token")));
            assertNotNull(stored.getBlob(stored.getColumnIndex("icon"))); // the avatar, loaded over HTTP
        }

        // A second login with other credentials still hands back the first token, which shows the
        // stored account is reused instead of signing in again.
        Intent again = shadowOf(login("小红", "other")).getResultIntent();
        assertEquals(token, again.getStringExtra("access_token"));
        assertEquals("小明", again.getStringExtra("user_name")); // the stored user's name
    }

    @Test
    public void emptyPasswordFailsWithAToast() {
        // With an empty password, login waits for the fail toast and then for the screen to stay
        // open.
        ShareToActivity share = login("小明", "");
        assertFalse(share.isFinishing());
        try (Cursor stored = AppData.getDataEngine(share).fetchRecords()) {
            assertEquals(0, stored.getCount());
        }
    }

    @Test
    public void oauth2SignsInNamesTheUserAndPostsTextAndMarkedPicture() throws Exception {
        OAuth2 oauth = new OAuth2();
        String tokenUrl = System.getProperty(Servers.WEIBO_TOKEN_URL);
        // An empty password gives null rather than a reply.
        assertNull(oauth.login("key", "secret", "amy", "", tokenUrl));
        JSONObject reply = new JSONObject(oauth.login("key", "secret", "amy", "pw", tokenUrl));
        String token = reply.getString("access_token");
        UserInfo user = oauth.getUserName(token, reply.getString("uid"));
        assertEquals("amy", user.getUserName());
        assertEquals(50, BitmapUtil.getImageFromUrl(user.getUserIcon()).getWidth());

        // Turns the users/show.json address into its sibling statuses/ folder, so api +
        // "upload.json" and api + "update.json" reach the same server.
        String api = System.getProperty(Servers.WEIBO_USERS_URL).replace("users/show.json", "statuses/");
        // upLoadWeibo sends the picture found at OAuth2.path, here 640 by 480.
        picture(OAuth2.path, 640, 480);
        assertEquals(200, oauth.upLoadWeibo(token, "路况 良好", api + "upload.json", "39.9", "116.4"));
        Bitmap sent;
        // Decoding the file after the upload shows that the mark was written into the file on
        // disk.
        try (FileInputStream in = new FileInputStream(OAuth2.path)) {
            sent = BitmapFactory.decodeStream(in);
        }
        // Rows 450 to 479, the bottom 30, are scanned; Color.GRAY has red 136, so any count above
        // zero means something bright was drawn there.
        assertTrue(whitePixels(sent, 480 - 30) > 0); // the mark, written over the grey picture
        // A bad token gets status 400 from the server, and it is returned as is.
        assertEquals(400, oauth.upLoadWeibo("not-a-token", "x", api + "upload.json", "0", "0"));
        assertEquals(200, oauth.upDateWeibo(token, "路况 良好", api + "update.json", "39.9", "116.4"));
        assertEquals(400, oauth.upDateWeibo("not-a-token", "x", api + "update.json", "0", "0"));

        // a request that cannot be made gives -1 or leaves the user as it was, not the last answer
        int port;
        // Port 0 lets the system pick a free port; closing the socket at once leaves nobody
        // listening, so connections to it are refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String dead = "http://127.0.0.1:" + port + "/"; // nothing listens there now
        assertEquals(-1, oauth.upDateWeibo(token, "x", dead, "0", "0"));
        assertEquals(-1, oauth.upLoadWeibo(token, "x", dead, "0", "0"));
        new File(OAuth2.path).delete();
        // Without the picture file the upload gives -1 even though the server is up.
        assertEquals(-1, oauth.upLoadWeibo(token, "x", api + "upload.json", "0", "0"));
        String users = System.getProperty(Servers.WEIBO_USERS_URL);
        System.setProperty(Servers.WEIBO_USERS_URL, dead);
        try {
            // The new OAuth2 reads the dead address, yet the name is still "amy" from the earlier
            // successful call; the finally puts the address back for the tests that follow.
            assertEquals("amy", new OAuth2().getUserName(token, "1").getUserName());
        } finally {
            System.setProperty(Servers.WEIBO_USERS_URL, users);
        }
    }

    @Test
    public void sharingToTencentAndRenrenNeedsTheirSignInFirst() throws IOException {
        OAuth2 oauth = new OAuth2();
        picture(OAuth2.path, 320, 240);
        // Type 1 has not signed in yet, so sharing fails.
        assertFalse(oauth.upDataTenRen(map, "text", "", "code", 1));
        oauth.login2(1, map, (value, platform) -> assertNotNull(value.getString("access_token")));
        // The callback above got an access_token, so type 1 now shares both text and a picture.
        assertTrue(oauth.upDataTenRen(map, "text", "", "code", 1));
        assertTrue(oauth.upDataTenRen(map, "picture", OAuth2.path, "code", 1));
        oauth.login2(3, map, (value, platform) -> {
            throw new AssertionError("type 3 signs in nowhere");
        });
        // Type 2 has not signed in yet either, so it fails just as type 1 did.
        assertFalse(oauth.upDataTenRen(map, "text", "", "code", 2));
        // Type 2 reports the Renren platform to its callback.
        oauth.login2(2, map, (value, platform) -> assertEquals(UMSnsService.SHARE_TO.RENR, platform));
        assertTrue(oauth.upDataTenRen(map, "picture", OAuth2.path, "code", 2));
        new File(OAuth2.path).delete();
        assertFalse(oauth.upDataTenRen(map, "picture", OAuth2.path, "code", 2)); // no picture taken

        // True while Robolectric reports an active network; a null active NetworkInfo makes it
        // false.
        assertTrue(oauth.judgeHttpStatus(map));
        shadowOf(map.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(oauth.judgeHttpStatus(map));
    }

    /** Opens the login screen, types user and password, logs in and waits for the answer's toast. */
    private ShareToActivity login(String user, String password) {
        // Clears earlier toasts so that a toast from a previous login in the same test cannot end
        // the wait below.
        ShadowToast.reset();
        ShareToActivity share = Robolectric.buildActivity(ShareToActivity.class).setup().get();
        ((EditText) share.findViewById(R.id.shareto_edit_name)).setText(user);
        ((EditText) share.findViewById(R.id.shareto_edit_password)).setText(password);
        share.findViewById(R.id.shareto_login).performClick();
        // The first wait ends on any outcome: the success toast, the fail toast or the screen
        // finishing.
        Wait.until(() -> ShadowToast.showedToast(share.getString(R.string.toastloginsucc))
                || ShadowToast.showedToast(share.getString(R.string.toastloginfail)) || share.isFinishing());
        // The second wait asks that a non-empty password end with the screen finishing and an
        // empty one with it still open; for "" the left side is false, so the wait passes once
        // isFinishing() is false.
        Wait.until(() -> !password.isEmpty() == share.isFinishing());
        return share;
    }

    /** A grey photo where ARActivity leaves its pictures. */
    private static void picture(String path, int width, int height) throws IOException {
        Bitmap grey = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        // The parent folder may not exist yet on a freshly wiped device.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            grey.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static int whitePixels(Bitmap b, int fromY) {
        int white = 0;
        for (int y = fromY; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth() / 2; x++) {
                // Only the left half of each row is scanned, and a pixel counts when its red
                // channel is above 220, well above the grey's 136.
                white += Color.red(b.getPixel(x, y)) > 220 ? 1 : 0;
            }
        }
        return white;
    }
}
