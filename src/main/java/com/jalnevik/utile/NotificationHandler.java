/*
 * Turns a push payload into a custom notification with a collapsed and an expanded RemoteViews
 * layout. parseJson stores the context in a lazily created singleton and routes on
 * notification_data.type. "link" payloads are shown straight from the payload. Any other type
 * first fetches the news detail from the server, builds a NewsModel with its related news, and
 * then shows it. A tap opens either the link's URL or NewsDetailAct with the model as JSON, and
 * user preferences control sound, vibration and whether news and ads are posted.
 */
package com.jalnevik.utile;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.jalnevik.R;
import com.jalnevik.activities.NewsDetailAct;
import com.jalnevik.application;
import com.jalnevik.models.NewsModel;
import com.jalnevik.models.newsListModel;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler {

    private static NotificationHandler instance;

    private NotificationHandler() {
    }

    /**
     * Created lazily without synchronization.
     */
    public static NotificationHandler getInstance() {
        if (instance == null) {
            instance = new NotificationHandler();
        }
        return instance;
    }

    /**
     * Set by each parseJson call and read later by the network callback and by notification
     * building, so a new push arriving before a response replaces the context that is used.
     */
    Context context;

    /**
     * Any JSONException, such as a missing notification_data or id, drops the push silently.
     */
    public void parseJson(Context ctx, JSONObject json) {
        this.context = ctx;
        try {
            switch (json.getJSONObject("notification_data").getString("type")) {
                case "link":
                    showNotification(json, null);
                    break;
                default:
                    getNewDetails(json, json.getString("id"));
                    break;
            }
        } catch (JSONException e) {
        }
    }

    /**
     * The payload jObj is kept for the callback, so its type and id still drive the notification
     * after the detail arrives.
     */
    private void getNewDetails(final JSONObject jObj, String id) {
        final appSharedPreferences preferences = new appSharedPreferences(context);
        String url = preferences.getString("baseUrl") + "/news/detail";
        StringRequest sendReq = new StringRequest(Request.Method.POST, url, response -> {
            Constants.setLog(response);
            try {
                JSONObject object = new JSONObject(response);
                if (object.getBoolean("result")) {
                    // The response text is parsed a second time into a fresh JSONObject for
                    // Constants' NewsModel builder.
                    NewsModel model = Constants.getInstance().getNewsModel(new JSONObject(response));
                    String type = jObj.getJSONObject("notification_data").getString("type");
                    // An "ads" type marks the model as an ad, which later switches the category
                    // label and its colour.
                    if (type.equals("ads"))
                        model.setAdNews(true);
                    // PushNews receives the model before the related news list is attached to it.
                    new PushNews().init(context, model);
                    if (object.has("relations")) {
                        ArrayList<newsListModel> rln = new ArrayList<>();
                        JSONArray items = object.getJSONArray("relations");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject json = items.getJSONObject(i);
                            rln.add(newsListModel.fromJson(json));
                        }
                        model.setRelatedNewsList(rln);
                    }
                    // Only a true result leads to a notification; failed or unparsable responses
                    // show nothing. It is built on the thread pool, because it fetches the picture
                    // over the network and this callback runs on the main thread.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                        try {
                            showNotification(jObj, model);
                        } catch (JSONException e) {
                        }
                    });
                }
            } catch (JSONException e) {
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("id", id);
                return params;
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(sendReq);
    }

    /**
     * The payload's title, category, date and image serve as defaults, and a non-null model
     * overrides all four. Link notifications use the expanded layout without the fav button.
     */
    private void showNotification(JSONObject jsonObject, @Nullable NewsModel model) throws JSONException {
        JSONObject notificationData = jsonObject.getJSONObject("notification_data");
        String type = notificationData.getString("type");
        RemoteViews low = new RemoteViews(context.getPackageName(), R.layout.news_notify);
        RemoteViews high;
        if (!type.equals("link"))
            high = new RemoteViews(context.getPackageName(), R.layout.news_notify_expanded);
        else
            high = new RemoteViews(context.getPackageName(), R.layout.news_notify_expanded_nofav);
        String image = notificationData.getString("image");
        String title = notificationData.getString("title");
        String cat = notificationData.getString("cat");
        String date = notificationData.getString("date");
        if (model != null) {
            title = model.getNewsHeading();
            cat = model.getNewsGroups();
            date = model.getNewsDate();
            image = model.getNewsPicture();
            if (model.isAdNews()){
                cat = "رپورتاژ آگهی";
                high.setTextColor(R.id.tvCategory, ContextCompat.getColor(context, R.color.redLikeColor));
                low.setTextColor(R.id.tvCategory, ContextCompat.getColor(context, R.color.redLikeColor));
            }
        }
        high.setTextViewText(R.id.tvCategory, cat);
        low.setTextViewText(R.id.tvCategory, cat);
        low.setTextViewText(R.id.tvDate, Constants.farsiNumberReplace(date));
        high.setTextViewText(R.id.tvDate, Constants.farsiNumberReplace(date));
        high.setTextViewText(R.id.tvTitle, title);
        low.setTextViewText(R.id.tvTitle, title);

        try {
            // With an empty or null image, only the expanded view gets the logo; the collapsed
            // view keeps whatever its layout defines.
            if (image == null || image.isEmpty()) {
                high.setImageViewBitmap(R.id.image, BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo));
            } else {
                // Sets a thread policy that permits all operations on the calling thread so the
                // blocking URL reads below run. The image is downloaded twice, once for each view.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                high.setImageViewBitmap(R.id.image, BitmapFactory.decodeStream(new URL(image).openConnection().getInputStream()));
                low.setImageViewBitmap(R.id.image, BitmapFactory.decodeStream(new URL(image).openConnection().getInputStream()));
            }
        } catch (IOException e) {
            high.setImageViewBitmap(R.id.image, BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo));
            low.setImageViewBitmap(R.id.image, BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo));
        }
        // Read as a delay followed by alternating on and off times in milliseconds: wait 200,
        // vibrate 300, pause 200, vibrate 300.
        long[] pattern = {200, 300, 200, 300};
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setCustomContentView(low)
                .setCustomBigContentView(high)
                .setSmallIcon(R.mipmap.logo)
                .setContentIntent(generatePendingIntent(model, jsonObject))
                .setLights(Color.GREEN, 3000, 3000)
                .setAutoCancel(true);
        // The sound is the system default notification URI, and it is added only when
        // "notifSound" is on.
        if (application.preferences.getBoolean("notifSound"))
            mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        if (application.preferences.getBoolean("notifVibration"))
            mBuilder.setVibrate(pattern);
        // The fav button broadcasts with the payload id as request code and FLAG_ONE_SHOT, so each
        // notification keeps its own model and its PendingIntent can be sent once. For link
        // payloads the model extra is null.
        high.setOnClickPendingIntent(R.id.llFavNotif,
                PendingIntent.getBroadcast(context,
                        Integer.parseInt(jsonObject.getString("id")),
                        new Intent()
                                .setAction(context.getResources().getString(R.string.favNews))
                                .putExtra("newsModel", model)
                        , PendingIntent.FLAG_ONE_SHOT));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With "getNotif" on, every type is posted; with it off, only types other than news and
        // ads are posted, link for example. The payload id becomes the notification id, so a
        // repeated id replaces the earlier notification.
        if (application.preferences.getBoolean("getNotif"))
            notificationManager.notify(Integer.parseInt(jsonObject.getString("id")), mBuilder.build());
        else {
            if (!type.equals("news") && !type.equals("ads"))
                notificationManager.notify(Integer.parseInt(jsonObject.getString("id")), mBuilder.build());
        }
    }

    /**
     * Link payloads open notification_data.url with the payload id as request code. Other payloads
     * open NewsDetailAct with the model as a Gson string, using the news id as request code. With
     * flags 0, an existing PendingIntent with the same request code and an equal intent is reused
     * along with its old extras.
     */
    private PendingIntent generatePendingIntent(NewsModel model, JSONObject jsonObject) throws JSONException {
        PendingIntent pi;
        if (jsonObject.getJSONObject("notification_data").getString("type").equals("link")) {
            Intent intent;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getJSONObject("notification_data").getString("url")));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pi = PendingIntent.getActivity(context.getApplicationContext(), Integer.parseInt(jsonObject.getString("id")), intent, 0);
        } else {
            Intent intent = new Intent(context, NewsDetailAct.class);
            intent.setAction("notifNews");
            String json = new Gson().toJson(model);
            intent.putExtra("newsModelStr", json);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pi = PendingIntent.getActivity(context.getApplicationContext(), Integer.parseInt(model.getNewsId()), intent, 0);
        }
        return pi;
    }


}
