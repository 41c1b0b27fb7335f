/*
 * The activity runs in one of two modes, chosen by the "key" intent extra. In search mode, queries
 * are sent to the server and results are paged in as the list scrolls. In favorites mode, the list
 * is built from a saved map of news items. In search mode a submitted query of at least three
 * characters resets the paging state, is saved to the history table, and goes to search(); each
 * response adds rows to mlist and refreshes the adapter. The scroll listener and search() share
 * page, loadMore and a null loader row in mlist, and requests run on the shared Volley queue under
 * TAG.
 */
package com.jalnevik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.R;
import com.jalnevik.adapters.AdapterNewsList;
import com.jalnevik.application;
import com.jalnevik.models.NewsModel;
import com.jalnevik.models.newsListModel;
import com.jalnevik.utile.Magic;
import com.jalnevik.utile.PersianCalendar;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.widgets.MyRecycle;
import com.jalnevik.widgets.mToast;
import com.jalnevik.widgets.searchview.SearchAdapter;
import com.jalnevik.widgets.searchview.SearchHistoryTable;
import com.jalnevik.widgets.searchview.SearchItem;
import com.jalnevik.widgets.searchview.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavSearchAct extends AppCompatActivity {
    private static final String TAG = "FavSearchAct";
    // The request code used to register and identify the result of the speech recognizer activity
    private static final int REQUEST_CODE = 1234;
    LinearLayout favToolbar, searchToolbar;
    /**
     * Rows shown by the adapter. In search mode it stays null until a query is submitted or the
     * voice icon is tapped, and a single null entry at the end stands for the loading row while a
     * further page is being fetched.
     */
    List<newsListModel> mlist;
    AdapterNewsList adapter;
    MyRecycle myRecycle;
    /**
     * Favorites read from preferences under "fvdNews"; rows are built in the order of this map's
     * key set.
     */
    Map<String, NewsModel> mapList = new HashMap<>();
    Toolbar toolbar;
    StringRequest request;
    SearchView searchView;
    SearchAdapter searchAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * History items from the search history table, handed to searchAdapter and read again after
     * every accepted query.
     */
    List<SearchItem> searchList = new ArrayList<>();
    SearchHistoryTable mHistoryDatabase;
    //PAGING
    int pastVisibleItems;
    /**
     * Refreshed from the layout manager on each scroll event and used only to decide whether the
     * end of the list is near.
     */
    int visibleItemCount;
    int totalItemCount;
    String basePicUrl = "";
    /**
     * One-based page number sent to the server; reset to 1 for each new query and increased by the
     * scroll listener before each further request.
     */
    int page = 1;
    /**
     * Gates paging: cleared just before a further page is requested and set again only when a
     * response brings at least one item.
     */
    boolean loadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_search);
        mLayoutManager = new LinearLayoutManager(this);
        mHistoryDatabase = new SearchHistoryTable(FavSearchAct.this);
        myRecycle = findViewById(R.id.rcNewsPaper);
        toolbar = findViewById(R.id.toolbar);
        favToolbar = findViewById(R.id.favToolbar);
        searchToolbar = findViewById(R.id.searchToolbar);
        searchView = findViewById(R.id.searchView);
        myRecycle.getRecyclerView().setLayoutManager(mLayoutManager);
        searchList = mHistoryDatabase.getAllItems(null);
        String key = null;
        if (getIntent().getExtras() != null) {
            key = getIntent().getExtras().getString("key");
        }
        // A missing extra or exactly "search" selects search mode, since matches() needs the whole
        // string to match; any other value opens favorites.
        if (key == null || key.matches("search")) {
            myRecycle.showEmpty("برای مشاهده خبرها ، لطفا جستجو کنید. \n برای جستجو حداقل 3 حرف مورد نیاز است", false);
            searchToolbar.setVisibility(View.VISIBLE);
            favToolbar.setVisibility(View.GONE);
            searchView.addFocus();
            searchView.setHint(getResources().getString(R.string.search_hint));
            searchView.setSuggestionsList(mHistoryDatabase.getAllItems(null));
            searchView.setNavigationIconClickListener(v -> finish());
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(final String query) {
                    // For example "ab" only shows the warning toast, while "abc" is stored and
                    // searched.
                    if (query.length() < 3) {
                        new mToast().showToast(getString(R.string.minimum3CharNeeded), "warning", 2000);
                    } else {
                        mHistoryDatabase.addItem(new SearchItem(query));
                        searchList = mHistoryDatabase.getAllItems(null);
                        searchAdapter.notifyDataSetChanged();
                        // Resetting page and replacing mlist before search() makes the response
                        // handler see page 1 and attach a fresh adapter to the new list.
                        page = 1;
                        myRecycle.setLoading();
                        mlist = new ArrayList<>();
                        // Kept in a field so the scroll listener can fetch later pages of the same
                        // term.
                        QUERY = query;
                        search(QUERY, String.valueOf(page));
                        searchView.textWacherAllowed = false;
                        searchView.close(true);
                        searchView.removeFocus();
                        searchView.hideSuggestions();
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
            myRecycle.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (loadMore) {
                        // With 5 rows on screen, the first visible at position 12 and 20 items in
                        // all, 5 + 12 = 17 reaches 20 - 3, so the next page is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount - 3) {
                            // At most one loader row is appended; repeated triggers before the
                            // response do not add another.
                            if (!mlist.contains(null)) {
                                mlist.add(null);
                                adapter.notifyItemInserted(mlist.size() - 1);
                            }
                            page++;
                            try {
                                // Clearing the flag first stops further scroll events from raising
                                // page again while this request is pending.
                                loadMore = false;
                                search(QUERY, String.valueOf(page));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // The submit listener above uses searchAdapter, but it only runs after user input, by
            // which time this assignment has happened.
            searchAdapter = new SearchAdapter(this, searchList);
            searchAdapter.setOnSearchItemClickListener((v, position) -> {
                TextView txt = v.findViewById(R.id.search_text);
                String query = txt.getText().toString();
                searchView.textWacherAllowed = false;
                searchView.close(true);
                searchView.removeFocus();
                searchView.hideSuggestions();
                // The picked history text is handed back to the search view as the query, after
                // the suggestion panel is closed.
                searchView.setQuery(query, true);
            });
            searchView.setAdapter(searchAdapter);
            searchView.setVoiceIconClickListener(v -> {
                // A fresh list is made before the recognizer starts, so a spoken query begins with
                // no earlier results.
                mlist = new ArrayList<>();
                startVoiceRecognitionActivity();
            });
        } else {
            searchToolbar.setVisibility(View.GONE);
            favToolbar.setVisibility(View.VISIBLE);
            findViewById(R.id.fiBack).setOnClickListener(view -> finish());
            // Each saved NewsModel is copied field by field into a list row; favorites mode makes
            // no network request.
            mapList = application.preferences.getLst("fvdNews");
            List<String> keyList = new ArrayList<>();
            keyList.addAll(mapList.keySet());
            mlist = new ArrayList<>();
            for (int i = 0; i < mapList.size(); i++) {
                NewsModel newsModel = mapList.get(keyList.get(i));
                newsListModel nwLstModel = new newsListModel(newsModel.getNewsId());
                nwLstModel.setTitle(newsModel.getNewsHeading());
                nwLstModel.setPicture(newsModel.getNewsPicture());
                nwLstModel.setBanner(newsModel.isAdBanner());
                nwLstModel.setDate(newsModel.getNewsDate());
                nwLstModel.setLead(newsModel.getNewsText());
                nwLstModel.setType(newsModel.getNewsType());
                nwLstModel.setViews(newsModel.getNewsViews());
                mlist.add(nwLstModel);
            }
            adapter = new AdapterNewsList(FavSearchAct.this, mlist);
            myRecycle.getRecyclerView().setAdapter(adapter);
            if (mlist.size() > 0) {
                myRecycle.show();
            } else {
                myRecycle.showEmpty(getString(R.string.emptyFavorites), true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the recognizer started with REQUEST_CODE is handled; the
        // first candidate becomes the query.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (!matches.isEmpty()) {
                String query = matches.get(0);
                searchView.setTextOnly(query);
                searchView.textWacherAllowed = false;
                searchView.close(true);
                searchView.removeFocus();
                searchView.hideSuggestions();
                searchView.setQuery(query, true);
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    // Create an intent that can start the Speech Recognizer activity
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Asks for Persian recognition with the free-form language model, and shows a Persian
        // prompt.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa-IR");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "کلمه را بگو");
        startActivityForResult(intent, REQUEST_CODE);
    }

    String QUERY = "";

    /**
     * The page argument is the string sent to the server, while this.page, the field, decides
     * whether the response starts a new list. The base URL and credentials are read from
     * preferences on every call.
     */
    public void search(final String term, final String page) {
        appSharedPreferences preferences = new appSharedPreferences(FavSearchAct.this);
        String baseUrl = preferences.getString("baseUrl");
        String url = baseUrl + "/news/search";
        request = new StringRequest(Request.Method.POST, url, response -> {
            // The loader row is removed first, so new rows follow the last real item.
            if (mlist.contains(null)) {
                int loaderIndex = mlist.indexOf(null);
                mlist.remove(loaderIndex);
                adapter.notifyItemRemoved(loaderIndex);
            }
            try {
                JSONObject object = new JSONObject(response);
                if (object.getBoolean("result")) {
                    // Uses the field, not the parameter; on the first page a new adapter is
                    // attached so rows from an earlier query are no longer shown.
                    if (this.page == 1) {
                        adapter = new AdapterNewsList(FavSearchAct.this, mlist);
                        myRecycle.getRecyclerView().setAdapter(adapter);
                    }
                    basePicUrl = object.getString("basePicUrl");
                    JSONArray array = object.getJSONArray("items");
                    // An empty page leaves loadMore false, so no further page is asked for this
                    // query.
                    if (array.length() > 0) {
                        for (int item = 0; item < array.length(); item++) {
                            JSONObject jsonObject = array.getJSONObject(item);
                            // The numeric id from the server is stored as a string id.
                            newsListModel nwLstModel = new newsListModel(String.valueOf(jsonObject.getInt("id")));
                            nwLstModel.setTitle(jsonObject.getString("title"));
                            // The item's picture path is joined to the basePicUrl of this response
                            // before Magic.fixUrl is applied.
                            nwLstModel.setPicture(Magic.fixUrl(basePicUrl + jsonObject.getString("picture")));
                            nwLstModel.setBanner(false);
                            JSONObject pDate = jsonObject.getJSONObject("publishDate");
                            // The server's publishDate.date value is turned into a Persian date
                            // string for display.
                            nwLstModel.setDate(PersianCalendar.getPersianDateTime(pDate.getString("date")));
                            nwLstModel.setLead(jsonObject.getString("lead"));
                            nwLstModel.setType(jsonObject.getString("type"));
                            nwLstModel.setViews(jsonObject.getInt("visits"));
                            mlist.add(nwLstModel);
                        }
                        adapter.notifyDataSetChanged();
                        loadMore = true;
                    }
                }
            } catch (JSONException ignored) {
            }
            // Runs after parsing whether it worked or not: rows mean the list is shown, none means
            // the no-results message.
            if (mlist.size() > 0) {
                myRecycle.show();
            } else {
                myRecycle.showEmpty("متاسفانه جستجوی شما نتیجه ای در بر نداشت", true);
            }
        }, error -> {
            // A failed page takes out its loading row or the first page's loading state, and
            // says so; as with an empty page, scrolling asks for no further page.
            mToast.showErrorToast();
            // remove(null) deletes the loader row if one exists and reports whether it did.
            if (mlist.remove(null)) {
                adapter.notifyDataSetChanged();
            }
            if (mlist.size() > 0) {
                myRecycle.show();
            } else {
                myRecycle.showEmpty(getString(R.string.serverError), true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("term", term);
                params.put("page", page);
                return params;
            }
        };
        // The request is tagged with both the activity and TAG, and onDestroy cancels by TAG and
        // also the last request directly.
        request.setTag(this);
        // Queued on the app-wide Volley queue.
        VolleySingleton.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The history database is closed when the screen stops; the next use opens it again.
        mHistoryDatabase.closeDataBase();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling in onDestroy keeps responses from touching the views after the screen has
        // gone away, while a search left and brought back still gets its results.
        if (request != null) {
            request.cancel();
        }
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }
}
