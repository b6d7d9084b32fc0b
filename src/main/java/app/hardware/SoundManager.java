/*
 * Plays short float sample slices as button sounds on Android AudioTracks, one voice per key. The
 * public calls only queue tasks on the single-thread executor. The static helpers move tracks
 * between active voices and the reuse pool: startVoice takes a pooled track or builds one,
 * stopVoice and prepare return tracks to the pool, and releaseTrack frees a track for good. The
 * lists and map have no locking, and the tests read them only after waiting for the executor.
 */
package app.hardware;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import input.SoundKey;

/**
 * Button sounds: the playing voices, the tracks kept for reuse and the voice of each key. Every
 * task runs on one thread, in the order it was started.
 */
public final class SoundManager {
    public final ArrayList<Voice> active = new ArrayList<>();
    public final ArrayList<AudioTrack> pool = new ArrayList<>();
    /**
     * A sound played through stop with an envelope is in active but not in byKey, so the two can
     * differ in size.
     */
    public final Map<SoundKey, Voice> byKey = new HashMap<>();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Replaces the key's voice with the envelope's sound. */
    public void play(SoundKey key, Envelope envelope, float volume) {
        this.executor.execute(new SoundTask(this, key, envelope, volume, 0));
    }

    /** Stops the key's voice and, given an envelope, plays it without registering it. */
    public void stop(SoundKey key, Envelope envelope, float volume) {
        this.executor.execute(new SoundTask(this, key, envelope, volume, 1));
    }

    /** Releases every track and forgets all voices. */
    public void release() {
        this.executor.execute(new ReleaseTask(this));
    }

    /**
     * Voices that have played to their end frame [Voice.index] leave active and byKey, and
     * their tracks go back to the pool.
     */
    public static void prepare(SoundManager manager) {
        // Walks backwards because stopVoice removes the current entry from active, and a forward
        // walk would skip the entry after each removal.
        for (int i = manager.active.size() - 1; i >= 0; i--) {
            Voice voice = manager.active.get(i);
            if (voice.track.getPlaybackHeadPosition() >= voice.index) {
                // Drops the map entry holding this voice, if any, so byKey does not keep a voice
                // whose track is back in the pool.
                manager.byKey.values().remove(voice);
                stopVoice(manager, voice);
            }
        }
    }

    /**
     * Plays the envelope's samples on a pooled track that can hold them, else on a new one.
     * Null when the track cannot be built, written or played.
     */
    public static Voice startVoice(SoundManager manager, Envelope envelope, float volume) {
        AudioTrack track = null;
        for (AudioTrack pooled : manager.pool) {
            // First fit on frame count: a track built here gets length × 4 bytes of mono floats,
            // so it holds exactly length frames. For example, a 2-frame pooled track cannot take a
            // 5-sample envelope, so a new track is built.
            if (pooled.getBufferSizeInFrames() >= envelope.length) {
                track = pooled;
                break;
            }
        }
        try {
            if (track != null) {
                manager.pool.remove(track);
            } else {
                track = new AudioTrack.Builder()
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_FLOAT)
                                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                .build())
                        .setTransferMode(AudioTrack.MODE_STATIC)
                        .setBufferSizeInBytes(envelope.length * Float.BYTES)
                        .build();
            }
            // A static track plays its whole buffer, so a larger pooled one gets silence after the sound.
            float[] samples = new float[track.getBufferSizeInFrames()];
            // Copies values[offset, offset + length). For example, offset 1 and length 3 of {9,
            // 0.1, 0.2, 0.3, 9} give 0.1, 0.2, 0.3, and any extra frames stay 0.
            System.arraycopy(envelope.values, envelope.offset, samples, 0, envelope.length);
            track.write(samples, 0, samples.length, AudioTrack.WRITE_BLOCKING);
            track.setVolume(volume);
            track.play();
            // The end frame is the sound's length, not the buffer's, so prepare frees a larger
            // reused track as soon as the sound itself has played.
            return new Voice(track, envelope.length, false);
        } catch (RuntimeException error) {
            Log.w("ButtonSoundManager", "button sound", error);
            // A pooled track that fails is released here rather than put back, since it was
            // already taken out of the pool.
            if (track != null) {
                releaseTrack(track);
            }
            return null;
        }
    }

    /** Stops the voice's track, drops the voice from active and keeps the track for reuse. */
    public static void stopVoice(SoundManager manager, Voice voice) {
        voice.track.stop();
        manager.active.remove(voice);
        manager.pool.add(voice.track);
    }

    /** Stops and releases the track; one already released is left as it is. */
    public static void releaseTrack(AudioTrack track) {
        try {
            track.stop();
        } catch (IllegalStateException alreadyReleased) {
        }
        track.release();
    }
}
