/*
 * Shows the news of one category, with a slider of special news above a pager that has one tab per
 * sort key. The category arrives as the parcelable "catModel" extra, which supplies the tab names,
 * sort keys and group id; without it the activity finishes at once. initViews builds the reversed
 * tab bar and calls getNewsList. The reply to that POST request fills the slider lists and
 * newsListsArray, then builds a PagerAdapter with the "AdModel" extra. A narrow side drawer is set
 * up in onCreate and again in refreshFromMenu, which reloads the screen for another group.
 */
package com.jalnevik.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.adapters.Items.ItemTopSlider;
import com.jalnevik.R;
import com.jalnevik.adapters.PagerAdapter;
import com.jalnevik.application;
import com.jalnevik.fragments.DrawerMenuSmall;
import com.jalnevik.models.CategoryModel;
import com.jalnevik.models.newsListModel;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.widgets.ImageSlider.Animations.DescriptionAnimation;
import com.jalnevik.widgets.ImageSlider.SliderLayout;
import com.jalnevik.widgets.ImageSlider.SliderTypes.BaseSliderView;
import com.jalnevik.widgets.ImageSlider.SliderTypes.TextSliderView;
import com.jalnevik.widgets.mToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListAct extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, View.OnClickListener
{
	/**
	 * Passed with each request to VolleySingleton and to cancelAllRequest in onDestroy.
	 */
	private static final String TAG = NewsListAct.class.getSimpleName();

	ViewPager pager;
	StringRequest request;
	String groupId = "";
	TabLayout tabLayout;
	Dialog loadingDialog;
	CategoryModel categoryModel;
	String[] tabNames, tabSorts;
	SliderLayout topSlider;
	List<ItemTopSlider> topSliderList = new ArrayList<>();
	ArrayList<ArrayList<newsListModel>> newsListsArray;
	/**
	 * Parallel lists: entry i of each describes the same slider item; getNewsList fills them and
	 * initTopSlider reads them together.
	 */
	ArrayList<String> topSliderDesc, topSliderId, topSliderImageLink, topSliderTopDesc;
	private DrawerMenuSmall smallDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		findViewById(R.id.fiBack).setVisibility(View.VISIBLE);
		findViewById(R.id.fiBack).setOnClickListener(view -> finish());

		loadingDialog = Constants.getInstance().loadingDialog(this);
		// The intent must carry extras; without "catModel", categoryModel stays null and the else
		// branch below closes the activity before any view is set up.
		if (getIntent().getExtras().getParcelable("catModel") != null) {
			categoryModel = getIntent().getExtras().getParcelable("catModel");
		}
		if (categoryModel != null) {
			tabNames = categoryModel.getTabName();
			tabSorts = categoryModel.getTabSort();
			groupId = String.valueOf(categoryModel.getCatId());
		}
		else {
			finish();
			return;
		}

		findViewById(R.id.tvCat).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tvCat)).setText(String.format(" : %s", categoryModel.getCatName()));
		initNavigationDrawer();
		initViews();

		findViewById(R.id.fiSlideMenu).setOnClickListener(this);
		findViewById(R.id.fiSearch).setOnClickListener(this);
	}

	public void initNavigationDrawer()
	{
		smallDrawer = (DrawerMenuSmall) getFragmentManager().findFragmentById(R.id.navigation_drawer);
		smallDrawer.setUp(findViewById(R.id.drawer_layout));
		smallDrawer.closeDrawer();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The drawer takes a third of the screen width, e.g. 360 px on a 1080 px wide display.
		findViewById(R.id.navigation_drawer).getLayoutParams().width = metrics.widthPixels / 3;

		// The drawer opens by itself only on the first visit; the stored flag keeps it closed
		// afterwards.
		if (!application.preferences.getBoolean("smallDrawerShowedFirst")) {
			smallDrawer.openDrawer();
			application.preferences.setBoolean("smallDrawerShowedFirst", true);
		}
	}

	public void initViews()
	{
		tabLayout = findViewById(R.id.tabBar);
		tabLayout.removeAllTabs();
		pager = findViewById(R.id.pager);
		//set tabs to tab layout
		for (int i = tabNames.length - 1; i >= 0; i--) {
			// Adding from the last name down puts tabNames[last] in tab 0 and tabNames[0] in the
			// last tab; getNewsList reverses the pages the same way.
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
				// Tab position is used as the page index, which holds because tabs and pages share
				// the reversed order.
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
		// The reversed copy makes list.get(i) equal to tab i's text; e.g. with three names, tab 0
		// gets tabNames[2].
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
		// Fresh slider lists on each load keep entries from an earlier reply out of the new
		// slider.
		topSliderId = new ArrayList<>();
		topSliderImageLink = new ArrayList<>();
		topSliderDesc = new ArrayList<>();
		topSliderTopDesc = new ArrayList<>();
		appSharedPreferences sp = new appSharedPreferences(this);
		String url = sp.getString("baseUrl") + "/category";
		request = new StringRequest(Request.Method.POST, url, s -> {
			try {
				JSONObject jsonObject = new JSONObject(s);
				boolean result = jsonObject.getBoolean("result");
				if (result) {
					JSONArray jsonArraySpecialNews = jsonObject.getJSONArray("specialNews");
					// The slider is only rebuilt when special news came back; an empty array
					// leaves the current slider as it is.
					if (jsonArraySpecialNews.length() > 0) {
						for (int i = 0; i < jsonArraySpecialNews.length(); i++) {
							JSONObject jsonObjectSpecialNews = jsonArraySpecialNews.getJSONObject(i);
							topSliderId.add(jsonObjectSpecialNews.getString("id"));
							topSliderDesc.add(jsonObjectSpecialNews.getString("title"));
							topSliderTopDesc.add(jsonObjectSpecialNews.getString("upTitle"));
							// Each image address joins the reply's top-level basePicUrl with the
							// item's picture value.
							topSliderImageLink.add(jsonObject.getString("basePicUrl") + jsonObjectSpecialNews.getString("picture"));
						}
						initTopSlider();
					}
					// "items" is used only when it is an array; any other value leaves
					// newsListsArray unchanged. On the first load there is no earlier list to keep,
					// so getJSONArray fails it like any other malformed reply.
					if (jsonObject.get("items") instanceof JSONArray || newsListsArray == null) {
						JSONArray jsonArray;
						jsonArray = jsonObject.getJSONArray("items");
						newsListsArray = new ArrayList<>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// An element that is not an array ends the whole parse through the
							// outer catch, while a group whose objects fail to parse is only left
							// out by the inner catch.
							JSONArray jsonArrayGroup = jsonArray.getJSONArray(i);
							ArrayList<newsListModel> newsListModels = new ArrayList<>();
							try {
								for (int j = 0; j < jsonArrayGroup.length(); j++) {
									JSONObject jsonObjectList = jsonArrayGroup.getJSONObject(j);
									newsListModels.add(Constants.getInstance().getNewsListModel(jsonObjectList));
								}
								newsListsArray.add(newsListModels);
							}
							catch (JSONException e) {
							}
						}
					}
					// Reversed so the lists follow the reversed sort keys below; e.g. sorts {a, b,
					// c} become {c, b, a}, and their lists are reordered the same way.
					Collections.reverse(newsListsArray);
					ArrayList<String> list = new ArrayList<String>();
					Collections.addAll(list, tabSorts);
					Collections.reverse(list);

					PagerAdapter mAdapter;
					// The adapter gets the group id, the reversed sort keys, the lists and the
					// "AdModel" extra, which is null when the intent lacks it.
					mAdapter = new PagerAdapter(getSupportFragmentManager(), groupId, list, newsListsArray,
							getIntent().getExtras().getParcelable("AdModel")); // to define tabs
					pager.setAdapter(mAdapter);

					pager.setOffscreenPageLimit(3);
					pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
					// Starting on the last page and selecting the last tab shows tabNames[0]
					// first.
					pager.setCurrentItem(tabNames.length - 1);
					if (!isFinishing() && loadingDialog != null) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
					TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getTabCount() - 1);
					if (tab != null)
						tab.select();
				}
			}
			catch (JSONException ignored) {
			}
			// This runs after parsing whether it succeeded or not, so a malformed or false reply
			// still closes the dialog; the checks skip a dialog whose activity is going away.
			if (!isDestroyed() && !isFinishing() && loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}, volleyError -> {
			// A failed request closes the dialog too, and says so.
			if (!isDestroyed() && !isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			mToast.showErrorToast();
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> parameters = new HashMap<>();
				// Only the first page of the category is requested; id is the group id from
				// catModel or refreshFromMenu.
				parameters.put("page", "1");
				parameters.put("id", groupId);
				parameters.put("token", sp.getString("tkn"));
				parameters.put("devid", sp.getString("devid"));
				// Null preference values are swapped for empty strings, so no parameter is sent as
				// null.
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
				// An empty header map replaces a missing one so the base StringRequest parsing,
				// which reads the charset from the headers, has a map; the other fields carry
				// over.
				if (response.headers == null) {

					response = new NetworkResponse(response.statusCode, response.data, Collections.emptyMap(), response.notModified, response.networkTimeMs);
				}
				return super.parseNetworkResponse(response);
			}
		};
		VolleySingleton.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Rebuilds the slider from the four parallel lists. It clears the old slides, sizes the view
	 * through Magic.resizeLayoutFullWidth with 0.6, and adds one slide per id. Each slide stores
	 * its id in its bundle under "extra" for onSliderClick.
	 */
	public void initTopSlider()
	{
		topSlider = findViewById(R.id.slSelected);
		topSlider.removeAllSliders();
		Magic.resizeLayoutFullWidth(this, 0.6f, topSlider);
		topSliderList = new ArrayList<>();
		for (int i = 0; i < topSliderId.size(); i++) {
			topSliderList.add(new ItemTopSlider(topSliderId.get(i), topSliderImageLink.get(i), topSliderDesc.get(i), topSliderTopDesc.get(i)));
		}
		for (int i = 0; i < topSliderList.size(); i++) {
			TextSliderView textSliderView = new TextSliderView(this);
			textSliderView.description(topSliderList.get(i).getDescription(), topSliderList.get(i).getTopDescription())
					.image(topSliderList.get(i).getImageLink())
					.setScaleType(BaseSliderView.ScaleType.Fit)
					.type(BaseSliderView.TYPE_TABBED)
					.setOnSliderClickListener(this);
			textSliderView.bundle(new Bundle());
			textSliderView.getBundle().putString("extra", topSliderList.get(i).getId());
			topSlider.addSlider(textSliderView);
		}
		topSlider.setPresetTransformer(SliderLayout.Transformer.Default);
		topSlider.setCustomAnimation(new DescriptionAnimation());
		topSlider.setDuration(5000);
	}

	@Override
	public void onSliderClick(BaseSliderView slider)
	{
		// The slide's stored id is passed as "newsId", with the action "fromList".
		Intent intent = new Intent(this, NewsDetailAct.class).setAction("fromList").putExtra("newsId", slider.getBundle().getString("extra"));
		startActivity(intent);
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.fiSlideMenu) {
			smallDrawer.openDrawer();
		}
		if (view.getId() == R.id.fiSearch) {
			Intent intent = new Intent(this, FavSearchAct.class);
			intent.putExtra("key", "search");
			startActivity(intent);
		}
	}

	/**
	 * Reloads the screen for another group from the side menu. It makes a new loading dialog,
	 * swaps in the tab data and id, and redoes the drawer and tab setup, which sends a new
	 * request. initTopSlider then runs on lists that getNewsList has just emptied, so the slider
	 * is cleared until the reply arrives.
	 */
	public void refreshFromMenu(String groupId, String[] tabNames, String[] tabSorts)
	{
		loadingDialog = Constants.getInstance().loadingDialog(this);
		this.tabNames = tabNames;
		this.tabSorts = tabSorts;
		this.groupId = groupId;
		this.groupId = groupId;
		initNavigationDrawer();
		this.initViews();
		this.initTopSlider();
		findViewById(R.id.fiSlideMenu).setOnClickListener(this);
		findViewById(R.id.fiSearch).setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The slider exists only after a load that returned special news, hence the null check
		// before starting its cycle.
		if (topSlider != null) {
			topSlider.startAutoCycle();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open drawer and leaves the activity only when the drawer is already
		// shut.
		if (smallDrawer.drawerIsOpen()) {
			smallDrawer.closeDrawer();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cancels pending requests so their callbacks do not touch this activity once it is
		// gone.
		super.onDestroy();
		if (request != null) {
			request.cancel();
		}
		VolleySingleton.getInstance().cancelAllRequest(TAG);
	}
}
