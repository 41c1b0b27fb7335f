/*
 * Binds newsListModel entries as news cards and null entries as loading rows. One advertisement
 * card can also appear at position 3 when an AdModel was given and reports itself visible. A card
 * tap opens NewsDetailAct, choosing the action from the favourite flag saved in
 * application.preferences under the news id plus "favState". The favourite icon instead posts the
 * id to the news detail address through Volley and, on a true result, hands the parsed news model
 * and the icon to favNews. Thumbnail size and card backgrounds are picked on each bind from the
 * screen width and the stored night-mode flag.
 */
package com.jalnevik.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnevik.R;
import com.jalnevik.activities.NewsDetailAct;
import com.jalnevik.adapters.staticHolders.loadingHolder;
import com.jalnevik.application;
import com.jalnevik.models.AdModel;
import com.jalnevik.models.newsListModel;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.utile.favNews;
import com.jalnevik.widgets.RoundCornerImageView;
import com.jalnevik.widgets.fiTextView;
import com.jalnevik.widgets.mToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterNewsList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag under which detail requests are queued in VolleySingleton, so they can be cancelled by
     * it.
     */
    private static final String TAG = "AdapterNewsList";
    private List<newsListModel> newsListModel;
    private static class rowNewsHolder extends RecyclerView.ViewHolder {
        View card;
        TextView tvTitle, tvDate, tvViews, tvComments;
        RoundCornerImageView newsThumb;
        fiTextView fiFav , fiNewsType;
        rowNewsHolder(View view) {
            super(view);
            card = view.findViewById(R.id.view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvDate = view.findViewById(R.id.tvDate);
            tvViews = view.findViewById(R.id.tvView);
            tvComments = view.findViewById(R.id.tvComments);
            newsThumb = view.findViewById(R.id.imgThumb);
            // Each new thumbnail starts with the day/night placeholder before any load.
            newsThumb.setImageResource(Constants.day_night_square());
            fiFav = view.findViewById(R.id.fiFav);
            fiNewsType=view.findViewById(R.id.fiNewsType);
        }
    }

    private static class adHolder extends RecyclerView.ViewHolder {
        RoundCornerImageView imgAd;
        TextView tvAdTitle;
        adHolder(View itemView) {
            super(itemView);
            imgAd = itemView.findViewById(R.id.imgAd);
            tvAdTitle = itemView.findViewById(R.id.tvAdTitle);
        }
    }


    /**
     * Null when the two-argument constructor is used, which keeps the ad row off.
     */
    private AdModel AdModel;

    @Override
    public int getItemViewType(int position) {
        // The ad takes adapter position 3 in place of whatever entry the list holds there.
        // getItemCount still counts only the list, so with a visible ad that entry is not drawn as
        // news. Otherwise a null entry gives the loading type 0 and any other entry gives type 1.
        if (position == 3 && AdModel!=null && AdModel.isVisibility()){
            return 2;
        }else{
           return newsListModel.get(position) == null ? 0 : 1;
        }

    }

    private Activity activity;
    public AdapterNewsList(Activity activity, List<newsListModel> model, Parcelable ad) {
        this.activity =activity;
        newsListModel=model;
        // The Parcelable must be an AdModel; any other type makes this cast throw
        // ClassCastException.
        AdModel =(AdModel)ad;
    }

    public AdapterNewsList(Activity activity,List<newsListModel> model) {
        this.activity =activity;
        newsListModel = model;
    }


    private int lastPosition = 0;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapt_news_list, parent, false);
             holder=new rowNewsHolder(view);
        }else if (viewType == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ad_view, parent, false);
            holder=new adHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading, parent, false);
            holder=new loadingHolder(view);
        }

        return holder;
    }

    /**
     * A single flag for the whole adapter: each bind of a news row sets it from that row's stored
     * favState, and each parsed detail response flips it.
     */
    private boolean isFav;

    @Override
    public void onBindViewHolder(final  RecyclerView.ViewHolder holder, int position) {

        // Read on every bind to size the thumbnail request.
        DisplayMetrics displayMetrics = activity.getApplicationContext().getResources().getDisplayMetrics();

        if (holder.getAdapterPosition() > lastPosition) {
            lastPosition = holder.getAdapterPosition();
        }

        if (holder instanceof rowNewsHolder) {

         // The model is read by getAdapterPosition rather than the position argument, and the
         // listeners below do the same at click time.
         final   newsListModel model = newsListModel.get(holder.getAdapterPosition());

            rowNewsHolder holderView = (rowNewsHolder) holder;
            holderView.tvTitle.setText(model.getTitle());
            holderView.tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            holderView.tvDate.setText(model.getDate());
            holderView.tvViews.setText(String.valueOf(model.getViews()));

            holderView.card.setOnClickListener((v) -> {

                try {
                    // The warning toast appears only when the device is offline and the entry's
                    // title is empty. Otherwise the detail screen opens with action "favedNews"
                    // for a saved favourite and "fromList" for the rest, and any exception during
                    // the tap is swallowed.
                    if (!Constants.isConnectingToNetwork() && newsListModel.get(holder.getAdapterPosition()).getTitle().isEmpty()){
                        new mToast().showToast("عدم اتصال به اینترنت!","warning", 2000);
                    }else {
                        if (application.preferences.getBoolean(newsListModel.get(holder.getAdapterPosition()).getId() + "favState")) {
                            activity.startActivity(new Intent(activity, NewsDetailAct.class)
                                    .setAction("favedNews")
                                    .putExtra("newsId", newsListModel.get(holder.getAdapterPosition()).getId()));
                        }else {
                            activity.startActivity(new Intent(activity, NewsDetailAct.class)
                                    .setAction("fromList")
                                    .putExtra("newsId", newsListModel.get(holder.getAdapterPosition()).getId()));
                        }
                    }
                }catch (Exception ignored){}

            });


            // The stored "isNight" flag chooses between the day and night card backgrounds on
            // every bind.
            if (!application.preferences.getBoolean("isNight")){
                holderView.card.setBackgroundResource(R.drawable.card_edge);
            }else {
                holderView.card.setBackgroundResource(R.drawable.card_edge_night);
            }


            holderView.fiFav.setOnClickListener((v) -> {
                // The favourite tap fetches the news detail first, and the icon is updated only
                // through favNews in the response handler.
                getNewDetails(newsListModel.get(holder.getAdapterPosition()).getId(), holder);
            });

            try {
                // An empty picture skips the load, and a recycled row's older image is cleared back
                // to the day/night placeholder.
                if (!model.getPicture().isEmpty()) {
                    // Glide is asked for a square of width/3.2 pixels, cropped to the centre; on a
                    // 1080 px screen that is 338 by 338.
                    Glide.with(activity)
                            .load(Magic.fixUrl(model.getPicture()))
                            .apply(new RequestOptions()
                                    .override(Math.round((float) displayMetrics.widthPixels / (float) 3.2),Math.round((float) displayMetrics.widthPixels / (float) 3.2))
                                    .centerCrop()
                                    .placeholder(Constants.day_night_square()))
                            .into((((rowNewsHolder) holder).newsThumb));
                } else {
                    Glide.with(activity).clear(holderView.newsThumb);
                }
            }catch (Exception ignored){}

            // The icon colour comes from the same id + "favState" key that the card tap checks:
            // orange when saved, gray otherwise.
            if (application.preferences.getBoolean(model.getId() + "favState")){
                isFav = true;
                holderView.fiFav.setTextColor(ContextCompat.getColor(activity, R.color.orange));
            }else {
                isFav = false;
                holderView.fiFav.setTextColor(ContextCompat.getColor(activity, R.color.gray));
            }

            // Only video and audio show the type icon.
            if (model.getType().equals("video")){
                holderView.fiNewsType.setText(activity.getString(R.string.fi_video));
                holderView.fiNewsType.setVisibility(View.VISIBLE);
            }else if(model.getType().equals("audio")){
                holderView.fiNewsType.setText(activity.getString(R.string.fi_sound));
                holderView.fiNewsType.setVisibility(View.VISIBLE);
            }else {
                holderView.fiNewsType.setVisibility(View.GONE);
            }


//end bind data
        } else if (holder instanceof adHolder) {
            adHolder adViewHolder = (adHolder) holder;
            adViewHolder.imgAd.setOnClickListener((v) -> {
                try {
                    // Opens the ad link with ACTION_VIEW. If no app handles it or the call fails,
                    // the exception is printed and nothing opens.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AdModel.getLink())));
                }catch (Exception e){
                   e.printStackTrace();
                }
            });

            // A non-empty title is set and made visible; an empty title leaves the view as the
            // layout defines it.
            if (!AdModel.getTitle().isEmpty()){
                adViewHolder.tvAdTitle.setText(AdModel.getTitle());
                adViewHolder.tvAdTitle.setVisibility(View.VISIBLE);
            }

            // The ad image falls back to the day/night square both while loading and on error.
            Glide.with(activity)
                    .load(AdModel.getSrc())
                    .apply(new RequestOptions()
                    .placeholder(Constants.day_night_square())
                    .error(Constants.day_night_square()))
                    .into(adViewHolder.imgAd);
        }

    }

    /**
     * Posts token, devid and the news id as form parameters to the stored baseUrl plus
     * "/news/detail"; network errors are ignored.
     */
    private void getNewDetails(String id, RecyclerView.ViewHolder holder) {

        // Captured by getParams below, which Volley calls when the request is sent.
        appSharedPreferences preferences = new appSharedPreferences(application.context);

        String url = preferences.getString("baseUrl") + "/news/detail";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                (String response) -> {

                    try {
                        final JSONObject jpObj = new JSONObject(response);

                        // Only a true "result" reaches favNews, and the response is parsed a
                        // second time to build the news model through Constants.
                        if (jpObj.getBoolean("result")){

                            new favNews().init(activity, (((rowNewsHolder) holder).fiFav), Constants.getInstance().getNewsModel(new JSONObject(response)));

                        }

                        // Runs after any response that parses and has a "result" field, whether it
                        // is true or false; a JSONException skips it.
                        isFav = !isFav;

                    }catch (JSONException ignored){
                    }
                },
                (VolleyError error) -> {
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

        VolleySingleton.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public int getItemCount() {
        // Counts null loading slots too; the ad row does not add to the count.
        return newsListModel.size();
    }
}
