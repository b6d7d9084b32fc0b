package app.hardware;

import static com.conanizer.pockettracker.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibrationControllerTest {
    private final VibrationController haptics = launch().get().vibrationController;

    @Test
    public void playsOnePrimitiveWithItsScaleClamped() {
        assertTrue(haptics.playPrimitive(1, 1.3f, true));
        // The list holds only the latest effect, so each check sees just the one primitive it
        // played, clamped, with delay 0.
        assertEquals(Arrays.asList(new ShadowVibrator.PrimitiveEffect(1, 1f, 0)),
                shadowOf(haptics.vibrator).getPrimitiveSegmentsInPrimitiveEffects());
        assertTrue(haptics.playPrimitive(1, -0.2f, true));
        assertEquals(Arrays.asList(new ShadowVibrator.PrimitiveEffect(1, 0f, 0)),
                shadowOf(haptics.vibrator).getPrimitiveSegmentsInPrimitiveEffects());
    }

    @Test
    public void playsNothingWithoutAllOut() {
        assertFalse(haptics.playPrimitive(1, 0.5f, false));
        assertTrue(shadowOf(haptics.vibrator).getPrimitiveSegmentsInPrimitiveEffects().isEmpty());
    }

    @Test
    public void answersWhichPrimitivesAreSupported() {
        assertEquals(Boolean.TRUE, haptics.clickSupported.getValue());
        assertEquals(Boolean.FALSE, haptics.tickSupported.getValue());
    }
}
