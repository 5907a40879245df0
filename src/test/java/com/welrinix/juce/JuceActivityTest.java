/*
 * Checks that the package's launch intent opens an activity in the app's package. It also checks
 * that an intent delivered to the running activity becomes that activity's current intent and
 * reaches appNewIntent exactly once, as recorded by the Robolectric shadow.
 */
package com.welrinix.juce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.garvino.KRKApp.BuildConfig;
import com.garvino.KRKApp.Start;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class JuceActivityTest {

    @Test
    public void launchIntentStartsJuceActivityInTheAppPackage() throws Exception {
        // launch() resolves the activity class from the launch intent, so this test also fails if
        // that class is not a JuceActivity.
        assertEquals(BuildConfig.APPLICATION_ID, Start.launch().get().getPackageName());
    }

    @Test
    public void newIntentBecomesTheIntentAndReachesNativeCode() throws Exception {
        ActivityController<? extends JuceActivity> app = Start.launch();
        JuceActivity activity = app.get();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("krkapp://open/song"));
        app.newIntent(intent);

        assertSame(intent, activity.getIntent());
        // The launch itself records nothing here, and only the delivered intent appears, as the
        // same instance.
        assertEquals(List.of(intent), ((ShadowJuceActivity) Shadow.extract(activity)).receivedIntents);
        // A standard launch mode would start another activity instead of handing the intent on.
        assertNotEquals(ActivityInfo.LAUNCH_MULTIPLE, activity.getPackageManager()
                .getActivityInfo(activity.getComponentName(), 0).launchMode);
    }
}
