/*
 * Shows one news category as an endlessly scrolling list with pull-to-refresh. The first page
 * comes from the arguments; scrolling near the end appends a null loading row, advances newsPage
 * and asks the /category endpoint for the next page, while LoadMore keeps one request in flight.
 * Each response drops the loading row and appends parsed items, and a refresh starts over from
 * page 1 with a fresh list and adapter. hasStop, set in onDestroy and cleared in onResume, blocks
 * new requests.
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

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = NewsFragment.class.getSimpleName();

    RecyclerView recyclerView;
    /**
     * Layout manager counts, refreshed on each scroll event.
     */
    int pastVisibleItem, visibleItemCount, totalItemCount;
    RecyclerView.Adapter adapter;
    /**
     * True after onDestroy until the next onResume; while true no page request is sent.
     */
    boolean hasStop;
    /**
     * Advanced before each scroll load, so the first one asks for page 2; a refresh resets it to
     * 1.
     */
    int newsPage = 1;
    SwipeRefreshLayout refreshLayout;
    /**
     * Acts as a gate so only one page request is in flight at a time. It is cleared when a load
     * starts and set again only after a response adds items, or when offline no request went out.
     */
    Boolean LoadMore = true;
    StringRequest request;
    /**
     * A null element stands for the loading row at the end of the list.
     */
    ArrayList<newsListModel> newsListModel;

    /**
     * -1 means no item; otherwise onResume adds one to the views count of the item at this
     * position.
     */
    int clickedPosition = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        init(view);
        return view;
    }

    void init(View v) {
        refreshLayout = v.findViewById(R.id.srlNews);
        refreshLayout.setOnRefreshListener(this);
        // Needs arguments holding the first page under "newsListModel"; the adapter is also given
        // the "adCat" parcelable.
        newsListModel = getArguments().getParcelableArrayList("newsListModel");
        recyclerView = v.findViewById(R.id.rcNews);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        adapter = new AdapterNewsList(getActivity(), newsListModel, getArguments().getParcelable("adCat"));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = llm.getChildCount();
                totalItemCount = llm.getItemCount();
                pastVisibleItem = llm.findFirstVisibleItemPosition();
                if (LoadMore == true) {
                    // Fires when the visible rows reach within three of the end; e.g. 5 visible
                    // from position 12 of 20 gives 17 >= 17.
                    if ((visibleItemCount + pastVisibleItem) >= (totalItemCount - 3)) {
                        LoadMore = false;
                        //handle loading more items
                        if (!(newsListModel.contains(null))) {
                            newsListModel.add(null);
                            adapter.notifyItemInserted(newsListModel.size() - 1);
                        }
                        newsPage++;
                        if (!hasStop)
                            if (Constants.isConnectingToNetwork()) {
                                getNewsList(adapter);
                            } else {
                                new mToast().showToast("عدم اتصال به اینترنت!", "warning", 2000);
                                // Nothing was asked for: the loading row goes, and the gate and
                                // page are put back, so a later scroll asks for this page.
                                newsListModel.remove(newsListModel.size() - 1);
                                // After the removal the list size equals the removed row's old
                                // position.
                                adapter.notifyItemRemoved(newsListModel.size());
                                newsPage--;
                                LoadMore = true;
                            }

                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Online, the list and adapter are replaced by empty ones, so old items vanish until the
        // response fills the new list; offline only the spinner stops and a warning shows.
        if (Constants.isConnectingToNetwork()) {
            newsPage = 1;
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
     * Sends one page request; the adapter passed in is the one notified, which a refresh sets to
     * the new adapter. Items go into whichever list newsListModel refers to when the response
     * arrives.
     */
    void getNewsList(final RecyclerView.Adapter adapter) {
        appSharedPreferences sp = new appSharedPreferences(getContext());
        String url = sp.getString("baseUrl") + "/category";
        request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                // The loading row is removed first so new items land after the real ones.
                if (newsListModel.contains(null)) {
                    newsListModel.remove(newsListModel.indexOf(null));
                    adapter.notifyItemRemoved(newsListModel.size() - 1);
                }
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("result")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    if (jsonArray.length() > 0) {
                        // LoadMore reopens only when at least one item parses; an empty or failed
                        // page leaves it closed, which stops paging until a refresh brings items
                        // back.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // An item that fails to parse is skipped and the rest still load.
                            try {
                                newsListModel.add(Constants.getInstance().getNewsListModel(object));
                                LoadMore = true;
                            } catch (JSONException e) {
                            }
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
            // Runs after both the success and the parse-error path so the list redraws.
            adapter.notifyDataSetChanged();
        }, error -> {
            // A failed request turns paging off until the next refresh, and the placeholder is
            // removed.
            LoadMore = false;
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            if (!newsListModel.isEmpty() && newsListModel.get(newsListModel.size() - 1) == null) {
                newsListModel.remove(newsListModel.size() - 1);
                adapter.notifyItemRemoved(newsListModel.size());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Read when Volley builds the body, so the page sent is newsPage at that moment.
                params.put("page", String.valueOf(newsPage));
                params.put("order", getArguments().getString("order"));
                params.put("id", getArguments().getString("contentGroups"));
                params.put("token", sp.getString("tkn"));
                params.put("devid", sp.getString("devid"));
                return checkParams(params);
            }

            // Replaces null values with empty strings; changing the value of an existing key while
            // iterating is not a structural change to the HashMap, so the loop does not throw
            // ConcurrentModificationException.
            private Map<String, String> checkParams(Map<String, String> map) {
                for (Map.Entry<String, String> pairs : map.entrySet()) {
                    if (pairs.getValue() == null) {
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // StringRequest reads the headers to choose a charset, so a null map is swapped
                // for an empty one while the other fields are copied.
                if (response.headers == null) {
                    // cant just set a new empty map because the member is final.
                    response = new NetworkResponse(
                            response.statusCode,
                            response.data,
                            Collections.<String, String>emptyMap(), // this is the important line, set an empty but non-null
                            // map.
                            response.notModified,
                            response.networkTimeMs);
                }

                return super.parseNetworkResponse(response);

            }
        };

        // onStop cancels by this fragment as the tag.
        request.setTag(this);
        VolleySingleton.getInstance().addToRequestQueue(request, TAG);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing hasStop lets scroll and refresh send requests again.
        hasStop = false;
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (clickedPosition != -1) {
            newsListModel.get(clickedPosition).setViews(newsListModel.get(clickedPosition).getViews() + 1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only requests tagged with this fragment, as set in getNewsList.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on the scroll and refresh paths skip getNewsList.
        hasStop = true;
    }
}
