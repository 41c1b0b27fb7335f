/*
 * Builds the main menu screen as a column of category tiles, with a rotating currency ticker in
 * its footer. onCreateView takes the server's category list from the arguments and pads it with
 * local shortcut entries, choosing how by the build's application id. It lays the tiles out in
 * blocks of five, each a two-tile row over a three-tile row, and puts leftovers two to a row; the
 * shared LEFT flag alternates which side of each two-tile row holds the large tile. It then posts
 * a prices request whose list fills the footer, and a Handler shows one currency every five
 * seconds; onStart and onStop restart and cancel that rotation.
 */
package com.jalnevik.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.BuildConfig;
import com.jalnevik.R;
import com.jalnevik.activities.PricesAct;
import com.jalnevik.models.AdModel;
import com.jalnevik.models.CategoryModel;
import com.jalnevik.models.Currency;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.widgets.MyBox;
import com.jalnevik.widgets.mToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {


    private static final String TAG = MainFragment.class.getSimpleName();

    /**
     * Side for the next two-tile row: true puts the small tile first. getTwo(CategoryModel...)
     * flips it after each row and the text helpers set it to false; onCreateView does not reset
     * it, so a rebuilt view starts from whatever value the last build left.
     */
    public boolean LEFT = false;
    /**
     * Local shortcut tiles, filled in onCreateView from name, id and image read by the same index,
     * so id and image must be at least as long as name (eight entries).
     */
    ArrayList<CategoryModel> mCat = new ArrayList<>();
    String[] name = {"درد و دل مردم", "تلگرام", "وب سایت ما", "تماس با ما", "توئیت‌ها", "کانال تلگرام", "درباره ما",
            ""};
    int[] id = {-50, -70, -200, -100, -60, -300, -400, -500};
    int[] image = {R.drawable.drdo_del, R.drawable.telegram, R.drawable.our_website, R.drawable.contact_us, R
            .drawable.tweet, R.drawable.our_channel, R.drawable.about_us, R.drawable.logo_wide_day};
    String[] tabName = {"", "", ""};
    String[] tabSort = {"", "", ""};
    private TextView textMoneyName;
    private TextView textMoneyPrice;
    private TextView textDiffChange;
    private FrameLayout footerCurrency;
    /**
     * Position of the next currency the ticker shows; it is kept across onStop and onStart, so the
     * rotation resumes where it stopped. The local index variables in onCreateView shadow it.
     */
    int index = 0;
    /**
     * Bound to the looper of the thread that creates the fragment, and its posted ticks write to
     * the footer views.
     */
    private Handler handler = new Handler();

    /**
     * Null until the first prices response is parsed; onStart restarts the ticker only when it
     * holds entries.
     */
    private List<Currency> currencyList;
    private StringRequest request;
    private boolean isCurrencyShow = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mainmenu, container, false);
        ArrayList<CategoryModel> catList = new ArrayList<>();
        footerCurrency = v.findViewById(R.id.viewPagerFooterCurrency);
        // A tap opens PricesAct whether or not any prices have loaded.
        footerCurrency.setOnClickListener(view -> {
            Intent intent=new Intent(getContext(), PricesAct.class);
            startActivity(intent);
        });

        // Built afresh for each view, so a recreated view pads from the same eight entries.
        mCat.clear();
        for (int i = 0; i < name.length; i++) {

            mCat.add(new CategoryModel(name[i], id[i], image[i], tabName, tabSort, new AdModel()));

        }
        // Without arguments catList stays empty and no tiles are added; a null "cat" entry makes
        // it null, which skips the whole layout.
        if (getArguments() != null)
            catList = getArguments().getParcelableArrayList("cat");

        LinearLayout ll = v.findViewById(R.id.mBoxParent);
        if (catList != null) {
            // The padding below goes into a copy, so the arguments keep the server's list for a
            // later view.
            catList = new ArrayList<>(catList);
            // Padding and layout depend on the build's application id; an id matched by none of
            // the three named ones takes the last branch.
            if (BuildConfig.APPLICATION_ID.equals("com.jalnevik")) {
                // A list of exactly 13 gets local entries 0 and 1 to reach 15, which is exactly
                // three blocks of five with nothing left over.
                if (catList.size() == 13) {
                    int start = catList.size();
                    for (int i = catList.size(); i < 15; i++) {
                        catList.add(mCat.get(i - start));
                    }

                    for (int i = 0; i < catList.size() / 5; i++) {
                        ll.addView(getFive(catList.get(i * 5), catList.get((i * 5) + 1), catList.get((i * 5) + 2), catList
                                .get((i * 5) + 3), catList.get((i * 5) + 4)));

                    }


                } else {

                    int start = catList.size();
                    // Other sizes are padded toward 17 with local entries in order, stopping once
                    // all eight are used; a list of 17 or more is left as is. Example: 10 server
                    // tiles plus local 0 to 6 make 17, laid out as three blocks and one two-tile
                    // row.
                    for (int i = catList.size(); i < 17 && i - start < mCat.size(); i++) {
                        catList.add(mCat.get(i - start));
                    }

                    // Set to the end of the last full block, where the leftover tiles begin.
                    int index = 0;

                    for (int i = 0; i < catList.size() / 5; i++) {
                        ll.addView(getFive(catList.get(i * 5), catList.get((i * 5) + 1), catList.get((i * 5) + 2), catList
                                .get((i * 5) + 3), catList.get((i * 5) + 4)));

                        index = (i * 5) + 5;
                    }

                    int rem = catList.size() % 5;

                    // The rem tiles left after the rows of five go two to a row, and a last odd
                    // one takes a row of its own.
                    for (int i = index; i < index + rem; i += 2) {
                        // Example: 5 server tiles plus all eight local ones make 13; two blocks
                        // cover tiles 0 to 9, and with rem 3 tiles 10 and 11 share a row and tile
                        // 12 stands alone as a large tile.
                        ll.addView(i + 1 < index + rem ? getTwo(catList.get(i), catList.get(i + 1))
                                : getView(MyBox.LARGE, catList.get(i)));
                    }


                }

            } else if (BuildConfig.APPLICATION_ID.equals("com.khabarparsi")) {
                // Same padding and layout rules as the branch above.
                if (catList.size() == 13) {
                    int start = catList.size();
                    for (int i = catList.size(); i < 15; i++) {
                        catList.add(mCat.get(i - start));
                    }

                    for (int i = 0; i < catList.size() / 5; i++) {
                        ll.addView(getFive(catList.get(i * 5), catList.get((i * 5) + 1), catList.get((i * 5) + 2), catList
                                .get((i * 5) + 3), catList.get((i * 5) + 4)));

                    }


                } else {

                    int start = catList.size();
                    for (int i = catList.size(); i < 17 && i - start < mCat.size(); i++) {
                        catList.add(mCat.get(i - start));
                    }

                    int index = 0;

                    for (int i = 0; i < catList.size() / 5; i++) {
                        ll.addView(getFive(catList.get(i * 5), catList.get((i * 5) + 1), catList.get((i * 5) + 2), catList
                                .get((i * 5) + 3), catList.get((i * 5) + 4)));

                        index = (i * 5) + 5;
                    }

                    int rem = catList.size() % 5;

                    for (int i = index; i < index + rem; i += 2) {
                        ll.addView(i + 1 < index + rem ? getTwo(catList.get(i), catList.get(i + 1))
                                : getView(MyBox.LARGE, catList.get(i)));
                    }


                }

            } else if (BuildConfig.APPLICATION_ID.equals("com.mashhadfori")) {
                // Local entries 2 and 5 are appended with no size check, then the same five, two
                // and one rule lays out the tiles.
                catList.add(mCat.get(2));
                catList.add(mCat.get(5));

                int index = 0;

                for (int i = 0; i < catList.size() / 5; i++) {
                    ll.addView(getFive(catList.get(i * 5), catList.get((i * 5) + 1), catList.get((i * 5) + 2), catList
                            .get((i * 5) + 3), catList.get((i * 5) + 4)));

                    index = (i * 5) + 5;
                }

                int rem = catList.size() % 5;

                for (int i = index; i < index + rem; i += 2) {
                    ll.addView(i + 1 < index + rem ? getTwo(catList.get(i), catList.get(i + 1))
                            : getView(MyBox.LARGE, catList.get(i)));
                }


            } else {
                // Lists under 12 are padded toward 12, limited to the eight local entries; e.g. 3
                // server tiles gain all eight to make 11, giving two blocks and one lone large
                // tile.
                if (catList.size() < 12) {

                    int start = catList.size();
                    for (int i = catList.size(); i < 12 && i - start < mCat.size(); i++) {
                        catList.add(mCat.get(i - start));
                    }
                }
                int index = 0;

                for (int i = 0; i < catList.size() / 5; i++) {
                    ll.addView(getFive(catList.get(i * 5), catList.get((i * 5) + 1), catList.get((i * 5) + 2),
                            catList.get((i * 5) + 3), catList.get((i * 5) + 4)));
                    index = (i * 5) + 5;
                }

                int rem = catList.size() % 5;
                for (int i = index; i < index + rem; i += 2) {
                    ll.addView(i + 1 < index + rem ? getTwo(catList.get(i), catList.get(i + 1))
                            : getView(MyBox.LARGE, catList.get(i)));
                }
            }
        }


        // The prices request goes out on each view creation, whether or not a category list was
        // present.
        getContent();
        return v;
    }

    public String getLargeFake() {
        return "[ **** ]";
    }

    public String getSmallFake() {
        return "[ * ]";
    }

    /**
     * A numbered tile as text; the large form pads the number with extra spaces so it reads wider.
     */
    public String getSmall(int i) {
        return "[ " + i + " ]";
    }

    public String getLarge(int i) {
        return "[    " + i + "   ]";
    }

    public String getTwo(int i, int second) {
        if ((i == -1) || (second == -1)) {
            if ((i == -1) && (second == -1)) {
                if (LEFT) {
                    LEFT = false;
                    return getSmallFake() + getLargeFake() + "\n";
                }
                LEFT = false;
                return getLargeFake() + getSmallFake() + "\n";
            }

            if (i == -1) {
                if (LEFT) {
                    LEFT = false;
                    return getSmallFake() + getLarge(second) + "\n";
                }
                LEFT = false;
                return getLargeFake() + getSmall(second) + "\n";
            }

            if (LEFT) {
                LEFT = false;
                return getSmall(i) + getLargeFake() + "\n";
            }
            LEFT = false;
            return getLarge(i) + getSmallFake() + "\n";
        }
        if (LEFT) {
            LEFT = false;
            return getSmall(i) + getLarge(second) + "\n";
        }
        LEFT = false;
        return getLarge(i) + getSmall(second) + "\n";
    }

    public String getThree(int... values) {
        if (values[1] == -1) {
            return getSmall(values[0]) + getSmallFake() + getSmallFake() + "\n";
        }
        return getSmall(values[0]) + getSmall(values[1]) + getSmallFake() + "\n";
    }

    /**
     * Block i as text, numbering its tiles 5i to 5i+4; e.g. i = 1 with LEFT false gives "[    5
     * ][ 6 ]" over "[ 7 ][ 8 ][ 9 ]".
     */
    public String getFive(int i) {
        if (LEFT) {
            LEFT = false;
            return getSmall(i * 5) + getLarge((i * 5) + 1) + "\n" + getSmall((i * 5) + 2) + getSmall((i * 5) + 3) +
                    getSmall((i * 5) + 4) + "\n";
        }
        LEFT = false;
        return getLarge(i * 5) + getSmall((i * 5) + 1) + "\n" + getSmall((i * 5) + 2) + getSmall((i * 5) + 3) +
                getSmall((i * 5) + 4) + "\n";
    }

    /**
     * Builds one MyBox for the category at the given size; a type other than MyBox.SMALL gives a
     * large box.
     */
    public View getView(String type, CategoryModel catModel) {

        switch (type) {
            case MyBox.SMALL:
                MyBox box = new MyBox(getActivity());
                box.ini(getActivity(), catModel, MyBox.SMALL);
                return box;

            case MyBox.LARGE:
            default:
                MyBox largeBox = new MyBox(getActivity());
                largeBox.ini(getActivity(), catModel, MyBox.LARGE);
                return largeBox;

        }


    }

    /**
     * Horizontal row of the first two categories, one large and one small, with the small one
     * first when LEFT is true. Flipping LEFT afterwards makes successive two-tile rows, including
     * those inside blocks of five, alternate the side of the large tile.
     */
    public View getTwo(CategoryModel... dataList) {
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        if (LEFT) {

            ll.addView(getView(MyBox.SMALL, dataList[0]));
            ll.addView(getView(MyBox.LARGE, dataList[1]));

        } else {

            ll.addView(getView(MyBox.LARGE, dataList[0]));
            ll.addView(getView(MyBox.SMALL, dataList[1]));

        }
        LEFT = !LEFT;
        return ll;
    }

    /**
     * Row of three small tiles from the first three categories; fewer than three throws.
     */
    public View getThree(CategoryModel... dataList) {
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.HORIZONTAL);

        ll.addView(getView(MyBox.SMALL, dataList[0]));
        ll.addView(getView(MyBox.SMALL, dataList[1]));
        ll.addView(getView(MyBox.SMALL, dataList[2]));

        return ll;
    }

    /**
     * Block of five: a two-tile row from items 0 and 1 above three small tiles from items 2 to 4,
     * so each block flips LEFT once.
     */
    public View getFive(CategoryModel... dataList) {
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(getTwo(dataList[0], dataList[1]));
        ll.addView(getThree(dataList[2], dataList[3], dataList[4]));
        return ll;
    }

    public View returnBox(String type, CategoryModel catModel) {
        switch (type) {
            case MyBox.SMALL:
                return new View(getActivity());
            case MyBox.LARGE:
                return new View(getActivity());
            default:
                return new View(getActivity());
        }
    }


    /**
     * POSTs to the stored base URL plus /prices for the currency list, sending the stored token
     * and device id. A true result passes its list to setCurrencyPriceView; a false result is
     * ignored, unparsable JSON is only logged, and a network error shows the error toast.
     */
    private void getContent() {
        appSharedPreferences sharedPreferences = new appSharedPreferences(getContext());
        String url = sharedPreferences.getString("baseUrl") + "/prices";

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            Constants.setLog(response);

            try {
                JSONObject object = new JSONObject(response);
                if (object.getBoolean("result")) {

                    setCurrencyPriceView(new JSONObject(response).getJSONArray("list"));
                }
            } catch (JSONException e) {
                Constants.setLog(e.toString());
            }
        }, error -> {
            mToast.showErrorToast();

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", sharedPreferences.getString("tkn"));
                map.put("devid", sharedPreferences.getString("devid"));
                map.put("type", "currency");
                return map;
            }
        };

        // Tagged with TAG so that onDestroy can cancel it through cancelAllRequest.
        VolleySingleton.getInstance().addToRequestQueue(request, TAG);

    }

    /**
     * Rebuilds currencyList from couname, pricemoney and changeDiff in each item. Only a non-empty
     * array builds the footer row, looks up its text views and starts the ticker; an empty array
     * leaves currencyList empty and the footer untouched, and a missing key throws inside the
     * loop, so nothing is shown.
     */
    void setCurrencyPriceView(JSONArray priceArray) throws JSONException {


        try {
            currencyList = new ArrayList<>();
            if (priceArray.length() > 0) {
                for (int i = 0; i < priceArray.length(); i++) {
                    JSONObject object = priceArray.getJSONObject(i);
                    Currency currency = new Currency();
                    currency.moneyName = object.getString("couname");
                    currency.moneyPrice = object.getString("pricemoney");
                    currency.diffChange = object.getString("changeDiff");

                    currencyList.add(currency);
                }

                View mView = View.inflate(getContext(), R.layout.item_activity_main_footer_currency, null);
                footerCurrency.addView(mView);

                // The ticker writes to these three views, so they must be found before
                // showCurrency is called.
                textMoneyName = mView.findViewById(R.id.textItemCurrencyMoneyName);
                textMoneyPrice = mView.findViewById(R.id.textItemCurrencyMoneyPrice);
                textDiffChange = mView.findViewById(R.id.textItemCurrencyDiffChange);

                showCurrency(currencyList);

                // Made visible only once there is at least one price to show.
                footerCurrency.setVisibility(View.VISIBLE);
                isCurrencyShow = true;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // Restarts the rotation that onStop cancelled. It does nothing until a response with
        // prices has arrived. One that came while stopped has started a rotation, which goes first.
        handler.removeCallbacksAndMessages(null);
        if (currencyList != null && !currencyList.isEmpty())
            showCurrency(currencyList);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Dropping the pending tick stops the rotation while the fragment is stopped; index keeps
        // its place.
        handler.removeCallbacksAndMessages(null);
        isCurrencyShow = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the prices request tagged in getContent, so a late response doesn't reach
        // setCurrencyPriceView.
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }

    /**
     * Schedules one tick five seconds ahead; each tick shows the entry at index, schedules the
     * next tick and then advances index, so the chain runs until the handler is cleared. With
     * three currencies the ticks show 0, 1 and 2, then index 3 wraps to 0. The first entry appears
     * five seconds after the call, not at once.
     */
    private void showCurrency(List<Currency> currencyList) {
        if (currencyList != null) {
            try {
                handler.postDelayed(() -> {
                    // wrap around once the last currency has been shown
                    if (index >= currencyList.size()) {
                        index = 0;
                    }
                    Currency currency = currencyList.get(index);
                    textMoneyName.setText(currency.moneyName);
                    textMoneyPrice.setText(currency.moneyPrice);
                    textDiffChange.setText(currency.diffChange);

                    if (index < currencyList.size()) {
                        showCurrency(currencyList);

                    } else {
                        index = 0;
                        showCurrency(currencyList);
                    }

                    // Advancing after scheduling still works because the next tick runs only after
                    // the delay and reads the new value.
                    index++;
                }, 5000);


            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
