/*
 * Wraps an inflated TextView and offers three ways to fill it. The first clamps text to a line
 * limit with an end ellipsis, then shows or hides a caller-supplied "more" view depending on
 * whether the last visible line was cut. The second measures how many lines fit in the view's
 * current height and passes that limit to the first. The third formats a numeric string as a
 * compact count with a K or M suffix. Checks that need a layout run at once when a Layout exists,
 * otherwise in a one-shot global layout listener.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevik.R;

public class MyTextViewResize extends LinearLayout {
    TextView text;
    Context context;

    public MyTextViewResize(Context context) {
        super(context);
        ini(context);
    }

    public MyTextViewResize(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ini(context);
    }

    public void ini(Context context){
        this.context=context;
        View view = View.inflate(context,R.layout.my_textview_resize,this);
        text= view.findViewById(R.id.tvText);
    }
    /**
     * Line count computed by the height-based setText; it holds the last measured value.
     */
    int MAXLINE ;
    public void setText(String st,int maxLine,View moreView){
        this.str = st;
        text.setText(str);
        text.setMaxLines(maxLine);
        text.setEllipsize(TextUtils.TruncateAt.END);

        // getLayout is null until the TextView has been laid out, so in that case the truncation
        // check moves into a global layout listener.
        Layout l = text.getLayout();
        if ( l != null) {
            int lines = l.getLineCount();
            // An ellipsis count above zero on the last line means the text was cut at maxLine, so
            // the more view becomes visible.
            if ( l.getEllipsisCount(lines-1) > 0) {
                moreView.setVisibility(VISIBLE);
            } else {
                moreView.setVisibility(GONE);
            }
        } else {
            text.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){
                @Override
                public void onScrollChanged() {
                    text.getViewTreeObserver().removeOnScrollChangedListener(this);
                }
            });

            text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the check runs once, not on every later
                    // layout pass.
                    text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Layout l = text.getLayout();
                    int lines =l.getLineCount();
                    if ( l.getEllipsisCount(lines-1) > 0) {
                        moreView.setVisibility(VISIBLE);
                    } else {
                        moreView.setVisibility(GONE);
                    }
                }
            });
            moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context,"clicked",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    String str;

    public void setText(String value) {
        this.str = value;
        // Integer.parseInt throws NumberFormatException for non-numeric input. Values below 1000,
        // including negatives, show as given, and values of 1000000000 or more leave the text
        // unchanged.
        int number = Integer.parseInt(str);
        if (number<1000){
            text.setText(str);
        }else if(number>=1000 && number<1000000) {
            // One fractional digit comes from the remainder: 1234 leaves 234, and 234/100 is 2, so
            // it shows "1.2 K". 5000 leaves no remainder and shows "5 K".
            int number2 = number%1000;
            if (number2==0)
                text.setText(String.format("%s K", String.valueOf(number / 1000)));
            else text.setText(String.valueOf(number / 1000) + "." + String.valueOf(number2 / 100) + " K");
        }else if(number>=1000000 && number<1000000000) {
            // The remainder divided by 10000 gives up to two digits: 1230000 leaves 230000, which
            // shows as "1.23 M".
            int number2 = number%1000000;
            if (number2==0)
                text.setText(String.format("%s M", String.valueOf(number / 1000000)));
            else text.setText(String.valueOf(number / 1000000) + "." + String.valueOf(number2 / 10000) + " M");
        }
    }
    public void setText(String st,View moreView){
        this.str = st;
        text.setText(str);
        text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Integer division by line height: a 300 px tall view with 50 px lines yields 6,
                // which then drives the ellipsis and more view check.
                MAXLINE = text.getHeight() / text.getLineHeight();
                setText(str,MAXLINE,moreView);
            }
        });

    }
}
