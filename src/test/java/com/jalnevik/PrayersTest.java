/*
 * Tests the prayer times screen by comparing what it shows with answers the test asks of the
 * server directly. serverTimes posts the token, devid, city, day and month to /api/v3/prayer and
 * returns the six times. serverCities reads a province's cities from the server data. A Volley
 * finished-request listener, added before each test and removed after it, records request URLs so
 * that cityPicker knows when /api/v3/getcities has returned before letting the two-second delay
 * pass. The tests cover a chosen province and a city that is kept, the default province's cities
 * when none is chosen, picking a date and stepping through days, and leaving while the city list
 * loads.
 */
package com.jalnevik;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.PrayersActivity;
import com.jalnevik.utile.VolleySingleton;
import com.milalin.materialdatetimepicker.date.DatePickerDialog;
import com.milalin.materialdatetimepicker.utils.PersianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrayersTest {

    /**
     * The six time fields, in the same order as the keys serverTimes reads, so shownTimes and
     * serverTimes compare element by element.
     */
    private static final int[] TIMES = {R.id.textPrayersMorning, R.id.textPrayersSunrise, R.id.textPrayersNoon,
            R.id.textPrayersSunset, R.id.textPrayersEvening, R.id.textPrayersMidnight};

    /** The addresses of the app's finished requests, so a test knows when the city list is back. */
    private final List<String> finished = new CopyOnWriteArrayList<>();
    /**
     * Records each finished request's URL; listen adds it to the shared singleton queue and
     * stopListening removes it, so listeners don't pile up across tests.
     */
    private final RequestQueue.RequestFinishedListener<Object> finishedListener = request -> finished.add(request.getUrl());

    @Test
    public void savedProvincesCityPickerShowsTheServersTimesAndTheCityIsKept() {
        MainActivity home = AppHost.startApp();
        // On a fresh start the home screen offers a list dialog for choosing the province.
        assertTrue(AppHost.runUntil(() -> AppHost.listDialog() != null, 20000));
        AppHost.chooseItem(AppHost.listDialog(), "تهران");
        // The chosen province is saved under the state preference, which the prayer screen's city
        // list depends on.
        assertTrue(AppHost.runUntil(() -> "تهران".equals(application.preferences.getString("state")), 20000));

        home.findViewById(R.id.ni17).performClick();
        PrayersActivity prayers = AppHost.follow(PrayersActivity.class);
        // no city yet: the first ask goes out without one and the server has no times for it
        assertTrue(AppHost.runUntil(() -> prayers.findViewById(R.id.layoutPrayerNoData).getVisibility() == View.VISIBLE, 20000));
        MaterialDialog cities = cityPicker();
        // The picker offers the saved province's cities in server order.
        assertEquals(serverCities("تهران"), strings(cities.getItems()));
        AppHost.chooseItem(cities, "ری");

        // A new PersianCalendar holds today, so the expected times are for the current Persian
        // date.
        List<String> expected = serverTimes("ری", new PersianCalendar());
        assertTrue(AppHost.runUntil(() -> expected.equals(shownTimes(prayers)), 20000));
        assertEquals(View.GONE, prayers.findViewById(R.id.layoutPrayerNoData).getVisibility());
        assertEquals("ری", text(prayers, R.id.textPrayersCityName));
        // label builds "day monthName year"; day 1, month name M and year 1403 give "1 M 1403".
        assertEquals(label(new PersianCalendar()), text(prayers, R.id.textPrayersDate));

        // the next opening asks for the kept city at once, with no picker
        prayers.findViewById(R.id.fiBack).performClick();
        home.findViewById(R.id.ni17).performClick();
        PrayersActivity again = AppHost.follow(PrayersActivity.class);
        assertTrue(AppHost.runUntil(() -> expected.equals(shownTimes(again)), 20000));
        assertEquals("ری", text(again, R.id.textPrayersCityName));
        // Idling three seconds, past the two-second picker delay, shows that no picker opens once
        // a city is kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(AppHost.listDialog());
    }

    @Test
    public void defaultProvincesCitiesThenPickedDateAndPreviousNextDays() {
        MainActivity home = AppHost.startApp();
        // the province question is left unanswered
        home.findViewById(R.id.ni17).performClick();
        PrayersActivity prayers = AppHost.follow(PrayersActivity.class);
        MaterialDialog cities = cityPicker();
        // With no province chosen, the cities offered must be those of the province the code
        // expects as the default.
        assertEquals(serverCities("خراسان رضوی"), strings(cities.getItems()));
        AppHost.chooseItem(cities, "مشهد");
        List<String> today = serverTimes("مشهد", new PersianCalendar());
        assertTrue(AppHost.runUntil(() -> today.equals(shownTimes(prayers)), 20000));

        prayers.findViewById(R.id.textPrayersDate).performClick();
        // Runs the click's pending work so the date picker fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) prayers.getSupportFragmentManager().findFragmentByTag("DatePickerDialog");
        assertNotNull(picker);
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((NumberPicker) dialog.findViewById(R.id.dp_year)).setValue(1403);
        ((NumberPicker) dialog.findViewById(R.id.dp_month)).setValue(6);
        ((NumberPicker) dialog.findViewById(R.id.dp_day)).setValue(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        expectDay(prayers, "مشهد", 1403, 6, 1, "1 مهر 1403");

        // back from the first of a month lands on the last day of the one before
        prayers.findViewById(R.id.buttonPrayersPrev).performClick();
        // One day back from month 6, day 1 gives month 5, day 31 in the same zero-based numbering.
        expectDay(prayers, "مشهد", 1403, 5, 31, "31 شهریور 1403");
        prayers.findViewById(R.id.buttonPrayersNext).performClick();
        // Two steps forward from month 5, day 31 land on month 6, day 2, crossing the month
        // boundary the other way.
        prayers.findViewById(R.id.buttonPrayersNext).performClick();
        expectDay(prayers, "مشهد", 1403, 6, 2, "2 مهر 1403");
    }

    @Test
    public void cityListLeftWhileLoadingIsOfferedOnReturn() {
        MainActivity home = AppHost.startApp();
        home.findViewById(R.id.ni17).performClick();
        AppHost.followLeavingAtOnce(PrayersActivity.class);
        // The city list still loads after the early leave, and cityPicker waits for it and for the
        // delay just as it does when the screen stays.
        assertEquals(serverCities("خراسان رضوی"), strings(cityPicker().getItems()));
    }

    @Before
    public void listen() {
        VolleySingleton.getInstance().getRequestQueue().addRequestFinishedListener(finishedListener);
    }

    @After
    public void stopListening() {
        VolleySingleton.getInstance().getRequestQueue().removeRequestFinishedListener(finishedListener);
    }

    /** The city picker the screen opens two seconds after it starts without a saved city. */
    private MaterialDialog cityPicker() {
        // let the city list come back, then let the screen's two seconds pass
        assertTrue(AppHost.runUntil(() -> finished.stream().anyMatch(url -> url.endsWith("/api/v3/getcities")), 20000));
        // idleFor moves the main looper's clock on two seconds, which runs any task the screen has
        // delayed that long, the picker included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MaterialDialog cities = AppHost.listDialog();
        assertNotNull("no city picker", cities);
        return cities;
    }

    private static void expectDay(PrayersActivity prayers, String city, int year, int month, int day, String label) {
        PersianCalendar date = new PersianCalendar();
        // setPersianDate takes the same zero-based month as the tests pass in, so expectDay(…, 6,
        // 1, …) means the seventh month.
        date.setPersianDate(year, month, day);
        List<String> expected = serverTimes(city, date);
        assertTrue(AppHost.runUntil(() -> expected.equals(shownTimes(prayers)), 20000));
        assertEquals(label, text(prayers, R.id.textPrayersDate));
    }

    private static String label(PersianCalendar date) {
        return String.format("%d %s %d", date.getPersianDay(), date.getPersianMonthName(), date.getPersianYear());
    }

    private static List<String> shownTimes(PrayersActivity prayers) {
        List<String> shown = new ArrayList<>();
        for (int id : TIMES) {
            shown.add(text(prayers, id));
        }
        return shown;
    }

    private static String text(PrayersActivity prayers, int id) {
        return ((TextView) prayers.findViewById(id)).getText().toString();
    }

    private static List<String> strings(List<CharSequence> items) {
        List<String> out = new ArrayList<>();
        for (CharSequence item : items) {
            out.add(item.toString());
        }
        return out;
    }

    private static List<String> serverCities(String province) {
        for (JsonElement state : AppHost.server().getData().getAsJsonArray("states")) {
            if (state.getAsJsonObject().get("name").getAsString().equals(province)) {
                List<String> names = new ArrayList<>();
                for (JsonElement city : state.getAsJsonObject().getAsJsonArray("cities")) {
                    names.add(city.getAsJsonObject().get("name").getAsString());
                }
                return names;
            }
        }
        throw new AssertionError("no province " + province);
    }

    /** The six times the server gives for the city on the Persian date, asked directly. */
    private static List<String> serverTimes(String city, PersianCalendar date) {
        try {
            // token and devid come from the app's preferences; month is sent counting from one, so
            // getPersianMonth() 6 becomes month=7.
            String form = "token=" + enc(application.preferences.getString("tkn"))
                    + "&devid=" + enc(application.preferences.getString("devid"))
                    + "&city=" + enc(city) + "&day=" + date.getPersianDay() + "&month=" + (date.getPersianMonth() + 1);
            HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server().getBaseUrl() + "/api/v3/prayer").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            JsonObject answer = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
            // A false result means the server has no times for that city and date; the failure
            // message names the city.
            assertTrue("the server has no times for " + city, answer.get("result").getAsBoolean());
            JsonObject res = answer.getAsJsonObject("res");
            List<String> times = new ArrayList<>();
            for (String key : Arrays.asList("morning_prayer", "sunrise", "midday_prayer", "sunset", "evening_prayer", "midnight")) {
                times.add(res.get(key).getAsString());
            }
            return times;
        } catch (java.io.IOException e) {
            // I/O errors become assertion failures, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static String enc(String s) throws java.io.UnsupportedEncodingException {
        // Values are encoded as UTF-8, so city names outside ASCII reach the server unchanged.
        return URLEncoder.encode(s, "UTF-8");
    }
}
