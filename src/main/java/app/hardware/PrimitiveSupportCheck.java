/*
 * Answers, for VibrationController's two lazy flags, whether the device vibrator supports one
 * composition primitive. The lazy wrapper calls invoke on first access and keeps the Boolean. Mode
 * 0 asks about PRIMITIVE_CLICK, other modes about PRIMITIVE_TICK.
 */
package app.hardware;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import kotlin.jvm.functions.Function0;

/**
 * Initializer for the lazy primitive-support flags of [VibrationController]: mode 0
 * checks composition primitive 1, any other mode primitive 7. Below API 30, or
 * without a vibrator, the answer is `false`.
 */
public final class PrimitiveSupportCheck implements Function0 {
    public final VibrationController haptics;
    public final int mode;

    public PrimitiveSupportCheck(VibrationController haptics, int mode) {
        this.mode = mode;
        this.haptics = haptics;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // arePrimitivesSupported exists from API 30 (R), so older releases answer false
                // without calling it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Null when the activity offered no Vibrator service.
                    Vibrator vibrator = this.haptics.vibrator;
                    if (vibrator != null) {
                        // One id is passed, so the result array holds a single entry and index 0
                        // is its answer.
                        return Boolean.valueOf(vibrator.arePrimitivesSupported(VibrationEffect.Composition.PRIMITIVE_CLICK)[0]);
                    }
                    return Boolean.FALSE;
                }
                return Boolean.FALSE;
            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Vibrator vibrator = this.haptics.vibrator;
                    if (vibrator != null) {
                        return Boolean.valueOf(vibrator.arePrimitivesSupported(VibrationEffect.Composition.PRIMITIVE_TICK)[0]);
                    }
                    return Boolean.FALSE;
                }
                return Boolean.FALSE;
        }
    }
}
