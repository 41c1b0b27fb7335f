/*
 * Tests for the most-viewed screen opened from drawer item 12. It has day, week and month tabs,
 * each showing a NewsMostViewFragment list. Each list is compared with serverMostVisited, which
 * computes the expected top ten from the server's news data. The tab helper selects a tab by its
 * label and returns the pager's current page, and titles reads the tvTitle of each row. One test
 * raises an item's visits and refreshes every tab. Another leaves the screen during loading and
 * refreshing and expects the list once it returns.
 */
package com.jalnevik;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.MostViewNewsActivity;
import com.jalnevik.fragments.NewsMostViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MostViewedTest {

    /**
     * TABS and DAYS pair by index: the day tab covers 1 day, the week tab 7 and the month tab 30.
     */
    private static final String[] TABS = {"روز", "هفته", "ماه"};
    private static final int[] DAYS = {1, 7, 30};

    @Test
    public void dayWeekAndMonthTabsListTheServersMostVisited() {
        MostViewNewsActivity screen = open(AppHost.startApp());
        TabLayout tabs = screen.findViewById(R.id.tabBar);
        // At open, the selected tab must be the day tab.
        assertEquals(TABS[0], ((TextView) tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView()).getText().toString());
        for (int i = 0; i < TABS.length; i++) {
            assertEquals(serverMostVisited(DAYS[i]), titles(tab(screen, TABS[i])));
        }
    }

    @Test
    public void eachTabRefreshesFromTheServer() {
        MostViewNewsActivity screen = open(AppHost.startApp());
        // A recent item becomes the most visited of every period.
        JsonObject news = AppHost.server().getData().getAsJsonArray("news").get(0).getAsJsonObject();
        int visits = news.get("visits").getAsInt();
        news.addProperty("visits", 100000);
        try {
            for (String name : TABS) {
                NewsMostViewFragment page = tab(screen, name);
                // The test calls onRefresh directly, then waits up to 10000 ms for that item's
                // heading at row 0, naming the tab if the wait fails.
                page.onRefresh();
                RecyclerView list = page.getView().findViewById(R.id.rcNews);
                assertTrue(name, AppHost.runUntil(() -> list.getAdapter().getItemCount() > 0
                        && news.get("heading").getAsString().equals(title(list, 0)), 10000));
            }
        } finally {
            news.addProperty("visits", visits);
        }
    }

    @Test
    public void listsLeftWhileLoadingOrRefreshingComeOnReturn() {
        AppHost.startApp().findViewById(R.id.ni12).performClick();
        // The activity controller is kept so the test can later take the screen away and bring it
        // back.
        ActivityController<MostViewNewsActivity> controller = AppHost.followLeavingAtOnce(MostViewNewsActivity.class);
        ViewPager pager = controller.get().findViewById(R.id.pager);
        assertTrue(AppHost.runUntil(() -> pager.getAdapter() != null, 10000));
        // By the time the pager has an adapter, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        NewsMostViewFragment page = tab(controller.get(), TABS[0]);
        page.onRefresh();
        // A refresh is started and the screen is left and returned to at once; the day list must
        // then fill again with the expected titles.
        AppHost.leaveAndReturn(controller);
        RecyclerView list = page.getView().findViewById(R.id.rcNews);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        assertEquals(serverMostVisited(DAYS[0]), titles(page));
    }

    // ------------------------------------------------------------------ helpers

    private static MostViewNewsActivity open(MainActivity home) {
        home.findViewById(R.id.ni12).performClick();
        MostViewNewsActivity screen = AppHost.follow(MostViewNewsActivity.class);
        ViewPager pager = screen.findViewById(R.id.pager);
        assertTrue(AppHost.runUntil(() -> pager.getAdapter() != null, 10000));
        return screen;
    }

    /** Taps the tab with the label and returns the page it shows. */
    private static NewsMostViewFragment tab(MostViewNewsActivity screen, String label) {
        TabLayout tabs = screen.findViewById(R.id.tabBar);
        ViewPager pager = screen.findViewById(R.id.pager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (((TextView) tabs.getTabAt(i).getCustomView()).getText().toString().equals(label)) {
                // The tab whose custom view text matches is selected; with no match the selection
                // stays as it was.
                tabs.getTabAt(i).select();
            }
        }
        // Running 200 ms lets the pager move to the selected tab before its current item is read.
        AppHost.run(200);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return (NewsMostViewFragment) page;
    }

    private static List<String> titles(NewsMostViewFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.rcNews);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) titles.add(title(list, i));
        return titles;
    }

    private static String title(RecyclerView list, int position) {
        View row = AppHost.row(list, position);
        // A null row means the row at that position isn't laid out, and the failure names the
        // position.
        assertNotNull("row " + position + " is not shown", row);
        return ((TextView) row.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** The ten most visited server news of the last days, most visited first. */
    private static List<String> serverMostVisited(int days) {
        List<JsonObject> recent = new ArrayList<>();
        for (JsonElement e : AppHost.server().getData().getAsJsonArray("news")) {
            // An item counts when ageHours is at most days times 24; for the week that is 168
            // hours, and an item exactly 168 hours old is included.
            if (e.getAsJsonObject().get("ageHours").getAsDouble() <= days * 24) recent.add(e.getAsJsonObject());
        }
        // Items are sorted by visits, most first, and ties keep data order because List.sort is
        // stable. At most ten are kept: fourteen recent items give ten titles, four give four.
        recent.sort(Comparator.comparing((JsonObject n) -> n.get("visits").getAsInt()).reversed());
        List<String> titles = new ArrayList<>();
        for (JsonObject n : recent.subList(0, Math.min(10, recent.size()))) titles.add(n.get("heading").getAsString());
        return titles;
    }
}
