package com.jalnevik.widgets.ImageSlider.Animations;

import android.view.View;

/**
 * Animation SliderLayout runs on the view of the page that has just been selected.
 */
public interface BaseAnimationInterface {

    void onNextItemAppear(View view);
}
