/*
 * Keeps the newest intent as the activity's intent, then passes it to native code.
 */
package com.welrinix.juce;

import android.app.Activity;
import android.content.Intent;

public class JuceActivity  extends Activity
{
	@Override
	protected void onNewIntent(Intent intent)
	{
	    super.onNewIntent(intent);
	    setIntent(intent);
        appNewIntent(intent);
	}
    private native void appNewIntent(Intent intent);
}
