/*
 * Command 1: the fields are register code, terminal type by its enum name, and library version.
 */
package com.dorteren.coc.data.coc;

import com.dorteren.coc.data.TermType;

/**
 * A registration (or update) request to the service centre.
 */
public class RegCoc extends Coc {
    private static final long serialVersionUID = 1L;
    public static final int CMD = 1;
    public String registerCode;
    public TermType type;
    public String version;

    public int getCocCmd() {
        return CMD;
    }

    public String getCocContent() {
        return registerCode;
    }

    public String[] getFields() {
        return new String[] { registerCode, type.name(), version };
    }

    public void setFields(String[] fields) {
        registerCode = fields[0];
        // An unknown type name makes valueOf throw IllegalArgumentException, which
        // CocManager.parse catches and reports as no COC.
        type = TermType.valueOf(fields[1]);
        version = fields[2];
    }
}
