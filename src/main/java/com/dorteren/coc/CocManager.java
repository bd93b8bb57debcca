package com.dorteren.coc;

import com.dorteren.coc.data.TermType;
import com.dorteren.coc.data.User;
import com.dorteren.coc.data.coc.Coc;
import com.dorteren.coc.data.coc.PoiCoc;
import com.dorteren.coc.data.coc.RegCoc;
import com.dorteren.coc.data.coc.RegRetCoc;
import com.dorteren.coc.data.coc.ReportPosCoc;
import com.dorteren.coc.data.coc.ReportRetCoc;
import com.dorteren.coc.data.coc.TermPosReqCoc;
import com.dorteren.coc.data.coc.TermPosSendCoc;
import com.dorteren.coc.utils.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Reads and handles COC messages and keeps the message boxes (0 inbox, 1 sent box).
 */
public class CocManager {
    private static CocManager instance;
    private final String version;

    private CocManager(String version) {
        this.version = version;
    }

    public static synchronized CocManager getInstance(String version) {
        if (instance == null || !instance.version.equals(version)) {
            instance = new CocManager(version);
        }
        return instance;
    }

    /**
     * A terminal type is served from the library version that introduced it (TermType.since) on.
     */
    public boolean isSupportDevice(TermType type) {
        String[] have = version.split("\\.");
        String[] need = type.since.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int h = i < have.length ? Integer.parseInt(have[i]) : 0;
            int n = i < need.length ? Integer.parseInt(need[i]) : 0;
            if (h != n) {
                return h > n;
            }
        }
        return true;
    }

    /** The service works once CocFactory.init has been given a device id. */
    public boolean isServiceEnabled() {
        return CocFactory.mid != null;
    }

    public boolean isRegister() {
        return CocFactory.user != null;
    }

    /** The i-th service centre number, null past curServiceCenterCount. */
    public String getCocCenter(int i) {
        return i < CocFactory.curServiceCenterCount ? CocFactory.SERVICE_CENTERS[i] : null;
    }

    public boolean isCocSms(String text) {
        return parse(text) != null;
    }

    /**
     * Parses text from phone; keeps the message as saveAs when saveCocs marks its command; a
     * registration result that the centre accepted becomes CocFactory.user and is persisted; then
     * the message goes to callback (when there is one). Returns null for a text that is no COC.
     */
    public Coc dealSms(String phone, String text, IConveyResult callback, boolean[] saveCocs, File saveAs) {
        Coc coc = parse(text);
        if (coc == null) {
            return null;
        }
        CocFactory.log(phone + " " + text);
        int cmd = coc.getCocCmd();
        if (saveCocs != null && cmd < saveCocs.length && saveCocs[cmd]) {
            coc.title = saveAs.getName();
            if (FileUtil.saveObject(saveAs, coc)) {
                CocFactory.curInboxCount++;
            }
        }
        if (coc instanceof RegRetCoc && ((RegRetCoc) coc).ret == 0) {
            RegRetCoc reg = (RegRetCoc) coc;
            CocFactory.user = new User(reg.uid, reg.mobile, CocFactory.mid, reg.ver);
            CocFactory.register(true);
        }
        if (callback != null) {
            callback.conveyResult(coc);
        }
        return coc;
    }

    public void save(Coc coc, int box, String name) {
        coc.title = name;
        if (FileUtil.saveObject(new File(box(box), name), coc) && box == 0) {
            CocFactory.curInboxCount++;
        }
    }

    /** The stored names of a box, newest first (by the time stamp each name ends with). */
    public String[] load(int box) {
        String[] names = box(box).list();
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names, new Comparator<String>() {
            public int compare(String a, String b) {
                return stamp(b).compareTo(stamp(a));
            }
        });
        return names;
    }

    public boolean deleteCoc(String name, int box) {
        return new File(box(box), name).delete();
    }

    private static File box(int box) {
        return box == 0 ? CocFactory.fileInbox : CocFactory.fileSentBox;
    }

    private static String stamp(String name) {
        return name.substring(Math.max(0, name.length() - 17));
    }

    /**
     * A text is a COC exactly when a message of a known command, given its fields, writes the
     * same text again.
     */
    private static Coc parse(String text) {
        if (text == null || !text.startsWith(Coc.PREFIX + Coc.SPLIT)) {
            return null;
        }
        String[] parts = text.split(Coc.SPLIT, -1);
        try {
            Coc coc = newCoc(Integer.parseInt(parts[1]));
            if (coc == null) {
                return null;
            }
            coc.setFields(Arrays.copyOfRange(parts, 2, parts.length));
            return coc.toCocString().equals(text) ? coc : null;
        } catch (RuntimeException ex) {
            // a missing field, a malformed number or an unknown terminal type
            return null;
        }
    }

    private static Coc newCoc(int cmd) {
        switch (cmd) {
        case RegCoc.CMD:
            return new RegCoc();
        case RegRetCoc.CMD:
            return new RegRetCoc();
        case ReportPosCoc.CMD:
            return new ReportPosCoc();
        case ReportRetCoc.CMD:
            return new ReportRetCoc();
        case PoiCoc.CMD:
            return new PoiCoc();
        case TermPosSendCoc.CMD:
            return new TermPosSendCoc();
        case TermPosReqCoc.CMD:
            return new TermPosReqCoc();
        default:
            return null;
        }
    }
}
