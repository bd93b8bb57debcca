package com.dorteren.coc;

import com.dorteren.coc.data.User;
import com.dorteren.coc.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * The library's state: device, registration, message boxes and service centres.
 */
public class CocFactory {
    /** The library's version; CocManager serves the terminal types this version supports. */
    public static String version = "2.0";
    /** Commands are numbered below cocMaxNo; a saveCocs array has one slot per command. */
    public static final int cocMaxNo = 13;
    public static String mid;
    public static String tel;
    /** The confirmed registration, or null when the device is not registered. */
    public static User user;
    public static File fileInbox;
    public static File fileSentBox;
    static File fileUser;
    /** The service centre numbers. */
    static final String[] SERVICE_CENTERS = { "106575000001", "106575000002" };
    public static int curServiceCenterCount;
    public static int curInboxCount;
    public static Writer out;
    public static boolean debugMode;

    /**
     * Boxes and the registration live under dataHome: folders inbox and sentbox, file user.
     */
    public static void init(String mid, String tel, String dataHome) {
        CocFactory.mid = mid;
        CocFactory.tel = tel;
        fileInbox = new File(dataHome, "inbox");
        fileSentBox = new File(dataHome, "sentbox");
        fileUser = new File(dataHome, "user");
        String[] inbox = fileInbox.list();
        curInboxCount = inbox == null ? 0 : inbox.length;
        user = (User) FileUtil.loadObject(fileUser);
        curServiceCenterCount = SERVICE_CENTERS.length;
    }

    /**
     * true keeps the current user in the data folder; false forgets the registration.
     */
    public static void register(boolean reg) {
        if (reg) {
            FileUtil.saveObject(fileUser, user);
        } else {
            user = null;
            fileUser.delete();
        }
    }

    /** The sender's nickname in outgoing messages: the SIM's number, else the device id. */
    public static String nick() {
        return tel != null && tel.length() > 0 ? tel : mid;
    }

    static void log(String msg) {
        if (debugMode && out != null) {
            try {
                out.write(msg + "\n");
                out.flush();
            } catch (IOException ex) {
            }
        }
    }
}
