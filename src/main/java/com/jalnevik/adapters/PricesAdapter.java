package com.jalnevik.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalnevik.fragments.PricesFragment;

/**
 * The four price pages of PricesAct, one PricesFragment per type. Pages run right to left, so the
 * last page (index 3, which PricesAct opens) is the first tab: currency, gold, car, mobile.
 */
public class PricesAdapter extends FragmentStatePagerAdapter {
    private static final String[] TYPES = {"mobile", "car", "gold", "currency"};
    private static final String[] TITLES = {"موبایل", "خودرو", "طلا و سکه", "ارز"};

    public PricesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return PricesFragment.getInstance(TYPES[position]);
    }

    @Override
    public int getCount() {
        return TYPES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
