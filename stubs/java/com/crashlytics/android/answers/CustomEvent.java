/*
 * Stand-in for Answers' CustomEvent: a named event with string attributes, which Answers sends
 * nowhere.
 */
package com.crashlytics.android.answers;

public class CustomEvent {

    public CustomEvent(String eventName) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
