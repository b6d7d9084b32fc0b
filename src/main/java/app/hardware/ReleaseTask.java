package app.hardware;

import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Releases the track of every active voice and every pooled track, then clears the
 * active voices, the pool and the per-key voices.
 */
public final class ReleaseTask implements Runnable {
    public final SoundManager manager;

    public ReleaseTask(SoundManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        SoundManager manager = this.manager;
        try {
            ArrayList<?> active = manager.active;
            int size = active.size();
            // Tracks of active voices are released first, then pooled tracks. A throw in either
            // loop leaves all three collections uncleared.
            for (int i = 0; i < size; i++) {
                SoundManager.releaseTrack(((Voice) active.get(i)).track);
            }
            Iterator<?> poolIterator = manager.pool.iterator();
            while (poolIterator.hasNext()) {
                SoundManager.releaseTrack((AudioTrack) poolIterator.next());
            }
            manager.active.clear();
            manager.pool.clear();
            // In SoundTask every voice put in byKey also goes into active, so its track was
            // already released above.
            manager.byKey.clear();
        } catch (Exception error) {
            Log.w("ButtonSoundManager", "button sound", error);
        }
    }
}
