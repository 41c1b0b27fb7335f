/*
 * Wraps a RecyclerView in a frame that switches among three states: a loading animation, an empty
 * message with an optional icon, and the list itself. setLoading, showEmpty and show each set the
 * visibility of all three parts, so whichever was called last decides what is on screen. Callers
 * fill the list through getRecyclerView.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnevik.R;
import com.jalnevik.application;

public class MyRecycle extends FrameLayout {
    RecyclerView recyclerView;
    TextView nothingToShow;
    ImageView loading, icon;
    LinearLayout nothingToShowHolder;
    Context mContext;

    /**
     * Starts as the nothingToShow string resource and is replaced by showEmpty.
     */
    String emptyMessage = "";

    public MyRecycle(Context context) {
        super(context);
        ini(context);
    }

    public MyRecycle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ini(context);
    }

    public void ini(Context context) {
        View view = View.inflate(context, R.layout.my_recycle, this);

        this.mContext = context;

        recyclerView = view.findViewById(R.id.recycle);

        nothingToShow = view.findViewById(R.id.nothingtoshow);

        loading = view.findViewById(R.id.ivLoading);

        emptyMessage = context.getResources().getString(R.string.nothingToShow);

        nothingToShow.setText(emptyMessage);

        icon = view.findViewById(R.id.ivIcon);

        nothingToShowHolder = view.findViewById(R.id.nothingtoshowHolder);

        // Night mode is checked once, at inflation. A later mode change keeps the icon chosen here
        // until setIcon is called.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {

            icon.setImageResource(R.drawable.no_data_night);
        }


    }

    public void setLoading() {

        // Chooses the day or night animated loader from the default night mode and loads it
        // through Glide with the application context.
        if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
            Glide
                    .with(application.context)
                    .load(R.raw.loading)
                    .into(loading);
        } else {
            Glide
                    .with(application.context)
                    .load(R.raw.loadingnight)
                    .into(loading);
        }

        loading.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);
        nothingToShowHolder.setVisibility(GONE);

    }

    /**
     * A null message reaches setText, which shows empty text. showIcon is unboxed, so it must not
     * be null. With the icon shown, it becomes a square one third of the screen width, e.g. 360 px
     * on a 1080 px screen.
     */
    public void showEmpty(@Nullable String emptyMessage, Boolean showIcon) {

        recyclerView.setVisibility(GONE);

        this.emptyMessage = emptyMessage;
        nothingToShow.setText(this.emptyMessage);
        nothingToShowHolder.setVisibility(View.VISIBLE);

        loading.setVisibility(GONE);

        if (showIcon) {

            icon.setVisibility(VISIBLE);
            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            icon.getLayoutParams().width = displayMetrics.widthPixels / 3;
            icon.getLayoutParams().height = displayMetrics.widthPixels / 3;

        } else {

            icon.setVisibility(GONE);
        }

    }

    /**
     * Replaces the icon image, including the night-mode image set in ini.
     */
    public void setIcon(int iconId){

        icon.setImageResource(iconId);
    }

    public void show() {
        recyclerView.setVisibility(VISIBLE);
        nothingToShowHolder.setVisibility(GONE);
        loading.setVisibility(GONE);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
