/*
 * Shows a scrollable list of newspaper front pages fetched from the server. onCreate sets up the
 * toolbar, creates the loading dialog and sends a POST with the stored token and device id. The
 * reply fills three parallel arrays, which initViews turns into list items for the adapter. A
 * false result or a network error closes the screen, while a reply that cannot be parsed only
 * shows an error toast. onDestroy cancels the request so no reply reaches a destroyed screen.
 */
package com.jalnevik.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.R;
import com.jalnevik.adapters.AdapterNewspaper;
import com.jalnevik.adapters.Items.ItemNewspaper;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.widgets.mToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsPapersAct extends AppCompatActivity {

    private static final String TAG = "NewsPapersAct";

    RecyclerView myRecycle;
    StringRequest request;
    /**
     * title, imageUrl and imageUrlThumb are parallel arrays: index i of each describes the same
     * newspaper. They are allocated together with the reply's list length, and initViews walks all
     * three using title.length.
     */
    String[] title;
    String[] imageUrl;
    String[] imageUrlThumb;
    /**
     * initViews appends to this list without clearing it, so it holds one entry per newspaper from
     * each reply handled.
     */
    List<ItemNewspaper> mList = new ArrayList<>();
    AdapterNewspaper adapter;
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newspapers_price);

        findViewById(R.id.fiSlideMenu).setVisibility(View.GONE);
        findViewById(R.id.vSpace).setVisibility(View.GONE);
        findViewById(R.id.fiSearch).setVisibility(View.GONE);
        findViewById(R.id.fiBack).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.tvCat)).setText(String.format(" : %s", "صفحه‌ی اول مطبوعات"));

        findViewById(R.id.fiBack).setOnClickListener(v -> finish());

        // The dialog is created before the request is sent so that both the success and error
        // callbacks can dismiss it; each checks isShowing first.
        loadingDialog = Constants.getInstance().loadingDialog(NewsPapersAct.this);

        this.getNewsPapers();
    }

    private void getNewsPapers() {
        appSharedPreferences preferences = new appSharedPreferences(this);
        String URL = preferences.getString("baseUrl") + "/newspapers";

        request = new StringRequest(Request.Method.POST, URL, response -> {
            if (loadingDialog.isShowing()) loadingDialog.dismiss();

            try {
                JSONObject jObj = new JSONObject(response);
                // Both base paths are read before the result flag is checked. If either key is
                // missing, a JSONException goes to the catch, which shows a toast and leaves the
                // screen open instead of finishing it.
                String basePic = jObj.getString("basePic");
                String baseThumbPic = jObj.getString("baseThumbPic");

                if (jObj.getBoolean("result")) {
                    JSONArray listArray = jObj.getJSONArray("list");
                    title = new String[listArray.length()];
                    imageUrl = new String[listArray.length()];
                    imageUrlThumb = new String[listArray.length()];

                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject res = listArray.getJSONObject(i);

                        title[i] = res.getString("title");
                        // The same picture name is joined to both bases. For example, basePic
                        // "/big/" and picture "a.jpg" give "/big/a.jpg" here, and with
                        // baseThumbPic "/small/" they give "/small/a.jpg" on the next line.
                        imageUrl[i] = basePic + res.getString("picture");
                        imageUrlThumb[i] = baseThumbPic + res.getString("picture");
                    }

                    this.initViews();
                } else {
                    // A false result closes the screen without any message to the user.
                    finish();
                }
            } catch (JSONException e) {
                // After a parse failure the screen stays open with no list, because initViews is
                // never reached.
                mToast.showErrorToast();
            }

        }, error -> {
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            mToast.showErrorToast();
            finish();

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                return params;
            }
        };

        // The tag lets onDestroy cancel this request through the queue as well as by its own
        // reference.
        VolleySingleton.getInstance().addToRequestQueue(request, TAG);
    }

    private void initViews() {
        myRecycle = findViewById(R.id.rcNewsPaper);

        for (int i = 0; i < title.length; i++) {
            mList.add(new ItemNewspaper(imageUrlThumb[i], imageUrl[i], title[i]));
        }

        adapter = new AdapterNewspaper(mList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        myRecycle.setLayoutManager(linearLayoutManager);

        myRecycle.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling on destroy keeps a late reply from touching views after the screen is gone.
        if (request != null) {
            request.cancel();
        }
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }
}
