/*
 * Fetches, pages, rates and posts news comments through POST requests on the shared Volley queue.
 * Each URL is the stored "baseUrl" plus a /news path, and each body carries the stored "tkn" and
 * "devid". getComments adds up to four MyComment views to a layout and keeps every parsed comment
 * in the static mList, while getMoreComments appends later pages to a caller's list and adapter.
 * setThumbs paints the like and dislike icons for a stored state and, when asked, hands off to
 * rateComment, which changes the counts before the server answers and then records the vote in
 * preferences. sendComment shows a spinner while a comment or reply is saved.
 */
package com.jalnevik.utile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.R;
import com.jalnevik.adapters.AdapterComments;
import com.jalnevik.application;
import com.jalnevik.models.CommentModel;
import com.jalnevik.models.NewsModel;
import com.jalnevik.widgets.MyComment;
import com.jalnevik.widgets.fiTextView;
import com.jalnevik.widgets.mToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentNetwork {

    /**
     * Static and shared by all callers: every getComments response appends all of its page-1 items
     * here, and nothing in this class clears it.
     */
    public static ArrayList<CommentModel> mList = new ArrayList<>();

    /**
     * The response is handled later on the queue's callback, so frame is filled after this method
     * returns. JSON and network errors are dropped silently. If parsing fails partway through the
     * first loop, the views added so far stay in frame.
     */
    public static void getComments(Context context, String id, LinearLayout frame) {
        appSharedPreferences preferences = new appSharedPreferences(context);
        String url = preferences.getString("baseUrl") + "/news/comments";
        StringRequest sendReq = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jObj = new JSONObject(response);
                if (jObj.getBoolean("result")) {
                    JSONArray items = jObj.getJSONArray("items");
                    // Caps the rendered previews at four: 7 items give views for indices 0 to 3,
                    // and 2 items give views for both.
                    int max = 4;
                    if (items.length() < 4)
                        max = items.length();

                    for (int i = 0; i < max; i++) {
                        JSONObject item = items.getJSONObject(i);
                        JSONObject dt = item.getJSONObject("date");
                        // Ids and the pos and neg counters arrive as strings and go through
                        // Integer.parseInt. A non-numeric value throws NumberFormatException,
                        // which the JSONException catch below does not catch. The nested date
                        // object's "date" string is converted by PersianCalendar.
                        CommentModel model = new CommentModel(Integer.parseInt(item.getString("id")), item.getString("user"), PersianCalendar.getPersianDateTime(dt.getString("date")), item.getString("text"), "", Integer.parseInt(item.getString("pos")), Integer.parseInt(item.getString("neg")));
                        MyComment myComment = new MyComment(context);
                        myComment.setInfo(model);
                        // Inserting at i + 1 keeps the previews in server order after the child at
                        // index 0. Index 1 needs frame to already hold at least one child when the
                        // first item arrives.
                        frame.addView(myComment, i + 1);
                    }
                    // Second pass parses every item, not only the first four, so mList holds the
                    // whole first page beyond the previews.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        JSONObject dt = item.getJSONObject("date");
                        CommentModel model = new CommentModel(Integer.parseInt(item.getString("id")), item.getString("user"), PersianCalendar.getPersianDateTime(dt.getString("date")), item.getString("text"), "", Integer.parseInt(item.getString("pos")), Integer.parseInt(item.getString("neg")));
                        mList.add(model);
                    }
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
                // Always page 1; later pages are requested through getMoreComments.
                params.put("page", "1");
                return params;
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(sendReq);
    }

    /**
     * Requests one page and appends its comments to the mList parameter, which is the caller's
     * list and hides the static field, then refreshes mAdapter once. A null entry in the list is
     * removed on both a response and a network error, and only its first occurrence is removed
     * each time. The request is asynchronous, so the flag is returned in its one-element array,
     * which the callbacks set false on a parse or network failure after this has returned.
     */
    public static boolean[] getMoreComments(Context context, String newsId, String page, final AdapterComments mAdapter, final List<CommentModel> mList) {
        appSharedPreferences preferences = new appSharedPreferences(context);
        String url = preferences.getString("baseUrl") + "/news/comments";
        // A one-element array lets the lambdas, which may only capture effectively final locals,
        // set the flag to false on a parse or network failure.
        final boolean[] success = {true};
        StringRequest sendReq = new StringRequest(Request.Method.POST, url, response -> {
            // Removed before parsing, so the new items are appended after the existing comments
            // and never after the null.
            if (mList.contains(null)) {
                mList.remove(mList.indexOf(null));
                mAdapter.notifyDataSetChanged();
            }
            try {
                JSONObject jObj = new JSONObject(response);
                if (jObj.getBoolean("result")) {
                    JSONArray items = jObj.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        JSONObject dt = item.getJSONObject("date");
                        CommentModel model = new CommentModel(Integer.parseInt(item.getString("id")), item.getString("user"), PersianCalendar.getPersianDateTime(dt.getString("date")), item.getString("text"), "", Integer.parseInt(item.getString("pos")), Integer.parseInt(item.getString("neg")));
                        mList.add(model);
                    }
                    // Notified once after the whole page is added rather than once per item.
                    mAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                success[0] = false;
            }
        }, error -> {
            // A network failure only clears the null entry; the list's existing comments are kept.
            success[0] = false;
            if (mList.contains(null)) {
                mList.remove(mList.indexOf(null));
                mAdapter.notifyDataSetChanged();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("id", newsId);
                params.put("page", page);
                return params;
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(sendReq);
        return success;
    }

    /**
     * Expects llPos and llNeg to each hold an icon fiTextView at child 0 and a numeric count
     * TextView at child 1. Both rows are disabled until a response or error arrives. The previous
     * vote is read from preferences under the comment id, as "like" or "unlike".
     */
    private static void rateComment(final String id, final String type,final LinearLayout llPos, final LinearLayout llNeg) {
        final fiTextView iPos = (fiTextView) llPos.getChildAt(0);
        final TextView tvPos = (TextView) llPos.getChildAt(1);
        final fiTextView iNeg = (fiTextView) llNeg.getChildAt(0);
        final TextView tvNeg = (TextView) llNeg.getChildAt(1);
        final appSharedPreferences preferences = new appSharedPreferences(application.context);
        String url = preferences.getString("baseUrl") + "/news/ratecomment";

        llPos.setEnabled(false);
        llNeg.setEnabled(false);
        // Counts change before the request is sent: pos 5 and neg 3 with a stored "unlike" become
        // pos 6 and neg 2 on a pos vote. matches() with these literals acts as an exact
        // comparison.
        if (type.matches("pos")) {
            tvPos.setText(String.valueOf(Integer.parseInt(tvPos.getText().toString()) + 1));
            if (preferences.getString(id).equals("unlike"))
                tvNeg.setText(String.valueOf(Integer.parseInt(tvNeg.getText().toString()) - 1));
        } else if (type.matches("neg")) {
            tvNeg.setText(String.valueOf(Integer.parseInt(tvNeg.getText().toString()) + 1));
            if (preferences.getString(id).equals("like"))
                tvPos.setText(String.valueOf(Integer.parseInt(tvPos.getText().toString()) - 1));
        }

        StringRequest sendReq = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jObj = new JSONObject(response);
                if (jObj.getBoolean("result")) {
                    // The server's counts replace the optimistic ones. setComment is first called
                    // with both flags false, and then again below with the flags for the chosen
                    // side.
                    preferences.setComment(id, false, false);
                    tvPos.setText(String.valueOf(jObj.getInt("pos")));
                    tvNeg.setText(String.valueOf(jObj.getInt("neg")));
                    if (type.matches("pos")) {
                        iPos.setTextColor(application.context.getResources().getColor(R.color.green));
                        iNeg.setTextColor(application.context.getResources().getColor(R.color.semiRed));
                        preferences.setComment(id, true, false);
                        // Only the opposite row is re-enabled, so the user can switch the vote but
                        // cannot repeat it.
                        llNeg.setEnabled(true);
                    } else {
                        llPos.setEnabled(true);
                        iPos.setTextColor(application.context.getResources().getColor(R.color.semiGreen));
                        iNeg.setTextColor(application.context.getResources().getColor(R.color.redLikeColor));
                        preferences.setComment(id, false, true);
                    }
                }
            } catch (JSONException e) {
                // On a malformed response, and likewise on a network error below, the vote is
                // still recorded locally and the opposite row is re-enabled. The optimistic counts
                // stay as shown.
                if (type.matches("pos")) {
                    iPos.setTextColor(application.context.getResources().getColor(R.color.semiGreen));
                    preferences.setComment(id, true, false);
                    llNeg.setEnabled(true);
                } else {
                    llPos.setEnabled(true);
                    iNeg.setTextColor(application.context.getResources().getColor(R.color.semiRed));
                    preferences.setComment(id, false, true);
                }
            }
        }, error -> {
            if (type.matches("pos")) {
                iPos.setTextColor(application.context.getResources().getColor(R.color.semiGreen));
                preferences.setComment(id, true, false);
                llNeg.setEnabled(true);
            } else {
                llPos.setEnabled(true);
                iNeg.setTextColor(application.context.getResources().getColor(R.color.semiRed));
                preferences.setComment(id, false, true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("id", id);
                params.put("type", type);
                // isRated tells the server whether preferences already hold a key for this comment
                // id.
                if (preferences.contain(id))
                    params.put("isRated", "1");
                else
                    params.put("isRated", "0");
                return params;
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(sendReq);
    }

    /**
     * Posts a comment, or a reply when parent is non-null. The spinner stays up until a response
     * or error arrives. commentDialog, if non-null and showing, is dismissed only when the server
     * reports a true result.
     */
    public static void sendComment(final Activity activity, final NewsModel model, final String comment, @Nullable final String name, @Nullable final String email, @Nullable final String parent, final Dialog commentDialog) {
        final ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(activity.getString(R.string.pleaseWait));
        pDialog.setIndeterminate(true);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        appSharedPreferences preferences = new appSharedPreferences(application.context);
        String url = preferences.getString("baseUrl") + "/news/savecomment";
        StringRequest sendReq = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jObj = new JSONObject(response);
                if (jObj.getBoolean("result")) {
                    if (commentDialog != null)
                        if (commentDialog.isShowing())
                            commentDialog.dismiss();
                    // The "success" or "error" type passed to mToast, shown for 2000, marks which
                    // outcome the user sees.
                    new mToast().showToast("نظر شما ارسال گردید", "success", 2000);
                } else
                    new mToast().showToast("ارسال نظر با خطا مواجه گردید.", "error", 2000);
            } catch (JSONException e) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
            } finally {
                // The finally block dismisses the spinner on every response path, parsed or not.
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        }, error -> {
            if (pDialog.isShowing())
                pDialog.dismiss();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("id", model.getNewsId());
                params.put("text", comment);
                // A logged-in user's name takes precedence over the name argument. With neither
                // present, no name field is sent.
                String n = null;
                if (preferences.getUserModel() != null)
                    n = preferences.getUserModel().getName();
                else if (name != null)
                    n = name;
                if (n != null)
                    params.put("name", n);
                if (email != null)
                    params.put("email", email);
                if (parent != null)
                    params.put("parent", parent);
                // username is only sent when a user model is stored; anonymous posts rely on name
                // and email alone.
                if (preferences.getUserModel() != null)
                    params.put("username", preferences.getUserModel().getUserName());
                return params;
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(sendReq);
    }

    /**
     * A state of "like" or "unlike" sets both icon colours and disables the row already chosen;
     * any other state leaves the views as they are. rateComment runs only when setValue is true
     * and type is non-null.
     */
    public static void setThumbs(boolean setValue, final String state, final String id, @Nullable final String type, final fiTextView iPos, final LinearLayout llPos, final fiTextView iNeg, final LinearLayout llNeg) {
        if (state.equals("like")) {
            iPos.setTextColor(application.context.getResources().getColor(R.color.green));
            iNeg.setTextColor(application.context.getResources().getColor(R.color.semiRed));
            llPos.setEnabled(false);
        } else if (state.equals("unlike")) {
            iNeg.setTextColor(application.context.getResources().getColor(R.color.redLikeColor));
            iPos.setTextColor(application.context.getResources().getColor(R.color.semiGreen));
            llNeg.setEnabled(false);
        }
        if (setValue)//the user select like or unlike
            if (type != null)
                rateComment(id, type, llPos, llNeg);
    }
}
