package standin.phone;

// Stands in for the COC service centre, an SMS server that answers the app's requests.

import android.content.ContentValues;

import com.dorteren.coc.CocFactory;
import com.dorteren.coc.CocManager;
import com.dorteren.coc.IConveyResult;
import com.dorteren.coc.data.coc.Coc;
import com.dorteren.coc.data.coc.RegCoc;
import com.dorteren.coc.data.coc.RegRetCoc;
import com.dorteren.coc.data.coc.ReportPosCoc;
import com.dorteren.coc.data.coc.ReportRetCoc;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Answers a registration request or a position report that the phone sent to a centre number by
 * putting its reply into the phone's SMS inbox. It keeps the uids it gave out, one per register code.
 */
public final class ServiceCentre {
    private static final Map<String, String> uids = new HashMap<String, String>();

    /** A text message that left the phone. */
    static void receive(final String from, final String to, String text) {
        final CocManager mgr = CocManager.getInstance(CocFactory.version);
        boolean centre = false;
        for (int i = 0; i < CocFactory.curServiceCenterCount; i++) {
            centre |= to.equals(mgr.getCocCenter(i));
        }
        if (!centre) {
            return;
        }
        mgr.dealSms(from, text, new IConveyResult() {
            public void conveyResult(Coc coc) {
                Coc reply = null;
                if (coc instanceof RegCoc) {
                    reply = register(from, (RegCoc) coc);
                } else if (coc instanceof ReportPosCoc) {
                    ReportRetCoc ack = new ReportRetCoc();
                    ack.uid = ((ReportPosCoc) coc).uid;
                    ack.cityCode = ((ReportPosCoc) coc).cityCode;
                    reply = ack;
                }
                if (reply != null) {
                    ContentValues sms = new ContentValues();
                    sms.put("address", to);
                    sms.put("body", reply.toCocString());
                    sms.put("date", System.currentTimeMillis());
                    RuntimeEnvironment.getApplication().getContentResolver().insert(SmsStore.INBOX, sms);
                }
            }
        }, null, null);
    }

    /** Accepts a request with a register code; the same code keeps its uid on an update. */
    static RegRetCoc register(String from, RegCoc req) {
        RegRetCoc ret = new RegRetCoc();
        ret.mobile = from;
        ret.ver = req.version;
        if (req.registerCode.length() == 0) {
            ret.ret = 1;
            ret.uid = "";
        } else {
            synchronized (uids) {
                if (!uids.containsKey(req.registerCode)) {
                    uids.put(req.registerCode, String.valueOf(10001 + uids.size()));
                }
                ret.uid = uids.get(req.registerCode);
            }
        }
        return ret;
    }
}
