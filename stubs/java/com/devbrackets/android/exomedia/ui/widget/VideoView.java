/*
 * Stand-in for ExoMedia's VideoView: a FrameLayout (placed in layouts by its class name) over the
 * platform android.widget.VideoView, which plays the video.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Wraps a platform android.widget.VideoView that fills this frame and plays the given URI; start
 * and the prepared callback pass straight through to it.
 */
public class VideoView extends FrameLayout {

    private final android.widget.VideoView videoView;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new android.widget.VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        videoView.setOnPreparedListener(mediaPlayer -> listener.onPrepared());
    }

    public void start() {
        videoView.start();
    }
}
