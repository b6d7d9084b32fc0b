/*
 * Passes a device that MidiManager opened asynchronously back to a thread waiting on the latch,
 * through a holder that thread also keeps. The callback sets the holder, then counts down. Both
 * mode branches do the same.
 */
package app.hardware;

import android.media.midi.MidiDevice;
import android.media.midi.MidiManager;

import java.util.concurrent.CountDownLatch;

import kotlin.jvm.internal.Ref;

/**
 * Stores the opened device in the holder and releases the waiting latch.
 */
public final class DeviceOpenListener implements MidiManager.OnDeviceOpenedListener {
    public final Ref.ObjectRef holder;
    public final CountDownLatch latch;
    public final int mode;

    public DeviceOpenListener(Ref.ObjectRef holder, CountDownLatch latch, int mode) {
            this.mode = mode;
            this.holder = holder;
            this.latch = latch;
    }

    @Override
    public final void onDeviceOpened(MidiDevice device) {
        switch (this.mode) {
            case 0:
                // Set before countDown, so the waiter sees the device once await returns. A waiter
                // that already timed out reads null.
                this.holder.element = device;
                this.latch.countDown();
                return;
            default:
                this.holder.element = device;
                this.latch.countDown();
                return;
        }
    }
}
