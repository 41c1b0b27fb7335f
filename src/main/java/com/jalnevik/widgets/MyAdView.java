/*
 * A clickable banner: an image with an optional title that opens a link in whatever app handles
 * ACTION_VIEW for it. ini inflates the layout and wires the click; setData stores the image and
 * link URLs, shows or hides the title, sizes the image and loads it through Glide. setData must
 * run before a click, since the listener reads urlOpen only when clicked.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalnevik.R;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;

public class MyAdView extends LinearLayout {

    RoundCornerImageView ad;
    TextView tvTitle;
    Context context;
    String urlImage, title, urlOpen;

    public MyAdView(Context context) {
        super(context);
        ini(context);
    }

    public MyAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ini(context);
    }

    public void ini(final Context context) {
        this.context = context;
        View rootView = View.inflate(context, R.layout.my_ad_view, this);
        ad = rootView.findViewById(R.id.imgAd);
        tvTitle = rootView.findViewById(R.id.tvAdTitle);

        ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlOpen));
                context.startActivity(browserIntent);
            }
        });
    }

    public void setData(String urlImage, @Nullable String title, String urlOpen) {
        this.urlImage = urlImage;
        this.urlOpen = urlOpen;

        // On null the title view is hidden and this.title keeps any earlier value, so the setText
        // below writes that old text into the hidden view.
        if (title != null) {
            tvTitle.setVisibility(VISIBLE);
            this.title = title;
        } else
            tvTitle.setVisibility(GONE);
        tvTitle.setText(this.title);

        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // Height is a third of the screen width, e.g. 360 px on a 1080 px wide screen; the width
        // comes from the layout.
        ad.getLayoutParams().height = displayMetrics.widthPixels / 3;
        // DiskCacheStrategy.DATA stores the downloaded source in Glide's disk cache, not the
        // resized result.
        Glide.with(context).load(Magic.fixUrl(this.urlImage))
                .apply(new RequestOptions().fitCenter()
                        .placeholder(Constants.day_night_square())
                        .error(Constants.day_night_square())
                        .diskCacheStrategy(DiskCacheStrategy.DATA)).into(ad);
    }

}
