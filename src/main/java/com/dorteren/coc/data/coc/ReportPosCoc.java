/*
 * Command 3: sent as uid, city code and the integer gps, in that order.
 */
package com.dorteren.coc.data.coc;

/**
 * A registered user's position reported to the service centre (one-key help).
 */
public class ReportPosCoc extends Coc {
    private static final long serialVersionUID = 1L;
    public static final int CMD = 3;
    public String uid;
    public String cityCode;
    public int gps;

    public int getCocCmd() {
        return CMD;
    }

    public String getCocContent() {
        return cityCode;
    }

    public String[] getFields() {
        return new String[] { uid, cityCode, String.valueOf(gps) };
    }

    public void setFields(String[] fields) {
        uid = fields[0];
        cityCode = fields[1];
        // A non-numeric gps value throws and parse rejects the text; "007" parses to 7 but
        // rebuilds as "7", so the round-trip check rejects it too.
        gps = Integer.parseInt(fields[2]);
    }
}
