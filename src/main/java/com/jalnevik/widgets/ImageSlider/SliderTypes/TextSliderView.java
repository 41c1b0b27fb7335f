/*
 * Builds a page by inflating the normal or tabbed layout chosen by the slider type, filling both
 * captions, then handing the page and its image view to the base class, which wires the tap and
 * loads the image.
 */
package com.jalnevik.widgets.ImageSlider.SliderTypes;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnevik.R;

/**
 * Slider page with an image and a caption: the title (description) under its up-title
 * (topDescription). An empty up-title is hidden.
 */
public class TextSliderView extends BaseSliderView {

    private String mDescription;
    private String mTopDescription;

    public TextSliderView(Context context) {
        super(context);
    }

    public TextSliderView description(String description, String topDescription) {
        mDescription = description;
        mTopDescription = topDescription;
        return this;
    }

    @Override
    public View getView() {
        // No parent is given because the pager's adapter adds the returned view to its container
        // itself.
        View page = LayoutInflater.from(getContext()).inflate(getType() == TYPE_TABBED ? R.layout.slider_text_tabbed : R.layout.slider_text_normal, null);
        TextView description = page.findViewById(R.id.slider_description);
        TextView topDescription = page.findViewById(R.id.slider_top_description);
        description.setText(mDescription);
        topDescription.setText(mTopDescription);
        // A null or empty up-title counts as empty, so its view is removed from the layout.
        topDescription.setVisibility(TextUtils.isEmpty(mTopDescription) ? View.GONE : View.VISIBLE);
        bindEventAndShow(page, page.findViewById(R.id.slider_image));
        return page;
    }
}
