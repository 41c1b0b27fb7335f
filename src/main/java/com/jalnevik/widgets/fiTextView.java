/*
 * A text view that draws its text in the icomoon font from assets, so characters set as text, such
 * as NavItemView's icon values, display as icon glyphs.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class fiTextView extends AppCompatTextView {
    public fiTextView(Context context) {
        super(context);
        init();
    }

    public fiTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public fiTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
   void init(){
       // The typeface is created from the asset file on every construction.
       Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/icomoon.ttf");
       setTypeface(tf);
   }
}
