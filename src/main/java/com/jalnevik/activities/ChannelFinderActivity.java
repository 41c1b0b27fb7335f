/*
 * Lists the channels returned by the app server, one page at a time, and lets the user add
 * another. onCreate builds the list and asks for page 1. The adapter's load-more callback then
 * asks for later pages as long as the last page was full. Each response goes through
 * fetchDataResponse into setItems, which replaces or appends items depending on currentPage.
 * Adding a channel goes through four steps: a dialog, a local duplicate check against the cached
 * items, a Telegram Bot API lookup that confirms the channel exists, and a server POST that, on
 * success, resets to page 1 and reloads. Every request carries TAG so onDestroy can cancel
 * whatever is still in flight.
 */
package com.jalnevik.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnevik.R;
import com.jalnevik.adapters.ChannelFinderAdapter;
import com.jalnevik.models.ChannelFinder;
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

public class ChannelFinderActivity extends AppCompatActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Volley tag shared by every request this screen queues, so onDestroy can cancel all of them in
     * one call.
     */
    private static final String TAG = "ChannelFinderActivity";
    /**
     * Size of a full server page; a page with fewer items is taken as the last one.
     */
    private static final int TOTAL_COUNTER = 20;

    /**
     * Item count of the most recently parsed page, written by setItems and read by
     * onLoadMoreRequested.
     */
    private int countItem = 0;
    /**
     * Page last requested; while it is 1, the next parsed result replaces the list instead of
     * being appended.
     */
    private int currentPage = 1;
    /**
     * Add-channel dialog, kept in a field so a successful add response can dismiss it.
     */
    private Dialog dialog;
    private ChannelFinderAdapter adapter;
    private MyEditText etName;
    private MyEditText etContent;
    /**
     * Open from the Telegram lookup until the add request finishes; every success, error and parse
     * path closes it.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in setupView and dismissed on every outcome of the list request.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_finder);
        // setupView must run first because it creates the adapter and loadingDialog that
        // sendRequest's callbacks use.
        setupView();
        sendRequest(1);
    }

    @Override
    public void onLoadMoreRequested() {
        // A page shorter than a full page means there is nothing more to load
        if (TOTAL_COUNTER > countItem) {
            adapter.loadMoreEnd(true);
        } else {
            // The pre-increment updates currentPage before the request, so setItems appends.
            // Example: page 1 returns 20 items, so countItem is 20 and page 2 is requested; if
            // page 2 returns 7, the next call ends loading.
            sendRequest(++currentPage);
        }
    }

    private void setupView() {
        findViewById(R.id.fiBack).setVisibility(View.VISIBLE);
        findViewById(R.id.fiBack).setOnClickListener(v -> finish());
        findViewById(R.id.fabAddChannel).setOnClickListener(v -> showAddChannelDialog());
        RecyclerView recyclerView = findViewById(R.id.recycleChannelFinder);
        recyclerView.setLayoutManager(new LinearLayoutManager(ChannelFinderActivity.this));
        recyclerView.setHasFixedSize(true);
        adapter = new ChannelFinderAdapter(R.layout.item_channel_finder_activity);
        // Binds this activity as the load-more listener for the recycler view, which leads to
        // onLoadMoreRequested being called as the list end is reached.
        adapter.setOnLoadMoreListener(ChannelFinderActivity.this, recyclerView);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        adapter.setDuration(500);
        adapter.setNotDoAnimationCount(1);
        // Opens TelegramActivity with the tapped channel's name, already stripped of '@', under
        // channelKey; this.adapter is written out because the lambda parameter shadows the field.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(ChannelFinderActivity.this, TelegramActivity.class);
            intent.putExtra(TelegramActivity.CHANNEL_KEY, this.adapter.getItem(position).name);
            startActivity(intent);
        });
        recyclerView.setAdapter(adapter);
        loadingDialog = Constants.getInstance().loadingDialog(this);
    }

    /**
     * POSTs token, device id and page number to the channel-list endpoint under the stored
     * baseUrl. A parse failure or network error ends load-more so the footer stops. loadingDialog
     * is dismissed either by the finally block or by the error callback.
     */
    private void sendRequest(int page) {
        appSharedPreferences preferences = new appSharedPreferences(this);
        String url = preferences.getString("baseUrl") + "/telegram/channels-list";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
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
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("page", String.valueOf(page));
                return checkParams(params);
            }

            // Replaces null preference values with empty strings so the encoded body never holds
            // null; overwriting an existing key leaves the HashMap's structure unchanged while the
            // loop iterates.
            private Map<String, String> checkParams(Map<String, String> params) {
                for (Map.Entry<String, String> pairs : params.entrySet()) {
                    if (pairs.getValue() == null) {
                        params.put(pairs.getKey(), "");
                    }
                }
                return params;
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Expects {res, items}. When res is false or items is empty, the items are left as they are and
     * the paging ends. A missing image or member becomes an empty string, and lastUpdate is read
     * from the nested date.date field. A missing channel or date key throws JSONException, which
     * the caller turns into loadMoreEnd.
     */
    private void fetchDataResponse(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.getBoolean("res")) {
            List<ChannelFinder> channelFinderList = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            // The raw items array is cached for the add dialog's duplicate check; each page
            // overwrites it, so it holds only the page fetched last.
            new appSharedPreferences(ChannelFinderActivity.this).setString("channelList", jsonArray.toString());
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    ChannelFinder channelFinder = new ChannelFinder();
                    if (jObj.has("image")) {
                        channelFinder.image = jObj.getString("image");
                    } else {
                        channelFinder.image = "";
                    }
                    // replace removes every '@' in the value, not only a leading one.
                    channelFinder.name = jObj.getString("channel").replace("@", "");
                    channelFinder.lastUpdate = jObj.getJSONObject("date").getString("date");
                    if (jObj.has("member")) {
                        channelFinder.member = jObj.getString("member");
                    } else {
                        channelFinder.member = "";
                    }
                    channelFinderList.add(channelFinder);
                }
                setItems(channelFinderList);
                return;
            }
        }
        adapter.loadMoreEnd(true);
    }

    /**
     * Records the page size for the next load-more decision. It then replaces the data on page 1,
     * which also covers the reload after an add, or appends and marks the load-more round
     * complete.
     */
    private void setItems(List<ChannelFinder> channelFinderList) {
        countItem = channelFinderList.size();
        if (currentPage == 1) {
            adapter.setNewData(channelFinderList);
        } else {
            adapter.addData(channelFinderList);
            adapter.loadMoreComplete();
        }
    }

    /**
     * Reuses the people-word layout as an add-channel form by hiding the content field and
     * relabeling the send button. The name must be longer than one character and start with '@'.
     */
    private void showAddChannelDialog() {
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
        Constants.makeFullScreen(dialog);
        (etName = dialog.findViewById(R.id.mtName)).init("", true, "نام کانال");
        etContent = dialog.findViewById(R.id.mtContent);
        etContent.setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.tvSendPeopleWord)).setText("اضافه");
        dialog.findViewById(R.id.tvSendPeopleWord).setOnClickListener(v -> {
            // A length above 1 means '@' plus at least one character: '@a' passes, '@' alone is
            // rejected.
            if (etName.editText.length() > 1) {
                if (etName.getText().startsWith("@")) {
                    appSharedPreferences preferences = new appSharedPreferences(this);
                    JSONArray jsonArray = null;
                    try {
                        // A missing or unparsable cache throws JSONException, which is only
                        // logged. The flow then continues to the Telegram lookup without the
                        // duplicate check.
                        jsonArray = new JSONArray(preferences.getString("channelList"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Input '@news' is compared as 'news' against each cached channel
                            // value; a match warns, closes the dialog and returns before any
                            // network call.
                            if (jsonObject.getString("channel").equals(etName.getText().replace("@", ""))) {
                                new mToast().showToast("قبلا این کانال به لیست شما اضافه شده است", "error", 2500);
                                dialog.dismiss();
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendCheckChannelRequest(etName.getText().replace("@", ""));
                } else {
                    Toast.makeText(ChannelFinderActivity.this, "نام کانال موردنظر را با @ شروع کنید", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ChannelFinderActivity.this, "نام کانال موردنظر رو وارد کنید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendCheckChannelRequest(String channel) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        // Back cannot dismiss it; only the request callbacks close it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.pleaseWait));
        progressDialog.show();
        String url = getString(R.string.telegramBotHost) + "/botYOUR_BOT_TOKEN/getChatMembersCount?chat_id=@" + channel;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        if (response.getBoolean("ok")) {
                            sendAddChannelRequest(channel);
                        } else {
                            new mToast().showToast("کانال موردنظر وجود ندارد", "error", 2500);
                            if (progressDialog.isShowing()) {
                                progressDialog.cancel();
                                progressDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                            progressDialog.dismiss();
                        }
                        mToast.showErrorToast();
                    }
                }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
            }
            mToast.showErrorToast();
        });
        VolleySingleton.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }

    /**
     * POSTs the channel with type=add to the user-channels endpoint. If result is true, the add
     * dialog closes and the list reloads from page 1. Otherwise the dialog stays open, and a
     * server message equal to one specific database-error text maps to the already-added toast,
     * while anything else maps to channel-not-found. A malformed body is ignored once the progress
     * dialog has closed.
     */
    private void sendAddChannelRequest(final String name) {
        appSharedPreferences preferences = new appSharedPreferences(this);
        String url = preferences.getString("baseUrl") + "/telegram/userchannels";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
            }
            try {
                JSONObject jObj = new JSONObject(response);
                String message = "کانال شما با موفقیت اضافه شد";
                String status = "success";
                if (jObj.getBoolean("result")) {
                    // Resetting currentPage before sendRequest makes setItems replace the list
                    // rather than append to it.
                    currentPage = 1;
                    sendRequest(currentPage);
                    dialog.dismiss();
                } else {
                    status = "error";
                    message = jObj.getString("message").equals("خطا در ثبت در بانک اطلاعاتی") ? "قبلا این کانال به لیست شما اضافه شده است" : "کانال وجود ندارد";
                }
                new mToast().showToast(message, status, 2500);
            } catch (JSONException ignored) {
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
            }
            mToast.showErrorToast();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("channel", name);
                params.put("type", "add");
                return checkParams(params);
            }

            private Map<String, String> checkParams(Map<String, String> params) {
                for (Map.Entry<String, String> pairs : params.entrySet()) {
                    if (pairs.getValue() == null) {
                        params.put(pairs.getKey(), "");
                    }
                }
                return params;
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Cancelling by TAG means Volley delivers no further callbacks to the dialogs or adapter after
     * the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }
}
