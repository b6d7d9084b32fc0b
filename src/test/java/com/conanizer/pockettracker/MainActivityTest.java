package com.conanizer.pockettracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.os.Bundle;

import app.hardware.Envelope;
import app.hardware.SoundManager;
import input.SoundKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.MidiService;
import stubs.VibratorService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Plugs in the vibrator stand-in, then starts the app as Android would; install a MidiService first. */
    public static ActivityController<MainActivity> launch() {
        VibratorService.install();
        // setup() runs create, start, postCreate, resume and visible, so the helpers exist when
        // this returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void drain(SoundManager manager) throws Exception {
        // The executor runs one task at a time in order, so once this empty task finishes, every
        // task queued before it has run.
        manager.executor.submit(() -> { }).get();
    }

    @Test
    public void startCreatesThePartsAndDestroyClosesThem() throws Exception {
        Bundle keys = new Bundle();
        keys.putString("name", "Tracker Keys");
        // Registered before launch so that MidiInput finds this single device.
        MidiService.install(keys);
        ActivityController<MainActivity> controller = launch();
        MainActivity app = controller.get();
        assertNotNull(app.midiInput.midiManager);
        assertNotNull(app.vibrationController.vibrator);
        app.midiInput.listDevices();
        assertEquals("Tracker Keys", app.midiInput.deviceName(0));
        assertTrue(app.midiInput.open(0));
        app.soundManager.play(new SoundKey("A"), new Envelope(new float[] {0.5f, -0.5f}, 0, 2), 1f);
        drain(app.soundManager);
        AudioTrack track = app.soundManager.active.get(0).track;

        controller.pause().stop().destroy();
        // Drained after destroy because release only queued the freeing of the tracks.
        drain(app.soundManager);
        assertNull(app.midiInput.device);
        assertNull(app.midiInput.outputPort);
        assertNull(app.midiInput.receiver);
        assertTrue(app.soundManager.active.isEmpty() && app.soundManager.pool.isEmpty() && app.soundManager.byKey.isEmpty());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }
}
