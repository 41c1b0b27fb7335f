/*
 * A navigation row showing a remotely loaded square image under a title, highlighted with the dark
 * primary color when its id matches the selected item. The image size is fixed from screen width
 * at inflation, and initialize fills in the content.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnevik.R;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;

public class NavItemViewImageBase extends RelativeLayout {
    RoundCornerImageView icon;
    FrameLayout holder;
    TextView title;
    View view;
    Context context;
    int id;

    public NavItemViewImageBase(Context context) {
        super(context);
        this.context = context;
        ini();
    }

    public NavItemViewImageBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ini();
    }

    public void ini(){
        view = inflate(context, R.layout.nav_item_image_base, this);
        icon = view.findViewById(R.id.iv1);
        title = view.findViewById(R.id.tvTitle);
        holder = view.findViewById(R.id.flholder);
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        // Each side is screen width over 3.5, rounded: a 1080 px wide screen gives 308.57, so 309
        // px.
        icon.getLayoutParams().width = Math.round(displaymetrics.widthPixels / 3.5f);
        icon.getLayoutParams().height = Math.round(displaymetrics.widthPixels / 3.5f);

    }

    public void initialize(String titleValue, String iconValue, int id, int selectedItem){
        title.setText(titleValue);
        // Glide shows the day or night placeholder while loading and on error.
        Glide.with(context).load(Magic.fixUrl(iconValue)).apply(new RequestOptions().fitCenter()
                .placeholder(Constants.day_night_square()).error(Constants.day_night_square())).into(icon);
        this.id = id;
        // Only sets the highlight color; a row whose id differs keeps the layout's own background.
        if (this.id == selectedItem)
            holder.setBackgroundColor(getResources().getColor(R.color.primaryDark));

    }
}
