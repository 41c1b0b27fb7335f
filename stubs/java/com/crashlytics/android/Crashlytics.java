/*
 * Stand-in for Crashlytics: the crash-reporting Fabric kit. Reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
