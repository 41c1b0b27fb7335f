/*
 * Shows SettingFragment in fragContainer. It gives the fragment it adds a 500 ms slide from the
 * left for exit and reenter on Lollipop and later, and a bounds change for shared elements on
 * KitKat and later.
 */
package com.jalnevik.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.transition.ChangeBounds;
import android.transition.Slide;
import android.view.Gravity;

import com.jalnevik.R;
import com.jalnevik.fragments.SettingFragment;

public class SettingAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        SettingFragment fragment = new SettingFragment();
        // Below Lollipop this stays null, so the fragment gets no exit or reenter transition.
        Slide slideTransition = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            slideTransition = new Slide(Gravity.LEFT);
            slideTransition.setDuration(500);
        }
        fragment.setReenterTransition(slideTransition);
        fragment.setExitTransition(slideTransition);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fragment.setSharedElementEnterTransition(new ChangeBounds());
        }
        // Added on the first creation only: a recreated activity keeps the fragment that the
        // fragment manager restores, so the container never holds two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragContainer, fragment)
                    .commit();
        }
    }
}
