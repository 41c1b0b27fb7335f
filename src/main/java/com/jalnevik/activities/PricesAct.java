/*
 * Hosts the price pages, which PricesAdapter supplies to a ViewPager, linked to a TabLayout in
 * both directions. It also keeps a loading dialog that page code can close through dismissDialog.
 */
package com.jalnevik.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalnevik.R;
import com.jalnevik.adapters.PricesAdapter;
import com.jalnevik.utile.Constants;

public class PricesAct extends AppCompatActivity {

    /**
     * Package-visible and created in onCreate. It is only closed through dismissDialog.
     */
    Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prices);

        // Hides the search, menu and spacer items of the shared toolbar and shows only back, which
        // closes the screen.
        findViewById(R.id.vSpace).setVisibility(View.GONE);
        findViewById(R.id.fiSearch).setVisibility(View.GONE);
        findViewById(R.id.fiSlideMenu).setVisibility(View.GONE);
        findViewById(R.id.fiBack).setVisibility(View.VISIBLE);
        findViewById(R.id.fiBack).setOnClickListener(v -> {
            finish();
        });
        loadingDialog = Constants.getInstance().loadingDialog(PricesAct.this);


        ViewPager pricesPager = findViewById(R.id.pricesPager);
        pricesPager.setAdapter(new PricesAdapter(getSupportFragmentManager()));
        // Keeps up to four pages on each side of the current one alive, so swiping between them
        // does not rebuild them.
        pricesPager.setOffscreenPageLimit(4);
        // Opens on the fourth page rather than the first.
        pricesPager.setCurrentItem(3);

        TabLayout tlPrices = findViewById(R.id.tlPrices);
        tlPrices.setupWithViewPager(pricesPager);
        tlPrices.setTabGravity(TabLayout.GRAVITY_FILL);
        tlPrices.setTabMode(TabLayout.MODE_FIXED);
        // A tab tap moves the pager, and the page-change listener below moves the tab indicator
        // when the user swipes.
        tlPrices.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pricesPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        pricesPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tlPrices));
    }

    /**
     * Does nothing when the dialog is absent or already hidden, so pages may call it more than
     * once.
     */
    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
}
