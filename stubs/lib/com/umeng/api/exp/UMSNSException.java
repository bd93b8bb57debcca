package com.umeng.api.exp;

/** Stand-in for the sign-in/share service's error. */
public class UMSNSException extends Exception {
    public UMSNSException(String message) {
        super(message);
    }
}
