/*
 * Tests the pollution screens: a province list built from the server's pollution stations, and a
 * map that marks one province's stations. Home item ni10 opens the list, and tapping a row opens
 * the map activity, whose GoogleMap the map helper takes from the map fragment. Each marker's info
 * window, which comes from the app's adapter, must show the band label, the index and the station
 * name joined by " \n ", on a background colour that depends on the band. One test adds stations
 * at both edges of every band, plus one with a latitude that isn't a number, while holding the
 * server's lock, and removes them again in finally. Another leaves both screens while they load.
 */
package com.jalnevik;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.MapPollutionActivity;
import com.jalnevik.activities.PollutionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import newsserver.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PollutionTest {

    @Test
    public void provincesListedAndAProvincesStationsMarkedWithTheirBands() {
        MainActivity home = AppHost.startApp();
        home.findViewById(R.id.ni10).performClick();
        PollutionActivity pollution = AppHost.follow(PollutionActivity.class);
        RecyclerView list = pollution.findViewById(R.id.recyclePollutionState);
        // LinkedHashSet drops repeated provinces but keeps the order they first appear in, so
        // states A, B, A give [A, B], which is the order the list must show.
        Set<String> provinces = new LinkedHashSet<>();
        for (JsonElement station : pollutionData()) {
            provinces.add(station.getAsJsonObject().get("state").getAsString());
        }
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == provinces.size(), 20000));
        assertEquals(new ArrayList<>(provinces), AppHost.texts(list));

        AppHost.tapRow(list, "تهران");
        MapPollutionActivity map = AppHost.follow(MapPollutionActivity.class);
        assertEquals("تهران", ((TextView) map.findViewById(R.id.tvHeader)).getText().toString());
        GoogleMap google = map(map);
        List<JsonObject> stations = stations("تهران");
        // Markers are checked by index against the stations in server array order, so the map must
        // add them in that order.
        assertTrue(AppHost.runUntil(() -> google.getMarkers().size() == stations.size(), 20000));

        for (int i = 0; i < stations.size(); i++) {
            JsonObject station = stations.get(i);
            Marker marker = google.getMarkers().get(i);
            assertEquals(station.get("lat").getAsDouble(), marker.getPosition().latitude, 1e-9);
            assertEquals(station.get("lon").getAsDouble(), marker.getPosition().longitude, 1e-9);
            String index = station.get("index").getAsString();
            // Only two labels are expected, split at 150, so this province's stations must all
            // have indexes from 101 to 200.
            String band = Integer.parseInt(index) <= 150 ? "ناسالم/گروه های حساس" : "ناسالم";
            assertEquals(band + " \n " + index + " \n " + station.get("station").getAsString(), infoWindow(google, marker).getText().toString());
        }
        // The camera is expected to sit on the first station at zoom 10.
        assertEquals(stations.get(0).get("lat").getAsDouble(), google.getCameraTarget().latitude, 1e-9);
        assertEquals(10f, google.getCameraZoom(), 0f);
    }

    @Test
    public void indexBandEdgesAndAStationWithBadCoordinatesSkipped() {
        String province = "استان مرزها";
        // Each row holds an index, its expected band label and its colour resource; neighbouring
        // indexes such as 50 and 51 fall in different bands. 501 is past the last band, so its
        // window is expected to be empty and to have no background.
        Object[][] bands = {
                {"0", "پاک", R.color.green_800}, {"50", "پاک", R.color.green_800},
                {"51", "سالم", R.color.yellow_800}, {"100", "سالم", R.color.yellow_800},
                {"101", "ناسالم/گروه های حساس", R.color.orange_800}, {"150", "ناسالم/گروه های حساس", R.color.orange_800},
                {"151", "ناسالم", R.color.red_800}, {"200", "ناسالم", R.color.red_800},
                {"201", "بسیار ناسالم", R.color.purple_800}, {"300", "بسیار ناسالم", R.color.purple_800},
                {"301", "خطرناک", R.color.brown_800}, {"500", "خطرناک", R.color.brown_800},
                {"501", null, 0}};
        NewsServer server = AppHost.server();
        JsonArray data = pollutionData();
        List<JsonElement> seeded = new ArrayList<>();
        for (Object[] band : bands) {
            // The latitude is "35." followed by the index, for example 35.101 for index 101, which
            // gives each station its own position.
            seeded.add(station(province, "ایستگاه " + band[0], "35." + band[0], "51.4", (String) band[0]));
        }
        // This latitude can't be read as a number, so no marker is expected for it and the marker
        // total stays bands.length.
        seeded.add(station(province, "ایستگاه بی‌مختصات", "نامعلوم", "51.4", "60"));
        // Changes to the shared array are made while holding the server's lock, the same lock it
        // answers under.
        synchronized (server) {
            seeded.forEach(data::add);
        }
        try {
            MainActivity home = AppHost.startApp();
            home.findViewById(R.id.ni10).performClick();
            PollutionActivity pollution = AppHost.follow(PollutionActivity.class);
            RecyclerView list = pollution.findViewById(R.id.recyclePollutionState);
            assertTrue(AppHost.runUntil(() -> AppHost.texts(list).contains(province), 20000));
            AppHost.tapRow(list, province);
            MapPollutionActivity map = AppHost.follow(MapPollutionActivity.class);
            GoogleMap google = map(map);
            assertTrue(AppHost.runUntil(() -> google.getMarkers().size() == bands.length, 20000));
            // Waits a little longer to show that no extra marker, such as one for the bad station,
            // turns up late.
            AppHost.run(300);
            assertEquals(bands.length, google.getMarkers().size());

            for (int i = 0; i < bands.length; i++) {
                Marker marker = google.getMarkers().get(i);
                TextView window = infoWindow(google, marker);
                if (bands[i][1] == null) {
                    assertEquals("", window.getText().toString());
                    assertEquals(null, window.getBackground());
                } else {
                    // For row 51 the window must read the label for 51, then 51, then the station
                    // name built from 51, joined by " \n ".
                    assertEquals(bands[i][1] + " \n " + bands[i][0] + " \n ایستگاه " + bands[i][0], window.getText().toString());
                    assertEquals(ContextCompat.getColor(map, (Integer) bands[i][2]), ((ColorDrawable) window.getBackground()).getColor());
                }
            }
        } finally {
            synchronized (server) {
                seeded.forEach(data::remove);
            }
        }
    }

    @Test
    public void provincesAndStationsLeftWhileLoadingComeOnReturn() {
        MainActivity home = AppHost.startApp();
        home.findViewById(R.id.ni10).performClick();
        // followLeavingAtOnce leaves the list as soon as it starts, so the provinces have to
        // appear after the return.
        RecyclerView list = AppHost.followLeavingAtOnce(PollutionActivity.class).get().findViewById(R.id.recyclePollutionState);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(list).contains("تهران"), 20000));
        AppHost.tapRow(list, "تهران");
        ActivityController<MapPollutionActivity> screen;
        // the map gets ready and asks for the stations; the server answers under its lock, so after the return
        synchronized (AppHost.server()) {
            screen = AppHost.leaveAndReturn(Robolectric.buildActivity(MapPollutionActivity.class, AppHost.nextStarted()).setup());
        }
        GoogleMap google = map(screen.get());
        // The marker count is compared with the server's stations for the tapped province, which
        // arrive only after the lock is released.
        assertTrue(AppHost.runUntil(() -> google.getMarkers().size() == stations("تهران").size(), 20000));
    }

    private static JsonArray pollutionData() {
        return AppHost.server().getData().getAsJsonArray("pollution");
    }

    /**
     * Stations come back in server array order, the order the markers are checked in.
     */
    private static List<JsonObject> stations(String province) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement station : pollutionData()) {
            if (station.getAsJsonObject().get("state").getAsString().equals(province)) {
                out.add(station.getAsJsonObject());
            }
        }
        return out;
    }

    /**
     * Every value is stored as a string, lat and lon included, so a latitude that isn't a number
     * can be seeded; city is set to the province name.
     */
    private static JsonObject station(String province, String name, String lat, String lon, String index) {
        JsonObject station = new JsonObject();
        station.addProperty("state", province);
        station.addProperty("station", name);
        station.addProperty("city", province);
        station.addProperty("lat", lat);
        station.addProperty("lon", lon);
        station.addProperty("index", index);
        return station;
    }

    /** The screen's map, as its map fragment hands it out. */
    private static GoogleMap map(MapPollutionActivity screen) {
        // A one-element array lets the callback store the map; getMapAsync delivers it later,
        // which is why the code waits until it is set.
        GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        assertTrue(AppHost.runUntil(() -> map[0] != null, 5000));
        return map[0];
    }

    /** The info window the map shows for the marker, from the app's adapter. */
    private static TextView infoWindow(GoogleMap google, Marker marker) {
        assertNotNull(google.getInfoWindowAdapter());
        return (TextView) google.getInfoWindowAdapter().getInfoWindow(marker);
    }
}
