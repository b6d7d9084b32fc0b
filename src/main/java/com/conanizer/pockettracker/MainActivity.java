/*
 * Owns the app's hardware helpers for the activity's lifetime: all three are built in onCreate,
 * and the MIDI input and the sounds are closed in onDestroy.
 */
package com.conanizer.pockettracker;

import android.app.Activity;
import android.os.Bundle;

import app.hardware.MidiInput;
import app.hardware.SoundManager;
import app.hardware.VibrationController;

/**
 * The app's start: creates the MIDI input, the haptics and the button sounds and closes them again.
 */
public class MainActivity extends Activity {
    public MidiInput midiInput;
    public VibrationController vibrationController;
    public SoundManager soundManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.midiInput = new MidiInput(this);
        this.vibrationController = new VibrationController(this);
        this.soundManager = new SoundManager();
    }

    @Override
    protected void onDestroy() {
        this.midiInput.close();
        // release only queues a task, so the tracks are freed on the sound thread, possibly after
        // onDestroy has returned.
        this.soundManager.release();
        super.onDestroy();
    }
}
