/*
 * Stand-in for the OneSignal 3 SDK: startInit(...)...init() keeps the settings it was given.
 * Registers with no push service and fetches nothing.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    private static Builder settings;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** The settings of the last init() call, or null before it. */
    public static Builder getSettings() {
        return settings;
    }

    public static class Builder {

        private OSInFocusDisplayOption inFocusDisplayOption;
        private boolean unsubscribeWhenNotificationsAreDisabled;

        private Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            inFocusDisplayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public void init() {
            settings = this;
        }

        public OSInFocusDisplayOption getInFocusDisplayOption() {
            return inFocusDisplayOption;
        }

        public boolean getUnsubscribeWhenNotificationsAreDisabled() {
            return unsubscribeWhenNotificationsAreDisabled;
        }
    }
}
