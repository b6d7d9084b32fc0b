package app.hardware;

/**
 * Sample data plus two integer parameters, handed to [SoundManager] to start a voice.
 */
public final class Envelope {
    public final float[] values;
    public final int offset;
    public final int length;

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public Envelope(float[] values, int offset, int length) {
        this.values = values;
        this.offset = offset;
        this.length = length;
    }
}
