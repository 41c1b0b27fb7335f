/*
 * Holds configuration values fetched from a remote address, and reports its kind as
 * h.a.ASK_IMEI_PERMISSION. The nested parser a_2 reads an address from the given k data, downloads
 * JSON from it over HTTPS, and copies keyed entries into a fresh instance. If the address is null
 * or empty, the instance is returned unfilled, with null strings, false flags and h_3 at 0.
 */
package co.ronash.pushe.config;

import co.ronash.pushe.Constants;
import co.ronash.pushe.i.k;
import co.ronash.pushe.internal.log.g;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class a extends h {
    private String a_5;
    private String b;
    private String c;
    private String d;
    private String e;
    private boolean g_2;
    private boolean f;
    private int h_3;

    public a() {}

    @Override
    public h.a d() {
        return h.a.ASK_IMEI_PERMISSION;
    }

    public String e() {
        return a_5;
    }

    public String f() {
        return b;
    }

    public String g() {
        return c;
    }

    public boolean h() {
        return f;
    }

    public int i() {
        return h_3;
    }

    public String j() {
        return d;
    }

    public String k() {
        return e;
    }

    public boolean l() {
        return g_2;
    }

    public static class a_2 extends i {

        /**
         * Reads the whole response body line by line, joins the lines with newlines, and parses
         * the text with k.a. On any exception the empty k created at the start is returned
         * instead.
         */
        private k a(String urlString) {
            k jsonObject = new k();
            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL(urlString);
                // A non-https address makes this cast throw ClassCastException, which the general
                // Exception handler catches, so the result stays empty.
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    sb.append(line).append("\n");
                reader.close();
                String jsonString = sb.toString();

                jsonObject = k.a(jsonString);
            } catch (MalformedURLException e) {
                // an invalid address leaves the result empty
            } catch (IOException e) {
                g.c("", e);
            } catch (Exception e) {
                g.c("", e);
            } finally {
                // urlConnection is still null when the URL or openConnection failed, so disconnect
                // runs only for a connection that was actually opened, whether reading succeeded
                // or not.
                if (urlConnection != null)
                    try {
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
            return jsonObject;
        }

        @Override
        public h a(k jsonData) {
            // The empty-string default means a missing key also takes the early return below.
            String url = jsonData.a(Constants.a(""), "");
            co.ronash.pushe.config.a result = new co.ronash.pushe.config.a();
            if (url == null || url.isEmpty())
                return result;

            k downloadedData = a(url);
            // a_5 and b use the one-argument b lookup, while the other string fields use a with an
            // empty-string default.
            result.a_5 = downloadedData.b(Constants.a(""));
            result.b = downloadedData.b(Constants.a(""));
            result.c = downloadedData.a(Constants.a(""), "");
            result.f = downloadedData.a(Constants.a(""), false);
            // A key missing from the downloaded data gives -1 here, whereas the early return above
            // leaves h_3 at 0.
            result.h_3 = downloadedData.a(Constants.a(""), -1);
            result.d = downloadedData.a(Constants.a(""), "");
            result.e = downloadedData.a(Constants.a(""), "");
            result.g_2 = downloadedData.a(Constants.a(""), false);
            return result;
        }
    }
}
