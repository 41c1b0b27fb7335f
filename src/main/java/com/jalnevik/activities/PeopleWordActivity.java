/*
 * Shows a paged list of messages that people have posted, plus a dialog for sending a new one.
 * sendRequest posts a page number. fetchDataResponse parses the reply into PeopleWord objects, and
 * setItems either replaces the list (page 1) or appends to it. The adapter's load-more callback
 * asks for the next page only while the latest page was full. The floating button opens the send
 * dialog, and sendPeopleWord posts the name and text, closing the dialog on success. Every request
 * is tagged with TAG so that onDestroy can cancel them all together.
 */
package com.jalnevik.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnevik.R;
import com.jalnevik.adapters.PeopleWordAdapter;
import com.jalnevik.application;
import com.jalnevik.models.PeopleWord;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.CustomLoadMoreView;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.widgets.MyEditText;
import com.jalnevik.widgets.mToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleWordActivity extends AppCompatActivity implements BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    public static final String TAG = "PeopleWordActivity";
    /**
     * This is the page-size threshold. A page with fewer than 10 items is taken as the last one.
     */
    private static final int TOTAL_COUNTER = 10;

    /**
     * countItem holds the size of the most recent page only. onLoadMoreRequested compares it with
     * TOTAL_COUNTER.
     */
    private int countItem = 0;

    private int currentItem = 0;
    /**
     * currentPage is the page most recently requested. It starts at 1 for the request made in
     * onCreate.
     */
    private int currentPage = 1;

    private PeopleWordAdapter adapter;
    private Dialog loadingDialog;

    Dialog dialog;

    MyEditText etName, etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_word);

        setupView();
        sendRequest(1);
    }

    @Override
    public void onLoadMoreRequested() {
        // For example, if the latest page held 7 items, 10 > 7, so paging ends and no further
        // request is sent. If it held 10 items, page 2 is requested.
        if (TOTAL_COUNTER > countItem) {
            adapter.loadMoreEnd(true);
        } else {
            // The page number goes up before the request is sent. If that request fails, the error
            // handler ends load-more, so the page is not retried.
            currentPage++;
            sendRequest(currentPage);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fabPeopleWord) {
            this.sendPeopleWordDialog();
        }
    }

    private void setupView() {
        findViewById(R.id.fiBack).setVisibility(View.VISIBLE);
        findViewById(R.id.fiBack).setOnClickListener(v -> finish());

        findViewById(R.id.fabPeopleWord).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerPeopleWord);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new PeopleWordAdapter(R.layout.item_people_word_activity);
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        adapter.setDuration(500);
        adapter.setNotDoAnimationCount(1);
        recyclerView.setAdapter(adapter);

        loadingDialog = Constants.getInstance().loadingDialog(this);
    }

    private void sendRequest(final int page) {
        appSharedPreferences preferences = new appSharedPreferences(this);
        String URL = preferences.getString("baseUrl") + "/peoplewords/list";

        StringRequest request = new StringRequest(Request.Method.POST, URL, response -> {
            try {
                this.fetchDataResponse(response);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the loading dialog whether parsing succeeded or threw.
                loadingDialog.dismiss();
            }

        }, error -> {
            loadingDialog.dismiss();
            Log.d(VolleyLog.TAG, error.toString());
            // Ending load-more on a network error stops the adapter from asking for more pages.
            adapter.loadMoreEnd(true);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("page", String.valueOf(page));
                return checkParams(params);
            }

            // checkParams replaces any null value with an empty string. Calling put on an existing
            // key does not change the HashMap's structure, so doing this while iterating entrySet
            // does not throw.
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
        JSONObject response = new JSONObject(responseText);
        // This reply's success flag is "res", whereas the send reply in sendPeopleWord uses
        // "result".
        boolean res = response.getBoolean("res");

        if (res) {
            List<PeopleWord> datas = new ArrayList<>();
            JSONArray data = response.getJSONArray("items");
            // An empty page calls no setItems; it ends the paging below.
            if (data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    PeopleWord item = new PeopleWord();
                    item.id = object.getInt("id");
                    item.name = object.getString("name");
                    item.content = object.getString("text");

                    datas.add(item);
                }

                setItems(datas);
                return;
            }
        }
        // This is reached when res is false or the items array is empty. Either way, paging ends.
        adapter.loadMoreEnd(true);
    }

    private void setItems(List<PeopleWord> items) {
        this.currentItem += items.size();
        // countItem is assigned rather than added to, so the load-more check only looks at the
        // latest page.
        this.countItem = items.size();

        // Page 1 replaces the adapter's data. Later pages are appended, and loadMoreComplete lets
        // the adapter fire onLoadMoreRequested again.
        if (currentPage == 1) {
            adapter.setNewData(items);
        } else {
            adapter.addData(items);
            adapter.loadMoreComplete();
        }
    }

    private void sendPeopleWordDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER);
        }

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimationBottom;

        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_send_people_word);
        dialog.show();
        // The dialog is made full screen only after show, once its window is in use.
        Constants.makeFullScreen(dialog);

        etName = dialog.findViewById(R.id.mtName);
        etName.init("", true, "نام شما");

        etContent = dialog.findViewById(R.id.mtContent);
        etContent.init("", true, "حرف شما ...");

        // When a user model is stored, the name field is prefilled with that user's name.
        if (application.preferences.getUserModel() != null)
            etName.editText.setText(application.preferences.getUserModel().getName());

        dialog.findViewById(R.id.tvSendPeopleWord).setOnClickListener(v -> {
            String error;
            // Both fields must have more than one character. Content is checked first, so if both
            // are too short only the content warning appears. For example, content "a" shows
            // wrongPeopleWord.
            if (etContent.editText.length() > 1) {
                if (etName.editText.length() > 1) {
                    // Arguments are passed content first and then name, matching sendPeopleWord's
                    // parameter order.
                    sendPeopleWord(etContent.getText(), etName.getText());
                } else {
                    error = getResources().getString(R.string.wrongName);
                    new mToast().showToast(error, "warning", 1500);
                }
            } else {
                error = getResources().getString(R.string.wrongPeopleWord);
                new mToast().showToast(error, "warning", 1500);
            }
        });
    }

    private void sendPeopleWord(final String content, final String author) {
        // The progress dialog cannot be cancelled, so input is blocked until either callback
        // closes it.
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setTitle(null);
        loading.setCancelable(false);
        String label = getString(R.string.pleaseWait);
        loading.setMessage(label);
        loading.show();

        appSharedPreferences preferences = new appSharedPreferences(this);
        String URL = preferences.getString("baseUrl") + "/peoplewords";

        final StringRequest request = new StringRequest(Request.Method.POST, URL, response -> {

            if (loading.isShowing()) {
                loading.cancel();
                loading.dismiss();
            }

            // If the reply cannot be parsed, nothing is shown: the progress dialog has already
            // closed and the send dialog stays open.
            try {
                JSONObject jOb = new JSONObject(response);
                final String message, msgType;

                if (!jOb.getBoolean("result")) {
                    msgType = "error";
                    message = getString(R.string.sendMessageError);

                } else {
                    msgType = "success";
                    message = "حرف شما با موفقیت ارسال گردید";
                }

                mToast toast = new mToast();
                toast.showToast(message, msgType, 2500);

                // The send dialog closes only on a true result, so after a failure the user's text
                // is still there to resend.
                if (jOb.getBoolean("result") && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            } catch (JSONException ignored) {
            }

        }, error -> {

            // The error path closes the progress dialog just as the success path does, then shows
            // the generic error toast.
            if (loading.isShowing()) {
                loading.cancel();
                loading.dismiss();
            }
            mToast.showErrorToast();
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("name", author);
                params.put("text", content);

                return checkParams(params);
            }

            // This is the same null-to-empty replacement used for the list request. It makes sure
            // each posted field has a non-null value.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // All requests tagged with TAG are cancelled, including a send in progress, once the
        // screen is gone.
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }
}
