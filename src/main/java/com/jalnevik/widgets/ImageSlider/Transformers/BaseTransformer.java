package com.jalnevik.widgets.ImageSlider.Transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer for SliderLayout.setPagerTransformer: each page's position (0 = current page,
 * -1 one page to the left, 1 one page to the right) is handed to onTransform.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }
}
