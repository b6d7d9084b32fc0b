package app.hardware;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import com.conanizer.pockettracker.MainActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps the app's [Vibrator] and plays single composition primitives on it.
 */
public final class VibrationController {

    public final Vibrator vibrator;

    public boolean enabled;

    public int strength = 255;

    /** Lazily checked support for composition primitive 1. */
    public final Lazy clickSupported;
    /** Lazily checked support for composition primitive 7. */
    public final Lazy tickSupported;

    public VibrationController(MainActivity activity) {
        Object service;
        // VibratorManager exists only from API 31; older releases get the vibrator from the
        // "vibrator" system service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vm = activity.getSystemService(VibratorManager.class);
            service = vm != null ? vm.getDefaultVibrator() : null;
        } else {
            service = activity.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Null when the service is missing or is not a Vibrator, so every use must check for null
        // first.
        this.vibrator = service instanceof Vibrator ? (Vibrator) service : null;
        this.clickSupported = LazyKt.lazy(new PrimitiveSupportCheck(this, 0));
        this.tickSupported = LazyKt.lazy(new PrimitiveSupportCheck(this, 1));
    }

    /**
     * Plays one composition primitive, its scale clamped to 0..1. Needs API 30+, a
     * vibrator and [allOut] set; returns whether anything was played.
     */
    public boolean playPrimitive(int primitiveId, float scale, boolean allOut) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Vibrator v = vibrator;
            // A Vibrator object can exist on hardware without a vibrator, so hasVibrator is
            // checked too.
            if (v != null && v.hasVibrator() && allOut) {
                VibrationEffect.Composition comp = VibrationEffect.startComposition();
                float sc = scale;
                // addPrimitive accepts scales only in 0..1, so 1.3 plays as 1.0 and -0.2 as 0.0
                // instead of being rejected.
                if (scale < 0.0f) {
                    sc = 0.0f;
                } else if (scale > 1.0f) {
                    sc = 1.0f;
                }
                VibrationEffect effect = comp.addPrimitive(primitiveId, sc).compose();
                Intrinsics.checkNotNullExpressionValue(effect, "compose(...)");
                v.vibrate(effect);
                return true;
            }
        }
        return false;
    }
}
