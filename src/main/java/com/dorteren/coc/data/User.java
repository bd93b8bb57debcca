/*
 * Filled by CocManager.dealSms from an accepted RegRetCoc plus the device id;
 * CocFactory.register(true) serializes it to the user file and CocFactory.init reads it back.
 */
package com.dorteren.coc.data;

import java.io.Serializable;

/**
 * A registration as the service centre confirmed it.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    public String uid;
    public String mobile;
    public String mid;
    public String ver;

    public User(String uid, String mobile, String mid, String ver) {
        this.uid = uid;
        this.mobile = mobile;
        this.mid = mid;
        this.ver = ver;
    }
}
