/*
 * Tests the drawer's night switch, item ni3. Each tap flips the stored isNight flag, sets
 * AppCompat's default night mode to match, finishes the current MainActivity and starts a new one.
 * The first test checks that the new activity comes with the openSlideMenu action and opens with
 * the drawer at the END edge. The second test taps on the restarted activity to turn night mode
 * back off.
 */
package com.jalnevik;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;

import com.jalnevik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NightModeTest {

    @Test
    public void drawerSwitchTurnsNightOnKeepsItAndReopensHomeWithTheDrawerOpen() {
        MainActivity home = AppHost.startApp();
        home.findViewById(R.id.fiSlideMenu).performClick();
        home.findViewById(R.id.ni3).performClick();

        assertTrue(application.preferences.getBoolean("isNight"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(home.isFinishing());
        // follow picks up the MainActivity that the switch started in place of the one that is
        // finishing.
        MainActivity again = AppHost.follow(MainActivity.class);
        assertEquals("openSlideMenu", again.getIntent().getAction());
        assertTrue(((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
        // The switch lives inside the ni3 item, so its checked state after the restart must
        // reflect the saved flag.
        SwitchCompat sw = again.findViewById(R.id.ni3).findViewById(R.id.switchCompat);
        assertTrue(sw.isChecked());
    }

    @Test
    public void switchingAgainTurnsNightOff() {
        MainActivity home = AppHost.startApp();
        home.findViewById(R.id.ni3).performClick();
        // The second tap has to go to the new activity, since the first is already finishing.
        MainActivity night = AppHost.follow(MainActivity.class);
        night.findViewById(R.id.ni3).performClick();

        assertFalse(application.preferences.getBoolean("isNight"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        MainActivity day = AppHost.follow(MainActivity.class);
        SwitchCompat sw = day.findViewById(R.id.ni3).findViewById(R.id.switchCompat);
        assertFalse(sw.isChecked());
    }
}
