/*
 * A RelativeLayout holding a VideoView and a play label. Given a page URL, it builds a manifest
 * URL, fetches it with Volley and points the VideoView at a media URL read from the response. Both
 * constructors run ini, which inflates the layout, sizes the video to the full screen width at
 * half that height, and makes the label start playback and hide itself. setUrl relies on the
 * context stored by ini, and the video has a source only after the request has succeeded.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.R;
import com.jalnevik.utile.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

public class IframePlayer extends RelativeLayout {

    VideoView videoView;
    TextView tvPlay;
    String finalUrl = "";
    DisplayMetrics displayMetrics;
    Context context;

    public IframePlayer(Context context) {
        super(context);
        ini(context);
    }

    public IframePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        ini(context);
    }

    public void ini(Context context) {
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();

        View rootView = View.inflate(context, R.layout.iframe_player, this);
        videoView = rootView.findViewById(R.id.videoView);
        tvPlay = rootView.findViewById(R.id.tvPlayVideo);

        // Gives a 2:1 box; on a 1080 px wide screen that is 1080 by 540.
        videoView.getLayoutParams().height = displayMetrics.widthPixels / 2;
        videoView.getLayoutParams().width = displayMetrics.widthPixels;

        tvPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.start();
                tvPlay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * split("/") puts the scheme at index 0 and an empty string at index 1, so index 7 is the
     * sixth path segment after the host; a URL with fewer segments throws. replace fills both ()
     * placeholders in the template with that segment.
     */
    public void setUrl(String url) {
        url = "http://www.aparat.com/video/hls/manifest/visittype/site/videohash/()/f/().m3u8?k=e5c97"
                .replace("()", url.split("/")[7]);
        getFile(context, url);
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public void getFile(Context context, String url) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The third line of the response is taken as the media URL. A response
                        // with fewer than three lines, such as an error page, is left unplayed.
                        String[] lines = response.split("\n");
                        if (lines.length < 3) return;
                        // The playlist path is rewritten to an mp4 path so the VideoView plays one
                        // file; the media controller is attached only once a source is set.
                        finalUrl = lines[2].replace("apt/chunk.m3u8", "mp4");
                        videoView.setVideoURI(Uri.parse(finalUrl));
                        videoView.setMediaController(new MediaController(context));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return new HashMap<>();
            }
        };

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

}
