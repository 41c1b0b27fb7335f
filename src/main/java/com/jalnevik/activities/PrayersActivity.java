/*
 * Shows the prayer times for a chosen city on a chosen Persian-calendar date. onCreate builds the
 * views in setupView, which reads the saved city and asks the prayer endpoint for it, then calls
 * sendRequest to load the city list for the saved province into cityList, which the city picker
 * reads later. The shared PersianCalendar field cal holds the shown date. The previous/next
 * buttons, the date picker and onDateSet all change it and call setDate, which relabels the date
 * and asks for prayer times again through sendPrayers. The response to the latest prayer request
 * fills the six time labels or shows the no-data layout, and onDestroy cancels every request
 * tagged with TAG.
 */
package com.jalnevik.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.R;
import com.jalnevik.models.City;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;
import com.milalin.materialdatetimepicker.date.DatePickerDialog;
import com.milalin.materialdatetimepicker.utils.PersianCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrayersActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = PrayersActivity.class.getSimpleName();

    /**
     * These labels are bound in setupView. The six time labels are written only by
     * fetchCityPrayers.
     */
    private TextView textPrayersCityName, textPrayersMorning, textPrayersSunrise, textPrayersNoon, textPrayersSunset,
    textPrayersEvening, textPrayersMidnight, textPrayerDate;

    private appSharedPreferences preferences;
    private Dialog loadingDialog;

    /**
     * Filled only by fetchDataResponse and never cleared. While it is empty, showCityDialog shows
     * nothing.
     */
    private List<City> cityList = new ArrayList<>();
    private String city;
    /**
     * The shown date. It starts at the current day, and sendPrayers reads it when Volley builds
     * the request body, not when the request is queued.
     */
    private PersianCalendar cal = new PersianCalendar();
    /** Counts the prayer requests sent; only the answer to the last one is shown. */
    private int prayersAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayers);

        setupView();
        sendRequest();
    }

    private void setupView() {
        textPrayersCityName = findViewById(R.id.textPrayersCityName);
        textPrayersMorning = findViewById(R.id.textPrayersMorning);
        textPrayersSunrise = findViewById(R.id.textPrayersSunrise);
        textPrayersNoon = findViewById(R.id.textPrayersNoon);
        textPrayersSunset = findViewById(R.id.textPrayersSunset);
        textPrayersEvening = findViewById(R.id.textPrayersEvening);
        textPrayersMidnight = findViewById(R.id.textPrayersMidnight);

        findViewById(R.id.fiBack).setVisibility(View.VISIBLE);
        findViewById(R.id.fiBack).setOnClickListener((View view) -> {
            finish();
        });

        textPrayerDate = findViewById(R.id.textPrayersDate);
        // This runs before city is read from preferences, so the first prayer request goes out
        // with the field's initial null, which checkParams replaces with an empty string; a saved
        // city's request below replaces it, and its answer is then dropped.
        setDate(cal);
        findViewById(R.id.buttonPrayersPrev).setOnClickListener((View v) -> {
            // The calendar rolls the month and year as needed, so going back from the first day of
            // a month lands on the last day of the previous one.
            cal.add(Calendar.DATE, -1);
            setDate(cal);
        });

        findViewById(R.id.buttonPrayersNext).setOnClickListener((View v) -> {
            cal.add(Calendar.DATE, 1);
            setDate(cal);
        });

        textPrayerDate.setOnClickListener((View v) -> {
            showDateDialog();
        });

        findViewById(R.id.tvPrayersChangeCity).setOnClickListener((View v) -> {
            showCityDialog();
        });

        preferences = new appSharedPreferences(PrayersActivity.this);
        city = preferences.getString("city");
        textPrayersCityName.setText(city);

        // An empty saved city means none was ever picked, so the picker is opened instead of
        // asking for prayer times.
        if (city.isEmpty()) {
            // give the city list request time to finish before asking for a city
            new Handler().postDelayed(this::showCityDialog, 2000L);
        } else {
            sendPrayers(city);
        }

        // Responses arrive later on the main thread, so the dialog exists before any callback
        // dismisses it.
        loadingDialog = Constants.getInstance().loadingDialog(PrayersActivity.this);
    }

    private void setDate(PersianCalendar cal) {
        // Builds the day number, the month name and the year, separated by single spaces.
        String date = String.format("%d %s %d", cal.getPersianDay()
                , cal.getPersianMonthName(), cal.getPersianYear());
        textPrayerDate.setText(date);
        // Every date change triggers a new request for the current city.
        sendPrayers(city);
    }

    private void showDateDialog() {
        DatePickerDialog dd = DatePickerDialog.newInstance(this,
                cal.getPersianYear(), cal.getPersianMonth(), cal.getPersianDay());
        dd.setTitle("تاریخ");
        dd.setOkText(R.string.dialog_confirm);
        dd.setCancelText(R.string.dialog_cancel);
        // Limits the years the picker offers to 1300 through 1450 of the Persian calendar.
        dd.setYearRange(1300, 1450);
        dd.show(getSupportFragmentManager(), "DatePickerDialog");
    }

    private void showCityDialog() {
        List<String> cities = new ArrayList<>();
        for (int i = 0; i < cityList.size(); i++) {
            // The names keep server order, so the dialog's which index matches both this list and
            // cityList.
            cities.add(cityList.get(i).name);
        }
        // If the city list has not arrived or has failed, this does nothing, including when it
        // runs from the delayed call in setupView; so too once the screen is closing, as a dialog
        // can't be shown for a finished activity.
        if (!cities.isEmpty() && !isFinishing()) {
            new MaterialDialog.Builder(this)
                    .title("شهر خود را انتخاب نمایید")
                    .items(cities)
                    .itemsGravity(GravityEnum.CENTER)
                    .titleGravity(GravityEnum.START)
                    .typeface("isLight.ttf", "isLight.ttf")
                    .itemsCallback((MaterialDialog dialog, View view, int which, CharSequence text) -> {
                        // Saving the choice lets later launches skip the picker and ask for prayer
                        // times at once.
                        preferences.setString("city", text.toString());
                        city = text.toString();
                        sendPrayers(cities.get(which));
                    })
                    .show();
        }
    }

    private void sendRequest() {
        appSharedPreferences pref = new appSharedPreferences(PrayersActivity.this);

        String state = pref.getString("state");
        // With no saved province, this fixed province name is sent.
        if (state.isEmpty())
            state = "خراسان رضوی";
        // The anonymous request subclass can only capture an effectively final local.
        final String finalState = state;
        StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.apiHost) + "/api/v3/getcities",
                response -> {
                    try {
                        fetchDataResponse(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on success and on a parse error alike, so the loading dialog never
                        // stays open after a response.
                        loadingDialog.dismiss();
                    }
                },
                error -> {
                    loadingDialog.dismiss();
                    Log.d(VolleyLog.TAG, error.toString());
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("token", pref.getString("tkn"));
                params.put("devid", pref.getString("devid"));
                params.put("state", finalState);

                return checkParams(params);
            }

            private Map<String, String> checkParams(Map<String, String> map) {
                // Replaces null values with empty strings so every field is posted. The put only
                // changes values of existing keys, so iterating over the HashMap is not disturbed.
                for (Map.Entry<String, String> pairs : map.entrySet()) {
                    if (pairs.getValue() == null) {
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }
        };

        // The tag lets onDestroy cancel this request together with the prayer requests.
        VolleySingleton.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Expects an object with a "list" array of objects that have "code" and "name". A missing key
     * throws JSONException, which the caller catches, leaving the cities read so far in cityList.
     */
    private void fetchDataResponse(String s) throws JSONException {
        JSONObject obj = new JSONObject(s);
        JSONArray array = obj.getJSONArray("list");

        for (int i = 0; i < array.length(); i++) {
            JSONObject cityObj = array.getJSONObject(i);
            City item = new City();
            item.code = cityObj.getString("code");
            item.name = cityObj.getString("name");

            this.cityList.add(item);
        }
    }

    /**
     * The city argument is the one sent and later shown. The date comes from cal, which is read
     * when the body is built.
     */
    private void sendPrayers(final String city) {
        appSharedPreferences pref = new appSharedPreferences(this);
        final int asked = ++prayersAsked;

        StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.apiHost) + "/api/v3/prayer",
                response -> {
                    try {
                        // The answer to a request that a later one replaced is stale, and dropped.
                        if (asked != prayersAsked) {
                            return;
                        }
                        JSONObject obj = new JSONObject(response);
                        // A false "result" means the server has no times for this city and date,
                        // so the no-data layout is shown and the old times stay.
                        if (obj.getBoolean("result")) {
                            findViewById(R.id.layoutPrayerNoData).setVisibility(View.GONE);
                            fetchCityPrayers(obj, city);
                        } else {
                            findViewById(R.id.layoutPrayerNoData).setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response is treated the same as an empty one.
                        findViewById(R.id.layoutPrayerNoData).setVisibility(View.VISIBLE);
                    } finally {
                        loadingDialog.dismiss();
                    }
                },
                error -> {
                    loadingDialog.dismiss();
                    if (asked == prayersAsked) {
                        findViewById(R.id.layoutPrayerNoData).setVisibility(View.VISIBLE);
                    }
                    Log.d(VolleyLog.TAG, error.toString());
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("token", pref.getString("tkn"));
                params.put("devid", pref.getString("devid"));
                params.put("city", city);
                params.put("day", String.valueOf(cal.getPersianDay()));
                // The calendar's month is zero-based, as the +1 shows, so the first month goes out
                // as 1. The year is not sent.
                params.put("month", String.valueOf(cal.getPersianMonth() + 1));


                return checkParams(params);
            }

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

    /**
     * Reads the six times from the "res" object. Any missing key throws before the remaining
     * labels are set.
     */
    private void fetchCityPrayers(JSONObject obj, String city) throws JSONException {
        JSONObject resObj = obj.getJSONObject("res");

        textPrayersCityName.setText(city);
        textPrayersMorning.setText(resObj.getString("morning_prayer"));
        textPrayersSunrise.setText(resObj.getString("sunrise"));
        textPrayersNoon.setText(resObj.getString("midday_prayer"));
        textPrayersSunset.setText(resObj.getString("sunset"));
        textPrayersEvening.setText(resObj.getString("evening_prayer"));
        textPrayersMidnight.setText(resObj.getString("midnight"));
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // A fresh calendar replaces cal, so later previous/next steps start from the picked date.
        PersianCalendar calendar = new PersianCalendar();
        calendar.setPersianDate(year, monthOfYear, dayOfMonth);
        cal = calendar;
        setDate(calendar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending city and prayer requests, so no response callbacks run after the
        // screen is gone.
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }

}
