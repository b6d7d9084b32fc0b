/*
 * Runs one sound change for SoundManager. Both modes take the key's current voice out of byKey and
 * stop it, prepare the manager, then start a voice from the envelope at the given volume. Mode 0
 * prepares first and registers the new voice under the key and in active. Other modes prepare
 * after stopping, may have no envelope, and add the new voice only to active, so a later task for
 * the key never stops it.
 */
package app.hardware;

import android.util.Log;

import java.util.Map;

import input.SoundKey;

/**
 * Mode 0 replaces the voice registered under the key with a newly started one; any
 * other mode stops the key's voice and, given an envelope, starts an unregistered one.
 */
public final class SoundTask implements Runnable {
    public final SoundManager manager;
    public final SoundKey key;
    public final Envelope envelope;
    public final float volume;
    public final int mode;

    public SoundTask(SoundManager manager, SoundKey key, Envelope envelope, float volume, int mode) {
            this.mode = mode;
            this.manager = manager;
            this.key = key;
            this.envelope = envelope;
            this.volume = volume;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                try {
                    SoundManager.prepare(this.manager);
                    Map<SoundKey, Voice> voicesByKey = this.manager.byKey;
                    // Removed rather than read, so if startVoice returns null the key ends with no
                    // voice instead of a stopped one.
                    Voice replaced = voicesByKey.remove(this.key);
                    if (replaced != null) {
                        SoundManager.stopVoice(this.manager, replaced);
                    }
                    Voice voice = SoundManager.startVoice(this.manager, this.envelope, this.volume);
                    if (voice != null) {
                        voicesByKey.put(this.key, voice);
                        this.manager.active.add(voice);
                        return;
                    }
                    return;
                } catch (Exception error) {
                    Log.w("ButtonSoundManager", "button sound", error);
                    return;
                }
            default:
                try {
                    Voice replaced = this.manager.byKey.remove(this.key);
                    if (replaced != null) {
                        SoundManager.stopVoice(this.manager, replaced);
                    }
                    SoundManager.prepare(this.manager);
                    Envelope envelope = this.envelope;
                    // With a null envelope this mode only stops the key's voice.
                    if (envelope != null) {
                        Voice voice = SoundManager.startVoice(this.manager, envelope, this.volume);
                        if (voice != null) {
                            this.manager.active.add(voice);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception error) {
                    Log.w("ButtonSoundManager", "button sound", error);
                    return;
                }
        }
    }
}
