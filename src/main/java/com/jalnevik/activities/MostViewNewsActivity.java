/*
 * Shows the most-visited news in tabs, one per period key in tabSorts. onCreate calls setupView,
 * which wires the header icons and calls initViews. initViews builds the tab bar in reverse order
 * and then starts getNewsList. Its POST reply goes through fetchDataResponse into one list per
 * period, which is handed to PagerMostViewAdapter before the pager and tab bar are linked both
 * ways. The pending request is kept in a field and tagged with TAG so onDestroy can cancel it.
 */
package com.jalnevik.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.R;
import com.jalnevik.adapters.PagerMostViewAdapter;
import com.jalnevik.application;
import com.jalnevik.models.newsListModel;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MostViewNewsActivity extends AppCompatActivity implements View.OnClickListener
{

	/**
	 * Passed with each request to VolleySingleton and to cancelAllRequest in onDestroy, as well as
	 * used for logging.
	 */
	private static final String TAG = MostViewNewsActivity.class.getSimpleName();
	private ViewPager pager;
	private Dialog loadingDialog;
	private StringRequest request;
	private TabLayout tabLayout;
	/**
	 * Labels pair by index with tabSorts: index 0 goes with "day", 1 with "week" and 2 with
	 * "month".
	 */
	private String[] tabNames = new String[]{"روز", "هفته", "ماه"};
	private String[] tabSorts = new String[]{"day", "week", "month"};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_most_view_news);
		setupView();
	}

	@Override
	public void onClick(View view)
	{
		// Only the search icon is handled here; it opens FavSearchAct with the "key" extra set to
		// "search".
		if (view.getId() == R.id.fiSearch) {
			Intent intent = new Intent(this, FavSearchAct.class);
			intent.putExtra("key", "search");
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The stored request is cancelled directly, and anything else queued under TAG is dropped
		// too, so no reply reaches this activity's views or dialog after it is destroyed.
		if (request != null) {
			request.cancel();
		}
		VolleySingleton.getInstance().cancelAllRequest(TAG);
	}

	private void setupView()
	{
		findViewById(R.id.fiBack).setVisibility(View.VISIBLE);
		findViewById(R.id.fiBack).setOnClickListener(view -> finish());
		loadingDialog = Constants.getInstance().loadingDialog(this);
		findViewById(R.id.tvCat).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tvCat)).setText(getString(R.string.naveItem12));

		initViews();

		findViewById(R.id.fiSlideMenu).setOnClickListener(this);
		findViewById(R.id.fiSearch).setOnClickListener(this);
	}

	private void initViews()
	{
		tabLayout = findViewById(R.id.tabBar);
		tabLayout.removeAllTabs();
		pager = findViewById(R.id.pager);
		//set tabs to tab layout
		for (int i = tabNames.length - 1; i >= 0; i--) {
			// Adding from the last name down puts tabNames[2] in tab 0 and tabNames[0] in tab 2.
			final TabLayout.Tab tab = tabLayout.newTab().setText(tabNames[i]);
			tabLayout.addTab(tab);
		}
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		pager.setCurrentItem(tabNames.length - 1);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				// A tab's position is used directly as the page index, which works because
				// fetchDataResponse builds the pages in the same reversed order.
				pager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}
		});

		List<String> list = new ArrayList<String>();
		Collections.addAll(list, tabNames);
		// The reversed copy makes list.get(i) equal to tab i's text, so each custom view repeats
		// the label it replaces; e.g. i = 0 gets tabNames[2].
		Collections.reverse(list);
		for (int i = tabNames.length - 1; i >= 0; i--) {
			TextView tvPage;
			LinearLayout parentLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.my_textview_resize,
					new LinearLayout(this), false);
			tvPage = parentLayout.findViewById(R.id.tvText);
			tvPage.setText(list.get(i));
			tvPage.setTextColor(ContextCompat.getColor(application.context, R.color.white));
			if (tabLayout != null) {
				tabLayout.getTabAt(i).setCustomView(tvPage);
			}
		}
		getNewsList();
	}

	void getNewsList()
	{
		appSharedPreferences sp = new appSharedPreferences(this);
		String url = sp.getString("baseUrl") + "/news/most-visited";
		request = new StringRequest(Request.Method.POST, url, s -> {
			// Parse errors are only logged, and the finally block closes the dialog whatever the
			// outcome.
			try {
				fetchDataResponse(s);
			}
			catch (JSONException e) {
				Log.d(VolleyLog.TAG, e.toString());
			}
			finally {
				loadingDialog.dismiss();
			}
		}, volleyError -> {
			loadingDialog.dismiss();
			Log.d(TAG, volleyError.toString());
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> parameters = new HashMap<>();
				parameters.put("token", sp.getString("tkn"));
				parameters.put("devid", sp.getString("devid"));
				// Any preference value that comes back null becomes an empty string, so neither
				// the token nor the device id is sent as null.
				parameters = checkParams(parameters);
				return parameters;
			}

			private Map<String, String> checkParams(Map<String, String> map)
			{
				for (Map.Entry<String, String> pairs : map.entrySet()) {
					if (pairs.getValue() == null) {
						map.put(pairs.getKey(), "");
					}
				}
				return map;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response)
			{
				// An empty header map stands in for a missing one, so the base StringRequest
				// parsing, which reads the charset from the headers, has a map to read; status,
				// body and timing carry over unchanged.
				if (response.headers == null) {

					response = new NetworkResponse(response.statusCode, response.data, Collections.emptyMap(), response.notModified, response.networkTimeMs);
				}
				return super.parseNetworkResponse(response);
			}
		};
		VolleySingleton.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Expects a boolean "result" and, when it is true, three arrays for day, week and month; a
	 * missing key throws to the caller, and a false result changes nothing on screen.
	 */
	private void fetchDataResponse(String response) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(response);
		boolean result = jsonObject.getBoolean("result");
		if (result) {
			ArrayList<ArrayList<newsListModel>> newsLists = new ArrayList<>();
			JSONArray jsonArrayDay = jsonObject.getJSONArray("mostVisitedOfDay");
			ArrayList<newsListModel> newsListModels = new ArrayList<>();
			for (int j = 0; j < jsonArrayDay.length(); j++) {
				JSONObject jsonObjectList = jsonArrayDay.getJSONObject(j);
				newsListModels.add(Constants.getInstance().getNewsListModel(jsonObjectList));
			}
			newsLists.add(newsListModels);

			JSONArray jsonArrayWeek = jsonObject.getJSONArray("mostVisitedOfWeek");
			newsListModels = new ArrayList<>();
			for (int j = 0; j < jsonArrayWeek.length(); j++) {
				JSONObject jsonObjectList = jsonArrayWeek.getJSONObject(j);
				newsListModels.add(Constants.getInstance().getNewsListModel(jsonObjectList));
			}
			newsLists.add(newsListModels);

			JSONArray jsonArrayMonth = jsonObject.getJSONArray("mostVisitedOfMonth");
			newsListModels = new ArrayList<>();
			for (int j = 0; j < jsonArrayMonth.length(); j++) {
				JSONObject jsonObjectList = jsonArrayMonth.getJSONObject(j);
				newsListModels.add(Constants.getInstance().getNewsListModel(jsonObjectList));
			}
			newsLists.add(newsListModels);

			// The lists were added as day, week, month; reversing them and the sort keys gives
			// month, week, day, so page 2 is the day list under tab 2.
			Collections.reverse(newsLists);
			ArrayList<String> list = new ArrayList<String>();
			Collections.addAll(list, tabSorts);
			Collections.reverse(list);

			PagerMostViewAdapter mAdapter;
			mAdapter = new PagerMostViewAdapter(getSupportFragmentManager(), "1", list, newsLists, null); // to define tabs
			pager.setAdapter(mAdapter);

			pager.setOffscreenPageLimit(3);
			// This links swipes back to the tab bar; the listener in initViews covers the other
			// direction.
			pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
			pager.setCurrentItem(tabNames.length - 1);
			if (!isFinishing() && loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			// Selecting the last tab, the day tab, also moves the pager through the tab listener.
			TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getTabCount() - 1);
			if (tab != null) {
				tab.select();
			}
		}
	}
}
