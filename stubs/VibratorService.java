/*
 * Always reports one vibrator, id 1, able to compose effects and play primitive 1 alone.
 */
package stubs;

import android.hardware.vibrator.IVibrator;
import android.os.IVibratorManagerService;
import android.os.VibratorInfo;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the vibrator service in the Robolectric host, whose own vibrator supports no
 * composition primitive: one vibrator that supports primitive 1 (click) and not 7 (tick).
 */
public final class VibratorService {
    /** Registers the stand-in; call before the activity asks for the vibrator. */
    public static void install() {
        ShadowServiceManager.addBinderService("vibrator_manager", IVibratorManagerService.class,
                ReflectionHelpers.createDelegatingProxy(IVibratorManagerService.class, new VibratorService()));
    }

    public int[] getVibratorIds() {
        return new int[] {1};
    }

    public VibratorInfo getVibratorInfo(int id) {
        return new VibratorInfo.Builder(id)
                .setCapabilities(IVibrator.CAP_COMPOSE_EFFECTS)
                .setSupportedPrimitive(1, 12)
                .build();
    }
}
