/*
 * Stand-in for Play services places' PlaceAutocompleteFragment: a framework Fragment placed in a
 * layout, whose view is a search field. On the keyboard's search action the text is resolved with
 * the platform Geocoder (first match) into a Place for the listener's onPlaceSelected; when nothing
 * is found, or the geocoder fails, the listener's onError is called instead.
 */
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class PlaceAutocompleteFragment extends Fragment {

    /** Status codes as Play services numbers them. */
    private static final int NETWORK_ERROR = 7;
    private static final int ERROR = 13;

    private PlaceSelectionListener listener;

    public PlaceAutocompleteFragment() {
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText search = new EditText(inflater.getContext());
        search.setHint(android.R.string.search_go);
        search.setSingleLine(true);
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH)
                return false;
            String query = textView.getText().toString().trim();
            if (!query.isEmpty() && listener != null)
                resolve(query);
            return true;
        });
        return search;
    }

    private void resolve(String query) {
        List<Address> addresses;
        try {
            addresses = new Geocoder(getActivity()).getFromLocationName(query, 1);
        } catch (IOException e) {
            listener.onError(new Status(NETWORK_ERROR, e.getMessage()));
            return;
        }
        if (addresses == null || addresses.isEmpty()) {
            listener.onError(new Status(ERROR, "No place found for " + query));
            return;
        }
        Address address = addresses.get(0);
        final LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
        final CharSequence name = address.getFeatureName() != null ? address.getFeatureName() : query;
        listener.onPlaceSelected(new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public CharSequence getName() {
                return name;
            }
        });
    }
}
