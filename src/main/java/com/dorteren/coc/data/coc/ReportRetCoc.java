package com.dorteren.coc.data.coc;

/**
 * The service centre's acknowledgement of a ReportPosCoc: the user and city code it received.
 */
public class ReportRetCoc extends Coc {
    private static final long serialVersionUID = 1L;
    public static final int CMD = 4;
    public String uid;
    public String cityCode;

    public int getCocCmd() {
        return CMD;
    }

    public String getCocContent() {
        return cityCode;
    }

    public String[] getFields() {
        return new String[] { uid, cityCode };
    }

    public void setFields(String[] fields) {
        uid = fields[0];
        cityCode = fields[1];
    }
}
