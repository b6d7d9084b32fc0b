/*
 * Hands float writes on as native-order bytes and returns the byte count divided by four.
 */
package stubs;

import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the audio output in the Robolectric host, whose AudioTrack drops float samples:
 * hands them on as native-order bytes, which the host's track counts as played and shows to
 * ShadowAudioTrack's data listeners. Registered in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class AudioOutput extends ShadowAudioTrack {
    @Implementation
    protected int native_write_float(float[] data, int offset, int size, int format, boolean blocking) {
        ByteBuffer bytes = ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder());
        bytes.asFloatBuffer().put(data, offset, size);
        return native_write_native_bytes(bytes, 0, size * 4, format, blocking) / 4;
    }
}
