/*
 * Command 10: a place shared by a friend, sent as the fields nick, place name and city code, in
 * that order.
 */
package com.dorteren.coc.data.coc;

import com.dorteren.coc.CocFactory;

/**
 * A place sent by a friend: its name and city code.
 */
public class PoiCoc extends Coc {
    private static final long serialVersionUID = 1L;
    public static final int CMD = 10;
    /**
     * Set to the local sender when the message is built for sending; a received text replaces it
     * through setFields.
     */
    public String nick = CocFactory.nick();
    public String poiName;
    public String cityCode;

    public int getCocCmd() {
        return CMD;
    }

    public String getCocContent() {
        return poiName;
    }

    public String[] getFields() {
        return new String[] { nick, poiName, cityCode };
    }

    public void setFields(String[] fields) {
        nick = fields[0];
        poiName = fields[1];
        cityCode = fields[2];
    }
}
