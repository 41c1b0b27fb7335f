/*
 * Stand-in for Answers' SignUpEvent: a sign-up event with no attributes.
 */
package com.crashlytics.android.answers;

public class SignUpEvent {

    public SignUpEvent() {
    }
}
