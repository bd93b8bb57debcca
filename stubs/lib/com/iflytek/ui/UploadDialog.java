package com.iflytek.ui;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the speech service's upload dialog: show() "uploads" the content at once and hands
 * the listener the content's name and an id derived from the content bytes, then onEnd.
 */
public class UploadDialog {
    private UploadDialogListener listener;
    private byte[] content;
    private String name;

    public UploadDialog(Context context, String params) {
    }

    public void setContent(byte[] content, String params, String name) {
        this.content = content;
        this.name = name;
    }

    public void setListener(UploadDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        listener.onDataUploaded(name, UUID.nameUUIDFromBytes(content).toString());
        listener.onEnd(null);
    }
}
