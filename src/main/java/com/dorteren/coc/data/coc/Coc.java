package com.dorteren.coc.data.coc;

import java.io.Serializable;

/**
 * One COC message. As SMS text it reads "coc:<cmd>:<field>:<field>...", the fields in the order
 * getFields gives them; CocManager.dealSms reads such a text back through setFields.
 */
public abstract class Coc implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String PREFIX = "coc";
    public static final String SPLIT = ":";

    /** The name the message is stored under: "<title> <yy-MM-dd HH:mm:ss>". */
    public String title;

    public abstract int getCocCmd();

    /** The readable body of the message. */
    public abstract String getCocContent();

    public abstract String[] getFields();

    /** Takes the fields in the order getFields gives them. */
    public abstract void setFields(String[] fields);

    public String toCocString() {
        StringBuilder sb = new StringBuilder(PREFIX).append(SPLIT).append(getCocCmd());
        for (String field : getFields()) {
            sb.append(SPLIT).append(field);
        }
        return sb.toString();
    }
}
