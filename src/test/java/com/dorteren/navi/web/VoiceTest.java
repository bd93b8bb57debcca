/*
 * Robolectric tests of voice commands: say clicks the map's mic button, types a phrase into the
 * newest alert dialog's input and presses its positive button, then drains the main looper.
 * Results are read from engine state through CjtFactory.jni and from ContainerActivity's static
 * m_simulateFlag. One test calls the recognizer listener directly, to deliver a command in two
 * chunks. Another checks that MSCUtils stores a grammar id in the app's preferences.
 */
package com.dorteren.navi.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.utils.MSCUtils;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

/** The map's microphone button, the recognizer and the five spoken commands. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private ContainerActivity map;

    @Before
    public void start() {
        Host.freshDevice();
        ContainerActivity.m_simulateFlag = false; // a static that outlives the previous test
        map = Host.startApp().get();
    }

    @Test
    public void micButtonHandsTheSpokenCommandToTheMap() {
        // Moves the map off the car first, so isInCarPos turning true can only come from the
        // spoken command.
        CjtFactory.jni.mapJumpTo(11630000, 3998000);
        say(R.string.retCar);
        assertTrue(CjtFactory.jni.isInCarPos());
        assertEquals(View.GONE, ContainerActivity.paopao.getVisibility());
        say(R.string.startSimu);
        assertTrue(ContainerActivity.m_simulateFlag);

        // The grammar id is read back from the shared preferences under isr_grammar_id; only its
        // presence is checked, not its value.
        MSCUtils msc = new MSCUtils(map);
        msc.showUploadDialog();
        String grammar = map.getSharedPreferences("com.dorteren.navi_preferences", Context.MODE_PRIVATE)
                .getString("isr_grammar_id", null);
        assertNotNull(grammar);
    }

    @Test
    public void eachCommandAndItsAlternativeSpellingIsMatchedAndOtherPhrasesDoNothing() {
        say(R.string.startNavi); // the map jumps to the starting intent's point, away from the car
        assertFalse(CjtFactory.jni.isInCarPos());
        // An unrelated phrase must leave both the map position and the simulation flag as they
        // were.
        say("今天天气不错");
        assertFalse(CjtFactory.jni.isInCarPos());
        assertFalse(ContainerActivity.m_simulateFlag);
        say(R.string.retCarD);
        assertTrue(CjtFactory.jni.isInCarPos());
        say(R.string.startNaviD);
        assertFalse(CjtFactory.jni.isInCarPos());

        // Each pair starts simulation with one spelling and stops it with an end-simulation or
        // end-navigation phrase; the flag returns to false every round, so each round starts from
        // the same state.
        int[][] startEnd = {
            {R.string.startSimu, R.string.endSimu}, {R.string.startSimuD, R.string.endSimuD},
            {R.string.startSimu, R.string.endNavi}, {R.string.startSimuD, R.string.endNaviD}};
        for (int[] pair : startEnd) {
            say(pair[0]);
            assertTrue(ContainerActivity.m_simulateFlag);
            say(pair[1]);
            assertFalse(ContainerActivity.m_simulateFlag);
        }
    }

    @Test
    public void aCommandDeliveredInTwoChunksIsMatched() {
        CjtFactory.jni.mapJumpTo(11630000, 3998000);
        ContainerActivity.mscbt.performClick();
        // The listener is pulled from the dialog's field by reflection, so results can be handed
        // in chunk by chunk rather than typed.
        RecognizerDialogListener recognizer = ReflectionHelpers.getField(ShadowAlertDialog.getLatestAlertDialog(), "listener");
        recognizer.onResults(new ArrayList<>(Arrays.asList(new RecognizerResult(map.getString(R.string.retCar)))), false);
        // The second chunk holds only a full stop and is flagged as last; the command must still
        // match with it appended.
        recognizer.onResults(new ArrayList<>(Arrays.asList(new RecognizerResult("。"))), true);
        recognizer.onEnd(null);
        assertTrue(CjtFactory.jni.isInCarPos());
    }

    private void say(int phrase) {
        say(map.getString(phrase));
    }

    /** Presses the mic button and says the phrase (typed into the stand-in recognizer). */
    private void say(String phrase) {
        ContainerActivity.mscbt.performClick();
        AlertDialog recognizer = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) recognizer.findViewById(android.R.id.input)).setText(phrase);
        recognizer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
