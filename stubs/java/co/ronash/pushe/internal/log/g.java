/*
 * Stand-in for Pushe's obfuscated logger, as co/ronash/pushe/config/a.java calls it: c logs an
 * error with its throwable.
 */
package co.ronash.pushe.internal.log;

import android.util.Log;

public class g {

    private static final String TAG = "Pushe";

    public static void c(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
