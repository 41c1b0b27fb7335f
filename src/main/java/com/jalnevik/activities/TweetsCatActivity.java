/*
 * Lists the tweet categories and opens TweetActivity for the one the user taps. onCreate builds
 * the list and loading dialog, then posts one request for all categories. The response is parsed
 * into TweetsCat objects that are appended to the adapter, and the dialog is dismissed on every
 * outcome. Category images are built from a basePicUrl stored in preferences, not from a value in
 * this response. Pending requests share TAG and are cancelled in onDestroy.
 */
package com.jalnevik.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.R;
import com.jalnevik.adapters.TweetsCatAdapter;
import com.jalnevik.models.TweetsCat;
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

public class TweetsCatActivity extends AppCompatActivity {

    private static final String TAG = "TweetsCatActivity";

    private TweetsCatAdapter adapter;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tweets_cat);

        setupView();
        sendRequest();
    }

    private void setupView() {

        findViewById(R.id.fiBack).setVisibility(View.VISIBLE);
        findViewById(R.id.fiBack).setOnClickListener(view -> finish());

        RecyclerView recyclerTweetsCat = findViewById(R.id.recyclerTweetsCat);
        recyclerTweetsCat.setLayoutManager(new LinearLayoutManager(this));
        recyclerTweetsCat.setHasFixedSize(true);

        adapter = new TweetsCatAdapter(R.layout.item_tweets_cat_activity);
        adapter.openLoadAnimation();
        // The lambda's adapter parameter shadows the field. The tapped item is cast to TweetsCat,
        // and its id is passed under TweetActivity.ID_KEY, which that screen sends as the cat
        // parameter.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            final Intent intent = new Intent(TweetsCatActivity.this, TweetActivity.class);
            intent.putExtra(TweetActivity.ID_KEY, ((TweetsCat) adapter.getItem(position)).id);
            startActivity(intent);
        });
        recyclerTweetsCat.setAdapter(adapter);

        // The dialog is created before the request is sent because both request callbacks dismiss
        // it.
        loadingDialog = Constants.getInstance().loadingDialog(this);
    }

    private void sendRequest() {

        final appSharedPreferences info = new appSharedPreferences(this);

        // POST to the stored baseUrl plus /tweets/categories, with only token and devid in the
        // body.
        StringRequest stringRequest =
                new StringRequest(com.android.volley.Request.Method.POST,
                        info.getString("baseUrl") + "/tweets/categories",
                        response -> {
                            try {
                                fetchDataResponse(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // The finally block dismisses the dialog whether parsing completes
                                // or throws JSONException.
                                loadingDialog.dismiss();
                            }
                        },
                        error -> {
                            loadingDialog.dismiss();
                            Log.d(VolleyLog.TAG, error.toString());
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        final Map<String, String> params = new HashMap<>();
                        params.put("token", info.getString("tkn"));
                        params.put("devid", info.getString("devid"));
                        // Any preference value that comes back null is sent as an empty string.
                        return checkParams(params);
                    }

                    // Replaces null values with empty strings.
                    private Map<String, String> checkParams(final Map<String, String> map) {
                        for (Map.Entry<String, String> pairs : map.entrySet()) {
                            if (pairs.getValue() == null) {
                                // Replacing the value of an existing HashMap key does not change
                                // the map's structure, so the entry loop carries on normally.
                                map.put(pairs.getKey(), "");
                            }
                        }
                        return map;
                    }
                };

        VolleySingleton.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    private void fetchDataResponse(final String response)
            throws JSONException {

        final JSONObject mainObject = new JSONObject(response);

        // Categories are added only when res is true. A missing res, items, id, name or pic key
        // throws JSONException, which the response callback catches.
        if (mainObject.getBoolean("res")) {
            final List<TweetsCat> tweetCats = new ArrayList<>();
            final JSONArray items = mainObject.getJSONArray("items");
            if (items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    final JSONObject o = items.getJSONObject(i);

                    final TweetsCat tweetsCat = new TweetsCat();
                    tweetsCat.id = o.getInt("id");
                    tweetsCat.name = o.getString("name");
                    // The prefix comes from preferences, unlike TweetActivity, which reads
                    // basePicUrl from the response; a new preferences wrapper is created for each
                    // item.
                    tweetsCat.image = new appSharedPreferences(this)
                            .getString("basePicUrl") + o.getString("pic");

                    tweetCats.add(tweetsCat);
                }

                // addData appends to whatever the adapter already holds; an empty items array adds
                // nothing.
                adapter.addData(tweetCats);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels this screen's pending requests so their callbacks do not run after it is gone.
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }
}
