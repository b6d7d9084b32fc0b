package app.hardware;

import static com.conanizer.pockettracker.MainActivityTest.drain;
import static com.conanizer.pockettracker.MainActivityTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import input.SoundKey;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
    private final SoundManager sounds = launch().get().soundManager;
    /**
     * The 9s lie outside the slices used, so a wrong offset or length would show in the written
     * samples.
     */
    private final float[] values = {9f, 0.1f, 0.2f, 0.3f, 9f};

    @Test
    public void playingAKeyAgainKeepsOneVoiceForItAndWritesTheSlice() throws Exception {
        float[][] written = new float[1][];
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, bytes, format) -> {
            // Each write overwrites written[0], so after two plays it holds the second write, read
            // as 4-byte native-order floats in the form AudioOutput hands them on.
            written[0] = new float[bytes.length / 4];
            ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asFloatBuffer().get(written[0]);
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        sounds.play(new SoundKey("A"), new Envelope(values, 1, 3), 0.5f);
        drain(sounds);
        AudioTrack first = sounds.byKey.get(new SoundKey("A")).track;
        sounds.play(new SoundKey("A"), new Envelope(values, 1, 3), 0.5f);
        drain(sounds);
        ShadowAudioTrack.removeAudioDataListener(listener);

        assertEquals(1, sounds.byKey.size());
        assertEquals(1, sounds.active.size());
        assertSame(sounds.active.get(0), sounds.byKey.get(new SoundKey("A")));
        // The replaced voice's track goes back to the pool and, with exactly 3 frames, is the
        // first fit for the same 3 samples.
        assertSame(first, sounds.active.get(0).track);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, first.getPlayState());
        assertArrayEquals(new float[] {0.1f, 0.2f, 0.3f}, written[0], 0f);
    }

    @Test
    public void stoppingAKeyStopsItsVoiceAndAnEnvelopePlaysUnregistered() throws Exception {
        sounds.play(new SoundKey("A"), new Envelope(values, 0, 5), 1f);
        drain(sounds);
        AudioTrack track = sounds.active.get(0).track;
        // A null envelope only stops: the voice leaves both active and byKey, and its track stays
        // pooled.
        sounds.stop(new SoundKey("A"), null, 1f);
        drain(sounds);
        assertTrue(sounds.byKey.isEmpty() && sounds.active.isEmpty());
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
        assertTrue(sounds.pool.contains(track));

        // This time the envelope plays, but only in active, not under the key; the pooled 5-frame
        // track is large enough for its 2 samples.
        sounds.stop(new SoundKey("A"), new Envelope(values, 0, 2), 1f);
        drain(sounds);
        assertTrue(sounds.byKey.isEmpty());
        assertEquals(1, sounds.active.size());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, sounds.active.get(0).track.getPlayState());
    }

    @Test
    public void releaseClearsEverythingAndReleasesEveryTrack() throws Exception {
        sounds.play(new SoundKey("A"), new Envelope(values, 0, 2), 1f);
        drain(sounds);
        AudioTrack pooled = sounds.active.get(0).track;
        // A has played to its end, so B's start takes it off; B's longer sound needs a new track.
        sounds.play(new SoundKey("B"), new Envelope(values, 0, 5), 1f);
        drain(sounds);
        AudioTrack playing = sounds.active.get(0).track;
        assertEquals(1, sounds.active.size());
        assertFalse(sounds.byKey.containsKey(new SoundKey("A")));
        assertTrue(sounds.pool.contains(pooled));

        sounds.release();
        drain(sounds);
        assertTrue(sounds.active.isEmpty() && sounds.pool.isEmpty() && sounds.byKey.isEmpty());
        // A released AudioTrack reports STATE_UNINITIALIZED, so both the pooled track and the
        // playing track were freed.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, pooled.getState());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, playing.getState());
    }
}
