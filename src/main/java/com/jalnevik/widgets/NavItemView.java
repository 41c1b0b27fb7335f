/*
 * A navigation drawer row with an icon glyph, a title and an optional trailing arrow or switch;
 * its background and switch state follow the stored night flag. initialize picks which trailing
 * element shows. changeSwitch flips the app between night and day mode, stores the choice and
 * notifies the hosting MainActivity through an AppObservable.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnevik.R;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.application;
import com.jalnevik.utile.AppObservable;

import java.util.HashMap;
import java.util.Map;

public class NavItemView extends RelativeLayout {

    /**
     * Item types for initialize: NONE hides both arrow and switch, ARROW keeps only the arrow, and
     * SWITCH keeps only the switch; any other value leaves both visible.
     */
    public static final int NONE = 0;
    public static final int ARROW = 1;
    public static final int SWITCH = 2;

    SwitchCompat switchCompat;
    TextView title;
    fiTextView icon,arrow;
    View view;
    Context context;


    public NavItemView(Context context) {
        super(context);
        this.context = context;
        ini();
    }

    public NavItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ini();
    }

    public void ini(){
        view = inflate(context, R.layout.nav_item, this);
        view.findViewById(R.id.llParent).setBackgroundResource(R.drawable.back_nav_item);
        if (application.preferences.getBoolean("isNight"))
            view.findViewById(R.id.llParent).setBackgroundResource(R.drawable.back_nav_item_night);
        icon = view.findViewById(R.id.fiImage);
        arrow = view.findViewById(R.id.fiArrow);
        title = view.findViewById(R.id.tvTitle);
        switchCompat = view.findViewById(R.id.switchCompat);
        // The switch ignores taps on itself, so its state changes only through changeSwitch.
        switchCompat.setClickable(false);
        switchCompat.setChecked(application.preferences.getBoolean("isNight"));
    }

    public void initialize(String titleValue,String iconValue,int itemType){
        title.setText(titleValue);
        icon.setText(iconValue);
        switch (itemType){
            case NONE:
                arrow.setVisibility(GONE);
                switchCompat.setVisibility(GONE);
                break;
            case ARROW:
                switchCompat.setVisibility(GONE);
                break;
            case SWITCH:
                arrow.setVisibility(GONE);
                break;
        }
    }
    boolean checked = false;
    public void changeSwitch(){
        // Only MODE_NIGHT_NO switches to night; every other default mode, including follow-system,
        // switches to day.
        if (AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_NO){
            application.preferences.setBoolean("isNight",true);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        else {
            application.preferences.setBoolean("isNight",false);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        // checked is toggled locally and drives the switch, separately from the mode read above.
        checked = !checked;
        switchCompat.setChecked(checked);
        AppObservable appObservable = new AppObservable();
        // The context must be a MainActivity, or this cast throws ClassCastException. The map
        // always carries isNight as true, whichever mode was just set.
        appObservable.addObserver((MainActivity)context);
        Map<String,Object> map = new HashMap<>();
        map.put("isNight",true);
        appObservable.setValue(map);
    }
}
