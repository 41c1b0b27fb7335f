/*
 * Pushes a data map to registered observers; setChanged must come first or notifyObservers does
 * nothing.
 */
package com.jalnevik.utile;

import java.util.Map;
import java.util.Observable;

public class AppObservable extends Observable {

    public void setValue(Map<String, Object> data) {
        setChanged();
        notifyObservers(data);
    }
}
