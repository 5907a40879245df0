package com.welrinix.juce;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Stand-in for the app's native library (not here): keeps and prints what appNewIntent gets. */
@Implements(JuceActivity.class)
public class ShadowJuceActivity extends ShadowActivity {
    public final List<Intent> receivedIntents = new ArrayList<>();

    @Implementation
    protected void appNewIntent(Intent intent) {
        receivedIntents.add(intent);
        System.out.println("native appNewIntent: " + intent.toUri(0));
    }
}
