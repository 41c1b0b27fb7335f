/*
 * Supplies two FragProducts pages. Position 0 gets the app list and position 1 the game list, each
 * passed in its fragment's arguments under the key "data". FragmentStatePagerAdapter calls getItem
 * only when a page needs a new fragment, so the lists held in the public fields are read at that
 * moment, not at construction.
 */
package ir.welsator.ourlibs.OurServices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ServicePagerAdapter extends FragmentStatePagerAdapter {
    public ArrayList<ModelProduct> gameList;
    public ArrayList<ModelProduct> appList;
    public ServicePagerAdapter(FragmentManager fm , ArrayList<ModelProduct> gameList , ArrayList<ModelProduct> appList) {
        super(fm);
        this.appList=appList;
        this.gameList=gameList;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Apps fragment
                FragProducts fragProducts0 = new FragProducts();
                 Bundle bundle0=new Bundle();
                // putParcelableArrayList requires ModelProduct to be Parcelable; both pages use
                // the same key, "data".
                bundle0.putParcelableArrayList("data",  appList);
               fragProducts0.setArguments(bundle0);
                return fragProducts0;
            case 1:
                // Games fragment
                FragProducts fragProducts1 = new FragProducts();
                Bundle bundle1=new Bundle();
                bundle1.putParcelableArrayList("data", gameList);
                fragProducts1.setArguments(bundle1);
                return fragProducts1;

        }
        // Reached only for positions other than 0 and 1, which a count of two rules out; it falls
        // back to the app list.
        FragProducts fragProducts = new FragProducts();
        Bundle bundle=new Bundle();
        bundle.putParcelableArrayList("data",  appList);
        fragProducts.setArguments(bundle);
        return fragProducts;
    }

    @Override
    public int getCount() {
        // The page count is fixed at two, matching the two cases in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // Titles follow the same order as getItem, app list first and game list second;
                // other positions get null.
                return "برنامه ها";
            case 1:
                return "بازی ها";
            default:
                return null;
        }
    }
}
