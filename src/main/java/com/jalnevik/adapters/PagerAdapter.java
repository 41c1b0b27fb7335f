/*
 * Supplies one NewsFragment per tab to a ViewPager, and the tab count is the size of tabSorts.
 * Each fragment gets the shared contentGroups string and ad parcelable, plus the sort order and
 * preloaded news list at its own position. FragmentStatePagerAdapter can destroy and rebuild
 * pages, so getItem creates a new fragment on each call.
 */
package com.jalnevik.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalnevik.fragments.NewsFragment;
import com.jalnevik.models.newsListModel;

import java.util.ArrayList;

public class PagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<String> tabSorts;
	private ArrayList<ArrayList<newsListModel>> newsList;
	private String contentGroups;
	private Parcelable parcelable;

	public PagerAdapter(FragmentManager fm, String contentGroups,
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
		// newsList needs at least as many entries as tabSorts. Otherwise newsList.get throws
		// IndexOutOfBoundsException for the later tabs.
		Bundle bundle = new Bundle();
		bundle.putString("contentGroups", contentGroups);
		bundle.putString("order", tabSorts.get(position));
		bundle.putParcelableArrayList("newsListModel", newsList.get(position));
		bundle.putParcelable("adCat", parcelable);

		Fragment fragment = new NewsFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return tabSorts.size();
	}
}
