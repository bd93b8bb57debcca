package com.dorteren.coc.data.coc;

import com.dorteren.coc.CocFactory;

/**
 * Asks a friend's terminal for its position; carries only the sender's nickname.
 */
public class TermPosReqCoc extends Coc {
    private static final long serialVersionUID = 1L;
    public static final int CMD = 12;
    public String nick = CocFactory.nick();

    public int getCocCmd() {
        return CMD;
    }

    public String getCocContent() {
        return "";
    }

    public String[] getFields() {
        return new String[] { nick };
    }

    public void setFields(String[] fields) {
        nick = fields[0];
    }
}
