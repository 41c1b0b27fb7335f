/*
 * Sends the registration id as form parameters to the stored baseUrl plus "/news/registergcm",
 * together with the stored token, device id, version name and an app tag. The flag is cleared
 * before sending and set, with the id stored, only when the response JSON's "result" is the string
 * "true".
 */
package com.jalnevik.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalnevik.BuildConfig;
import com.jalnevik.application;
import com.jalnevik.utile.appSharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device's push registration id with the backend and records success in
 * preferences. MainActivity starts it as a service with the token in the "fcmTkn" extra.
 */
public class regOns extends Service {
    private String appVerName = "Unknown Version";
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the service is not recreated after being killed; registration
        // waits for the next start.
        reg(this, intent.getStringExtra("fcmTkn"));
        return START_NOT_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    public void reg(Context ctx, final String regid){
        try {
            PackageInfo pInfo;
            // If the package lookup fails, the version stays "Unknown Version".
            pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);appVerName=pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        application.preferences.setBoolean("registeredOnServer",false);
        RequestQueue queue = Volley.newRequestQueue(ctx);
        // The app tag is "parsi" for that application id and "fori" for any other build.
        final String app = BuildConfig.APPLICATION_ID.equals("com.khabarparsi") ? "parsi" :"fori";
        final appSharedPreferences p = new appSharedPreferences(ctx);
        StringRequest request = new StringRequest(Request.Method.POST, p.getString("baseUrl")+"/news/registergcm",
                s -> {
                    try {
                        JSONObject JSON = new JSONObject(s);
                        // Any other result, unparsable JSON, or a network error (whose listener is
                        // empty) leaves the flag false.
                        if (JSON.getString("result").equals("true")) {
                            p.setBoolean("registeredOnServer",true);
                            p.setString("fcmTkn",regid);
                        }
                    } catch (JSONException ignored) {
                    }
                }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("regid", regid);
                params.put("token", p.getString("tkn"));
                params.put("devid", p.getString("devid"));
                params.put("ver", appVerName);
                params.put("app",app);
                return params;
            }
        };
        // A 2548 ms timeout with two retries and a backoff multiplier of 1, so every attempt gets
        // the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(2548, 2, 1f));
        queue.add(request);
    }
}
