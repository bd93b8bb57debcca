package standin.phone;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the phone's SMS sending: records the message as Robolectric does, and hands what
 * goes to a COC service-centre number to ServiceCentre.
 */
@Implements(SmsManager.class)
public class ShadowCentreSmsManager extends ShadowSmsManager {
    @Override
    @Implementation
    protected void sendTextMessage(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent) {
        super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        ServiceCentre.receive(Phone.NUMBER, destinationAddress, text);
    }
}
