/*
 * Supplies one NewsMostViewFragment per tab to a ViewPager, and the tab count is the size of
 * tabSorts. Each page's arguments pair the tab's sort order with the news list at the same index,
 * plus the shared contentGroups string and ad parcelable.
 */
package com.jalnevik.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalnevik.fragments.NewsMostViewFragment;
import com.jalnevik.models.newsListModel;

import java.util.ArrayList;

public class PagerMostViewAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> tabSorts;
    private ArrayList<ArrayList<newsListModel>> newsList;
    private String contentGroups;
    private Parcelable parcelable;

    public PagerMostViewAdapter(FragmentManager fm, String contentGroups,
                                ArrayList<String> tabSorts,
                                ArrayList<ArrayList<newsListModel>> newsList,
                                Parcelable parcelable) {
        super(fm);
        this.contentGroups = contentGroups;
        this.tabSorts = tabSorts;
        this.newsList = newsList;
        this.parcelable = parcelable;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment and bundle on each call, because FragmentStatePagerAdapter can
        // drop pages and ask for them again. newsList must be at least as long as tabSorts, or
        // newsList.get throws for later positions.
        Bundle bundle = new Bundle();
        bundle.putString("contentGroups", contentGroups);
        bundle.putString("order", tabSorts.get(position));
        bundle.putParcelableArrayList("newsListModel", newsList.get(position));
        bundle.putParcelable("adCat", parcelable);

        Fragment fragment = new NewsMostViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabSorts.size();
    }
}
