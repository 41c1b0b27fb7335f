/*
 * Shows a paged list of posts from the channel named in the intent under CHANNEL_KEY. onCreate
 * builds the list and asks for page 1. Each time the load-more footer appears, onLoadMoreRequested
 * asks for the next page, but only if the previous page held at least TOTAL_COUNTER items.
 * sendRequest posts to baseUrl + /telegram/channel-posts, and fetchDataResponse turns the items
 * into Telegram models. setItems then replaces the list for page 1 or appends later pages. An
 * error, a refusal or an empty page ends paging.
 */
package com.jalnevik.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnevik.R;
import com.jalnevik.adapters.TelegramAdapter;
import com.jalnevik.models.Telegram;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.CustomLoadMoreView;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelegramActivity extends AppCompatActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    public static final String CHANNEL_KEY = "channelKey";
    /**
     * Page-size threshold: a page with fewer items than this is treated as the last.
     */
    private static final int TOTAL_COUNTER = 5;
    /**
     * Size of the most recently added page. It stays 0 until a page arrives, so an early load-more
     * request ends paging.
     */
    private int countItem = 0;

    private static final String TAG = TelegramActivity.class.getSimpleName();

    /**
     * Raised only in onLoadMoreRequested; setItems reads it to choose between replacing and
     * appending.
     */
    private int currentPage = 1;
    private String channel;
    private TelegramAdapter adapter;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telegram);

        channel = getIntent().getStringExtra(CHANNEL_KEY);
        setupView();
        sendRequest(1);
    }
    /**
     * Example: page 1 returns 5 posts, so countItem is 5 and page 2 is requested; if page 2
     * returns 3, the next call ends paging.
     */
    @Override
    public void onLoadMoreRequested() {
        if(TOTAL_COUNTER > countItem){
            //it reached end of Data
            adapter.loadMoreEnd(true);  //true means gone
        }else{
            //load more items
            currentPage++;
            sendRequest(currentPage);
        }
    }

    /**
     * Items slide in over 500 ms, except the first, and the adapter is bound to the recycler for
     * load-more.
     */
    private void setupView(){

        ((TextView) findViewById(R.id.tvHeader)).setText(channel);

        findViewById(R.id.fiBack).setVisibility(View.VISIBLE);
        findViewById(R.id.fiBack).setOnClickListener(view -> finish());


        RecyclerView recycler = findViewById(R.id.recyclerTelegram);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setHasFixedSize(true);

        adapter = new TelegramAdapter(R.layout.item_telegram_activity);
        adapter.setOnLoadMoreListener(this, recycler);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        adapter.setDuration(500);
        adapter.setNotDoAnimationCount(1);
        recycler.setAdapter(adapter);

        // Created before the first request, because both response paths in sendRequest dismiss it.
        loadingDialog = Constants.getInstance().loadingDialog(this);
    }

    /**
     * pagination is captured by the anonymous request and sent as the page parameter.
     */
    private void sendRequest(int pagination){

        appSharedPreferences sp = new appSharedPreferences(this);
        final String url = sp.getString("baseUrl") + "/telegram/channel-posts";
        // Every outcome dismisses the loading dialog, and a parse failure also ends paging so the
        // footer does not keep spinning.
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, response -> {
            try {
                fetchDataResponse(response);
            } catch (JSONException e) {
                e.printStackTrace();
                adapter.loadMoreEnd(true);
            } finally {
                loadingDialog.dismiss();
            }
        }, error -> {
            loadingDialog.dismiss();
            Log.d(VolleyLog.TAG, error.toString());
            adapter.loadMoreEnd(true);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", sp.getString("tkn"));
                params.put("devid", sp.getString("devid"));
                params.put("page", String.valueOf(pagination));
                params.put("channel", channel);
                return checkParams(params);
            }
            // Replaces null values, such as a missing channel extra, with empty strings before
            // Volley encodes the body. Setting an existing key's value during the entry-set loop
            // is not a structural change, so the iteration is unaffected.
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

    /**
     * Cancelled Volley requests deliver no callbacks, so nothing touches the adapter after the
     * screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }

    /**
     * Expects res true and an items array, where each item has text, type and a nested date.date,
     * with pic optional. A missing required field throws JSONException back to sendRequest, which
     * ends paging.
     */
    private void fetchDataResponse(String response) throws JSONException {

        JSONObject mainObjJson = new JSONObject(response);
        if (mainObjJson.getBoolean("res")){

            JSONArray newsArray = mainObjJson.getJSONArray("items");

            if (newsArray.length()>0){
                List<Telegram> newsList = new ArrayList<>();

                for (int i = 0 ; i < newsArray.length() ; i++){
                    JSONObject obj = newsArray.getJSONObject(i);

                    Telegram telegram = new Telegram();
                    telegram.caption = obj.getString("text");
                    telegram.date = obj.getJSONObject("date").getString("date");

                    // Posts without a picture get an empty image string rather than null.
                    if(obj.has("pic"))
                        telegram.image = obj.getString("pic");
                    else
                        telegram.image = "";

                    telegram.type = obj.getString("type");
                    newsList.add(telegram);
                }

                setItems(newsList);
                // Returns early so a filled page does not fall through to loadMoreEnd.
                return;
            }
        }
        // A refused or empty page ends the paging, so the load-more footer stops.
        adapter.loadMoreEnd(true);
    }

    /**
     * countItem is set before the adapter changes, ready for the next load-more check. Later pages
     * are appended, and loadMoreComplete lets the footer trigger again.
     */
    private void setItems(List<Telegram> telegramList) {
        countItem = telegramList.size();
        if (currentPage == 1) {
            adapter.setNewData(telegramList);
        } else {
            adapter.addData(telegramList);
            adapter.loadMoreComplete();
        }
    }
}
