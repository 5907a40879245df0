/*
 * Forwards each rotation angle from the base listener to native code, along with the long host
 * value given at construction.
 */
package com.pelvanex;

import android.content.Context;

public class JuceRotationAngleEventListener extends RotationAngleEventListener {
    private long host;

   public JuceRotationAngleEventListener (long h, Context context, int rate)
    {
       super(context, rate);
       host = h;
    }

    public void onOrientationChanged (int orientation) {
       deviceRotationAngleChanged (host, orientation);
    }

    private native void deviceRotationAngleChanged (long host, int value);
}
