package app.hardware;

import android.media.AudioTrack;

/**
 * One playing voice: its [AudioTrack] plus an index and a looping flag.
 */
public final class Voice {
    public final AudioTrack track;
    public final int index;
    public final boolean looping;

    /**
     * All fields are final; ReleaseTask releases the track through SoundManager.releaseTrack.
     */
    public Voice(AudioTrack track, int index, boolean looping) {
        this.track = track;
        this.index = index;
        this.looping = looping;
    }
}
