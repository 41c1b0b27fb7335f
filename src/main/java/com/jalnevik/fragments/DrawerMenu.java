/*
 * Navigation drawer fragment with a profile header, seventeen fixed menu rows and a version
 * footer. onCreateView fills the icon array, binds the views ni1 to ni17 to navItem by index, and
 * initializes each row from the name, icon and type arrays at the same index, with this fragment
 * as the click listener. onClick dispatches on the clicked view id to open screens, external
 * links, a change log or a store page, and several of these choices depend on
 * BuildConfig.APPLICATION_ID. The host must call setUp with the DrawerLayout before openDrawer or
 * closeDrawer, which both act on the end-side drawer.
 */
package com.jalnevik.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevik.BuildConfig;
import com.jalnevik.R;
import com.jalnevik.activities.BazbinActivity;
import com.jalnevik.activities.ContactUs;
import com.jalnevik.activities.FavSearchAct;
import com.jalnevik.activities.MostViewNewsActivity;
import com.jalnevik.activities.MyProductActivity;
import com.jalnevik.activities.MyServiceActivity;
import com.jalnevik.activities.PollutionActivity;
import com.jalnevik.activities.PrayersActivity;
import com.jalnevik.activities.SettingAct;
import com.jalnevik.activities.TrafficActivity;
import com.jalnevik.application;
import com.jalnevik.models.userModel;
import com.jalnevik.utile.Magic;
import com.jalnevik.widgets.ChangeLog;
import com.jalnevik.widgets.NavItemView;
import com.jalnevik.widgets.ProfileView;

public class DrawerMenu extends Fragment implements View.OnClickListener {

    /**
     * Null until setUp is called; openDrawer and closeDrawer, including the close in the settings
     * click, depend on it.
     */
    private DrawerLayout mDrawerLayout;

    ProfileView profile;
    /**
     * Rows are indexed 0 to 16, and index i holds the view with id ni(i+1); the three arrays below
     * use the same index, so all four must keep length 17 and the same order.
     */
    NavItemView[] navItem = new NavItemView[17];
    int[] navItemName = new int[]{
            R.string.naveItem1,
            R.string.naveItem2,
            R.string.naveItem3,
            R.string.naveItem4,
            R.string.naveItem5,
            R.string.naveItem6,
            R.string.naveItem7,
            R.string.naveItem8,
            R.string.naveItem9,
            R.string.naveItem10,
            R.string.naveItem11,
            R.string.naveItem12,
            R.string.naveItem13,
            R.string.naveItem14,
            R.string.naveItem15,
            R.string.naveItem16,
            R.string.naveItem17};

    String[] navItemIcon = new String[17];

    /**
     * Only index 1 shows an arrow and index 2 a switch; every other row has no trailing widget.
     */
    int[] navItemType = new int[]{
            NavItemView.NONE, //pic in theme
            NavItemView.ARROW, //setting
            NavItemView.SWITCH, //switch
            NavItemView.NONE,
            NavItemView.NONE,
            NavItemView.NONE,
            NavItemView.NONE,
            NavItemView.NONE,
            NavItemView.NONE,
            NavItemView.NONE,
            NavItemView.NONE,
            NavItemView.NONE,
            NavItemView.NONE,
            NavItemView.NONE,
            NavItemView.NONE,
            NavItemView.NONE,
            NavItemView.NONE
    };


    public DrawerMenu() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_nav, container, false);


        // Icons are read as resource strings at view creation because getResources needs the
        // fragment to be attached; indexes 8 to 16 all share one icon.
        navItemIcon[0] = getResources().getString(R.string.fi_offline);
        navItemIcon[1] = getResources().getString(R.string.fi_setting);
        navItemIcon[2] = getResources().getString(R.string.fi_nightMode);
        navItemIcon[3] = getResources().getString(R.string.fi_Fav);
        navItemIcon[4] = getResources().getString(R.string.fi_internet);
        navItemIcon[5] = getResources().getString(R.string.fi_telegram);
        navItemIcon[6] = getResources().getString(R.string.fi_help);
        navItemIcon[7] = getResources().getString(R.string.fi_last_updates);
        navItemIcon[8] = getResources().getString(R.string.fi_info);
        navItemIcon[9] = getResources().getString(R.string.fi_info);
        navItemIcon[10] = getResources().getString(R.string.fi_info);
        navItemIcon[11] = getResources().getString(R.string.fi_info);
        navItemIcon[12] = getResources().getString(R.string.fi_info);
        navItemIcon[13] = getResources().getString(R.string.fi_info);
        navItemIcon[14] = getResources().getString(R.string.fi_info);
        navItemIcon[15] = getResources().getString(R.string.fi_info);
        navItemIcon[16] = getResources().getString(R.string.fi_info);


        profile = v.findViewById(R.id.profileView);
        // fillProfile uses profile, so it must run after the lookup above.
        fillProfile();


        navItem[0] = v.findViewById(R.id.ni1);
        // The first row is bound and initialized like the others but is not shown.
        navItem[0].setVisibility(View.GONE);
        navItem[1] = v.findViewById(R.id.ni2);
        navItem[2] = v.findViewById(R.id.ni3);
        navItem[3] = v.findViewById(R.id.ni4);
        navItem[4] = v.findViewById(R.id.ni5);
        navItem[5] = v.findViewById(R.id.ni6);
        navItem[6] = v.findViewById(R.id.ni7);
        navItem[7] = v.findViewById(R.id.ni8);
        navItem[8] = v.findViewById(R.id.ni9);
        navItem[9] = v.findViewById(R.id.ni10);
        navItem[10] = v.findViewById(R.id.ni11);
        navItem[11] = v.findViewById(R.id.ni12);
        navItem[12] = v.findViewById(R.id.ni13);
        navItem[13] = v.findViewById(R.id.ni14);
        navItem[14] = v.findViewById(R.id.ni15);
        navItem[15] = v.findViewById(R.id.ni16);
        navItem[16] = v.findViewById(R.id.ni17);


        // Every navItem must be found in the layout, or initialize throws on a null entry.
        for (int i = 0; i < navItem.length; i++) {

            navItem[i].initialize(getResources().getString(navItemName[i]), navItemIcon[i], navItemType[i]);
            navItem[i].setOnClickListener(this);
        }


        ((TextView) v.findViewById(R.id.tvNavFooter)).setText(Magic.getVerNameCode());


        // The rate row (index 15, id ni16) shows only for two of the application ids; every other
        // build hides it.
        if (BuildConfig.APPLICATION_ID.equals("com.jalnevik") || BuildConfig.APPLICATION_ID.equals("com.khabarparsi")) {

            navItem[15].setVisibility(View.VISIBLE);

        } else {
            navItem[15].setVisibility(View.GONE);
        }

        return v;
    }


    /**
     * Reads the stored user model; with a user it shows the name, email and picture on a very
     * light gray, and without one it blanks both texts and the image on white.
     */
    public void fillProfile() {


        if (application.preferences.getUserModel() != null) {


            userModel user = application.preferences.getUserModel();

            profile.setData(user.getName(), user.getEmail());
            profile.setImage(user.getPic(), ContextCompat.getColor(getActivity(), R.color.grayVeryLight), 2);

        } else {

            profile.setData("", "");
            profile.setImage("", ContextCompat.getColor(getActivity(), R.color.white), 2);
        }

    }


    /**
     * Stores the drawer that openDrawer and closeDrawer act on; call it before either of them.
     */
    public void setUp(DrawerLayout drawerLayout) {

        mDrawerLayout = drawerLayout;

    }


    /**
     * Gravity.END opens the drawer on the end side, which is the right in left-to-right layouts
     * and the left in right-to-left ones.
     */
    public void openDrawer() {

        mDrawerLayout.openDrawer(Gravity.END);

    }

    public void closeDrawer() {

        mDrawerLayout.closeDrawer(Gravity.END);

    }

    @Override
    public void onClick(View v) {

        // Each case matches a row id from onCreateView; any other id falls to default and does
        // nothing.
        switch (v.getId()) {

            case R.id.ni1:

                // Row index 0 is hidden in onCreateView, so this case runs only if that row is
                // made visible again.
                Toast.makeText(getActivity().getBaseContext(), "", Toast.LENGTH_SHORT).show();
                break;


            case R.id.ni2:
                // Only this case closes the drawer before starting its screen.
                closeDrawer();

                startActivity(new Intent(getActivity(), SettingAct.class));
                break;

            case R.id.ni3:

                // Toggles the switch of row index 2, whose type is SWITCH; nothing else happens on
                // this click.
                navItem[2].changeSwitch();
                break;

            case R.id.ni4:

                Intent myIntent = new Intent(getActivity().getBaseContext(), FavSearchAct.class);
                // The intent carries the value "fav" under the extra "key" for FavSearchAct to
                // read.
                myIntent.putExtra("key", "fav");
                startActivity(myIntent);
                break;

            case R.id.ni5: // internet

                // Each application id opens its own site, with two ids sharing one site; an id not
                // listed here opens nothing.
                if (BuildConfig.APPLICATION_ID.equals("com.jalnevik")) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.jalnevik.com/")));

                } else if (BuildConfig.APPLICATION_ID.equals("com.parsine")) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.parsine.com/")));

                } else if (BuildConfig.APPLICATION_ID.equals("com.mashhadfori")) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mashhadfori.com/")));

                } else if (BuildConfig.APPLICATION_ID.equals("com.khabarparsi")) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.parsine.com/")));

                }


                break;

            case R.id.ni6: // Telegram

                // Same dispatch by application id as the site case, but it opens a Telegram
                // channel; two ids share one channel.
                if (BuildConfig.APPLICATION_ID.equals("com.jalnevik")) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/akhbarefori")));

                } else if (BuildConfig.APPLICATION_ID.equals("com.parsine")) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/parsinehnews")));

                } else if (BuildConfig.APPLICATION_ID.equals("com.mashhadfori")) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/akhbarMashhad")));

                } else if (BuildConfig.APPLICATION_ID.equals("com.khabarparsi")) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/parsinehnews")));

                }

                break;


            case R.id.ni7: // about us


                // ntent starts as null and receives the about page of whichever application id
                // matches.
                Intent ntent = null;
                if (BuildConfig.APPLICATION_ID.equals("com.jalnevik")) {

                    ntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.jalnevik.com/aboutus"));

                } else if (BuildConfig.APPLICATION_ID.equals("com.parsine")) {

                    ntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.parsine.com/fa/about"));

                } else if (BuildConfig.APPLICATION_ID.equals("com.mashhadfori")) {

                    ntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mashhadfori.com/aboutus"));

                } else if (BuildConfig.APPLICATION_ID.equals("com.khabarparsi")) {

                    ntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.parsine.com/fa/about"));

                }

                startActivity(ntent);
                break;

            case R.id.ni8: // last updates

                // Show change log
                ChangeLog cl = new ChangeLog(getActivity());
                cl.show();
                break;

            case R.id.ni9: // تماس با نشریه
                // This case and the cases down to ni15, plus ni17, each start one in-app activity
                // and pass no extras.
                startActivity(new Intent(getActivity(), ContactUs.class));
                break;

            case R.id.ni10: // آلودگی
                startActivity(new Intent(getActivity(), PollutionActivity.class));


                break;


            case R.id.ni11: //ترافیک

                startActivity(new Intent(getActivity(), TrafficActivity.class));

                break;


            case R.id.ni12: //پر بازدید ترین اخبار

                startActivity(new Intent(getActivity(), MostViewNewsActivity.class));

                break;


            case R.id.ni13: //بازبینی همتا


                startActivity(new Intent(getActivity(), BazbinActivity.class));
                break;


            case R.id.ni14: // آگهی ها

                startActivity(new Intent(getActivity(), MyProductActivity.class));

                break;

            case R.id.ni15: // آگهی های حرفه ای

                startActivity(new Intent(getActivity(), MyServiceActivity.class));

                break;

            case R.id.ni16: // امتیاز دهید

                try {

                    // ACTION_EDIT with the store's details URI and its package opens this app's
                    // page in that store app; if the store app is absent, startActivity throws and
                    // the catch shows a short toast instead.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setData(Uri.parse("bazaar://details?id=" + BuildConfig.APPLICATION_ID));
                    intent.setPackage("com.farsitel.bazaar");
                    startActivity(intent);

                } catch (Exception e) {

                    Toast.makeText(application.context, "اپلیکیشن بازار بر روی دستگاه شما نصب نمی‌باشد", Toast.LENGTH_SHORT).show();
                }

                break;


            case R.id.ni17: // enghat namaz

                startActivity(new Intent(getActivity(), PrayersActivity.class));

                break;
            default:
                break;

        }

    }

}
