/*
 * Optimistically updates a like or view counter for one news item or album, then posts the action
 * to the server with Volley and applies the server's answer. The constructor does all the work: it
 * bumps the displayed count, builds the URL from the stored base URL, and queues a POST whose
 * parameters identify the item, token, device and action type. The news model is checked before
 * the album model at every step, so when both are given only the news item is updated and sent.
 */
package com.jalnevik.utile;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.R;
import com.jalnevik.models.AlbumModel;
import com.jalnevik.models.NewsModel;
import com.jalnevik.widgets.fiTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentLikeRequest {

    /**
     * sends a like or view update for a news item or album
     * @param activity requester activity
     * @param path updating path for server
     * @param type action type sent to the server
     */
    public ContentLikeRequest(final Activity activity, @Nullable final NewsModel model, @Nullable final AlbumModel albumModel,
                              @Nullable final fiTextView textView, TextView textViewCount, final String path, final String type) {
        // The count shown in textViewCount must parse as an int, or Integer.valueOf throws
        // NumberFormatException; e.g. "12" gives 13, which is used for likes and views alike.
        final int count = Integer.valueOf(textViewCount.getText().toString()) + 1;
        // A non-null textView marks a like or unlike action; a null one marks a view, which only
        // updates the model's view or visit count and touches no widget.
        if (textView != null) {
            if (type.equals("like")) {
                textView.setTextColor(ContextCompat.getColor(activity, R.color.semiRed));
                if (model != null) model.setNewsLikes(count);
                else if (albumModel != null) albumModel.setLike(count);
                textViewCount.setText(String.valueOf(count));
            } else {
                // Any type other than "like" only recolors the icon; the count text and the models
                // stay unchanged.
                textView.setTextColor(ContextCompat.getColor(activity, R.color.fiGray));
            }
        } else {
            if (model != null) model.setNewsViews(count);
            else if (albumModel != null) albumModel.setVisit(count);
        }
        appSharedPreferences preferences = new appSharedPreferences(activity);
        String url = preferences.getString("baseUrl") + path;
        // Only the news path gets the type appended, e.g. base + "/news/" + "like"; other paths
        // are posted exactly as given.
        if (path.equals("/news/")) url = preferences.getString("baseUrl") + path + type;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        boolean result = new JSONObject(response).getBoolean("result");
                        // The reply is acted on only for a successful like; views and other types
                        // ignore the result.
                        if (result && textView != null && type.equals("like")) {
                            if (model != null) {
                                // For news, the server's "count" replaces the optimistic value in
                                // the model, while the displayed text keeps the locally computed
                                // count.
                                model.setNewsLikes(Integer.valueOf(new JSONObject(response).getString("count")));
                                // Persists the like under the key newsId + "liked".
                                new appSharedPreferences(activity).setBoolean(model.getNewsId() + "liked", true);
                            } else if (albumModel != null) {
                                new appSharedPreferences(activity).setBoolean(albumModel.getId() + "liked", true);
                                // Albums keep the locally computed count, and the button is
                                // disabled so it cannot be pressed again in this view.
                                albumModel.setLike(count);
                                textView.setEnabled(false);
                            }
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.redLikeColor));
                        }
                    } catch (JSONException ignored) {

                    }
                }
                , error -> {

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (model != null) params.put("id", model.getNewsId());
                else if (albumModel != null) params.put("id", String.valueOf(albumModel.getId()));
                // Token and device id are read from the same preferences instance the URL was
                // built from.
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("type", type);
                return params;
            }
        };
        // The constructor returns as soon as the request is queued, before any response arrives.
        VolleySingleton.getInstance().addToRequestQueue(stringRequest);
    }
}
