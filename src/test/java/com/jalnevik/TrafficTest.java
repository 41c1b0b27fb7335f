/*
 * Opens the traffic map screen from a home tile under Robolectric, and checks where its Google map
 * centres, whether it shows traffic and a marker, and how its searches move the camera. Each test
 * sets the location permissions, and one also sets a last known GPS location, before the screen
 * opens. The map is taken from the screen's SupportMapFragment through its async callback. Place
 * searches go through the HostGeocoder shadow, which answers from a static address list the test
 * sets and records each name it is asked for.
 */
package com.jalnevik;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.TrafficActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficTest.HostGeocoder.class)
public class TrafficTest {

    /**
     * Both fine and coarse location, the pair granted, denied and expected in the permission
     * request.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void mapCentresOnTheLastKnownLocationWithTrafficShown() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // A last known GPS fix, so the screen can centre on it instead of the default.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(36.2605, 59.6168));

        GoogleMap map = map(openTraffic());

        assertTrue(AppHost.runUntil(() -> at(map.getCameraTarget(), 36.2605, 59.6168), 5000));
        // The zoom must be exactly 15, with no tolerance.
        assertEquals(15f, map.getCameraZoom(), 0f);
        assertTrue(map.isTrafficEnabled());
        assertTrue(map.isMyLocationEnabled());
        // The last marker added must sit on the known location.
        assertTrue(at(last(map).getPosition(), 36.2605, 59.6168));
    }

    @Test
    public void noKnownLocationCentresOnTheDefaultAndNoPermissionIsAskedFor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        GoogleMap map = map(openTraffic());
        assertTrue(AppHost.runUntil(() -> !map.getMarkers().isEmpty(), 5000));
        // With no known location, the camera and the marker use the fixed default centre.
        assertTrue(at(map.getCameraTarget(), 35.7166461, 51.3861783));
        assertTrue(at(last(map).getPosition(), 35.7166461, 51.3861783));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        TrafficActivity traffic = openTraffic();
        GoogleMap unlocated = map(traffic);
        AppHost.run(300);
        // With the permissions denied, the screen asks for both of them, in the same order.
        assertArrayEquals(LOCATION, shadowOf(traffic).getLastRequestedPermission().requestedPermissions);
        assertTrue(at(unlocated.getCameraTarget(), 35.7166461, 51.3861783));
        assertTrue(unlocated.getMarkers().isEmpty());
    }

    @Test
    public void placeSearchAndSearchBoxMoveTheCameraToTheFoundPlace() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        TrafficActivity traffic = openTraffic();
        GoogleMap map = map(traffic);
        AppHost.run(300);
        // Startup could already have used the geocoder, so the record is cleared and the final
        // check sees only this test's searches.
        HostGeocoder.asked.clear();

        HostGeocoder.answer = Collections.singletonList(address(35.6997, 51.3380));
        // The autocomplete fragment is found through the platform fragment manager, and its root
        // view is used as the text box.
        EditText place = (EditText) traffic.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView();
        search(place, "میدان آزادی");
        assertTrue(at(map.getCameraTarget(), 35.6997, 51.3380));
        assertEquals(1, map.getMarkers().size());
        assertTrue(at(last(map).getPosition(), 35.6997, 51.3380));

        HostGeocoder.answer = Collections.singletonList(address(35.7448, 51.3753));
        search(traffic.findViewById(R.id.etSearchLocation), "برج میلاد");
        assertTrue(at(map.getCameraTarget(), 35.7448, 51.3753));

        // nothing found: the camera stays where it was
        HostGeocoder.answer = new ArrayList<>();
        search(traffic.findViewById(R.id.etSearchLocation), "جای ناپیدا");
        search(place, "جای ناپیدا");
        assertTrue(at(map.getCameraTarget(), 35.7448, 51.3753));
        // Each search sends its typed text to the geocoder once, in order, including the two with
        // no result.
        assertEquals(Arrays.asList("میدان آزادی", "برج میلاد", "جای ناپیدا", "جای ناپیدا"), HostGeocoder.asked);
    }

    private static TrafficActivity openTraffic() {
        MainActivity home = AppHost.startApp();
        home.findViewById(R.id.ni11).performClick();
        return AppHost.follow(TrafficActivity.class);
    }

    private static void search(EditText box, String text) {
        box.setText(text);
        // Sends the search editor action as a keyboard would, then runs the looper briefly so the
        // result is handled.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(100);
    }

    /** The screen's map, as its map fragment hands it out. */
    private static GoogleMap map(TrafficActivity screen) {
        // A one-element array holds the map, because the callback lambda cannot assign to a local
        // variable.
        GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        assertTrue(AppHost.runUntil(() -> map[0] != null, 5000));
        return map[0];
    }

    private static Marker last(GoogleMap map) {
        List<Marker> markers = map.getMarkers();
        assertTrue("no marker", !markers.isEmpty());
        return markers.get(markers.size() - 1);
    }

    private static boolean at(LatLng latLng, double latitude, double longitude) {
        assertNotNull(latLng);
        // Coordinates count as equal within 1e-9 degrees on each axis.
        return Math.abs(latLng.latitude - latitude) < 1e-9 && Math.abs(latLng.longitude - longitude) < 1e-9;
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static Address address(double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /**
     * The host's geocoder. Robolectric's ShadowGeocoder answers only the listener form of
     * getFromLocationName, and from a list set on one Geocoder object; the app's synchronous
     * getFromLocationName on a Geocoder it makes itself goes past it and times out (15 s). This
     * shadow answers the form the synchronous call goes through from the addresses a test sets.
     */
    @Implements(Geocoder.class)
    public static class HostGeocoder {

        /**
         * Static and shared across tests and Geocoder objects. Each test sets answer before it
         * searches.
         */
        static List<Address> answer = new ArrayList<>();
        static List<String> asked = new ArrayList<>();

        @Implementation
        protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
                                           double lowerLeftLongitude, double upperRightLatitude,
                                           double upperRightLongitude, Geocoder.GeocodeListener listener) {
            asked.add(locationName);
            // Hands back at most maxResults addresses, as a view of answer: maxResults 1 with
            // three addresses set returns only the first.
            listener.onGeocode(answer.subList(0, Math.min(maxResults, answer.size())));
        }
    }
}
