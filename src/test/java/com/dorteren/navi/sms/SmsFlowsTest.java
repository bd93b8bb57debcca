/*
 * Runs the app's COC SMS flows end to end under Robolectric. The flows covered are sending or
 * requesting a position from the contacts screen or a picked contact, reading COC texts from the
 * phone's SMS inbox into the app's inbox box, opening and deleting entries in the mailbox screen,
 * registering and updating, and one-key help. Each test starts the app on a fresh device and
 * cancels CjtFactory's polling timer afterwards. Incoming texts are inserted into the standin SMS
 * store, and waitFor keeps running the main looper until the polling thread has done its work.
 * Sent texts are read back from Robolectric's SmsManager shadow.
 */
package com.dorteren.navi.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.Navi.R;
import com.dorteren.coc.CocFactory;
import com.dorteren.coc.data.User;
import com.dorteren.coc.data.coc.PoiCoc;
import com.dorteren.coc.data.coc.TermPosSendCoc;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.BaseActivity;
import com.dorteren.navi.activity.ContactsActivity;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.MailBoxActivity;
import com.dorteren.navi.activity.MailDetailActivity;
import com.dorteren.navi.activity.UserActivity;
import com.dorteren.navi.common.Consts;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.phone.Phone;
import standin.phone.SmsStore;

/** The COC SMS flows, from the started app through its own screens. */
@RunWith(RobolectricTestRunner.class)
public class SmsFlowsTest {
    /**
     * A fixed base time in milliseconds; the offsets added to it set the order of the received
     * texts.
     */
    private static final long T = 1331000000000L;
    private Application app;
    private ActivityController<ContainerActivity> map;

    @Before
    public void start() {
        Host.freshDevice();
        map = Host.startApp();
        app = RuntimeEnvironment.getApplication();
        // Clearing the last sent message means lastSms and the null checks see only what this test
        // sends.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void stopPolling() {
        // Cancelling the app's polling timer stops it reading the SMS store after the test ends.
        CjtFactory.timer.cancel();
    }

    /** The map's "send" menu opens the contacts screen; it texts my position or asks for one. */
    @Test
    public void contactsScreenSendsMyPositionAndAsksForOne() {
        // A bare view with the send id is passed to the map's click handler in place of a real
        // menu tap.
        View item = new View(map.get());
        item.setId(R.id.home_menu_send);
        map.get().onClick(item);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                shadowOf(map.get()).getNextStartedActivity()).setup().get();
        EditText number = contacts.findViewById(R.id.contacts_edit);
        Button send = contacts.findViewById(R.id.contacts_send_button);
        // A number made only of spaces is rejected with errorCode6 shown on the field, and no SMS
        // is sent.
        number.setText("  ");
        send.performClick();
        assertEquals(contacts.getString(R.string.errorCode6), number.getError().toString());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        ExpandableListView list = contacts.findViewById(R.id.contacts_list);
        int group = 0;
        // The test finds the group for 李娜 by its label; after that group is expanded, flat
        // position group + 1 is its first child, which fills in the number.
        while (!"李娜".equals(list.getExpandableListAdapter().getGroup(group))) {
            group++;
        }
        list.expandGroup(group);
        list.performItemClick(null, group + 1, 0);
        assertEquals("13700137002", number.getText().toString());
        send.performClick();
        TextSmsParams sms = lastSms();
        assertEquals("13700137002", sms.getDestinationAddress());
        // Command 11 carries this phone's number as the sender's nickname.
        assertTrue(sms.getText(), sms.getText().startsWith("coc:11:" + Phone.NUMBER + ":"));
        String[] sentBox = CjtFactory.mgrCoc.load(1);
        assertEquals(1, sentBox.length);
        // When the number was typed in, the sent-box entry is named by that number.
        assertTrue(sentBox[0], sentBox[0].startsWith("13700137002 "));

        contacts.findViewById(R.id.contacts_request_button).performClick();
        // A position request is exactly command 12 followed by this phone's number.
        assertEquals("coc:12:" + Phone.NUMBER, lastSms().getText());
    }

    /** A contact picked for the map's "send" gets my position under the contact's name. */
    @Test
    public void pickedContactGetsMyPosition() {
        View item = new View(map.get());
        item.setId(R.id.home_menu_send);
        map.get().onClick(item);
        // The intent for the contacts screen is discarded; sendPos then starts a contact pick for
        // a result.
        shadowOf(map.get()).getNextStartedActivity();
        CjtFactory.mapView.sendPos();
        Intent pick = shadowOf(map.get()).getNextStartedActivityForResult().intent;
        // The contact's row id is looked up by display name, giving the content Uri that a real
        // pick would return.
        Cursor c = app.getContentResolver().query(Contacts.CONTENT_URI, null, "display_name = ?",
                new String[] { "李娜" }, null);
        c.moveToFirst();
        Uri contact = Uri.withAppendedPath(Contacts.CONTENT_URI, c.getString(c.getColumnIndex(Contacts._ID)));
        c.close();
        shadowOf(map.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("13700137002", lastSms().getDestinationAddress());
        assertTrue(lastSms().getText().startsWith("coc:11:"));
        String[] sentBox = CjtFactory.mgrCoc.load(1);
        assertEquals(1, sentBox.length);
        // For a picked contact, the sent-box entry is named by the contact's name instead of the
        // number.
        assertTrue(sentBox[0], sentBox[0].startsWith("李娜 "));
    }

    /**
     * COC SMS are read from the phone's inbox, kept in the inbox box under the sender's nickname
     * and time, removed from the phone; the screen says so, or with no screen the next one.
     */
    @Test
    public void incomingCocSmsAreKeptRemovedAndTold() throws Exception {
        PoiCoc poi = new PoiCoc();
        poi.nick = "张伟";
        poi.poiName = "天安门";
        poi.cityCode = "110101";
        TermPosSendCoc pos = new TermPosSendCoc();
        pos.nick = "李娜";
        pos.ps = "我在王府井附近。";
        pos.cityCode = "110101";
        receive("+8613800138001", poi.toCocString(), T);
        receive("13700137002", pos.toCocString(), T + 1000);
        receive("13700137002", "晚上见", T + 2000);
        // The test waits until both COC texts have been removed from the phone, leaving only the
        // plain text, and until a toast has appeared.
        waitFor(() -> phoneInbox().size() == 1 && toasts().size() > 0);
        assertEquals("晚上见", phoneInbox().get(0));
        // The inbox lists newest first and names each entry by the message's nickname, not by the
        // sender's address, followed by the SMS date as stamp formats it.
        assertArrayEquals(new String[] { "李娜 " + stamp(T + 1000), "张伟 " + stamp(T) }, CjtFactory.mgrCoc.load(0));
        assertTrue(toasts().contains(app.getString(R.string.recSmsTip)));

        // With no current screen, the app leaves the CjtFactory.fileTip marker instead of showing
        // a toast. Pausing and resuming the map then shows the toast and deletes the marker.
        CjtFactory.setCurContext(null);
        receive("13700137002", pos.toCocString(), T + 3000);
        waitFor(() -> phoneInbox().size() == 1);
        assertTrue(CjtFactory.fileTip.exists());
        assertEquals(3, CjtFactory.mgrCoc.load(0).length);
        ShadowToast.reset();
        map.pause().resume();
        assertTrue(toasts().contains(app.getString(R.string.recSmsTip)));
        assertFalse(CjtFactory.fileTip.exists());
    }

    /** A text that only mentions "coc:" is passed over; a nickname names a file inside the inbox. */
    @Test
    public void cocSmsPastANonCocOneAreKeptInsideTheInbox() throws Exception {
        PoiCoc poi = new PoiCoc();
        poi.nick = "../王芳";
        poi.poiName = "天安门";
        poi.cityCode = "110101";
        // The newer text is read first; it contains "coc:" but is not COC, so it stays on the
        // phone and the older place text is still kept.
        receive("13700137002", "coc:明天见", T + 1000); // newer, so read first
        receive("13700137002", poi.toCocString(), T);
        waitFor(() -> phoneInbox().size() == 1);
        assertEquals("coc:明天见", phoneInbox().get(0));
        // The nickname "../王芳" is stored as "王芳" followed by the stamp, so the file lands inside
        // the inbox folder.
        assertArrayEquals(new String[] { "王芳 " + stamp(T) }, CjtFactory.mgrCoc.load(0));
    }

    /** The inbox lists, opens (a place goes to the map or a route), deletes checked and all. */
    @Test
    public void inboxOpensDeletesCheckedAndDeletesAll() {
        PoiCoc poi = new PoiCoc();
        poi.poiName = "天安门";
        // Using the car's own city code lets cjtCode2World resolve the place below.
        poi.cityCode = CjtFactory.jni.getCarInfo().poiCjtCode;
        CjtFactory.mgrCoc.save(poi, 0, "张伟 12-03-05 14:02:09");
        CjtFactory.mgrCoc.save(new TermPosSendCoc(), 0, "李娜 12-03-05 14:03:00");
        // RESULT_KEY carries the inbox file names, newest first, so row 0 is 李娜 and row 1 is 张伟.
        Intent open = new Intent(app, MailBoxActivity.class).putExtra(MailBoxActivity.RESULT_KEY, CjtFactory.mgrCoc.load(0));
        MailBoxActivity box = Robolectric.buildActivity(MailBoxActivity.class, open).setup().get();
        ListView list = box.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);
        Intent detailIntent = shadowOf(box).getNextStartedActivityForResult().intent;
        MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class, detailIntent).setup().get();
        assertEquals("张伟", ((TextView) detail.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("12-03-05 14:02:09", ((TextView) detail.findViewById(R.id.etTime)).getText().toString());
        assertEquals("天安门", ((TextView) detail.findViewById(R.id.etContent)).getText().toString());
        android.graphics.Point place = new android.graphics.Point();
        // The expected map point is worked out from the same city code; its y is sent as lat and
        // its x as lng.
        CjtFactory.jni.cjtCode2World(poi.cityCode, place);
        detail.findViewById(R.id.btnView).performClick();
        Intent show = shadowOf(detail).getNextStartedActivity();
        assertEquals("天安门", show.getStringExtra("showName"));
        assertEquals(place.y, show.getIntExtra("lat", 0));
        assertEquals(place.x, show.getIntExtra("lng", 0));
        detail.findViewById(R.id.btnSave).performClick();
        // The save button starts the map with operate_type 2, the route plan.
        assertEquals(2, shadowOf(detail).getNextStartedActivity().getIntExtra("operate_type", 0));
        // The box is handed the detail's result before the delete steps.
        shadowOf(box).receiveResult(detailIntent, Activity.RESULT_FIRST_USER, null);

        View row = list.getAdapter().getView(0, null, list);
        ((CheckBox) row.findViewById(R.id.cbSelector)).setChecked(true);
        box.findViewById(R.id.btnDelSelect).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[] { "张伟 12-03-05 14:02:09" }, CjtFactory.mgrCoc.load(0));
        assertEquals(1, list.getAdapter().getCount());

        box.findViewById(R.id.btnDelete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, CjtFactory.mgrCoc.load(0).length);
    }

    /** An entry named by a name and a date alone is listed and opened with its date. */
    @Test
    public void inboxListsAnEntryWithoutATime() {
        // The name has a date but no time, and both the row and the detail show the date alone.
        CjtFactory.mgrCoc.save(new TermPosSendCoc(), 0, "王强 12-03-05");
        Intent open = new Intent(app, MailBoxActivity.class).putExtra(MailBoxActivity.RESULT_KEY, CjtFactory.mgrCoc.load(0));
        MailBoxActivity box = Robolectric.buildActivity(MailBoxActivity.class, open).setup().get();
        ListView list = box.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("12-03-05", ((TextView) row.findViewById(R.id.tvDesc)).getText().toString());
        shadowOf(list).performItemClick(0);
        MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class,
                shadowOf(box).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("12-03-05", text(detail, R.id.etTime));
    }

    /** Register from the help offer, then update, both answered by the service centre. */
    @Test
    public void registerAndUpdateThroughTheServiceCentre() throws Exception {
        // When the user is not registered, the help button offers registration; accepting opens
        // the user screen.
        ContainerActivity.helpbt.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        UserActivity user = Robolectric.buildActivity(UserActivity.class,
                shadowOf(map.get()).getNextStartedActivity()).setup().get();
        Button ok = user.findViewById(R.id.btnUpdate);
        assertEquals(user.getString(R.string.reg), ok.getText().toString());
        ok.performClick();
        // The button stays disabled while the registration SMS, command 1, waits for its reply.
        assertFalse(ok.isEnabled());
        assertTrue(lastSms().getText().startsWith("coc:1:"));
        // The button is enabled again once the reply is handled, and it then reads as the update
        // label.
        waitFor(ok::isEnabled);
        assertEquals(user.getString(R.string.regUpdate), ok.getText().toString());
        assertEquals("10001", text(user, R.id.etUid));
        assertEquals(Phone.NUMBER, text(user, R.id.etMobile));
        assertEquals(CocFactory.mid, text(user, R.id.etMid));
        assertEquals(CocFactory.version, text(user, R.id.etVer));
        // The registration is stored in a file named user under the app's dataDir.
        assertTrue(new File(app.getString(R.string.dataDir), "user").exists());

        ok.performClick();
        // While an update is pending, the button shows the upTip text.
        assertEquals(user.getString(R.string.upTip), ok.getText().toString());
        waitFor(ok::isEnabled);
        assertEquals("10001", text(user, R.id.etUid));
    }

    /** Without a ready SIM nothing is sent; without a reply in time the wait ends with errorCode22. */
    @Test
    public void registrationNeedsASimAndAReplyInTime() throws Exception {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        Button ok = user.findViewById(R.id.btnUpdate);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM, the click shows errorCode36 in a dialog and sends nothing.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ok.performClick();
        assertEquals(user.getString(R.string.errorCode36),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        CjtFactory.timer.cancel(); // the phone's inbox is no longer read, so no reply arrives
        ok.performClick();
        UserActivity.UserThread wait = CjtFactory.ut;
        // the device waits regTimeout (checked every 10 s); the test cuts that wait short
        Field timeout = UserActivity.UserThread.class.getDeclaredField("m_lTimeout");
        timeout.setAccessible(true);
        // With the timeout set negative and the thread interrupted, the thread ends its wait
        // without a reply; join limits how long the test waits for it.
        timeout.setLong(wait, -1);
        wait.interrupt();
        wait.join(5000);
        // The thread's outcome is posted to the main thread, so the looper must run before the
        // toast and the button are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(toasts().contains(user.getString(R.string.errorCode22)));
        assertTrue(ok.isEnabled());
        assertFalse(CjtFactory.mgrCoc.isRegister());
    }

    /** One-key help reports my position to a centre; its acknowledgement closes the dialog. */
    @Test
    public void oneKeyHelpReportsMyPosition() throws Exception {
        // A registered user makes the help button report a position instead of offering
        // registration.
        CocFactory.user = new User("10001", Phone.NUMBER, CocFactory.mid, CocFactory.version);
        CocFactory.register(true);
        ContainerActivity.helpbt.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(BaseActivity.progressSMSDialog.isShowing());
        TextSmsParams sms = lastSms();
        // The report may go to either of the two service centre numbers.
        assertTrue(sms.getDestinationAddress().equals(CjtFactory.mgrCoc.getCocCenter(0))
                || sms.getDestinationAddress().equals(CjtFactory.mgrCoc.getCocCenter(1)));
        // Command 3 starts with the user's uid.
        assertTrue(sms.getText(), sms.getText().startsWith("coc:3:10001:"));
        waitFor(() -> !BaseActivity.progressSMSDialog.isShowing());
        assertTrue(toasts().contains(app.getString(R.string.reportOk)));
    }

    private static TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /**
     * Inserts a text into the standin phone inbox with the address, body and date that the polling
     * reads.
     */
    private void receive(String address, String body, long date) {
        ContentValues sms = new ContentValues();
        sms.put("address", address);
        sms.put("body", body);
        sms.put("date", date);
        app.getContentResolver().insert(SmsStore.INBOX, sms);
    }

    private List<String> phoneInbox() {
        List<String> bodies = new ArrayList<String>();
        Cursor c = app.getContentResolver().query(SmsStore.INBOX, null, null, null, null);
        while (c.moveToNext()) {
            bodies.add(c.getString(c.getColumnIndex("body")));
        }
        c.close();
        return bodies;
    }

    private List<String> toasts() {
        List<String> texts = new ArrayList<String>();
        // Toasts without a view, or without a toastContent child, are skipped, so only the app's
        // own toasts are listed.
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // the app's toasts (UIUtil.showToast) show their text in R.id.toastContent
            TextView content = toast.getView() == null ? null : toast.getView().findViewById(R.id.toastContent);
            if (content != null) {
                texts.add(content.getText().toString());
            }
        }
        return texts;
    }

    private static String stamp(long date) {
        // Uses the same Consts.yy_MM_dd_HH_mm_ss pattern, so the expected names match those the
        // app builds from each SMS date.
        return Consts.yy_MM_dd_HH_mm_ss.format(new Date(date));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Running the main looper lets whatever the button's handler posted finish before the test
        // checks the result.
        ShadowLooper.idleMainLooper();
    }

    /** Lets the SMS polling thread (every CjtFactory.TIME_READ_SMS) and the main looper run. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The wait lasts up to four polling periods before it fails.
        long end = System.currentTimeMillis() + 4 * CjtFactory.TIME_READ_SMS;
        while (true) {
            // Each pass runs the main looper so posted UI work completes, and then sleeps 100 ms
            // so the polling thread can run.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
