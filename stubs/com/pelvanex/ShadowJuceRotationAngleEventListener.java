package com.pelvanex;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the app's native library (not here): keeps and prints each {host, angle}. */
@Implements(JuceRotationAngleEventListener.class)
public class ShadowJuceRotationAngleEventListener {
    public final List<long[]> receivedAngles = new ArrayList<>();

    @Implementation
    protected void deviceRotationAngleChanged(long host, int value) {
        receivedAngles.add(new long[] {host, value});
        System.out.println("native deviceRotationAngleChanged: host " + host + ", angle " + value);
    }
}
