package com.jalnevik.widgets.ImageSlider.Animations;

import android.view.View;

import com.jalnevik.R;

/**
 * Slides the caption of the newly selected page up from the page's bottom edge while fading it in.
 */
public class DescriptionAnimation implements BaseAnimationInterface {

    private static final long DURATION = 400;

    @Override
    public void onNextItemAppear(View view) {
        View description = view.findViewById(R.id.slider_description_layout);
        if (description == null) {
            return;
        }
        description.animate().cancel();
        description.setTranslationY(description.getHeight());
        description.setAlpha(0f);
        description.animate().translationY(0f).alpha(1f).setDuration(DURATION).start();
    }
}
