/*
 * Mutes the music stream while a call is off-hook and unmutes it when the phone is idle again;
 * ringing leaves it unchanged, and m_Audio must be set before the listener is registered.
 */
package com.dorteren.navi.control;

import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneCallListener extends PhoneStateListener 
{
    /**
     * Assigned by the owner; nothing in this class creates it.
     */
    public AudioManager 	m_Audio;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        
        switch (state) {
        case TelephonyManager.CALL_STATE_OFFHOOK:
        	m_Audio.setStreamMute(AudioManager.STREAM_MUSIC, true);
            break;
        case TelephonyManager.CALL_STATE_IDLE:
        	m_Audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
            break;
        }
    }

    @Override
    public void onSignalStrengthChanged(int asu) {
        super.onSignalStrengthChanged(asu);
        switch (asu) {
        default:
        }
    }
}
