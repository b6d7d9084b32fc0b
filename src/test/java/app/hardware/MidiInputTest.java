package app.hardware;

import static com.conanizer.pockettracker.MainActivityTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.MidiService;

@RunWith(RobolectricTestRunner.class)
public class MidiInputTest {
    private static Bundle device(String... properties) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < properties.length; i += 2) {
            bundle.putString(properties[i], properties[i + 1]);
        }
        return bundle;
    }

    /**
     * Declared before midi because field initializers run in order, so the service is registered
     * before launch() creates the activity and its MidiInput.
     */
    private final MidiService service = MidiService.install(device("name", " Pads "),
            device("name", "  ", "manufacturer", "Acme", "product", "Keys"), device("product", "Keys"), device());
    private final MidiInput midi = launch().get().midiInput;

    /** Sends bytes from the device and waits until the receiver has stored or dropped them all. */
    private void send(int length, int first) throws Exception {
        byte[] data = bytes(length, first);
        long expected;
        synchronized (midi) {
            // The stored plus dropped total is taken before sending, so the wait below ends once
            // exactly these bytes are accounted for. Both reads hold midi's lock so the two fields
            // are read together.
            expected = midi.count + midi.droppedBytes + length;
        }
        service.send(data);
        // Polls up to 500 times at 10 ms, about five seconds, because delivery does not finish
        // inside send().
        for (int tries = 0; tries < 500; tries++) {
            synchronized (midi) {
                if (midi.count + midi.droppedBytes == expected) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the device's bytes did not arrive");
    }

    private static byte[] bytes(int length, int first) {
        byte[] data = new byte[length];
        for (int k = 0; k < length; k++) {
            data[k] = (byte) (first + k);
        }
        return data;
    }

    private byte[] read(int length) {
        byte[] out = new byte[length];
        assertEquals(length, midi.read(out));
        return out;
    }

    @Test
    public void listsAndNamesTheDevices() {
        midi.listDevices();
        // Expected names: " Pads " is trimmed; a blank name falls back to manufacturer and
        // product; product alone is used; a device with no properties gets MIDI and its 1-based
        // position; index 4 is past the four devices and gives an empty string.
        assertEquals(Arrays.asList("Pads", "Acme Keys", "Keys", "MIDI 4", ""),
                Arrays.asList(midi.deviceName(0), midi.deviceName(1), midi.deviceName(2), midi.deviceName(3), midi.deviceName(4)));
    }

    @Test
    public void openedDeviceBytesAreReadInOrderAcrossTheRingsEnd() throws Exception {
        midi.listDevices();
        assertTrue(midi.open(0));
        send(1000, 0);
        assertArrayEquals(bytes(1000, 0), read(1000));
        send(100, 7);
        // start now sits past the 1000 bytes read, so the 100 new bytes run from 1000 over the
        // 1024 end and wrap to the front.
        assertEquals(1000, midi.start);
        assertArrayEquals(bytes(100, 7), read(100));
        assertEquals(0, midi.read(new byte[8]));
    }

    @Test
    public void fullRingDropsTheRestWarnsOnceAndCloseReportsTheTotal() throws Exception {
        midi.listDevices();
        assertTrue(midi.open(0));
        send(1000, 0);
        send(100, 0);
        send(10, 0);
        // The first 1000 bytes leave 24 free, so 24 of the next 100 fit and 76 drop. All 10 of the
        // third send drop, 86 in all, and the full warning is logged only once.
        assertEquals(1024, midi.count);
        assertEquals(86, midi.droppedBytes);
        midi.close();
        assertNull(midi.device);
        assertNull(midi.outputPort);
        assertNull(midi.receiver);
        assertEquals(Arrays.asList(
                "MIDI in: the 1024-byte ring is full - dropping. Is the app paused, or the frame loop stalled?",
                "MIDI in: 86 byte(s) dropped - the app was not draining (paused?)"),
                ShadowLog.getLogsForTag("PocketTracker").stream().map(log -> log.msg).toList());
    }

    @Test
    public void badIndexOpensNothing() {
        midi.listDevices();
        // Four devices give indexes 0 to 3, so 4 is out of range.
        assertFalse(midi.open(4));
        assertNull(midi.device);
        assertNull(midi.outputPort);
    }
}
