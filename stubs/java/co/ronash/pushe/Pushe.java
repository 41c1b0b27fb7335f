/*
 * Stand-in for the Pushe 1.x SDK's public entry point: initialize does nothing;
 * setNotificationListener keeps the app's listener, whose onCustomContentReceived is the
 * hook a push delivery calls with a message's custom JSON content (a test calls it through
 * getNotificationListener, as the push service would). Registers with no push service.
 */
package co.ronash.pushe;

import android.content.Context;

import org.json.JSONObject;

public class Pushe {

    private static NotificationListener notificationListener;

    public interface NotificationListener {
        void onCustomContentReceived(JSONObject customContent);
    }

    public static void initialize(Context context, boolean showGooglePlayDialog) {
    }

    public static void setNotificationListener(NotificationListener listener) {
        notificationListener = listener;
    }

    public static NotificationListener getNotificationListener() {
        return notificationListener;
    }
}
