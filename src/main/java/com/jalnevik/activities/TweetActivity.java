/*
 * Shows the tweets of one category. onCreate reads the category id from the launching intent,
 * builds the list and loading dialog in setupView, then posts a single request for page 1. The
 * Volley response is parsed by fetchDataResponse into Tweet objects that are appended to the
 * adapter. The loading dialog is dismissed on success, on a parse failure and on a network error
 * alike. setupView must run before sendRequest because both request callbacks use adapter and
 * loadingDialog, and every request carries TAG so onDestroy can cancel any still pending.
 */
package com.jalnevik.activities;

import android.app.Dialog;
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
import com.jalnevik.adapters.TweetAdapter;
import com.jalnevik.models.Tweet;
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

public class TweetActivity extends AppCompatActivity {

    private static final String TAG = "TweetActivity";
    /**
     * Intent extra key under which the caller passes the category id; TweetsCatActivity fills it
     * from the tapped category.
     */
    public static final String ID_KEY = "id";

    private TweetAdapter adapter;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tweet);

        // Without the extra the id falls back to 1, and that value is then sent as the cat
        // parameter.
        final int id = getIntent().getIntExtra(ID_KEY, 1);
        setupView();
        // Only page 1 is ever requested here; the id goes into the cat field, not the page field.
        sendRequest(1, id);
    }

    private void setupView() {

        findViewById(R.id.fiBack).setVisibility(View.VISIBLE);
        findViewById(R.id.fiBack).setOnClickListener(view -> finish());

        RecyclerView recyclerTweet = findViewById(R.id.recyclerTweet);
        recyclerTweet.setLayoutManager(new LinearLayoutManager(this));
        recyclerTweet.setHasFixedSize(true);

        adapter = new TweetAdapter(R.layout.item_tweet_activity);
        adapter.openLoadAnimation();
        recyclerTweet.setAdapter(adapter);

        // The dialog comes from the shared Constants instance and is dismissed by both request
        // callbacks.
        loadingDialog = Constants.getInstance().loadingDialog(this);
    }

    private void sendRequest(final int page, final int cat) {

        final appSharedPreferences info = new appSharedPreferences(this);

        // POST to the stored baseUrl plus /tweets/items; baseUrl is read from preferences when the
        // request is built, so it must already be saved by then.
        StringRequest stringRequest =
                new StringRequest(com.android.volley.Request.Method.POST,
                        info.getString("baseUrl") + "/tweets/items",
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
                        params.put("page", String.valueOf(page));
                        params.put("cat", String.valueOf(cat));
                        // The body fields are token, devid, page and cat, with any missing
                        // preference value sent as an empty string.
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

        // Items are added only when res is true; otherwise the response is ignored. A missing res,
        // items, basePicUrl, id, pic, caption or date key throws JSONException, which the response
        // callback catches.
        if (mainObject.getBoolean("res")) {
            final List<Tweet> tweets = new ArrayList<>();
            final String basePicUrl = mainObject.getString("basePicUrl");
            final JSONArray items = mainObject.getJSONArray("items");
            if (items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    final JSONObject o = items.getJSONObject(i);

                    final Tweet tweet = new Tweet();
                    tweet.id = o.getInt("id");
                    // The image URL is the response's basePicUrl joined to the item's pic, e.g.
                    // base/ plus a.jpg gives base/a.jpg.
                    tweet.image = String.format("%s%s", basePicUrl, o.getString("pic"));
                    tweet.caption = o.getString("caption");

                    String date = o.getJSONObject("date").getString("date");
                    try {
                        // Keeps the text before the first space of the nested date.date value,
                        // e.g. "X Y" becomes "X"; a value with no space is kept whole.
                        tweet.date = date.split(" ")[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                        tweet.date = "";
                    }

                    tweets.add(tweet);
                }

                // addData appends, so each response adds to the list instead of replacing it; an
                // empty items array adds nothing.
                adapter.addData(tweets);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests with this activity's tag so their callbacks do not run against
        // the view after it is gone.
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }
}
