/*
 * Stand-in for the Pushe 1.x SDK's public entry point: initialize records that the app started
 * Pushe. Registers with no push service.
 */
package co.ronash.pushe;

import android.content.Context;

public class Pushe {

    private static boolean initialized;

    public static void initialize(Context context, boolean showGooglePlayDialog) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
