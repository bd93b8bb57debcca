package com.dorteren.coc.exception;

/**
 * The library's version does not serve the device's terminal type.
 */
public class UnsupportedDeviceException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnsupportedDeviceException(String msg) {
        super(msg);
    }
}
