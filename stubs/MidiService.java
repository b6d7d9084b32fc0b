/*
 * Serves the given devices through the MIDI manager interface; send() writes into the FIFO behind
 * the output port opened last.
 */
package stubs;

import android.content.Context;
import android.media.midi.IMidiDeviceOpenCallback;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDeviceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the MIDI system service and its devices in the Robolectric host, which has none.
 * Each device carries the properties it is given and has one output port; the output port 0
 * opened last delivers what send() is handed, through a FIFO that the real MidiOutputPort reads.
 */
public final class MidiService {
    private final MidiDeviceInfo[] devices;
    private final IBinder binder = new Binder();
    private RandomAccessFile port;

    private MidiService(Bundle[] properties) {
        this.devices = new MidiDeviceInfo[properties.length];
        for (int i = 0; i < properties.length; i++) {
            this.devices[i] = new MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, i + 1, 0, 1,
                    new String[0], new String[] {"out"}, properties[i], false, MidiDeviceInfo.PROTOCOL_UNKNOWN);
        }
    }

    /** Registers a MIDI service with a device for each bundle; call before the activity asks for "midi". */
    public static MidiService install(Bundle... properties) {
        MidiService service = new MidiService(properties);
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class,
                ReflectionHelpers.createDelegatingProxy(IMidiManager.class, service));
        return service;
    }

    /** Sends one MIDI message on the open output port, as a device would. */
    public void send(byte[] data) throws IOException {
        ByteBuffer packet = ByteBuffer.allocate(data.length + 9).order(ByteOrder.LITTLE_ENDIAN);
        packet.put((byte) 1).put(data).putLong(System.nanoTime());
        this.port.write(packet.array());
    }

    public IBinder asBinder() {
        return this.binder;
    }

    public MidiDeviceInfo[] getDevices() {
        return this.devices;
    }

    /**
     * Every device opens to this same server and the token and info are ignored, unlike Android,
     * where the chosen device is opened.
     */
    public void openDevice(IBinder token, MidiDeviceInfo info, IMidiDeviceOpenCallback callback) throws RemoteException {
        callback.onDeviceOpened(ReflectionHelpers.createDelegatingProxy(IMidiDeviceServer.class, this), new Binder());
    }

    public FileDescriptor openOutputPort(IBinder token, int portNumber) throws IOException, InterruptedException {
        if (portNumber != 0) {
            return null;
        }
        File fifo = new File(Files.createTempDirectory("midi").toFile(), "out");
        new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
        // The writer opens first, so opening the reader does not block.
        this.port = new RandomAccessFile(fifo, "rw");
        return new FileInputStream(fifo).getFD();
    }
}
