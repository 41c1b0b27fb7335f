/*
 * Stand-in for Play services maps' UiSettings: the map's control switches, which the stand-in map
 * does not draw.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
