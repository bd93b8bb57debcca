package standin.phone;

// Stands in for the phone's SMS sending (SmsManager): what goes to a centre number reaches ServiceCentre.

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Records the message as Robolectric does, then hands it to ServiceCentre.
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
