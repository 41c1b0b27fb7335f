/*
 * Shows how much cache the app uses and lets the user clear it. The size comes from
 * Magic.getAppCacheSize and is refreshed in every onResume, so returning to the screen shows the
 * current value. Tapping the clean button disables it, shows a progress wheel and a status text,
 * then hands off to Magic.deleteCache with the fragment manager.
 */
package com.jalnevik.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnevik.R;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.text.MessageFormat;

public class SettingCacheFragment extends Fragment {

    TextView cacheShow, tvClean;
    ProgressWheel progress;


    int TIMETOCLEANMEMORY = 5000;
    int TIMETOINTERVAL = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting_chache, container, false);

        cacheShow    = view.findViewById(R.id.tvCacheShow);
        tvClean      = view.findViewById(R.id.tvClean);
        progress     = view.findViewById(R.id.progrss);

        // Each new view starts with the button enabled again, since a click disables it and
        // nothing in this class turns it back on.
        tvClean.setEnabled(true);
        Glide.with(getActivity()).load(Constants.day_night_square()).into(((ImageView)view.findViewById(R.id.imgLogo)));

        tvClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling first stops repeated taps from starting several deletions while one
                // runs.
                tvClean.setEnabled(false);
                progress.setVisibility(View.VISIBLE);
                cacheShow.setText(R.string.EmptyingMemory);
                cleanCache();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //show cache amount
        cacheShow.setText(MessageFormat.format("مقدار فضای اشغال شده : {0} MB", Magic.getAppCacheSize(getContext())));

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    public void cleanCache() {
        //clean cache
        Magic.deleteCache(getContext(),getFragmentManager());
    }


}
