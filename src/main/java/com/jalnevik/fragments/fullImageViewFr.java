/*
 * Shows one image in a zoomable view, loading the source given under the src argument through
 * Glide tied to this fragment's lifecycle.
 */
package com.jalnevik.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalnevik.R;
import com.jalnevik.widgets.TouchImageView;

public class fullImageViewFr extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_full_image, container, false);

        // Without arguments nothing is loaded and the view stays empty.
        if (getArguments() != null) {
            Glide.with(this).load(getArguments().getString("src")).into((TouchImageView) v.findViewById(R.id.imgFull));
        }
        return v;
    }
}
