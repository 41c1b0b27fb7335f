/*
 * A compact profile view with an avatar and a name, which can instead collapse into a day or night
 * placeholder image sized from screen width.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnevik.R;
import com.jalnevik.utile.Constants;

public class ProfileViewSmall extends RelativeLayout {
    CircleImageView profileImage;
    TextView tvName;
    LinearLayout textContainer;
    ImageView placeHolder;
    View view;
    Context mContext;


    public ProfileViewSmall(Context context) {
        super(context);
        this.mContext = context;
        ini();
    }

    public ProfileViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        ini();
    }

    public void ini(){
        view = inflate(mContext, R.layout.profile_view_small, this);
        profileImage = view.findViewById(R.id.profile_image);
        tvName = view.findViewById(R.id.tvName);
        textContainer = view.findViewById(R.id.llContainer);
        placeHolder = view.findViewById(R.id.ivPlaceHolder);
        // The placeholder image is picked from the day or night setting at inflation time.
        placeHolder.setImageResource(Constants.day_night_square());
    }

    public void setData(String name){
        tvName.setText(name);
    }

    /**
     * Shows the placeholder and hides the name. The placeholder's height becomes a third of screen
     * width, for example 360 px on a 1080 px wide screen.
     */
    public void makeInvisible(){
        placeHolder.setVisibility(VISIBLE);
        textContainer.setVisibility(GONE);
        DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
        placeHolder.getLayoutParams().height=displaymetrics.widthPixels / 3;
    }

    public void setImage(String path,int border_width,int border_color){

    }
}
