/*
 * Shows one period's list of most-visited news items and reloads it on pull-to-refresh. The period
 * ("day", "week" or "month"), the starting items and an "adCat" object come from the fragment
 * arguments and feed one AdapterNewsList. A refresh swaps in an empty list and a new adapter, then
 * posts the saved token and devid to baseUrl + "/news/most-visited". The response callback then
 * appends the array for the chosen period to whatever list the field holds at that moment.
 * Requests go into the shared Volley queue under TAG, and hasStop, set in onDestroy and cleared in
 * onResume, blocks new fetches.
 */
package com.jalnevik.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.R;
import com.jalnevik.adapters.AdapterNewsList;
import com.jalnevik.models.newsListModel;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.widgets.mToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsMostViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Backing list for the adapter; the response callback reads this field when it runs, not when
     * the request was built, so it fills the list created by the latest refresh.
     */
    ArrayList<newsListModel> newsListModel;
    StringRequest request;
    private String tabSort;

    int pastVisibleItem, visibleItemCount, totalItemCount;
    int newsPage = 2;

    /**
     * -1 means no item is marked; any other value must be a valid index into newsListModel, since
     * onResume reads that position directly.
     */
    int clickedPosition = -1;

    /**
     * True from onDestroy until the next onResume; while set, onRefresh resets the list but starts
     * no request.
     */
    boolean hasStop;

    private static final String TAG = "NewsMostViewFragment";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        init(view);

        return view;
    }

    /**
     * Needs the arguments bundle to be set before the view is created: "order" picks the period,
     * "newsListModel" is the initial list, and "adCat" is handed to the adapter.
     */
    void init(View view) {

        tabSort = getArguments().getString("order");

        refreshLayout = view.findViewById(R.id.srlNews);
        refreshLayout.setOnRefreshListener(this);

        newsListModel = getArguments().getParcelableArrayList("newsListModel");
        recyclerView = view.findViewById(R.id.rcNews);
        // The layout manager is kept in a final local and is not referenced after it is set on the
        // list.
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new AdapterNewsList(getActivity(), newsListModel, getArguments().getParcelable("adCat"));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Offline, the current list stays on screen and only the spinner is stopped with a warning
        // toast.
        if (Constants.isConnectingToNetwork()) {
            newsPage = 1;
            // A new list and a new adapter replace the old ones, so old rows disappear before new
            // data arrives instead of being merged with it.
            newsListModel = new ArrayList<>();
            adapter.notifyItemInserted(newsListModel.size() - 1);
            adapter = new AdapterNewsList(getActivity(), newsListModel, getArguments().getParcelable("adCat"));
            recyclerView.setAdapter(adapter);

            if (!hasStop)
                getNewsList(adapter);

        } else {
            refreshLayout.setRefreshing(false);
            new mToast().showToast("عدم اتصال به اینترنت!", "warning", 2000);
        }
    }

    /**
     * The adapter argument is the one notified of changes, while items are added to the
     * newsListModel field; onRefresh passes the adapter it just built on that same list.
     */
    void getNewsList(RecyclerView.Adapter adapter) {
        final appSharedPreferences preferences = new appSharedPreferences(getContext());
        String url = preferences.getString("baseUrl") + "/news/most-visited";
        request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);

                // A null entry serves as a placeholder row; the first one is removed before
                // parsing, so new items follow only real entries.
                if (newsListModel.contains(null)) {
                    newsListModel.remove(newsListModel.indexOf(null));
                    adapter.notifyItemRemoved(newsListModel.size() - 1);
                }

                JSONObject obj = new JSONObject(response);

                JSONArray jsonArray;
                JSONObject item;
                // When "result" is false nothing is added, but the adapter is still notified
                // below.
                if (obj.getBoolean("result")) {
                    // The period picks the array key: "week" reads "mostVisitedOfWeek", "month"
                    // reads "mostVisitedOfMonth", and any other value adds no items.
                    if (tabSort.equals("day")) {
                        jsonArray = obj.getJSONArray("mostVisitedOfDay");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            item = jsonArray.getJSONObject(i);
                            // Each JSON item is turned into a list entry by the shared Constants
                            // instance.
                            newsListModel.add(Constants.getInstance().getNewsListModel(item));
                        }
                    } else if (tabSort.equals("week")) {
                        jsonArray = obj.getJSONArray("mostVisitedOfWeek");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            item = jsonArray.getJSONObject(i);
                            newsListModel.add(Constants.getInstance().getNewsListModel(item));
                        }
                    } else if (tabSort.equals("month")) {
                        jsonArray = obj.getJSONArray("mostVisitedOfMonth");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            item = jsonArray.getJSONObject(i);
                            newsListModel.add(Constants.getInstance().getNewsListModel(item));
                        }
                    }
                }
            } catch (JSONException e) {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                if (!newsListModel.isEmpty() && newsListModel.get(newsListModel.size() - 1) == null) {
                    newsListModel.remove(newsListModel.size() - 1);
                }
            }
            // Runs after both a successful parse and a JSONException, so partial results are shown
            // too.
            adapter.notifyDataSetChanged();

        }, error -> {
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            if (!newsListModel.isEmpty() && newsListModel.get(newsListModel.size() - 1) == null)
                newsListModel.remove(newsListModel.size() - 1);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                // HashMap accepts null values, so a missing token or devid reaches checkParams as
                // null and is sent as an empty string.
                return checkParams(params);
            }

            private Map<String, String> checkParams(Map<String, String> map) {
                for (Map.Entry<String, String> pairs : map.entrySet()) {
                    if (pairs.getValue() == null) {
                        // Replacing the value of an existing key does not change the map's
                        // structure, so iterating over entrySet can continue after the put.
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                if (response.headers == null) {
                    // Replace missing headers with an empty map so parsing doesn't fail on null
                    response = new NetworkResponse(response.statusCode, response.data,
                            Collections.<String, String>emptyMap(),
                            response.notModified, response.networkTimeMs);
                }
                return super.parseNetworkResponse(response);
            }

        };
        // The request is tagged with the fragment and queued under TAG; onDestroy cancels by TAG.
        request.setTag(this);
        VolleySingleton.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public void onResume() {
        // Clearing hasStop here lets refreshes fetch again once the fragment is visible.
        super.onResume();
        hasStop = false;
        if (adapter != null)
            adapter.notifyDataSetChanged();

        // Bumps the marked item's view count locally with no request: a count of 10 becomes 11 and
        // the list is redrawn.
        if (clickedPosition != -1) {
            newsListModel.get(clickedPosition).setViews(newsListModel.get(clickedPosition).getViews() + 1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before cancelling so that a later onRefresh call will not queue a new request.
        hasStop = true;
        // Cancelling in onDestroy means a response never runs after the fragment is gone, while a
        // refresh still comes in when the screen is left and brought back.
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }
}
