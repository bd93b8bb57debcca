package com.dorteren.coc.data.coc;

/**
 * The service centre's answer to a RegCoc: ret 0 accepts and names the registration, any other
 * value refuses it.
 */
public class RegRetCoc extends Coc {
    private static final long serialVersionUID = 1L;
    public static final int CMD = 2;
    public int ret;
    public String uid;
    public String mobile;
    public String ver;

    public int getCocCmd() {
        return CMD;
    }

    public String getCocContent() {
        return uid;
    }

    public String[] getFields() {
        return new String[] { String.valueOf(ret), uid, mobile, ver };
    }

    public void setFields(String[] fields) {
        ret = Integer.parseInt(fields[0]);
        uid = fields[1];
        mobile = fields[2];
        ver = fields[3];
    }
}
