/*
 * Shows air-pollution stations for one province on a map. The province name arrives as the
 * STATE_KEY extra and is shown in the header; when the map is ready a loading dialog appears and a
 * POST sends token, device id and province. A positive response is parsed into State models and
 * drawn as markers whose title is the pollution index and whose snippet is the station name.
 * Tapping a marker shows an info window colored by the index band, and the request is cancelled in
 * onDestroy.
 */
package com.jalnevik.activities;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalnevik.R;
import com.jalnevik.models.State;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapPollutionActivity extends FragmentActivity implements OnMapReadyCallback {
    public static final String STATE_KEY = "state_key";
    private final static String TAG = MapPollutionActivity.class.getSimpleName();

    /**
     * Assigned only in onMapReady, which is also the only place sendRequest is called, so the
     * response callbacks always find it set.
     */
    private GoogleMap map;
    private String state;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_pollution);
        setupView();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        // The loading dialog is created only here, before the request is sent, so both callbacks
        // can dismiss it.
        loadingDialog = Constants.getInstance().loadingDialog(this);
        sendRequest(state);
    }

    private void setupView() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        state = getIntent().getStringExtra(STATE_KEY);
        ((TextView) findViewById(R.id.tvHeader)).setText(state);
        findViewById(R.id.fiBack).setOnClickListener(view -> finish());
    }

    private void sendRequest(final String state) {
        appSharedPreferences preference = new appSharedPreferences(this);
        String url = getString(R.string.pollutionMapHost) + "/api/v3/aloodegi";
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                fetchDataResponse(response);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The dialog closes whether parsing succeeds or throws.
                loadingDialog.dismiss();
            }
        }, error -> {
            loadingDialog.dismiss();
            Log.d(VolleyLog.TAG, error.toString());
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preference.getString("tkn"));
                params.put("devid", preference.getString("devid"));
                params.put("state", state);

                return checkParams(params);
            }

            // Replaces null values with empty strings, since Volley cannot encode a null
            // parameter. Replacing the value of an existing key is not a structural change, so
            // iterating while calling put does not throw ConcurrentModificationException.
            private Map<String, String> checkParams(Map<String, String> map) {
                Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = it.next();
                    if (pairs.getValue() == null) {
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * The map is changed only when "res" is true and "list" is non-empty; otherwise the current
     * markers stay.
     */
    private void fetchDataResponse(String result) throws JSONException {
        JSONObject jObject = new JSONObject(result);
        if (jObject.getBoolean("res")) {
            JSONArray listArray = jObject.getJSONArray("list");
            if (listArray.length() > 0) {
                List<State> listState = new ArrayList<>();
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject item = listArray.getJSONObject(i);
                    State state = new State();
                    state.state = item.getString("state");
                    state.station = item.getString("station");
                    state.city = item.getString("city");
                    state.lat = item.getString("lat");
                    // The server field "lon" is read into lng.
                    state.lng = item.getString("lon");
                    state.index = item.getString("index");
                    state.date = item.getString("date");
                    listState.add(state);
                }
                setStateOnMap(listState);
            }
        }
    }

    private void setStateOnMap(List<State> listState) {
        try {
            // Clears earlier markers so a new result replaces the old one.
            map.clear();
            for (final State state : listState) {
                try {
                    map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                        @Override
                        public View getInfoWindow(Marker marker) {
                            View v = View.inflate(MapPollutionActivity.this, android.R.layout.simple_list_item_1, null);
                            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/isMobile.ttf");
                            ((TextView) v).setTypeface(typeface);
                            if (marker != null) {
                                TextView tv = v.findViewById(android.R.id.text1);
                                tv.setGravity(Gravity.CENTER);
                                tv.setTextColor(ContextCompat.getColor(MapPollutionActivity.this, R.color.white));
                                try {
                                    // The marker title holds the pollution index. A title that is
                                    // not an integer, or an index outside 0 to 500, leaves the
                                    // window without a label or background color.
                                    int n = Integer.valueOf(marker.getTitle());
                                    if (n >= 0 && n <= 50) {
                                        tv.setText(String.format("%s \n %s \n %s", "پاک", marker.getTitle(), marker.getSnippet()));
                                        tv.setBackgroundColor(ContextCompat.getColor(MapPollutionActivity.this, R.color.green_800));
                                    } else if (n >= 51 && n <= 100) {
                                        tv.setText(String.format("%s \n %s \n %s", "سالم", marker.getTitle(), marker.getSnippet()));
                                        tv.setBackgroundColor(ContextCompat.getColor(MapPollutionActivity.this, R.color.yellow_800));
                                    } else if (n >= 101 && n <= 150) {
                                        tv.setText(String.format("%s \n %s \n %s", "ناسالم/گروه های حساس", marker.getTitle(), marker.getSnippet()));
                                        tv.setBackgroundColor(ContextCompat.getColor(MapPollutionActivity.this, R.color.orange_800));
                                    } else if (n >= 151 && n <= 200) {
                                        tv.setText(String.format("%s \n %s \n %s", "ناسالم", marker.getTitle(), marker.getSnippet()));
                                        tv.setBackgroundColor(ContextCompat.getColor(MapPollutionActivity.this, R.color.red_800));
                                    } else if (n >= 201 && n <= 300) {
                                        tv.setText(String.format("%s \n %s \n %s", "بسیار ناسالم", marker.getTitle(), marker.getSnippet()));
                                        tv.setBackgroundColor(ContextCompat.getColor(MapPollutionActivity.this, R.color.purple_800));
                                    } else if (n >= 301 && n <= 500) {
                                        tv.setText(String.format("%s \n %s \n %s", "خطرناک", marker.getTitle(), marker.getSnippet()));
                                        tv.setBackgroundColor(ContextCompat.getColor(MapPollutionActivity.this, R.color.brown_800));
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            return v;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {
                            // Returning null here has no effect because getInfoWindow always
                            // returns a view, which then replaces the whole window.
                            return null;
                        }
                    });
                    // A station with an unparsable coordinate is skipped by the inner catch, and
                    // the rest are still drawn.
                    LatLng latLng = new LatLng(Double.valueOf(state.lat), Double.valueOf(state.lng));
                    map.addMarker(new MarkerOptions().position(latLng).title(state.index).snippet(state.station));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The camera moves to the first station at zoom level 10. The list is never empty
            // here, since fetchDataResponse checks its length.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(listState.get(0).lat), Double.valueOf(listState.get(0).lng)), 10));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending request so its callbacks do not touch the map or dialog after the
        // screen is gone.
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }
}
