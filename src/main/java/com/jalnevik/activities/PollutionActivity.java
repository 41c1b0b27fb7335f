/*
 * Lists the states that have pollution data and opens a map screen for the state the user taps.
 * sendRequest posts the stored token and device id. fetchDataResponse reads a top-level JSON array
 * of objects with a "state" key and hands the names to the adapter. A tap puts the chosen name
 * into the intent for MapPollutionActivity. onDestroy cancels the pending request by TAG.
 */
package com.jalnevik.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.R;
import com.jalnevik.adapters.StatePollutionAdapter;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollutionActivity extends AppCompatActivity {

    private static final String TAG = "PollutionActivity";

    private StatePollutionAdapter adapter;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pollution);

        setupView();
        sendRequest();
    }

    private void setupView() {
        findViewById(R.id.fiBack).setVisibility(View.VISIBLE);
        findViewById(R.id.fiBack).setOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.recyclePollutionState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);

        adapter = new StatePollutionAdapter(R.layout.item_pollution_list);
        adapter.openLoadAnimation();
        recyclerView.setAdapter(adapter);

        // The lambda's adapter parameter shadows the field. The item is cast to String because
        // fetchDataResponse fills the adapter only with state names.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            String stateName = (String) adapter.getItem(position);

            Intent intent = new Intent(this, MapPollutionActivity.class);
            // MapPollutionActivity reads the chosen state name from the intent using STATE_KEY.
            intent.putExtra(MapPollutionActivity.STATE_KEY, stateName);
            startActivity(intent);
        });

        loadingDialog = Constants.getInstance().loadingDialog(this);
    }

    private void sendRequest() {
        appSharedPreferences preferences = new appSharedPreferences(this);
        // This screen uses the apiHost setting, not the stored baseUrl used by the other screens.
        String URL = getString(R.string.apiHost) + "/api/v3/aloodegi/states";

        StringRequest request = new StringRequest(Request.Method.POST, URL, response -> {
            try {
                this.fetchDataResponse(response);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The loading dialog closes whether or not parsing succeeded.
                loadingDialog.dismiss();
            }

        }, error -> {
            // A network error is only logged. The list stays empty and the user sees no message.
            loadingDialog.dismiss();
            Log.d(VolleyLog.TAG, error.toString());
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));

                return checkParams(params);
            }

            // checkParams replaces any null token or device id with an empty string. Changing
            // values of existing keys while iterating is allowed for HashMap.
            private Map<String, String> checkParams(Map<String, String> map) {
                for (Map.Entry<String, String> pairs : map.entrySet()) {
                    if (pairs.getValue() == null) {
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }
        };

        VolleySingleton.getInstance().addToRequestQueue(request, TAG);
    }

    private void fetchDataResponse(String responseText) throws JSONException {
        // Unlike the other screens, this reply is a bare JSON array with no result flag. A reply
        // that is a JSON object throws here and is caught in sendRequest.
        JSONArray response = new JSONArray(responseText);

        // An empty array leaves the adapter's current data unchanged.
        if (response.length() > 0) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                JSONObject object = response.getJSONObject(i);
                items.add(object.getString("state"));
            }

            adapter.setNewData(items);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any pending states request when the screen is gone, so no reply is applied to
        // it.
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }
}
