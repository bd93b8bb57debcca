/*
 * Command 11: sent as nick, position text and city code; getCocContent shows only the position
 * text.
 */
package com.dorteren.coc.data.coc;

import com.dorteren.coc.CocFactory;

/**
 * A terminal's position sent to a friend: a description and the city code.
 */
public class TermPosSendCoc extends Coc {
    private static final long serialVersionUID = 1L;
    public static final int CMD = 11;
    /**
     * Holds the local sender when built here; setFields replaces it with the sender named in a
     * received text.
     */
    public String nick = CocFactory.nick();
    public String ps;
    public String cityCode;

    public int getCocCmd() {
        return CMD;
    }

    public String getCocContent() {
        return ps;
    }

    public String[] getFields() {
        return new String[] { nick, ps, cityCode };
    }

    public void setFields(String[] fields) {
        nick = fields[0];
        ps = fields[1];
        cityCode = fields[2];
    }
}
