/*
 * Checks the pieces other tests rely on, each test standing alone under Robolectric. Magic.md5 is
 * compared with fixed digests, and the stored token is checked against the stub server. Gregorian
 * dates are converted to Persian strings and through the date picker's calendar. The bytes
 * VolleyMultiPartRequest writes are parsed back, and SearchHistoryTable's ordering is checked
 * after a close and reopen. The token test shares the app's preferences with the server: it reads
 * baseUrl and tkn from them, and post sends a form the way the app does so the server's verdict
 * can be read directly.
 */
package com.jalnevik;

import com.android.volley.Request;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;
import com.jalnevik.utile.PersianCalendar;
import com.jalnevik.utile.VolleyMultiPartRequest;
import com.jalnevik.widgets.searchview.SearchHistoryTable;
import com.jalnevik.widgets.searchview.SearchItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: the token, Persian dates, the multipart body, the search history. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void tokenIsTheMd5OfTheDaySumAndDevidThatTheServerAccepts() throws Exception {
        Magic magic = new Magic();
        // The first two are the standard MD5 test vectors, giving 32 lowercase hex characters.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", magic.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", magic.md5("abc"));
        assertEquals("0000000018e6137ac2caab16074784a6", magic.md5("jk8ssl")); // leading zeros kept
        assertEquals("78903c575b0dda53c4a7644a2dd36d0e", magic.md5("سلام")); // UTF-8 bytes

        // The stub server is brought up before getCTime runs, so its request has somewhere to go.
        AppHost.server();
        application.preferences.setString("devid", "rules-device");
        Constants.getInstance().getCTime(null);
        // The token arrives asynchronously, so the test polls preferences for up to 20 seconds
        // until tkn is no longer empty.
        assertTrue(AppHost.runUntil(() -> !application.preferences.getString("tkn").isEmpty(), 20000));

        String firstPage = application.preferences.getString("baseUrl") + "/news/firstpage";
        String tkn = application.preferences.getString("tkn");
        // The same token is accepted with the device id stored before it was fetched and refused
        // with another one, so the server ties it to devid.
        assertTrue(new JSONObject(post(firstPage, "token", tkn, "devid", "rules-device")).getBoolean("result"));
        assertFalse(new JSONObject(post(firstPage, "token", tkn, "devid", "other-device")).getBoolean("result"));
    }

    @Test
    public void serverDatesShowAsPersianDatesWithTheirTime() {
        // Microseconds are dropped and only hours and minutes are kept: 2018-05-02 14:30 gives
        // 1397/02/12 14:30.
        assertEquals("1397/02/12 14:30", PersianCalendar.getPersianDateTime("2018-05-02 14:30:00.000000"));
        // These pairs cover the year end (2019-03-20 is the last day of 1397, 2019-03-21 is
        // 1398/01/01) and the change from 31-day to 30-day months (06/31 then 07/01).
        assertEquals("1397/12/29 23:59", PersianCalendar.getPersianDateTime("2019-03-20 23:59:59"));
        assertEquals("1398/01/01 00:05", PersianCalendar.getPersianDateTime("2019-03-21 00:05:00"));
        assertEquals("1398/06/31 08:00", PersianCalendar.getPersianDateTime("2019-09-22 08:00:00"));
        assertEquals("1398/07/01 08:00", PersianCalendar.getPersianDateTime("2019-09-23 08:00:00"));
        // 1399 is a leap year: Esfand has a 30th day.
        assertEquals("1399/12/30 12:00", PersianCalendar.getPersianDateTime("2021-03-20 12:00:00"));
        // This overload takes a 1-based Gregorian month (3 is March), and the format ymd leaves
        // out the time.
        assertEquals("1400/01/01", PersianCalendar.getPersianDateTime(2021, 3, 21, "ymd"));
    }

    @Test
    public void datePickerCalendarConvertsBothWaysAndStepsOverMonthAndYearEnds() {
        // This calendar's Persian months are zero-based: 0 is Farvardin and 11 is Esfand, unlike
        // the 1-based strings above.
        com.milalin.materialdatetimepicker.utils.PersianCalendar calendar =
                new com.milalin.materialdatetimepicker.utils.PersianCalendar();
        calendar.set(2019, Calendar.MARCH, 20, 14, 30);
        assertPersian(1397, 11, 29, calendar);
        assertEquals("اسفند", calendar.getPersianMonthName());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        assertPersian(1398, 0, 1, calendar);
        assertEquals("فروردین", calendar.getPersianMonthName());

        // setPersianDate changes only the date: the 14:30 set earlier survives, as the next two
        // asserts show; month 10 is Bahman.
        calendar.setPersianDate(1357, 10, 22);
        assertGregorian(1979, Calendar.FEBRUARY, 11, calendar);
        assertEquals(14, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, calendar.get(Calendar.MINUTE));
        // 1399 is a leap year, so Esfand 30 exists and falls on 2021-03-20; one day later is
        // 1400/0/1.
        calendar.setPersianDate(1399, 11, 30);
        assertGregorian(2021, Calendar.MARCH, 20, calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        assertPersian(1400, 0, 1, calendar);
        calendar.setPersianDate(1398, 5, 31);
        assertGregorian(2019, Calendar.SEPTEMBER, 22, calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        assertPersian(1398, 6, 1, calendar);

        // Bahman 30 plus a Persian month: Esfand of 1397 has only 29 days.
        calendar.setPersianDate(1397, 10, 30);
        // The day is clamped to Esfand's last day, 29, instead of spilling into 1398.
        calendar.addPersianDate(Calendar.MONTH, 1);
        assertPersian(1397, 11, 29, calendar);
        assertGregorian(2019, Calendar.MARCH, 20, calendar);
    }

    @Test
    public void multipartBodyCarriesTextAndFilePartsUnderTheContentTypesBoundary() throws Exception {
        // The content holds a CR LF and two dashes, so a parser that split on line breaks or
        // dashes instead of the whole boundary would cut it.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 0x00, '\r', '\n', '-', '-', (byte) 0xFF, (byte) 0xD9};
        // The request is never sent, so the listeners do nothing; only getBodyContentType and
        // getBody are called.
        VolleyMultiPartRequest request = new VolleyMultiPartRequest(Request.Method.POST, "http://127.0.0.1/",
                response -> {
                }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("token", "abc123");
                params.put("title", "عکس من");
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> files = new HashMap<>();
                files.put("pic", new DataPart("photo.jpg", jpeg, "image/jpeg"));
                return files;
            }
        };

        // The boundary is read from the content type, with or without a space after the semicolon,
        // and each delimiter is two dashes plus it.
        Matcher type = Pattern.compile("multipart/form-data; ?boundary=(.+)").matcher(request.getBodyContentType());
        assertTrue(request.getBodyContentType(), type.matches());
        String delimiter = "--" + type.group(1);
        // ISO-8859-1 maps each byte to one char and back, so the binary and UTF-8 content survive
        // the String round trip byte for byte.
        String body = new String(request.getBody(), StandardCharsets.ISO_8859_1);
        assertTrue(body.startsWith(delimiter + "\r\n"));
        assertTrue(body.endsWith("\r\n" + delimiter + "--\r\n"));

        // name -> {headers, content}, split as a multipart reader does
        Map<String, String[]> parts = new HashMap<>();
        // Removing the final --\r\n leaves the closing delimiter at the end. Splitting then yields
        // an empty chunk 0 and drops the trailing empty string, so chunks 1 onward are the parts.
        String[] chunks = body.substring(0, body.length() - "--\r\n".length()).split(Pattern.quote(delimiter));
        for (int i = 1; i < chunks.length; i++) {
            // Each chunk begins with the CR LF after its delimiter and ends with the CR LF before
            // the next one, so two characters come off each end.
            String chunk = chunks[i].substring(2, chunks[i].length() - 2);
            // Headers end at the first blank line; the content starts four characters after it.
            int split = chunk.indexOf("\r\n\r\n");
            String headers = chunk.substring(0, split);
            Matcher name = Pattern.compile("Content-Disposition: form-data; name=\"([^\"]+)\"").matcher(headers);
            assertTrue(headers, name.find());
            parts.put(name.group(1), new String[]{headers, chunk.substring(split + 4)});
        }
        // Two text fields plus one file: three entries means no name was lost or repeated.
        assertEquals(3, parts.size());
        assertEquals("abc123", parts.get("token")[1]);
        // The title went out as UTF-8 bytes, so it is re-decoded from the ISO-8859-1 string.
        assertEquals("عکس من", new String(parts.get("title")[1].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        String[] pic = parts.get("pic");
        assertTrue(pic[0], pic[0].contains("name=\"pic\"; filename=\"photo.jpg\""));
        assertTrue(pic[0], pic[0].contains("Content-Type: image/jpeg"));
        assertArrayEquals(jpeg, pic[1].getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void searchHistoryKeepsEachQueryOnceNewestFirstAcrossInstances() {
        SearchHistoryTable history = new SearchHistoryTable(RuntimeEnvironment.getApplication());
        history.addItem(new SearchItem("بورس"));
        history.addItem(new SearchItem("باران"));
        // Re-adding a query must not make a second row; it makes that query the newest.
        history.addItem(new SearchItem("بورس"));
        // A new instance reads the items back, showing they were stored rather than held in
        // memory.
        history.closeDataBase();

        SearchHistoryTable reopened = new SearchHistoryTable(RuntimeEnvironment.getApplication());
        // Two entries with the re-added query first; passing 1 keeps only the newest.
        assertEquals(Arrays.asList("بورس", "باران"), texts(reopened.getAllItems(null)));
        assertEquals(Arrays.asList("بورس"), texts(reopened.getAllItems(1)));
    }

    private static void assertPersian(int year, int month, int day,
                                      com.milalin.materialdatetimepicker.utils.PersianCalendar calendar) {
        // Year, month and day are compared as one string, so a failure shows all three at once.
        assertEquals(year + "/" + month + "/" + day,
                calendar.getPersianYear() + "/" + calendar.getPersianMonth() + "/" + calendar.getPersianDay());
    }

    private static void assertGregorian(int year, int month, int day, Calendar calendar) {
        assertEquals(year + "/" + month + "/" + day, calendar.get(Calendar.YEAR) + "/" + calendar.get(Calendar.MONTH)
                + "/" + calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static List<String> texts(List<SearchItem> items) {
        List<String> texts = new ArrayList<>();
        for (SearchItem item : items) {
            texts.add(item.getText().toString());
        }
        return texts;
    }

    /** A form POST as the app's requests send it; returns the answer's body. */
    private static String post(String url, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments pair up as key, value, key, value, and an odd count throws on the missing
        // value; only values are URL-encoded.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws on an HTTP error status, which fails the test instead of returning
        // a body.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        // Decoded as UTF-8 so JSONObject can parse the answer.
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}
