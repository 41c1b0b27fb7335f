/*
 * Compound row widget for one news item: it shows the view count, a five-star strip built from the
 * item's rate, and buttons to favourite, share, download and rate. setData must run after
 * construction and before any tap, because every listener reads the newsModel and activity fields
 * it fills in. Tapping the star strip opens a rating dialog. Its send button posts the chosen
 * rating through rate() on the shared Volley queue, and a toast reports the server's answer.
 * drawStar builds the strip from the half-step value that getRate computes.
 */
package com.jalnevik.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.R;
import com.jalnevik.application;
import com.jalnevik.models.NewsModel;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.utile.downloadFile;
import com.jalnevik.utile.favNews;
import com.jalnevik.utile.ContentLikeRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRateView extends LinearLayout {

    TextView tvView;
    /**
     * Icon-style buttons from the inflated layout. In setData, fiDownloadFile is made visible and
     * given a listener only for video or audio items.
     */
    fiTextView fiFav, fiShare, fiDownloadFile;

    /**
     * Set by setData and null until then. rate() shows its toasts only while this is non-null.
     */
    Activity activity;

    /**
     * Set by setData and null until then, so the favourite, share and star-strip taps depend on
     * setData having run first.
     */
    NewsModel newsModel;

    DisplayMetrics displayMetrics;
    LinearLayout starHolder;

    /**
     * Raw rate copied from the model. The star strip is drawn from the rounded value that getRate
     * returns, not from this field.
     */
    float rate;

    Context context;

    /**
     * Local favourite flag. Each favourite tap flips it, and setFaved forces it to true.
     */
    boolean isFav = false;
    public MyRateView(Context context) {
        super(context);
        ini(context);
    }

    public MyRateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ini(context);
    }

    /**
     * Inflates my_rate_view with this widget as the parent, so findViewById on the returned view
     * finds this widget's own children. Both constructors route here.
     */
    public void ini(Context context) {
        this.context=context;

        View view = View.inflate(this.context, R.layout.my_rate_view, this);

        tvView = view.findViewById(R.id.tvView);
        fiFav = view.findViewById(R.id.fiFav);
        fiShare = view.findViewById(R.id.fiShare);
        fiDownloadFile = view.findViewById(R.id.fiDownloadFile);

        starHolder=view.findViewById(R.id.llStarHolder);

        // Flips the local flag, then hands the button and the current model to favNews.
        fiFav.setOnClickListener(v -> {
            isFav=!isFav;

            new favNews().init(this.context,fiFav,newsModel);

        });
        fiShare.setOnClickListener(v -> {


            // The share text is the heading, a blank line, a fixed caption line and the news URL,
            // passed to Magic.shareText with an empty last argument.
            new Magic().shareText(
                    context,
                    newsModel.getNewsHeading() + "\n\n" +
                            "مشاهده در لینک زیر \n" +
                            newsModel.getNewsUrl(), "");

        });

        // Passes the field, so the dialog rates whichever item setData stored last.
        starHolder.setOnClickListener(v -> {
            showRateDialog(newsModel);
        });

    }


    /**
     * Builds a new untitled, cancellable dialog on each call. The request uses the parameter
     * rather than the newsModel field.
     */
    public void showRateDialog(NewsModel newsModel){

        View dialogView = View.inflate(context, R.layout.dialog_rate, null);

        // In night mode, the card background is repainted with a dark colour instead of the
        // layout's own.
        if(application.preferences.getBoolean("isNight")){

            View background = dialogView.findViewById(R.id.cvBg);
            background.setBackgroundColor(Color.parseColor("#292B33"));
        }
        final Dialog dialog;

        dialog = new Dialog(context, R.style.MyAlertDialogStyle);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);

        fiTextView cancel = dialog.findViewById(R.id.closeDialog);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();

        });

        TextView send = dialog.findViewById(R.id.tvSend);
        send.setOnClickListener(v -> {

            AppCompatRatingBar rbRate = dialog.findViewById(R.id.rbRate);
            // The rating is carried as a String because rate() sends it as a form field. It is
            // parsed back to a float only for the zero check. A bar at 3.5 yields "3.5".
            String sRate = String.valueOf(rbRate.getRating());

            float ratenumber = Float.valueOf(sRate);

            // Zero means no star was picked. In that case the dialog stays open and a warning
            // toast appears instead of a request.
            if (ratenumber > 0) {
                rate(context, newsModel, sRate);
                dialog.dismiss();
            } else {

                new mToast().showToast("مقدار امتیاز را با انتخاب ستاره ها تعیین نمایید.", "warning", 2500);
            }


        });

        // A transparent window background leaves only the layout's card visible, without the
        // default dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

    }
    /**
     * Binds the widget to one item. It stores the item and the activity, shows the view count and
     * starts a ContentLikeRequest for the visit. It then wires the download button for media,
     * applies the saved favourite state and draws the stars.
     */
    public void setData(Activity activity, final NewsModel newsModel) {

        this.newsModel = newsModel;
        this.activity = activity;
        tvView.setText(String.valueOf(newsModel.getNewsViews()));

        // Passes this widget's view-count TextView together with the "/news/" path and the "visit"
        // action.
        new ContentLikeRequest(
                activity,
                newsModel,
                null,
                null,
                findViewById(R.id.tvView),
                "/news/",
                "visit"
        );

        // Only video and audio items get a download button here. For any other type the button
        // keeps the visibility set in the layout.
        if (newsModel.getNewsType().equals("video") || newsModel.getNewsType().equals("audio")) {
            fiDownloadFile.setVisibility(VISIBLE);
            fiDownloadFile.setOnClickListener(v -> {
                // The download starts only when checkWritePermission returns true. Otherwise this
                // tap does nothing further.
                if (Constants.checkWritePermission(activity, Constants.getInstance().STORAGE_PERMISSION, activity.getString(R.string.filePermission))) {
                    new downloadFile(activity, newsModel.getNewsType(), newsModel.getNewsHeading(), newsModel.getNewsFile());
                }
            });
        }

        // Favourite state is stored in preferences under the news id followed by "favState", e.g.
        // id 42 gives the key "42favState".
        if (application.preferences.getBoolean(newsModel.getNewsId() + "favState")) {
            setFaved();
        }

        rate = newsModel.getNewsRate();
        // Stars use the half-step value, e.g. a stored 3.2 becomes 3.5 and shows three full stars,
        // one half star and one empty star.
        drawStar(getRate(rate));


    }

    /**
     * Adds floor(newsRate) full stars, then one half star if there is any fraction, then empty
     * stars up to five. Children are added without clearing starHolder, and the sizing loop covers
     * every child present.
     */
    public void drawStar(float newsRate) {

        displayMetrics = context.getResources().getDisplayMetrics();



        int iStar = (int) newsRate;
        Boolean isHalf = false;
        // Any fractional part counts as a half star: 3.5 gives iStar 3 and isHalf true.
        if (newsRate - iStar > 0) {
            isHalf = true;
        }

        int i = 0;
        while (i < iStar) {
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.star_fill);

            starHolder.addView(star);

            i++;
        }

        if (isHalf) {

            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.star_half);

            starHolder.addView(star);

            i++;
        }

        // Empty stars continue from where i stopped. For 3.5 this adds one, for five in total. A
        // value of 5 or more adds none, and a value above 5 leaves more than five full stars.
        int j = i;
        while (j < 5) {
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.star_empty);

            starHolder.addView(star);

            j++;
        }

        int k=0;
        // Each star becomes a square one twenty-second of the screen width, using integer
        // division, e.g. 1080 px gives 49 px. getLayoutParams is non-null because addView gives
        // each child default params.
        while (k<starHolder.getChildCount()){
            ImageView star= (ImageView) starHolder.getChildAt(k);
            star.getLayoutParams().width=displayMetrics.widthPixels / 22;
            star.getLayoutParams().height=displayMetrics.widthPixels / 22;

            k++;
        }



    }



   /**
    * Marks the item as favourite in this widget only and colours the button orange. Nothing is
    * written to preferences here.
    */
   public void  setFaved(){

        isFav=true;

       fiFav.setTextColor(getResources().getColor(R.color.orange));
    }

    /**
     * Posts the news id and rating to the stored baseUrl plus "/news/rate", with the stored token
     * and device id as form fields. The reply is read as JSON with a boolean "result". Network
     * errors and unparsable replies end with no feedback.
     */
    public void rate(Context context, NewsModel newsModel, String rate) {

        appSharedPreferences sp = new appSharedPreferences(context);

        String Url = sp.getString("baseUrl") + "/news/rate";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);

                    if (activity != null) {

                        if(result.getBoolean("result")){
                            new mToast().showToast("ثبت گردید", "success", 2000);

                        }
                        else {
                            new mToast().showToast("خطا در ثبت", "error", 2000);

                        }
                    }

                } catch (JSONException e) {
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {



            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams while it builds the request body, so the token and device
                // id are read from sp at send time.
                Map<String, String> params = new HashMap<String, String>();

                params.put("token", sp.getString("tkn"));
                params.put("devid", sp.getString("devid"));
                params.put("id", newsModel.getNewsId());
                params.put("rate", rate);


                return params;
            }
        };

        // Volley delivers the listener callbacks on the main thread, which is where the toasts are
        // shown.
        VolleySingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * GONE removes the strip from the layout entirely; visibleStar brings it back.
     */
    public void invisibleStar(){

        starHolder.setVisibility(GONE);
    }

    public void visibleStar(){

        starHolder.setVisibility(VISIBLE);
    }


    /**
     * Rounds a raw rate to a half step. Zero stays 0, any other value below 5 maps to its integer
     * part plus one half, and 5 or more passes through unchanged. For example 0.3 gives 0.5, 1
     * gives 1.5, 3.99 gives 3.5 and 5 gives 5. Negative values fall into the r < 1 branch and give
     * 0.5.
     */
    public float getRate(float r) {
        float displayRate;
        displayRate = 0;

        if (r == 0) {
            displayRate = 0;
        } else if (r < 1) {
            displayRate = .5f;
        } else if (r < 2) {
            displayRate = 1.5f;
        } else if (r < 3) {
            displayRate = 2.5f;
        } else if (r < 4) {
            displayRate = 3.5f;
        } else if (r < 5) {
            displayRate = 4.5f;

        } else {
            displayRate = r;
        }

        return displayRate;
    }

}
