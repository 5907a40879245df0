/*
 * Launches the app as its launcher would, then drives it from system properties. Each URI in
 * "uris" arrives as a VIEW intent on the running activity. Each value in "azimuths" is fed as a
 * rotation-vector reading to a rotation-angle listener built on that activity. The static helpers
 * that add the sensor, build readings and deliver them are shared with the listener tests, which
 * follow the same order: add the sensor, build and enable the listener, then feed readings.
 */
package com.garvino.KRKApp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import com.pelvanex.JuceRotationAngleEventListener;
import com.welrinix.juce.JuceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The app's start under Robolectric, not a test of the suite: see the README. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it is live before any
        // intent is delivered.
        ActivityController<? extends JuceActivity> app = launch();
        for (String uri : values("uris")) {
            app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }
        // The sensor has to be added before the listener is built, or the listener finds no sensor
        // and never registers.
        Sensor sensor = addRotationVectorSensor();
        // The host handle comes from the "host" system property and falls back to 1 when that
        // property is missing or is not a number.
        JuceRotationAngleEventListener listener = new JuceRotationAngleEventListener(
                Long.getLong("host", 1), app.get(), SensorManager.SENSOR_DELAY_NORMAL);
        listener.enable();
        for (String azimuth : values("azimuths")) {
            feedAzimuth(sensor, Float.parseFloat(azimuth));
        }
        listener.disable();
    }

    /** Starts the activity that the package's launch intent names. */
    public static ActivityController<? extends JuceActivity> launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // The launch activity must extend JuceActivity, or asSubclass throws ClassCastException.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(JuceActivity.class), intent).setup();
    }

    public static Sensor addRotationVectorSensor() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    /** A flat device whose azimuth, as SensorManager.getOrientation gives it, is degrees. */
    public static void feedAzimuth(Sensor sensor, float degrees) {
        // This is a quaternion about the z axis by minus the given degrees: for 30, half is -15
        // degrees in radians, so the values are (0, 0, -0.2588, 0.9659).
        double half = Math.toRadians(-degrees) / 2;
        feed(sensor, 0, 0, (float) Math.sin(half), (float) Math.cos(half));
    }

    public static void feed(Sensor sensor, float... rotationVector) {
        // Every reading carries timestamp 1, and when no listener is registered the event reaches
        // nobody.
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(rotationVector).setTimestamp(1).build());
    }

    public static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
    }

    private static String[] values(String property) {
        String list = System.getProperty(property, "").trim();
        // A missing or blank property gives no values, and "a , b," splits to [a, b] because split
        // drops trailing empty strings.
        return list.isEmpty() ? new String[0] : list.split("\\s*,\\s*");
    }
}
