package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

/**
 * Stand-in for the speech service's recognizer dialog: the phrase is typed (field
 * android.R.id.input) instead of spoken; OK hands it to the listener as the result, then onEnd.
 */
public class RecognizerDialog extends AlertDialog {
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, String params) {
        super(context);
        final EditText phrase = new EditText(context);
        phrase.setId(android.R.id.input);
        setView(phrase);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
                        results.add(new RecognizerResult(phrase.getText().toString().trim()));
                        listener.onResults(results, true);
                        listener.onEnd(null);
                    }
                });
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    // Typed text needs no sample rate, and no engine or grammar narrows what may be typed.
    public void setSampleRate(SpeechConfig.RATE rate) {
    }

    public void setEngine(String engine, String params, String grammar) {
    }
}
