package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the Fabric crash-reporting service, which is not served here: with() starts no
 * reporting and sends nothing.
 */
public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
    }
}
