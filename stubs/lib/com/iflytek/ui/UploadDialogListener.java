package com.iflytek.ui;

import com.iflytek.speech.SpeechError;

/** Stand-in for the speech service's upload callbacks. */
public interface UploadDialogListener {
    void onDataUploaded(String contentID, String extendID);

    void onEnd(SpeechError error);
}
