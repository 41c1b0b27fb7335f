/*
 * Stand-in for Fabric Answers: keeps every event it is handed, in order (CustomEvent and
 * SignUpEvent objects), readable through getEvents(). Sends nothing.
 */
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    private static final Answers instance = new Answers();

    private final List<Object> events = new ArrayList<>();

    public static Answers getInstance() {
        return instance;
    }

    public synchronized void logCustom(CustomEvent event) {
        events.add(event);
    }

    public synchronized void logSignUp(SignUpEvent event) {
        events.add(event);
    }

    public synchronized List<Object> getEvents() {
        return new ArrayList<>(events);
    }
}
