/*
 * Shows a scrollable price list for one category, picked by the "type" argument given to
 * getInstance. onCreateView builds the scroll container in code and calls getContent, which POSTs
 * the type, a token and a device id to the "/prices" endpoint. The response is routed by type and
 * by the JSON shape of "list" to one of three builders. Each builder inflates header and row
 * layouts into the shared llPrice container. The car and gold builders make collapsible groups
 * whose first group starts open. toggle flips a group's open state when its header is tapped.
 */
package com.jalnevik.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.jalnevik.R;
import com.jalnevik.activities.PricesAct;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.widgets.mToast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PricesFragment extends Fragment {

    public static final String TAG = "PricesFragment";

    /**
     * Root vertical container inside scrollView that every builder appends its groups to; it is
     * recreated on each onCreateView.
     */
    LinearLayoutCompat llPrice;

    ScrollView scrollView;
    /**
     * Holds the content area of the car group being built; it is reassigned for every key, so
     * after the loop it points at the last group.
     */
    private LinearLayoutCompat llContent;


    /**
     * The type string is stored in the arguments bundle rather than a field, so onCreateView can
     * read it back; expected values are "car", "mobile", "gold" and "currency".
     */
    public static PricesFragment getInstance(String typ) {
        PricesFragment fragment = new PricesFragment();
        Bundle arg = new Bundle();
        arg.putString("type",typ);
        fragment.setArguments(arg);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // The view tree is built in code, not inflated, so llPrice exists before any response
        // callback adds groups to it.
        scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        llPrice = new LinearLayoutCompat(getActivity());
        llPrice.setOrientation(LinearLayoutCompat.VERTICAL);

        scrollView.addView(llPrice);

        // Without arguments no request is sent and the returned scroll view stays empty.
        if (getArguments()!=null){
            getContent(getArguments().getString("type"));

        }


        return scrollView;
    }

    private void getContent(final String type) {

        // Base URL, token and device id all come from shared preferences; the base URL is read
        // here once, while token and device id are read when Volley asks for the parameters.
        final appSharedPreferences pf = new appSharedPreferences(getContext());
        //THE URL
        String URL_POST = pf.getString("baseUrl") + "/prices";


        // The request is tagged with TAG so onDestroy() can cancel it; the callbacks still check
        // getActivity() for null because the fragment may already be detached.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_POST, response -> {

            Constants.setLog(response);

            try {

                // The loading dialog is closed before parsing, so it also closes when the body is
                // not valid JSON. The cast requires the host activity to be PricesAct.
                if (getActivity() != null) {
                    ((PricesAct) getActivity()).dismissDialog();
                }

                JSONObject jsonObject = new JSONObject(response);
                // getBoolean throws when "result" is missing, which lands in the catch; a false
                // result shows nothing and no toast.
                boolean success = jsonObject.getBoolean("result");

                //check ok
                if (success) {


                    // The shape of "list" chooses the builder. An object feeds the grouped car,
                    // mobile or gold views, and an array feeds currency. A type that does not
                    // match the shape draws nothing.
                    if (new JSONObject(response).get("list") instanceof JSONObject) {
                        JSONObject list = new JSONObject(response).getJSONObject("list");
                        if (type.equals("car") || type.equals("mobile")) {
                            setCarPriceView(list, type);
                        } else if (type.equals("gold")) {
                            setGoldPriceView(list);
                        }
                    } else if (new JSONObject(response).get("list") instanceof JSONArray) {
                        JSONArray list = new JSONObject(response).getJSONArray("list");
                        if (type.equals("currency")) {
                            setCurrencyPriceView(list);
                        }
                    }
                }

            } catch (JSONException ex) {
                //IN CASE OF PARSING ERROR
                Constants.setLog(ex.toString());
            }


        }, error -> {

            if (getActivity() != null) {
                ((PricesAct) getActivity()).dismissDialog();
            }

            mToast.showErrorToast();
        }) {

            // Volley calls this while building the POST body, so the token and device id are read
            // at send time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                //pass post parameter
                params.put("token", pf.getString("tkn"));
                params.put("devid", pf.getString("devid"));
                params.put("type", type);

                return params;
            }


        };

        // The TAG lets onDestroy cancel this request.
        VolleySingleton.getInstance().addToRequestQueue(stringRequest, TAG);


    }


    /**
     * Adds one collapsible group per key of the list object, and each key maps to an array of
     * rows. For example, {"A":[...],"B":[...]} gives group A open and group B collapsed, in the
     * order keys() returns. A missing "name", "price" or (for car) "comPrice" throws and stops the
     * build. Groups already added stay on screen.
     */
    void setCarPriceView(JSONObject jsonObject, String type) throws JSONException {

        Iterator<String> keys = jsonObject.keys();

        int first = 0;

        while (keys.hasNext()) {

            String currentKey = keys.next();

            LinearLayoutCompat llParent = (LinearLayoutCompat) LayoutInflater.from(getActivity()).inflate(R.layout.adapt_price_parent2, new LinearLayoutCompat(getActivity()), false);
            llParent.setOrientation(LinearLayoutCompat.VERTICAL);

            LinearLayoutCompat llHeader = llParent.findViewById(R.id.llHeader);
            ((AppCompatTextView) llHeader.findViewById(R.id.tvTitle)).setText(currentKey);
            // Car headers get one fixed label. Mobile headers get a different label, centred and
            // padded on the end side by the dp50 dimension, to line up with the single-price row
            // layout.
            if (type.equals("car")) {
                ((AppCompatTextView) llHeader.findViewById(R.id.tvDescription)).setText("قیمت (تومان)");
            } else {
                ((AppCompatTextView) llHeader.findViewById(R.id.tvDescription)).setText("قیمت (ریال)");
                ((AppCompatTextView) llHeader.findViewById(R.id.tvDescription)).setGravity(Gravity.CENTER);
                llHeader.findViewById(R.id.tvDescription).setPadding(0, 0, (int) getResources().getDimension(R.dimen.dp50), 0);
            }


            llContent = llParent.findViewById(R.id.llContent);
            // The listener below captures this local copy, because the llContent field will point
            // at a later group by the time the header is tapped.
            LinearLayoutCompat groupContent = llContent;

            //की शुरुआत में फ़र्स्ट आइटम डिस्प्ले करनी है इसलिए
            if (first == 0) {
                // A zero-duration vertical flip puts the arrow of the open first group in its
                // expanded state, matching what toggle sets when it expands.
                ViewAnimator.animate(llParent.findViewById(R.id.fiToggle)).scaleY(-1).duration(0).interpolator(new AccelerateDecelerateInterpolator()).start();
                first++;
            } else {
                // Every group after the first starts collapsed.
                Magic.collapseViewFull(llContent);
            }

            llParent.setOnClickListener(v -> toggle(llParent.findViewById(R.id.fiToggle), groupContent));


            JSONArray array = jsonObject.getJSONArray(currentKey);

            for (int i = 0; i < array.length(); i++) {

                LinearLayoutCompat llRow;

                if (type.equals("car")) {
                    // Car rows use a layout with both a company price and a market price column;
                    // mobile rows use the single-price layout.
                    llRow = (LinearLayoutCompat) LayoutInflater.from(getActivity()).inflate(R.layout.adapt_price_2_com_bazaar, new LinearLayoutCompat(getActivity()), false);
                } else {
                    llRow = (LinearLayoutCompat) LayoutInflater.from(getActivity()).inflate(R.layout.adapt_price_2, new LinearLayoutCompat(getActivity()), false);
                }

                final JSONObject jo = array.getJSONObject(i);

                ((AppCompatTextView) llRow.findViewById(R.id.tvName)).setText(jo.getString("name"));
                if (type.equals("car")) {
                    ((AppCompatTextView) llRow.findViewById(R.id.tvCompanyPrice)).setText(jo.getString("comPrice"));
                    ((AppCompatTextView) llRow.findViewById(R.id.tvBazaarPrice)).setText(jo.getString("price"));
                } else {
                    ((AppCompatTextView) llRow.findViewById(R.id.tvPrice)).setText(jo.getString("price"));
                }


                llContent.addView(llRow);
            }

            // The group is attached only after all its rows are filled.
            llPrice.addView(llParent);
        }
    }

    /**
     * Builds a single group that is always open and has no click listener. It has one row per
     * array element, read from "couname", "pricemoney" and "changeDiff".
     */
    void setCurrencyPriceView(JSONArray array) throws JSONException {


        LinearLayoutCompat llParent = (LinearLayoutCompat) LayoutInflater.from(getActivity()).inflate(R.layout.adapt_price_parent_3, new LinearLayoutCompat(getActivity()), false);
        llParent.setOrientation(LinearLayoutCompat.VERTICAL);
        LinearLayoutCompat llHeader = llParent.findViewById(R.id.llHeader);

        ((AppCompatTextView) llHeader.findViewById(R.id.tvTitle)).setText("ارز");
        ((AppCompatTextView) llHeader.findViewById(R.id.tvDescription1)).setText("قیمت (تومان)");
        ((AppCompatTextView) llHeader.findViewById(R.id.tvDescription2)).setText("تغییر");

        LinearLayoutCompat llContent = llParent.findViewById(R.id.llContent);


        for (int i = 0; i < array.length(); i++) {

            LinearLayoutCompat llRow = (LinearLayoutCompat) LayoutInflater.from(getActivity()).inflate(R.layout.adapt_price_3, new LinearLayoutCompat(getActivity()), false);

            final JSONObject jo = array.getJSONObject(i);

            ((AppCompatTextView) llRow.findViewById(R.id.tvName)).setText(jo.getString("couname"));
            ((AppCompatTextView) llRow.findViewById(R.id.tvPrice)).setText(jo.getString("pricemoney"));
            ((AppCompatTextView) llRow.findViewById(R.id.tvChange)).setText(jo.getString("changeDiff"));

            llContent.addView(llRow);

        }

        llPrice.addView(llParent);
    }

    /**
     * Works like the car builder: one collapsible group per key, with the first one open. Rows use
     * the three-column layout with "name", "price" and "change". The key "gold" gets a fixed
     * localized title, and any other key is shown as it is.
     */
    void setGoldPriceView(JSONObject jsonObject) throws JSONException {

        Iterator<String> keys = jsonObject.keys();

        int first = 0;

        while (keys.hasNext()) {

            String currentKey = keys.next();

            LinearLayoutCompat llParent = (LinearLayoutCompat) LayoutInflater.from(getActivity()).inflate(R.layout.adapt_price_parent_3, new LinearLayoutCompat(getActivity()), false);
            llParent.setOrientation(LinearLayoutCompat.VERTICAL);
            LinearLayoutCompat llHeader = llParent.findViewById(R.id.llHeader);

            String title="";
            if(currentKey.equals("gold")){
             title="طلا";
            }else{
                title=currentKey;
            }

            ((AppCompatTextView) llHeader.findViewById(R.id.tvTitle)).setText(title);

            ((AppCompatTextView) llHeader.findViewById(R.id.tvDescription1)).setText("قیمت (ریال)");
            ((AppCompatTextView) llHeader.findViewById(R.id.tvDescription2)).setText("تغییر");

            // A local here, unlike the car builder, so each listener keeps its own group's content
            // view.
            LinearLayoutCompat llContent = llParent.findViewById(R.id.llContent);

            //की शुरुआत में फ़र्स्ट आइटम डिस्प्ले करनी है इसलिए
            if (first == 0) {
                ViewAnimator.animate(llParent.findViewById(R.id.fiToggle)).scaleY(-1).duration(0).interpolator(new AccelerateDecelerateInterpolator()).start();
                first++;
            } else {
                Magic.collapseViewFull(llContent);
            }


            llParent.setOnClickListener(v -> toggle(llParent.findViewById(R.id.fiToggle), llContent));

            JSONArray array = jsonObject.getJSONArray(currentKey);

            for (int i = 0; i < array.length(); i++) {

                LinearLayoutCompat llRow = (LinearLayoutCompat) LayoutInflater.from(getActivity()).inflate(R.layout.adapt_price_3, new LinearLayoutCompat(getActivity()), false);

                final JSONObject jo = array.getJSONObject(i);

                ((AppCompatTextView) llRow.findViewById(R.id.tvName)).setText(jo.getString("name"));
                ((AppCompatTextView) llRow.findViewById(R.id.tvPrice)).setText(jo.getString("price"));
                ((AppCompatTextView) llRow.findViewById(R.id.tvChange)).setText(jo.getString("change"));

                llContent.addView(llRow);
            }

            llPrice.addView(llParent);
        }
    }


    /**
     * Closes the tapped group when its content shows and opens it when hidden.
     */
    public void toggle(View v, View llContent) {

        // The arrow scale stays in step with visibility: 1 when collapsed and -1 when expanded,
        // animated over 300 ms.
        if (llContent.getVisibility() == View.VISIBLE) {
            Magic.collapseViewFull(llContent);
            ViewAnimator.animate(v).scaleY(1).duration(300).interpolator(new AccelerateDecelerateInterpolator()).start();
        } else {
            Magic.expandViewFull(llContent);
            ViewAnimator.animate(v).scaleY(-1).duration(300).interpolator(new AccelerateDecelerateInterpolator()).start();
        }

    }




    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops pending price requests tagged with TAG so their callbacks do not run after the
        // fragment is gone.
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }
}
