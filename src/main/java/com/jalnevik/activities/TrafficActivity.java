/*
 * Shows a map with the traffic layer on, first centred on a fixed default. The map then moves to
 * the user's last known location, a geocoded search text or a place picked in the autocomplete
 * fragment. onStart asks for location permission or fetches the location. onMapReady stores the
 * map and fetches again, because the map arrives asynchronously after setupView requests it. The
 * floating button refetches the location when GPS is on, and otherwise offers to open the GPS
 * settings.
 */
package com.jalnevik.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalnevik.R;
import com.jalnevik.utile.SettingsUtil;

import java.io.IOException;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class TrafficActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    private static final String TAG = TrafficActivity.class.getSimpleName();

    /**
     * Request code passed to EasyPermissions with the location request.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 0;
    /**
     * Zoom used for every camera move on this screen.
     */
    private static final float DEFAULT_ZOOM = 15f;

    /**
     * Null until onMapReady; earlier callers rely on the try blocks around its use.
     */
    private GoogleMap mMap;
    private FusedLocationProviderClient client;
    private Location lastLocation;

    /**
     * Fallback centre used on first display and when no last location is known.
     */
    private static final LatLng DEFAULT_LOCATION = new LatLng(35.7166461, 51.3861783);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic);

        client = LocationServices.getFusedLocationProviderClient(this);

        setupView();
        initPlaceAutoComplete();

    }

    /**
     * Runs on each start. Without both location permissions it asks for them, otherwise it fetches
     * the location, even though the map may not be ready yet.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!checkLocationPermission()) {
            requestLocationPermission();
        } else {
            getLastLocation();
        }
    }

    /**
     * Handles the two views given this listener in setupView: the location button and the back
     * icon.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabMyLocation:
                if (SettingsUtil.isGps(this)) {
                    getLastLocation();
                } else {
                    // GPS is off, so no location is fetched; the dialog only offers to open the
                    // system GPS settings.
                    new MaterialDialog.Builder(this)
                            .title(R.string.text_caution)
                            .content(getString(R.string.message_gps_enable))
                            .contentColorRes(R.color.grey_800)
                            .positiveText(R.string.text_yes)
                            .negativeText(R.string.text_no)
                            .onPositive((dialog, which) -> SettingsUtil.showGpsSettings(this))
                            .onNegative((dialog, which) -> dialog.dismiss())
                            .show();
                }
                break;

            case R.id.fiBack:
                finish();
                break;
        }
    }

    /**
     * The built-in my-location button is hidden because fabMyLocation serves instead. The default
     * centre shows until getLastLocation replaces it with a real position.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.setTrafficEnabled(true);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_LOCATION, DEFAULT_ZOOM));
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        getLastLocation();
    }

    /**
     * Requests the map asynchronously, wires both clickable views and makes the search field
     * geocode its text on any editor action.
     */
    private void setupView() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        EditText searchLocation = findViewById(R.id.etSearchLocation);
        findViewById(R.id.fabMyLocation).setOnClickListener(this);
        findViewById(R.id.fiBack).setOnClickListener(this);

        searchLocation.bringToFront();
        // Looks up at most one address and moves the camera there. Empty text or no match leaves
        // the map as it is, and returning true consumes the action in every case.
        searchLocation.setOnEditorActionListener((textView, actionId, event) -> {
            String target = textView.getText().toString();
            if (!target.isEmpty()) {
                Geocoder geocoder = new Geocoder(this);
                try {
                    List<Address> addresses = geocoder.getFromLocationName(target, 1);
                    if (!addresses.isEmpty()){
                        Address address = addresses.get(0);
                        LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        });

    }

    /**
     * Uses the platform fragment manager because this autocomplete fragment is a framework
     * Fragment, unlike the support map fragment.
     */
    private void initPlaceAutoComplete() {
        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // Clears earlier markers so only the chosen place is marked.
                mMap.clear();
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), DEFAULT_ZOOM));
                mMap.addMarker(new MarkerOptions().position(place.getLatLng()));
                Log.i(TAG, "Place: " + place.getName());
            }

            @Override
            public void onError(Status status) {
                Log.i(TAG, "An error occurred: " + status);
            }
        });
    }

    /**
     * True only when both fine and coarse location are granted.
     */
    private boolean checkLocationPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void requestLocationPermission() {
        EasyPermissions.requestPermissions(this, getString(R.string.message_location_permission_rational),
                R.string.ok, R.string.cancel, LOCATION_PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    /**
     * Does nothing without permission. Otherwise it turns on the my-location layer and asks the
     * fused client for the last known location. The camera and a marker then move there, or to
     * DEFAULT_LOCATION when none is known.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        if (checkLocationPermission()) {
            // mMap can still be null when this runs from onStart before onMapReady; the exception
            // is logged and the fetch still goes ahead.
            try {
                if (!mMap.isMyLocationEnabled()){
                    mMap.setMyLocationEnabled(true);
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            // Bound to this activity, so the listener is removed when the activity stops.
            client.getLastLocation().addOnCompleteListener(this, task -> {
                try {
                    // A successful task can still yield null when no location is cached, so both
                    // cases fall back to the default centre.
                    if (task.isSuccessful() && task.getResult() != null) {
                        lastLocation = task.getResult();
                        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
                        mMap.addMarker(new MarkerOptions().position(latLng));
                    } else {
                        Log.d(TAG, "Current location is null. Using defaults.");
                        if (task.getException() != null) {
                            Log.e(TAG, "Exception: " + task.getException().toString());
                        }
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_LOCATION, DEFAULT_ZOOM));
                        mMap.addMarker(new MarkerOptions().position(DEFAULT_LOCATION));
                    }
                }
                catch (Exception be){
                    be.printStackTrace();
                }
            });
        }
    }
}
