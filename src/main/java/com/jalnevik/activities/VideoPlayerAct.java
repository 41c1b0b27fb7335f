/*
 * Plays the video whose URL arrives in the videoLink intent extra. onCreate hands the parsed URI
 * to the player and registers this activity as its prepared listener, so playback starts only once
 * onPrepared fires.
 */
package com.jalnevik.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.jalnevik.R;

public class VideoPlayerAct extends AppCompatActivity implements OnPreparedListener {

    VideoView videoView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);

        videoView = findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoLink")));
        videoView.setOnPreparedListener(this);
    }

    @Override
    public void onPrepared() {
        videoView.start();
    }
}
