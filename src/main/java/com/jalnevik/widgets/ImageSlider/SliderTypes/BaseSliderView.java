package com.jalnevik.widgets.ImageSlider.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnevik.utile.Constants;

/**
 * One page of a SliderLayout: an image URL, how to scale it, a layout variant (TYPE_NORMAL or
 * TYPE_TABBED), a Bundle for the caller's data and a listener called when the page is tapped.
 * The setters return this so they can be chained.
 */
public abstract class BaseSliderView {

    /** Caption band at the bottom of the image. */
    public static final int TYPE_NORMAL = 0;
    /** Caption band with the up-title on a tab-shaped label above it. */
    public static final int TYPE_TABBED = 1;

    public enum ScaleType {
        /** Stretch the image to the page's size. */
        Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    private final Context mContext;
    private String mUrl;
    private ScaleType mScaleType = ScaleType.Fit;
    private int mType = TYPE_NORMAL;
    private Bundle mBundle;
    private OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public BaseSliderView type(int type) {
        mType = type;
        return this;
    }

    public int getType() {
        return mType;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    /** Creates a new view for this page. */
    public abstract View getView();

    /** Makes a tap on the page call the click listener and loads the image into target. */
    protected void bindEventAndShow(View page, ImageView target) {
        page.setOnClickListener(v -> {
            if (mOnSliderClickListener != null) {
                mOnSliderClickListener.onSliderClick(this);
            }
        });
        if (mScaleType == ScaleType.Fit) {
            target.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        Glide.with(mContext).load(mUrl)
                .apply(new RequestOptions().placeholder(Constants.day_night_square()).error(Constants.day_night_square()))
                .into(target);
    }
}
