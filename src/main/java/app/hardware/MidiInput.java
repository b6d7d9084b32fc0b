package app.hardware;

import android.content.Context;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.os.BaseBundle;
import android.util.Log;

import com.conanizer.pockettracker.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * MIDI input: the system [MidiManager], the known devices, the open device, output
 * port and receiver, and a 1024-byte ring buffer that [RingBufferReceiver] fills.
 */
public final class MidiInput {
    public final MidiManager midiManager;
    public List devices = CollectionsKt.emptyList();

    /** Received bytes; [start] and [count] index into it. */
    public final byte[] ring = new byte[1024];
    /**
     * start is the oldest stored byte and count the number stored, from 0 to 1024.
     */
    public int start;
    public int count;
    /**
     * Written by RingBufferReceiver under this object's lock.
     */
    public long droppedBytes;
    public boolean overflowWarned;

    public MidiOutputPort outputPort;
    public MidiDevice device;

    public MidiInput(MainActivity activity) {
        Object systemService = activity.getSystemService(Context.MIDI_SERVICE);
        // Null when the system has no MIDI service.
        this.midiManager = systemService instanceof MidiManager ? (MidiManager) systemService : null;
    }

    /** Fills [devices] with the system's MIDI devices; empty without a MIDI service. */
    public void listDevices() {
        MidiManager manager = this.midiManager;
        this.devices = manager == null ? CollectionsKt.emptyList() : Arrays.asList(manager.getDevices());
    }

    /**
     * Closes what is open, then opens the device at the given index and connects a
     * [RingBufferReceiver] to its output port 0. False when nothing could be opened.
     */
    public boolean open(int i) {
        close();
        MidiDeviceInfo info = (MidiDeviceInfo) CollectionsKt.getOrNull(this.devices, i);
        if (info == null) {
            return false;
        }
        Ref.ObjectRef holder = new Ref.ObjectRef();
        CountDownLatch latch = new CountDownLatch(1);
        this.midiManager.openDevice(info, new DeviceOpenListener(holder, latch, 0), null);
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        MidiDevice opened = (MidiDevice) holder.element;
        if (opened == null) {
            return false;
        }
        MidiOutputPort port = opened.openOutputPort(0);
        if (port == null) {
            this.device = opened;
            close();
            return false;
        }
        RingBufferReceiver recv = new RingBufferReceiver(this);
        port.connect(recv);
        this.device = opened;
        this.outputPort = port;
        this.receiver = recv;
        return true;
    }

    /** Moves the oldest received bytes into out and returns how many. */
    public int read(byte[] out) {
        synchronized (this) {
            int n = Math.min(out.length, this.count);
            for (int k = 0; k < n; k++) {
                out[k] = this.ring[(this.start + k) % this.ring.length];
            }
            this.start = (this.start + n) % this.ring.length;
            this.count -= n;
            return n;
        }
    }

    /**
     * Disconnects the receiver, closes the port and the device, forgets all three and
     * warns if any received bytes were dropped.
     */
    public void close() {
        RingBufferReceiver recv = this.receiver;
        MidiOutputPort port = this.outputPort;
        // Disconnecting needs both a receiver and a port. A failure is ignored so closing can
        // continue.
        if (recv != null && port != null) {
            try {
                port.disconnect(recv);
            } catch (Throwable unused) {
            }
        }
        // Port and device are closed in separate try blocks, so a throw from the port still lets
        // the device close.
        try {
            if (port != null) {
                port.close();
            }
        } catch (Throwable t) {
            Log.w("PocketTracker", "port.close threw", t);
        }
        try {
            MidiDevice midiDevice = this.device;
            if (midiDevice != null) {
                midiDevice.close();
            }
        } catch (Throwable t) {
            Log.w("PocketTracker", "device.close threw", t);
        }
        // Cleared even when a close threw, so a second close() finds nothing left to close.
        this.receiver = null;
        this.outputPort = null;
        this.device = null;
        long dropped;
        // Read under the same lock RingBufferReceiver writes under.
        synchronized (this) {
            dropped = this.droppedBytes;
        }
        // droppedBytes is not reset, so a later close reports the running total again.
        if (dropped > 0) {
            Log.w("PocketTracker", "MIDI in: " + dropped + " byte(s) dropped - the app was not draining (paused?)");
        }
    }

    public RingBufferReceiver receiver;

    /**
     * Name of the device at the given index: its trimmed `name` property, else its
     * non-empty `manufacturer` and `product` joined by a space, else "MIDI" and its id.
     * Empty when there is no device at that index.
     */
    public String deviceName(int i) {
        MidiDeviceInfo midiDeviceInfo = (MidiDeviceInfo) CollectionsKt.getOrNull(this.devices, i);
        String trimmedName;
        if (midiDeviceInfo == null) {
            return "";
        }
        BaseBundle bundle = midiDeviceInfo.getProperties();
        String name = bundle.getString("name");
        if (name != null && (trimmedName = StringsKt.trim(name).toString()) != null) {
            String string = trimmedName;
            // A name that trims to empty falls through to manufacturer and product.
            if (!(string.length() > 0)) {
                string = null;
            }
            if (string != null) {
                return string;
            }
        }
        String manufacturer = bundle.getString("manufacturer");
        String maker = manufacturer != null ? StringsKt.trim(manufacturer).toString() : null;
        if (maker == null) {
            maker = "";
        }
        String product = bundle.getString("product");
        String productName = product != null ? StringsKt.trim(product).toString() : null;
        // A missing part becomes empty and is skipped below. A device with only a product is named
        // by the product alone, without a leading space.
        List<String> parts = Arrays.asList(maker, productName == null ? "" : productName);
        Intrinsics.checkNotNullExpressionValue(parts, "asList(...)");
        ArrayList<String> nonEmpty = new ArrayList<>();
        for (String part : parts) {
            if (part.length() > 0) {
                nonEmpty.add(part);
            }
        }
        String joined = CollectionsKt.joinToString(nonEmpty, " ", "", "", -1, "...", null);
        // With both parts empty or missing, the id is used instead, for example "MIDI 3".
        if (joined.length() == 0) {
            return "MIDI " + midiDeviceInfo.getId();
        }
        return joined;
    }
}
