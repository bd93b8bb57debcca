package com.iflytek.speech;

/** Stand-in for the speech service's error; the stand-in dialogs end without errors (null). */
public class SpeechError extends Exception {
}
