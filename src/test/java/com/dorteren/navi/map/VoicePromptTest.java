/*
 * Listens to the buffers the audio track is given while the map runs a search, and checks the
 * first buffer's length and loudness. A separate test checks that destroying a screen stops its
 * phone-state listening.
 */
package com.dorteren.navi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.Navi.R;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.RecordsListActivity;
import com.dorteren.navi.activity.SysDetailActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Voice prompts: the engine's PCM for a prompt is what the player thread writes to the audio track. */
@RunWith(RobolectricTestRunner.class)
public class VoicePromptTest {
    /**
     * Filled by the listener on the player thread and read on the test thread, so a copy-on-write
     * list is used to let the reads see the writes.
     */
    private final List<byte[]> played = new CopyOnWriteArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener ear = (track, pcm, format) -> played.add(pcm);

    @After
    public void leaveMap() {
        // The listener is registered on ShadowAudioTrack itself, not on one track, so it is
        // removed after each test.
        ShadowAudioTrack.removeAudioDataListener(ear);
        MapDriver.stop();
    }

    @Test
    public void searchPromptIsPlayed() {
        ContainerActivity map = MapDriver.start();
        ShadowAudioTrack.addAudioDataListener(ear);
        ContainerActivity.s_edit.setText("北京站");
        ContainerActivity.searchbt.performClick();
        MapDriver.next(map, RecordsListActivity.class);
        // Waits for up to 40 pauses of 50 ms, stopping as soon as a buffer arrives.
        for (int i = 0; i < 40 && played.isEmpty(); i++) {
            MapDriver.pause(50);
        }
        // 10 ms of 16 kHz 16-bit sound a character of the prompt, not silence
        byte[] pcm = played.get(0);
        // At 16000 samples a second, 10 ms is 160 samples of 2 bytes each, so each character of
        // the prompt takes 320 bytes.
        assertEquals(map.getString(R.string.queryTip).length() * 320, pcm.length);
        int loud = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // Joins each little-endian byte pair into a signed sample. For example, bytes 0x18
            // then 0xFC give 0xFC18, which is short -1000, magnitude 1000.
            loud = Math.max(loud, Math.abs((short) ((pcm[i] & 0xff) | pcm[i + 1] << 8)));
        }
        assertTrue(loud > 1000);
    }

    @Test
    public void aClosedScreenStopsActingOnCalls() {
        MapDriver.start();
        ActivityController<SysDetailActivity> screen = Robolectric.buildActivity(SysDetailActivity.class).setup();
        ShadowTelephonyManager phone = shadowOf(screen.get().getSystemService(TelephonyManager.class));
        PhoneStateListener calls = phone.getListener();
        screen.pause().stop().destroy();
        // Destroying the screen must leave the same listener registered with LISTEN_NONE, which is
        // how listening is stopped.
        assertSame(calls, phone.getListener());
        assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
    }
}
