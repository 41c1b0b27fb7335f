/*
 * Stand-in for Fabric Answers: takes the events the app logs and sends nothing.
 */
package com.crashlytics.android.answers;

public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
    }

    public void logSignUp(SignUpEvent event) {
    }
}
