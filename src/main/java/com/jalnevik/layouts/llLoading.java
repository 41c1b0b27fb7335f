/*
 * Full-size loading view built in code: each constructor calls init, which paints the background
 * and adds an image view and a hidden text view with fixed ids. Glide then loads one of two raw
 * animations into the image, chosen by the app's default night mode. Callers can find both
 * children by those ids.
 */
package com.jalnevik.layouts;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnevik.R;

public class llLoading extends LinearLayout {


    /**
     * Each of the four constructors passes its arguments up and then calls init, so the children
     * exist whether the view is created in code or from XML.
     */
    public llLoading(Context context) {
        super(context);
        init(context);
    }

    public llLoading(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public llLoading(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public llLoading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    void init(Context context) {

        setBackgroundColor(ContextCompat.getColor(context,R.color.layoutsBg));


        ImageView imageView=new ImageView(context);
        imageView.setId(R.id.imgLoading);
        // Both dimensions are MATCH_PARENT, and this one LayoutParams object is shared by the
        // image view and the text view.
        LayoutParams layoutParams=new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);


        TextView textView=new TextView(context);
        textView.setId(R.id.tvNoInternet);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setText("اینترنت در دسترس نمی‌باشد!");
        // The text starts GONE, so at first only the image takes space.
        textView.setVisibility(GONE);

        addView(imageView);
        addView(textView);

        int nightMode=AppCompatDelegate.getDefaultNightMode();

        // Only MODE_NIGHT_YES picks the night asset; any other default, such as follow-system,
        // loads the light one.
        if (nightMode!=AppCompatDelegate.MODE_NIGHT_YES)
            Glide.with(context).load(R.raw.loading).into(imageView);
        else Glide.with(context).load(R.raw.loadingnight).into(imageView);
    }
}
