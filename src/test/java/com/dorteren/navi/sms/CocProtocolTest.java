/*
 * Checks the COC SMS protocol with plain JUnit, straight on CocManager and CocFactory and without
 * Android. Each test first initialises CocFactory in a fresh temporary folder, so the inbox, sent
 * box and registration files start empty. Every test works on the single manager that setUp takes.
 * Messages are written with toCocString and read back through dealSms, which hands each message it
 * accepts to the collecting callback.
 */
package com.dorteren.navi.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorteren.coc.CocFactory;
import com.dorteren.coc.CocManager;
import com.dorteren.coc.IConveyResult;
import com.dorteren.coc.data.TermType;
import com.dorteren.coc.data.coc.Coc;
import com.dorteren.coc.data.coc.PoiCoc;
import com.dorteren.coc.data.coc.RegCoc;
import com.dorteren.coc.data.coc.RegRetCoc;
import com.dorteren.coc.data.coc.ReportPosCoc;
import com.dorteren.coc.data.coc.ReportRetCoc;
import com.dorteren.coc.data.coc.TermPosReqCoc;
import com.dorteren.coc.data.coc.TermPosSendCoc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The COC protocol's rules, on the library alone. */
public class CocProtocolTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    private CocManager mgr;
    /**
     * Collects every message the manager hands to the callback, so tests can count them.
     */
    private final List<Coc> conveyed = new ArrayList<Coc>();
    private final IConveyResult callback = new IConveyResult() {
        public void conveyResult(Coc coc) {
            conveyed.add(coc);
        }
    };
    /** As the app's saveCocType keeps them: places (10) and positions (11). */
    private final boolean[] saveCocs = new boolean[CocFactory.cocMaxNo];

    @Before
    public void setUp() {
        // CocFactory is given the device id, this phone's number and the temporary folder as its
        // home, with a trailing slash.
        CocFactory.init("356092040793011", "13912345678", home.getRoot().getPath() + "/");
        mgr = CocManager.getInstance(CocFactory.version);
        saveCocs[PoiCoc.CMD] = saveCocs[TermPosSendCoc.CMD] = true;
    }

    @Test
    public void everyMessageTypeReadsBackAsItWasWritten() {
        PoiCoc poi = new PoiCoc();
        poi.poiName = "天安门";
        poi.cityCode = "110101";
        TermPosSendCoc pos = new TermPosSendCoc();
        pos.ps = "我在东城区王府井附近。";
        pos.cityCode = "110101";
        RegCoc reg = new RegCoc();
        reg.registerCode = "A1B2";
        reg.type = TermType.PHONE;
        reg.version = "2.0";
        RegRetCoc regRet = new RegRetCoc();
        regRet.ret = 1;
        regRet.uid = "";
        regRet.mobile = "13912345678";
        regRet.ver = "2.0";
        ReportPosCoc report = new ReportPosCoc();
        report.uid = "10001";
        report.cityCode = "110101";
        report.gps = 1;
        ReportRetCoc ack = new ReportRetCoc();
        ack.uid = "10001";
        ack.cityCode = "110101";
        Coc[] all = { poi, pos, new TermPosReqCoc(), reg, regRet, report, ack };
        for (Coc coc : all) {
            String text = coc.toCocString();
            // Each message must start with "coc:", its command number and a colon, and the manager
            // must also recognise it as COC.
            assertTrue(text, text.startsWith("coc:" + coc.getCocCmd() + ":"));
            assertTrue(text, mgr.isCocSms(text));
            // No save table or file is passed, so this loop checks parsing and conveying alone.
            Coc back = mgr.dealSms("106575000001", text, callback, null, null);
            assertEquals(coc.getClass(), back.getClass());
            // A round trip must give the same class and the same field values, in order.
            assertArrayEquals(coc.getFields(), back.getFields());
        }
        // Each of the seven messages is conveyed exactly once.
        assertEquals(all.length, conveyed.size());
        // the sender's nickname (field 2 of 10 and 11, which SmsHandler reads) is this phone's number
        assertEquals("13912345678", poi.toCocString().split(":")[2]);
    }

    @Test
    public void aTextThatIsNoCocIsNeitherHandledNorKept() {
        // Covers plain text, command 99, malformed bodies for commands 10, 2 and 1, text with a
        // prefix before "coc:", and null.
        String[] texts = { "你好", "coc:99:x", "coc:10:张伟:天安门", "coc:10:a:b:c:d", "coc:2:x:u:m:v",
                "coc:1:A1B2:TOASTER:2.0", "xcoc:12:a", null };
        for (String text : texts) {
            assertFalse(text, mgr.isCocSms(text));
            // Even with saving enabled and a target file given, each of these texts yields null.
            assertNull(mgr.dealSms("13800138001", text, callback, saveCocs, new File(CocFactory.fileInbox, "x")));
        }
        assertTrue(conveyed.isEmpty());
        // None of the rejected texts is written to the inbox.
        assertEquals(0, mgr.load(0).length);
    }

    @Test
    public void onlyTheKeptTypesGoToTheInbox() {
        PoiCoc poi = new PoiCoc();
        poi.nick = "张伟";
        poi.poiName = "天安门";
        poi.cityCode = "110101";
        // Command 10 is in the save table, so this place is kept under the given file name.
        mgr.dealSms("13800138001", poi.toCocString(), callback, saveCocs,
                new File(CocFactory.fileInbox, "张伟 12-03-05 14:02:09"));
        // The position request is not in the save table, so it is conveyed but not kept.
        mgr.dealSms("13800138001", new TermPosReqCoc().toCocString(), callback, saveCocs,
                new File(CocFactory.fileInbox, " 12-03-05 14:02:10"));
        assertArrayEquals(new String[] { "张伟 12-03-05 14:02:09" }, mgr.load(0));
        // Only the one kept message counts towards curInboxCount, while both were conveyed.
        assertEquals(1, CocFactory.curInboxCount);
        assertEquals(2, conveyed.size());
    }

    @Test
    public void boxesListNewestFirstAndDeleteByName() {
        TermPosSendCoc pos = new TermPosSendCoc();
        // Two entries go to the sent box (1) and one to the inbox (0); the sent box lists the
        // 12-03-06 entry before the 12-03-05 one.
        mgr.save(pos, 1, "13700137002 12-03-05 14:02:09");
        mgr.save(pos, 1, "13800138001 12-03-06 08:00:00");
        mgr.save(pos, 0, "张伟 12-03-04 09:00:00");
        assertArrayEquals(new String[] { "13800138001 12-03-06 08:00:00", "13700137002 12-03-05 14:02:09" },
                mgr.load(1));
        assertTrue(mgr.deleteCoc("13800138001 12-03-06 08:00:00", 1));
        // Deleting a name from the wrong box fails and leaves the inbox entry in place.
        assertFalse(mgr.deleteCoc("张伟 12-03-04 09:00:00", 1));
        assertArrayEquals(new String[] { "13700137002 12-03-05 14:02:09" }, mgr.load(1));
        assertEquals(1, mgr.load(0).length);
    }

    @Test
    public void anAcceptedRegistrationIsKeptUntilForgotten() {
        RegRetCoc refused = new RegRetCoc();
        // A reply with ret 1 and an empty uid must not register the user.
        refused.ret = 1;
        refused.uid = "";
        refused.mobile = "13912345678";
        refused.ver = "2.0";
        mgr.dealSms("106575000001", refused.toCocString(), null, null, null);
        assertFalse(mgr.isRegister());

        RegRetCoc accepted = new RegRetCoc();
        // The accepted reply carries a uid and leaves ret as it was constructed.
        accepted.uid = "10001";
        accepted.mobile = "13912345678";
        accepted.ver = "2.0";
        mgr.dealSms("106575000001", accepted.toCocString(), null, null, null);
        // Clearing the user and calling init again shows that the registration is read back from
        // the home folder.
        CocFactory.user = null;
        CocFactory.init("356092040793011", "13912345678", home.getRoot().getPath() + "/");
        assertTrue(mgr.isRegister());
        assertEquals("10001", CocFactory.user.uid);
        assertEquals("356092040793011", CocFactory.user.mid);

        // Forgetting the registration also lasts across a fresh init.
        CocFactory.register(false);
        CocFactory.init("356092040793011", "13912345678", home.getRoot().getPath() + "/");
        assertFalse(mgr.isRegister());
    }

    @Test
    public void aVersionServesTheTerminalTypesItIntroducedOrEarlier() {
        // A phone needs version 2.0, while PND is served from 1.10 but not by 1.0.
        assertTrue(CocManager.getInstance("2.0").isSupportDevice(TermType.PHONE));
        assertTrue(CocManager.getInstance("1.10").isSupportDevice(TermType.PND));
        assertFalse(CocManager.getInstance("1.10").isSupportDevice(TermType.PHONE));
        assertFalse(CocManager.getInstance("1.0").isSupportDevice(TermType.PND));
    }
}
