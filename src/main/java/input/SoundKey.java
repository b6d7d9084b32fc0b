package input;

/**
 * Names one button; equal keys find the same voice in [app.hardware.SoundManager.byKey].
 */
public record SoundKey(String name) {
}
