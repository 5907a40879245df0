/*
 * Turns rotation vector sensor events into one whole-degree angle about the vertical axis,
 * measured against a reference taken after enabling. The constructor looks up the sensor and the
 * default display. enable registers an inner listener with the sensor manager, and disable removes
 * it. The listener's onSensorChanged remaps each reading to the current screen rotation,
 * calibrates on the first twelve events and then calls the abstract onOrientationChanged, which
 * subclasses supply. Calibration restarts on each enable and disable.
 */
package com.pelvanex;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * <p>
 * RotationAngleEventListener reports the device rotation angle in degrees,
 * taken from the rotation vector sensor and measured relative to the azimuth
 * read while calibrating after {@link #enable()}.
 * </p>
 */
public abstract class RotationAngleEventListener {
    private static final String TAG = "RotAngleEventListener";
    private static final boolean localLOGV = false;

    public static final int ANGLE_UNKNOWN = -1;

    /**
     * Created only when the sensor exists; it reads the outer class's display and calibration
     * fields on every event.
     */
    class SensorEventListenerImpl implements SensorEventListener {

        private Context mContext;

        public SensorEventListenerImpl(Context context) {

            mContext = context;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            // New arrays are made for each event; getOrientation fills values with azimuth, pitch
            // and roll in radians.
            float[] rotationMatrix = new float[9];
            float[] deviceOrientationRotationMatrix = new float[9];
            float[] values = new float[3];
            float orientationValuesInDegrees[] = new float[3]; // degrees

            SensorManager.getRotationMatrixFromVector(rotationMatrix,
                    event.values);

            // Remaps the device axes to match the current screen rotation, so the azimuth follows
            // the screen as it is shown.
            switch (mDisplay.getRotation()) {
                case Surface.ROTATION_0:
                    deviceOrientationRotationMatrix = rotationMatrix.clone();
                    break;
                case Surface.ROTATION_90:
                    SensorManager.remapCoordinateSystem(rotationMatrix,
                            SensorManager.AXIS_Y,
                            SensorManager.AXIS_MINUS_X, deviceOrientationRotationMatrix);
                    break;
                case Surface.ROTATION_180:
                    SensorManager.remapCoordinateSystem(rotationMatrix,
                            SensorManager.AXIS_MINUS_X,
                            SensorManager.AXIS_MINUS_Y, deviceOrientationRotationMatrix);
                    break;
                case Surface.ROTATION_270:
                    SensorManager.remapCoordinateSystem(rotationMatrix,
                            SensorManager.AXIS_MINUS_Y,
                            SensorManager.AXIS_X, deviceOrientationRotationMatrix);
                    break;
            }
            SensorManager.getOrientation(deviceOrientationRotationMatrix, values);
            //each value is measured in radians
            //i.e. converting radians to degrees
            for (int i = 0; i < 1; i++) {
                orientationValuesInDegrees[i] =
                  (float) Math.toDegrees(values[i]);
            }

            //during calibration keep the latest reading to use it as an offset in the following readings
            if (mCalibrationSteps < 12) {
                mInitialAzimuthValue = orientationValuesInDegrees[0];
                mCalibrationSteps++;
                return;
            }
            // Example: an azimuth of 30 with an offset of 50 gives -20, adding 360 gives 340, and
            // 360 - 340 reports 20; the result always lands in 0 to 359 and turns opposite to the
            // raw azimuth.
            int result = Math.round(orientationValuesInDegrees[0] -
                mInitialAzimuthValue);
            if (result < 0) {
                result += 360;
            }
            if (result != 0)
                result = 360 - result;
            onOrientationChanged(result);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private WindowManager mWindowManager;
    private Display mDisplay;
    private SensorEventListener mSensorEventListener;
    private boolean mEnabled = false;
    private int mRate;
    /**
     * Reference azimuth in degrees, set during calibration.
     */
    private float mInitialAzimuthValue=0;
    /**
     * Counts calibration events up to twelve; enable and disable reset it.
     */
    private int mCalibrationSteps = 0;

    public RotationAngleEventListener(Context context) {
       this(context, SensorManager.SENSOR_DELAY_NORMAL);
    }
    /**
     * rate is passed unchanged to registerListener, either as a SensorManager delay constant or as
     * a value in microseconds.
     */
    public RotationAngleEventListener(Context context, int rate) {
        mSensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        mRate = rate;
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        if (mSensor != null) {
            // Create listener only if sensors do exist
            mSensorEventListener = new SensorEventListenerImpl(context);
        }

        mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
    }

    /**
     * Does nothing when already enabled; resetting the step count first makes each new
     * registration recalibrate.
     */
    public void enable() {
        if (mSensor == null)
        {
            Log.w(TAG, "Cannot detect sensors. Not enabled");
        } else if (mEnabled == false) {
            mCalibrationSteps = 0;
            mSensorManager.registerListener(mSensorEventListener, mSensor,
                    mRate);
            mEnabled = true;
        }

    }

    /**
     * Unregisters only while enabled, so repeated calls do nothing; the reset also clears
     * calibration.
     */
    public void disable() {
        if (mSensor == null)
        {
            Log.w(TAG, "Cannot detect sensors. Invalid disable");
        } else if (mEnabled == true) {
            mCalibrationSteps = 0;
            mSensorManager.unregisterListener(mSensorEventListener);
            mEnabled = false;
        }
    }

    /**
     * Returns false when there is no rotation vector sensor, in which case enable and disable only
     * log a warning.
     */
    public boolean canDetectOrientation() {
        return mSensor != null;
    }

    /**
     * Called for each event after calibration, with an angle from 0 to 359.
     */
    public abstract void onOrientationChanged(int orientation);
}
