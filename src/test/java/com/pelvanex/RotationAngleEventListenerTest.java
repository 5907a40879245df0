/*
 * Checks the rotation-angle listener by feeding it rotation-vector readings and reading back each
 * {host, angle} pair that its native callback records through the listener's Robolectric shadow.
 * Taken together, the tests pin down this contract: the first twelve readings after each enable
 * only calibrate, and the twelfth sets the reference. Each later reading then reports the
 * reference minus its azimuth, taken modulo 360 and rounded. Each test adds the sensor, when it
 * needs one, before calling build().
 */
package com.pelvanex;

import static com.garvino.KRKApp.Start.addRotationVectorSensor;
import static com.garvino.KRKApp.Start.feed;
import static com.garvino.KRKApp.Start.feedAzimuth;
import static com.garvino.KRKApp.Start.sensorManager;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.view.Surface;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class RotationAngleEventListenerTest {
    /**
     * Holds the most recently built listener so that received() can reach its shadow.
     */
    private JuceRotationAngleEventListener listener;

    /** Built as native code builds it; it finds only a sensor added before. */
    private RotationAngleEventListener build() {
        listener = new JuceRotationAngleEventListener(42, RuntimeEnvironment.getApplication(), 1);
        return listener;
    }

    private List<long[]> received() {
        // Entries are {host, angle} pairs, in the order the callbacks arrived.
        return ((ShadowJuceRotationAngleEventListener) Shadow.extract(listener)).receivedAngles;
    }

    private List<Long> angles() {
        return received().stream().map(a -> a[1]).collect(Collectors.toList());
    }

    private static void feedTimes(int times, Sensor sensor, float azimuth) {
        for (int i = 0; i < times; i++) {
            feedAzimuth(sensor, azimuth);
        }
    }

    @Test
    public void calibrationReportsNothingThenTheMirroredAngleFromTheTwelfthReading() {
        Sensor sensor = addRotationVectorSensor();
        build().enable();
        feedTimes(11, sensor, 0);
        feedTimes(1, sensor, 30);
        // Eleven readings at 0 and one at 30 are all calibration, so nothing has been reported
        // yet.
        assertTrue(angles().isEmpty());

        feedAzimuth(sensor, 50);
        feedAzimuth(sensor, 10);
        feedAzimuth(sensor, 30);
        // The twelfth reading, 30, is the reference, so 30 − 50 = −20 gives 340, 30 − 10 gives 20,
        // and 30 − 30 gives 0.
        assertEquals(List.of(340L, 20L, 0L), angles());
    }

    @Test
    public void disableUnregistersAndEnableCalibratesAfresh() {
        Sensor sensor = addRotationVectorSensor();
        build().enable();
        feedTimes(12, sensor, 30);
        listener.disable();
        // Disabling removes the listener from the sensor manager.
        assertTrue(shadowOf(sensorManager()).getListeners().isEmpty());

        listener.enable();
        feedTimes(12, sensor, 170);
        feedAzimuth(sensor, -170); // across the seam: a turn of 20 degrees
        // Only one angle appears: both rounds of twelve readings calibrate, and after re-enabling
        // 170 − (−170) gives 340.
        assertEquals(List.of(340L), angles());
    }

    @Test
    public void withoutTheSensorNothingRegisters() {
        build().enable();
        // With no sensor added beforehand, enable registers nothing, and disable afterwards still
        // returns normally.
        assertFalse(listener.canDetectOrientation());
        assertTrue(shadowOf(sensorManager()).getListeners().isEmpty());
        listener.disable();
    }

    @Test
    public void aRotatedScreenRemapsTheAxes() {
        Sensor sensor = addRotationVectorSensor();
        // The display is rotated before the listener is built and enabled.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        build().enable();
        feedTimes(12, sensor, 0);
        // Turned 45 degrees about the vertical, then tilted 60 degrees about the world's x axis:
        // the screen's up axis heads 26.57 degrees off, the unrotated one 63.43.
        feed(sensor, 0.46194f, -0.19134f, 0.33141f, 0.80010f);
        // The angle of 26.57 is reported as 27, so angles are rounded rather than truncated.
        assertEquals(List.of(27L), angles());
    }

    @Test
    public void eachAngleReachesNativeCodeWithTheHostHandle() {
        Sensor sensor = addRotationVectorSensor();
        build().enable();
        feedTimes(13, sensor, 0);
        // The thirteenth reading equals the reference, so it reports 0, paired with the 42 passed
        // as host in build().
        assertArrayEquals(new long[] {42, 0}, received().get(0));
    }
}
