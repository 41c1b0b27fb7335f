/*
 * Builds the home screen from one JSON "first page": a category fragment, a highlights image
 * slider and a navigation drawer. onCreate seeds defaults on first run and renders whatever page
 * was last cached under "mainCategories", then wires the views. Pull-to-refresh calls
 * getCategories, which posts to the server and, when "result" is true, overwrites that cache and
 * runs setMainPage again. setMainPage parses categories, ads, provinces and highlights, stores
 * parts of them in preferences and Constants, rebuilds the slider through initTopSlider and swaps
 * in a new MainFragment. As an Observer it restarts itself when it is notified with an "isNight"
 * key and refreshes the drawer profile when notified with "refreshMenu".
 */
package com.jalnevik.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalnevik.BuildConfig;
import com.jalnevik.adapters.Items.ItemTopSlider;
import com.jalnevik.R;
import com.jalnevik.application;
import com.jalnevik.fragments.DrawerMenu;
import com.jalnevik.fragments.MainFragment;
import com.jalnevik.models.AdModel;
import com.jalnevik.models.CategoryModel;
import com.jalnevik.models.NewsModel;
import com.jalnevik.services.regOns;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.widgets.ChangeLog;
import com.jalnevik.widgets.ImageSlider.Animations.DescriptionAnimation;
import com.jalnevik.widgets.ImageSlider.SliderLayout;
import com.jalnevik.widgets.ImageSlider.SliderTypes.BaseSliderView;
import com.jalnevik.widgets.ImageSlider.SliderTypes.TextSliderView;
import com.jalnevik.widgets.ImageSlider.Transformers.BaseTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, View.OnClickListener, Observer {
    private final static String TAG = MainActivity.class.getSimpleName();
    List<ItemTopSlider> topSliderList = new ArrayList<>();
    /**
     * The four topSlider lists are parallel: index i in each describes the same highlight.
     * initTopSlider walks them by the size of topSliderId, so they must always grow together.
     */
    ArrayList<String> topSliderId;
    ArrayList<String> topSliderImageLink;
    ArrayList<String> topSliderTopDesc;
    ArrayList<String> topSliderDesc;
    SliderLayout topSlider;
    DrawerMenu drawerMenu;
    private SwipeRefreshLayout swipeContainer;
    private StringRequest request;
    /**
     * Dismissed, if showing, two seconds after each setMainPage run.
     */
    Dialog dialogSplash;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Constants.mMainActivity = this;
        swipeContainer = findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(() -> {
            getCategories();
        });
        // Runs only while the "firstInitial" flag is false. It seeds empty favorite and push news
        // maps, turns notifications, sound and vibration on, and sets the size picker and web view
        // font size, then sets the flag so later launches skip the block.
        if (!application.preferences.getBoolean("firstInitial")) {
            HashMap<String, NewsModel> newsMap = new HashMap<>();
            application.preferences.strLst(newsMap, "fvdNews");
            application.preferences.strLst(newsMap, "pushNews");
            application.preferences.setBoolean("getNotif", true);
            application.preferences.setBoolean("notifSound", true);
            application.preferences.setBoolean("notifVibration", true);
            application.preferences.setSizePickerPos(2);
            Constants.setWebViewFontSize(0);
            application.preferences.setBoolean("firstInitial", true);
        }
        application.preferences.getBoolean("firstInitial");
        // The key embeds the current version name, so each version name has its own flag and the
        // changelog is shown whenever that flag reads false.
        if (!application.preferences.getBoolean("show changeLog ver : " + Magic.getAppVersionName())) {
            new ChangeLog(this).show();
        }

        // Created before setMainPage because a parse failure there exits before the lists are
        // rebuilt, and initTopSlider below still iterates them.
        topSliderId = new ArrayList<>();
        topSliderImageLink = new ArrayList<>();
        topSliderTopDesc = new ArrayList<>();
        topSliderDesc = new ArrayList<>();

        // Renders the cached page at once. If the cached text is not valid JSON the parse fails
        // and the fragment receives an empty category list until a refresh succeeds.
        setMainPage(application.preferences.getString("mainCategories"));

        bindActivity();
        // Rebuilds the slider from whatever the lists hold now, which also covers the case where
        // setMainPage failed before reaching its own initTopSlider call.
        initTopSlider();
        initNavigationDrawer();

        // The token is handed to the regOns service only when one exists and differs from the
        // stored "fcmTkn", so an unchanged token causes no new registration.
        if (FirebaseInstanceId.getInstance().getToken() != null && !application.preferences.getString("fcmTkn").equals(FirebaseInstanceId.getInstance().getToken())) {
            startService(new Intent(this, regOns.class).putExtra("fcmTkn", FirebaseInstanceId.getInstance().getToken()));
        }
    }

    /**
     * Fetches the first page. The response is cached and rendered only when its "result" field is
     * true, so a failed call leaves the previous cache in place; the refresh spinner stops on
     * every outcome.
     */
    public void getCategories() {
        // A local preferences object supplies both the base URL and the request parameters for
        // this call.
        appSharedPreferences preferences = new appSharedPreferences(this);
        String urlName = preferences.getString("baseUrl") + "/news/firstpage";
        request = new StringRequest(Request.Method.POST, urlName, response -> {
            JSONObject object;
            try {
                object = new JSONObject(response);
                boolean result = object.getBoolean("result");
                if (result) {
                    preferences.setString("mainCategories", response);
                    // The page is read back from preferences after saving, so the screen always
                    // shows exactly what is cached.
                    setMainPage(preferences.getString("mainCategories"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            swipeContainer.setRefreshing(false);
        }, error -> {
            error.printStackTrace();
            swipeContainer.setRefreshing(false);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // getParams runs when Volley builds the body, so token and devid are read at send
                // time, not when the request object is created.
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                return params;
            }
        };
        // The request is tagged with TAG so that onStop can cancel it together with the other
        // requests from this screen; onRestart sends it again.
        VolleySingleton.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Parses a first-page JSON string and rebuilds the screen from it. A JSONException stops
     * parsing where it occurs, but the fragment is still replaced with the categories collected up
     * to that point, the splash dismissal is still scheduled and the spinner still stops.
     */
    void setMainPage(String result) {
        ArrayList<CategoryModel> categories = new ArrayList<>();
        JSONObject jObject;
        try {
            jObject = new JSONObject(result);

            // The province picker appears only while no province name is stored; sendState stores
            // one after the server answers.
            if (application.preferences.getString("state").isEmpty())
                showStateDialog(jObject);

            // Saved before the loops because they prefix every relative picture path with the
            // value read back from preferences.
            application.preferences.setString("basePicUrl", jObject.getString("basePicUrl"));
            JSONObject items = jObject.getJSONObject("items");
            JSONArray categoryList = items.getJSONArray("categories");
            for (int i = 0; i < categoryList.length(); i++) {
                JSONObject categoryItem = categoryList.getJSONObject(i);
                String picture = application.preferences.getString("basePicUrl") + categoryItem.getString("picture");
                String category = categoryItem.getString("category");
                // An empty categoryId maps to 0; otherwise the string is parsed as an int.
                int categoryId = (!categoryItem.getString("categoryId").isEmpty()) ? Integer.parseInt(categoryItem.getString("categoryId")) : 0;
                JSONArray subCategoryList = categoryItem.getJSONArray("tabs");
                // Parallel arrays: the tab name and its sort key share an index.
                String[] arrSubCat = new String[subCategoryList.length()];
                String[] arrSubCatSort = new String[subCategoryList.length()];
                for (int j = 0; j < subCategoryList.length(); j++) {
                    JSONObject subCategoryItem = subCategoryList.getJSONObject(j);
                    arrSubCat[j] = subCategoryItem.getString("name");
                    arrSubCatSort[j] = subCategoryItem.getString("sort");
                }
                // Every category carries an AdModel; one left at its defaults is used when the
                // item has no "ads" object.
                AdModel adModel = new AdModel();
                if (categoryItem.has("ads")) {
                    JSONObject ads = categoryItem.getJSONObject("ads");
                    adModel.setTitle(ads.getString("title"));
                    adModel.setSrc(ads.getString("src"));
                    adModel.setLink(ads.getString("link"));
                    adModel.setVisibility(ads.getBoolean("visibility"));
                }
                categories.add(new CategoryModel(category, categoryId, picture, arrSubCat, arrSubCatSort, adModel));
            }
            // Fixed local categories with ids 2000, 2100 and 2200 and bundled drawables are
            // appended after the server categories; the first is added only for the listed
            // application IDs.
            if (BuildConfig.APPLICATION_ID.equals("com.jalnevik") ||
                    BuildConfig.APPLICATION_ID.equals("com.khabarparsi")) {
                categories.add(new CategoryModel("مطبوعات", 2000, R.drawable.newspaper, new String[]{}, new String[]{}, new AdModel()));
            }

            categories.add(new CategoryModel("آلبوم تصاویر", 2100, R.drawable.photo_album, new String[]{}, new String[]{}, new AdModel()));
            categories.add(new CategoryModel("آخرین قیمت‌ها", 2200, R.drawable.prices_image, new String[]{}, new String[]{}, new AdModel()));
            if (BuildConfig.APPLICATION_ID.equals("com.jalnevik") ||
                    BuildConfig.APPLICATION_ID.equals("com.parsine") ||
                    BuildConfig.APPLICATION_ID.equals("com.khabarparsi")) {
                // The raw "states" array is kept as a JSON string in Constants, only for the
                // listed application IDs.
                Constants.getInstance().provinces = jObject.getJSONArray("states").toString();
            }
            if (jObject.has("ads")) {
                JSONArray jsonArray = jObject.getJSONArray("ads");
                // Only the first element of the top-level "ads" array becomes the global ad.
                JSONObject object = jsonArray.getJSONObject(0);
                AdModel model = new AdModel();
                model.setTitle(object.getString("title"));
                model.setSrc(object.getString("src"));
                model.setLink(object.getString("link"));
                model.setVisibility(object.getBoolean("visibility"));
                Constants.getInstance().globalAdModel = model;
            }

            // save category to preference
            application.preferences.saveCategory(categories);

            // highLights
            JSONArray highLights = items.getJSONArray("highLights");
            // The lists are rebuilt here so that highlights from an earlier call are not appended
            // to.
            topSliderId = new ArrayList<>();
            topSliderImageLink = new ArrayList<>();
            topSliderTopDesc = new ArrayList<>();
            topSliderDesc = new ArrayList<>();

            for (int i = 0; i < highLights.length(); i++) {
                JSONObject item = highLights.getJSONObject(i);
                topSliderId.add(item.getString("id"));
                topSliderDesc.add(item.getString("title"));
                // Every highlight gets the same fixed top description text.
                topSliderTopDesc.add("خبر برگزیده");
                topSliderImageLink.add(application.preferences.getString("basePicUrl") + item.getString("picture"));
            }

            // Slider rebuilt only when parsing reached this point; on failure it keeps its
            // previous slides.
            initTopSlider();

        } catch (JSONException e) {
        }

        Fragment fragment = new MainFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("cat", categories);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrag, fragment).commit();

        // The splash dialog is given two seconds after the page is rendered before it is closed.
        new Handler().postDelayed(() -> {
            if (dialogSplash != null && dialogSplash.isShowing())
                dialogSplash.dismiss();
        }, 2000);
        swipeContainer.setRefreshing(false);
    }

    /**
     * Shows a list of province names from "states". The picked position indexes listState, so the
     * name shown and the id sent always come from the same entry.
     */
    private void showStateDialog(JSONObject jObject) {
        try {
            List<State> listState = new ArrayList<>();
            JSONArray jsonArray = jObject.getJSONArray("states");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                State s = new State();
                s.id = item.getString("id");
                s.state = item.getString("name");
                listState.add(s);
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < listState.size(); i++) {
                list.add(listState.get(i).state);
            }
            new MaterialDialog.Builder(MainActivity.this)
                    .title("استان خود را انتخاب نمایید")
                    .items(list)
                    .itemsGravity(GravityEnum.CENTER)
                    .titleGravity(GravityEnum.START)
                    .typeface("isLight.ttf", "isLight.ttf")
                    .itemsCallback((dialog, itemView, position, text) -> sendState(listState.get(position).id, listState.get(position).state)).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the chosen province id; the name is saved locally only in the success callback,
     * whatever the response body says. On error nothing is stored, so the picker appears again on
     * the next setMainPage.
     */
    private void sendState(String id, String selectedState) {
        String urlName = application.preferences.getString("baseUrl") + "/addstate";
        StringRequest request = new StringRequest(Request.Method.POST, urlName, response -> {
            application.preferences.setString("state", selectedState);
        }, error -> {
            error.printStackTrace();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", application.preferences.getString("tkn"));
                params.put("devid", application.preferences.getString("devid"));
                params.put("state", id);
                return params;
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Rebuilds the slider from the parallel lists. removeAllSliders runs first so repeated calls
     * replace the slides instead of adding duplicates.
     */
    public void initTopSlider() {
        topSlider = findViewById(R.id.topSlider);
        topSlider.removeAllSliders();
        // Resizes the slider against the full screen width with the factor 0.6.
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
                    .type(BaseSliderView.TYPE_NORMAL)
                    .setOnSliderClickListener(this);
            textSliderView.bundle(new Bundle());
            // The highlight id travels in the slide bundle under "extra", which onSliderClick
            // reads to open the news detail.
            textSliderView.getBundle().putString("extra", topSliderList.get(i).getId());
            topSlider.addSlider(textSliderView);
        }
        topSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        topSlider.setCustomAnimation(new DescriptionAnimation());
        topSlider.setDuration(5000);
        // With zero or one slide, auto-cycling is stopped and an empty transformer disables page
        // animation, so a single slide stays still.
        if (topSliderList.size() < 2) {
            topSlider.stopAutoCycle();
            topSlider.setPagerTransformer(false, new BaseTransformer() {
                @Override
                protected void onTransform(View page, float position) {
                }
            });
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        startActivity(new Intent(MainActivity.this, NewsDetailAct.class).setAction("fromList").putExtra("newsId", slider.getBundle().getString("extra")));
    }

    private void bindActivity() {
        topSlider = findViewById(R.id.topSlider);
        findViewById(R.id.fiSlideMenu).setOnClickListener(this);
        findViewById(R.id.fiSearch).setOnClickListener(this);
        // The logo opens an external site chosen by application ID; any other ID does nothing on
        // click.
        findViewById(R.id.ivLogoCollapse).setOnClickListener(view -> {
            if (BuildConfig.APPLICATION_ID.equals("com.jalnevik")) {
                Intent intentJalneVik = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.news-one.example/"));
                startActivity(intentJalneVik);
            } else if (BuildConfig.APPLICATION_ID.equals("com.parsine")) {
                Intent intentParsine = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.news-two.example/"));
                startActivity(intentParsine);
            } else if (BuildConfig.APPLICATION_ID.equals("com.mashhadfori")) {
                Intent intentMashhadFori = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.news-three.example/"));
                startActivity(intentMashhadFori);
            }
        });
    }

    /**
     * Initialize Navigation Drawer
     */
    public void initNavigationDrawer() {
        // The drawer fragment is looked up through the framework fragment manager, not the support
        // one.
        drawerMenu = (DrawerMenu) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerMenu.setUp(this.findViewById(R.id.drawer_layout));
        drawerMenu.closeDrawer();
        // The "openSlideMenu" action is what update uses when it restarts this screen, so the
        // drawer reopens after the restart.
        if (getIntent().getAction() != null && getIntent().getAction().equals("openSlideMenu")) {
            drawerMenu.openDrawer();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fiSlideMenu) {
            drawerMenu.openDrawer();
        }
        if (view.getId() == R.id.fiSearch) {
            Intent searchIntent = new Intent(MainActivity.this, FavSearchAct.class);
            searchIntent.putExtra("key", "search");
            startActivity(searchIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts auto-cycling on return; the null check guards a slider view that was not found.
        if (topSlider != null) {
            topSlider.startAutoCycle();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A refresh that onStop cancelled is sent again.
        if (swipeContainer.isRefreshing()) {
            getCategories();
        }
    }

    @Override
    public void update(Observable observable, Object value) {
        // The notification value is assumed to be a map of keys; a different type throws
        // ClassCastException.
        Map<String, Object> data = (Map<String, Object>) value;
        if (data.containsKey("isNight")) {
            // The screen is finished and started again so the new theme applies, with a fade
            // transition between the two.
            finish();
            startActivity(new Intent(this, MainActivity.class).setAction("openSlideMenu"));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        if (data.containsKey("refreshMenu")) {
            drawerMenu.fillProfile();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending requests tagged with TAG are dropped when the screen stops, so their callbacks
        // do not update views that are no longer visible (nor replace the fragment after the
        // state is saved).
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }

    /**
     * Pairs a province id from the server with its display name for the picker.
     */
    private class State {
        private String id;
        private String state;
    }
}
