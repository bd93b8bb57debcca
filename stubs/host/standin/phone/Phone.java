package standin.phone;

// Stands in for the phone around the app: SIM (state, number, device id), location, SMS store, contacts,
// and the COC service centre reached by SMS.

import android.content.Context;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The centre is reached through ShadowCentreSmsManager, listed in robolectric.properties.
 */
public final class Phone {
    /** This phone's SIM number and device id (IMEI). */
    public static final String NUMBER = "13912345678";
    public static final String DEVICE_ID = "356092040793011";
    private static SmsStore sms;
    private static ContactsStore contacts;

    /**
     * A phone as after power-on: SIM ready, network location on, an empty SMS store, the contacts
     * of stubs/data/contacts.txt.
     */
    public static void install() {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setLine1Number(NUMBER);
        tm.setDeviceId(DEVICE_ID);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        if (sms != null) {
            sms.shutdown();
            contacts.shutdown();
        }
        sms = Robolectric.setupContentProvider(SmsStore.class, SmsStore.AUTHORITY);
        contacts = Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
    }
}
