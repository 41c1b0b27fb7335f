/*
 * Compact drawer fragment that lists the stored categories and switches its host's news list to
 * the tapped one. onCreateView reads the category list and the stored selectedId, and the adapter
 * receives that id to mark the selected row. A tap on id 2000, 2100 or 2200 opens a separate
 * screen; any other id is saved as selectedId, the adapter is rebuilt to mark it, the drawer
 * closes and the host NewsListAct reloads. setUp, called after onCreateView, stores the
 * DrawerLayout and scrolls to the selected row.
 */
package com.jalnevik.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnevik.R;
import com.jalnevik.activities.NewsListAct;
import com.jalnevik.activities.NewsPapersAct;
import com.jalnevik.activities.PricesAct;
import com.jalnevik.activities.YourAlbumAct;
import com.jalnevik.adapters.AdapterDrawerMenuSmall;
import com.jalnevik.application;
import com.jalnevik.models.CategoryModel;
import com.jalnevik.utile.RecyclerItemClickListener;
import com.jalnevik.widgets.MyRecycle;
import com.jalnevik.widgets.ProfileViewSmall;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenuSmall extends Fragment {

    AdapterDrawerMenuSmall adapter;
    private DrawerLayout mDrawerLayout;
    MyRecycle myRecycle;
    ArrayList<CategoryModel> cat;
    List<CategoryModel> mList = new ArrayList<>();
    ProfileViewSmall profile;


    public DrawerMenuSmall() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_nav_small, container, false);


        cat = application.preferences.getCategory();
        // mList now refers to the same list as cat, replacing the empty list from the field; setUp
        // treats a null list as a reason to finish the activity.
        mList = cat;


        profile = v.findViewById(R.id.profileView);
        profile.setData("");
        profile.setImage("", getResources().getColor(R.color.white), 4);
        // The header is filled with blanks and then hidden.
        profile.makeInvisible();


        // selectedId must hold a decimal integer or parseInt throws; the round trip through int
        // turns, for example, "07" into "7" for the adapter.
        int sId = Integer.parseInt(application.preferences.getString("selectedId"));
        myRecycle = v.findViewById(R.id.rcNewsPaper);
        myRecycle.setLoading();

        adapter = new AdapterDrawerMenuSmall(mList, String.valueOf(sId));

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        myRecycle.getRecyclerView().setLayoutManager(mLayoutManager);
        myRecycle.getRecyclerView().setAdapter(adapter);
        myRecycle.show();


        myRecycle.getRecyclerView().addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view, position) -> {

            // These three ids open their own screens and leave the saved selection and the drawer
            // unchanged.
            if (mList.get(position).getCatId() == 2000) {

                startActivity(new Intent(application.context, NewsPapersAct.class));
            } else if (mList.get(position).getCatId() == 2100) {

                startActivity(new Intent(application.context, YourAlbumAct.class));

            } else if (mList.get(position).getCatId() == 2200) {

                startActivity(new Intent(application.context, PricesAct.class));

            } else {

                application.preferences.setString("selectedId", String.valueOf(mList.get(position).getCatId()));
                // call adapter & make the selected item bold
                adapter = new AdapterDrawerMenuSmall(mList, String.valueOf(mList.get(position).getCatId()));
                myRecycle.getRecyclerView().setAdapter(adapter);
                myRecycle.getRecyclerView().scrollToPosition(position);

                // refresh list
                closeDrawer();


                ((NewsListAct) getActivity()).refreshFromMenu(String.valueOf(mList.get(position).getCatId()), mList.get(position).getTabName(), mList.get(position).getTabSort());

                // The host must be a NewsListAct that has a tvCat view, or the cast above and this
                // lookup fail; the label becomes " : " followed by the category name.
                TextView tvCat = getActivity().findViewById(R.id.tvCat);
                tvCat.setText(String.format(" : %s", mList.get(position).getCatName()));
            }


        }));


        return v;

    }


    public void setUp(DrawerLayout drawerLayout) {

        mDrawerLayout = drawerLayout;
        // Defaults to the first row when no category matches the saved id; if several ids match,
        // the last match wins.
        int sPosition = 0;

        if (mList != null) {

            for (int i = 0; i < mList.size(); i++) {

                if (mList.get(i).getCatId() == Integer.parseInt(application.preferences.getString("selectedId"))) {

                    sPosition = i;

                }
            }

        } else {


            // Without categories the host activity is finished; the scroll below still runs with
            // position 0.
            getActivity().finish();

        }

        myRecycle.getRecyclerView().scrollToPosition(sPosition);

    }

    public boolean drawerIsOpen() {

        // Checks only the end-side drawer, the same one that openDrawer and closeDrawer use.
        return mDrawerLayout.isDrawerOpen(Gravity.END);

    }


    public void openDrawer() {

        mDrawerLayout.openDrawer(Gravity.END);

    }

    public void closeDrawer() {

        mDrawerLayout.closeDrawer(Gravity.END);

    }

}
