/*
 * Stand-in for Play services places' PlaceSelectionListener: told which place the user picked, or
 * why none was found.
 */
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {

    void onPlaceSelected(Place place);

    void onError(Status status);
}
