package app.hardware;

import android.media.midi.MidiReceiver;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

/**
 * Copies incoming MIDI bytes into the [MidiInput]'s ring buffer. Once the ring is
 * full, the remaining bytes are counted as dropped and a warning is logged once.
 */
public final class RingBufferReceiver extends MidiReceiver {
    public final MidiInput input;

    public RingBufferReceiver(MidiInput midiInput) {
        this.input = midiInput;
    }

    @Override
    public final void onSend(byte[] msg, int offset, int count, long timestamp) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        MidiInput midi = this.input;
        // Locks the MidiInput itself, the same lock close() takes to read droppedBytes.
        synchronized (midi) {
            for (int k = 0; k < count; k++) {
                // A full ring drops the rest of this message: with k = 3 and count = 5, two bytes
                // are added to droppedBytes.
                if (midi.count >= midi.ring.length) {
                    midi.droppedBytes += count - k;
                    if (!midi.overflowWarned) {
                        // Warns only once per MidiInput; close() does not reset the flag.
                        midi.overflowWarned = true;
                        Log.w("PocketTracker", "MIDI in: the " + midi.ring.length + "-byte ring is full - dropping. Is the app paused," +
                                " or the frame loop stalled?");
                    }
                    return;
                }
                // Appends after the newest byte, wrapping around: start 1020 and count 6 write to
                // index 2.
                midi.ring[(midi.start + midi.count) % midi.ring.length] = msg[offset + k];
                midi.count++;
            }
        }
    }
}
