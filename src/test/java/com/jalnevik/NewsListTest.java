/*
 * Robolectric tests for the category list screen: its tabs, slider, paged rows, ads, drawer,
 * pull-to-refresh and failure handling, all checked against the news server's JSON seed.
 * openCategory starts the app, taps a tile and waits for the pager's adapter. shownPage then gives
 * the current tab's fragment, and firstRow and lastRow read its laid-out rows. The expected orders
 * are computed from the seed: newest means ascending ageHours, and most visited means descending
 * visits. Tests that stop the server, take the network away or add a news item undo the change in
 * finally blocks.
 */
package com.jalnevik;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.NewsDetailAct;
import com.jalnevik.activities.NewsListAct;
import com.jalnevik.activities.NewsPapersAct;
import com.jalnevik.fragments.NewsFragment;
import com.jalnevik.widgets.MyRecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    @Test
    public void categoryTileShowsItsTabsSliderAndOneServerListPerTab() {
        NewsListAct list = openCategory("سیاسی");
        // The tile tapped above opens category id 1, whose label and tabs are checked below.
        JsonObject category = category(1);

        assertEquals(" : سیاسی", ((TextView) list.findViewById(R.id.tvCat)).getText().toString());
        TabLayout tabs = list.findViewById(R.id.tabBar);
        List<String> tabNames = new ArrayList<>();
        for (JsonElement tab : category.getAsJsonArray("tabs")) {
            // The tab bar lists the tabs in reverse of the server's order, so each name is
            // inserted at the front.
            tabNames.add(0, tab.getAsJsonObject().get("name").getAsString());
        }
        assertEquals(tabNames, AppHost.texts(tabs));
        // the first tab of the category is the one shown
        assertEquals(tabs.getTabCount() - 1, tabs.getSelectedTabPosition());

        List<String> slider = AppHost.texts(list.findViewById(R.id.slSelected));
        for (JsonObject n : news(1)) {
            // This checks both directions: the slider shows an item exactly when it has a
            // "special" key.
            assertEquals(n.has("special"), slider.contains(n.get("heading").getAsString()));
        }

        // each tab shows its own order of the category's news
        assertEquals(newest(1).get(0), firstRow(shownPage(list)));
        AppHost.clickText(tabs, "پربازدید");
        AppHost.run(100);
        List<JsonObject> byVisits = news(1);
        // Reversing the comparator puts the highest visit count first; List.sort is stable, so
        // ties keep seed order.
        byVisits.sort(Comparator.comparing((JsonObject n) -> n.get("visits").getAsInt()).reversed());
        assertEquals(byVisits.get(0).get("heading").getAsString(), firstRow(shownPage(list)));
    }

    @Test
    public void scrollingLoadsNextPagesUntilAnEmptyPage() {
        NewsListAct list = openCategory("سیاسی");
        NewsFragment page = shownPage(list);
        RecyclerView rows = page.getView().findViewById(R.id.rcNews);
        List<String> all = newest(1);
        // A page holds 10 rows, as the next assertion shows, so the seed needs more than 10 items
        // to reach a second page.
        assertTrue("the seed needs more than one page", all.size() > 10);
        assertEquals(10, rows.getAdapter().getItemCount());

        // page 2, then the empty page 3
        for (int i = 0; i < 2; i++) {
            // Scrolling to the last row asks for the next page. The second pass brings the empty
            // third page.
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            AppHost.run(1500);
        }
        // The count equals the seed size, with no loading row left over.
        assertEquals(all.size(), rows.getAdapter().getItemCount());
        rows.scrollToPosition(all.size() - 1);
        AppHost.run(300);
        assertEquals(all.get(all.size() - 1), AppHost.texts(lastRow(rows)).get(0));
        // after the empty page no loading row comes back and nothing more is asked for
        rows.scrollToPosition(0);
        AppHost.run(100);
        rows.scrollToPosition(all.size() - 1);
        AppHost.run(500);
        assertEquals(all.size(), rows.getAdapter().getItemCount());

        // rows taken back from video and audio rows show no type icon for text and pictures
        for (JsonObject n : news(1)) {
            String type = n.get("type").getAsString();
            // Rows are fetched by scrolling, so recycled holders are checked too. The type is the
            // failure message.
            View row = AppHost.row(rows, all.indexOf(n.get("heading").getAsString()));
            assertEquals(type, type.equals("video") || type.equals("audio"), row.findViewById(R.id.fiNewsType).isShown());
        }
    }

    @Test
    public void aFailedPageStopsPagingUntilTheListIsRefreshed() {
        NewsListAct list = openCategory("سیاسی");
        NewsFragment page = shownPage(list);
        RecyclerView rows = page.getView().findViewById(R.id.rcNews);
        AppHost.server().stop();
        try {
            // Row 9 is the last of the first page, so reaching it asks for page 2 from the stopped
            // server.
            rows.scrollToPosition(9);
            AppHost.run(1500);
        } finally {
            AppHost.server();
        }
        // the loading row goes, and with the server back scrolling asks for nothing
        assertEquals(10, rows.getAdapter().getItemCount());
        rows.scrollToPosition(0);
        AppHost.run(100);
        rows.scrollToPosition(9);
        AppHost.run(1500);
        // With the server back, paging stays off, and scrolling asks for nothing.
        assertEquals(10, rows.getAdapter().getItemCount());

        page.onRefresh();
        // The list is looked up again after onRefresh, and paging must work again on it.
        RecyclerView refreshed = page.getView().findViewById(R.id.rcNews);
        assertTrue(AppHost.runUntil(() -> refreshed.getAdapter().getItemCount() == 10, 10000));
        refreshed.scrollToPosition(9);
        assertTrue(AppHost.runUntil(() -> refreshed.getAdapter().getItemCount() == newest(1).size(), 10000));
    }

    @Test
    public void offlineOrFailedPagesLeaveNoLoadingRowBehind() {
        NewsListAct list = openCategory("سیاسی");
        RecyclerView rows = shownPage(list).getView().findViewById(R.id.rcNews);
        int all = newest(1).size();
        ConnectivityManager manager = (ConnectivityManager) application.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        // The active network is kept so that the finally block can restore it.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null network makes the list treat the device as offline when it reaches the last row.
        network.setActiveNetworkInfo(null);
        try {
            rows.scrollToPosition(9);
            AppHost.run(300);
        } finally {
            network.setActiveNetworkInfo(online);
        }
        assertTrue(AppHost.lastToast().contains("عدم اتصال به اینترنت!"));
        assertEquals(10, rows.getAdapter().getItemCount());
        // No loading row was added at index 10.
        assertNull(rows.getLayoutManager().findViewByPosition(10));

        // online again, the next scroll asks for page 2; a page that fails takes its loading row away
        rows.scrollToPosition(0);
        AppHost.run(100);
        rows.scrollToPosition(9);
        // Once online again, scrolling to row 9 loads the rest of the category.
        assertTrue(AppHost.runUntil(() -> rows.getAdapter().getItemCount() == all, 10000));
        AppHost.server().stop();
        try {
            rows.scrollToPosition(all - 1);
            AppHost.run(1500);
        } finally {
            AppHost.server();
        }
        // a drag to the bottom of the list
        rows.scrollBy(0, 2000);
        assertNull(rows.getLayoutManager().findViewByPosition(all));
    }

    @Test
    public void pullToRefreshStartsAgainFromTheServersFirstPage() {
        NewsListAct list = openCategory("سیاسی");
        NewsFragment page = shownPage(list);
        RecyclerView rows = page.getView().findViewById(R.id.rcNews);
        rows.scrollToPosition(9);
        // page 2 is in: its two rows, not just the loading row
        assertTrue(AppHost.runUntil(() -> rows.getAdapter().getItemCount() > 11, 10000));
        JsonObject fresh = new JsonObject();
        fresh.addProperty("id", 591);
        fresh.addProperty("cat", 1);
        fresh.addProperty("type", "text");
        // An age of zero makes this the newest item, so it must head the refreshed list.
        fresh.addProperty("ageHours", 0);
        fresh.addProperty("visits", 0);
        fresh.addProperty("heading", "خبر تازه پس از بازخوانی");
        fresh.addProperty("picture", "n591.jpg");
        AppHost.server().getData().getAsJsonArray("news").add(fresh);
        try {
            // what the pull on the list calls
            page.onRefresh();
            assertTrue(AppHost.runUntil(() -> "خبر تازه پس از بازخوانی".equals(firstRow(page)), 10000));
            // Refreshing drops the earlier pages and keeps only the server's first 10 rows.
            assertEquals(10, ((RecyclerView) page.getView().findViewById(R.id.rcNews)).getAdapter().getItemCount());
        } finally {
            // The added item is removed so that later tests see the plain seed.
            AppHost.server().getData().getAsJsonArray("news").remove(fresh);
        }
    }

    @Test
    public void smallDrawerSwitchesTheCategoryInPlace() {
        NewsListAct list = openCategory("سیاسی");
        DrawerLayout drawer = list.findViewById(R.id.drawer_layout);
        // opened by itself on the first visit
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        RecyclerView items = ((MyRecycle) list.findViewById(R.id.rcNewsPaper)).getRecyclerView();

        // Row 1 of the drawer is category 2; the tap switches the list without starting a screen.
        AppHost.tapRow(items, 1);
        AppHost.runUntil(() -> "رشد شاخص بورس در معاملات امروز".equals(firstRow(shownPage(list))), 10000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(" : اقتصادی", ((TextView) list.findViewById(R.id.tvCat)).getText().toString());
        // The chosen category is stored as the preference "selectedId".
        assertEquals("2", application.preferences.getString("selectedId"));
        assertEquals(newest(2).get(0), firstRow(shownPage(list)));
        View slider = list.findViewById(R.id.slSelected);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(slider).contains(newest(2).get(0)), 5000));
        // only the chosen category is highlighted, on rows taken back while scrolling too
        for (int i = items.getAdapter().getItemCount() - 1; i >= 0; i--) {
            // The loop walks from the last row to the first, and only row 1 may carry a
            // background.
            assertEquals("row " + i, i == 1, AppHost.row(items, i).getBackground() != null);
        }

        // the newspapers entry opens its own screen and keeps the category
        int newspapers = items.getAdapter().getItemCount() - 3;
        AppHost.tapRow(items, newspapers);
        Intent next = AppHost.nextStarted();
        assertEquals(NewsPapersAct.class.getName(), next.getComponent().getClassName());
        assertEquals("2", application.preferences.getString("selectedId"));
    }

    @Test
    public void visibleCategoryAdTakesTheFourthRow() {
        NewsListAct list = openCategory("اقتصادی");
        // Category 2's "ads" object supplies the expected title and link.
        JsonObject ad = category(2).getAsJsonObject("ads");
        RecyclerView rows = shownPage(list).getView().findViewById(R.id.rcNews);
        rows.scrollToPosition(3);
        AppHost.run(100);
        // Position 3 is the fourth row, where the ad must stand.
        View fourth = rows.getLayoutManager().findViewByPosition(3);
        assertEquals(ad.get("title").getAsString(), AppHost.texts(fourth).get(0));

        fourth.findViewById(R.id.imgAd).performClick();
        Intent next = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(ad.get("link").getAsString(), next.getDataString());
    }

    @Test
    public void sliderPageOpensItsNews() {
        NewsListAct list = openCategory("سیاسی");
        String special = null;
        for (JsonObject n : news(1)) {
            // The first item of category 1 that has a "special" key is the one tapped in the
            // slider.
            if (n.has("special") && special == null) {
                special = n.get("heading").getAsString();
            }
        }
        AppHost.clickText(list.findViewById(R.id.slSelected), special);
        NewsDetailAct detail = AppHost.follow(NewsDetailAct.class);
        TextView title = detail.findViewById(R.id.tvTitle);
        // An effectively final copy is made for the lambda below.
        String expected = special;
        assertTrue(AppHost.runUntil(() -> expected.contentEquals(title.getText()), 10000));
    }

    @Test
    public void categoryLeftWhileLoadingIsListedOnReturn() {
        MainActivity home = AppHost.startApp();
        AppHost.run(300);
        AppHost.clickText(home.getWindow().getDecorView(), "سیاسی");
        NewsListAct list = AppHost.followLeavingAtOnce(NewsListAct.class).get();
        ViewPager pager = list.findViewById(R.id.pager);
        assertTrue(AppHost.runUntil(() -> pager.getAdapter() != null, 10000));
        AppHost.run(100);
        assertEquals(newest(1).get(0), firstRow(shownPage(list)));
        // The loading dialog is no longer showing once the list is filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void categoryThatCannotBeLoadedSaysSo() {
        MainActivity home = AppHost.startApp();
        AppHost.run(300);
        AppHost.server().stop();
        try {
            AppHost.clickText(home.getWindow().getDecorView(), "سیاسی");
            AppHost.follow(NewsListAct.class);
            // The expected toast is the app's own errorHasOccurred string resource.
            String error = application.context.getString(R.string.errorHasOccurred);
            assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains(error), 20000));
            // The loading dialog is closed after the failure too.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppHost.server();
        }
    }

    /** Starts the app and taps the category's tile on the home screen, up to its loaded list. */
    private static NewsListAct openCategory(String name) {
        MainActivity home = AppHost.startApp();
        AppHost.run(300);
        AppHost.clickText(home.getWindow().getDecorView(), name);
        NewsListAct list = AppHost.follow(NewsListAct.class);
        ViewPager pager = list.findViewById(R.id.pager);
        assertTrue(AppHost.runUntil(() -> pager.getAdapter() != null, 10000));
        AppHost.run(100);
        return list;
    }

    private static NewsFragment shownPage(NewsListAct list) {
        ViewPager pager = list.findViewById(R.id.pager);
        // instantiateItem returns the fragment the adapter already holds for the current page.
        return (NewsFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static String firstRow(Fragment page) {
        RecyclerView rows = page.getView().findViewById(R.id.rcNews);
        View first = rows.getLayoutManager().findViewByPosition(0);
        // This returns null when row 0 is not laid out; otherwise it gives the row's first text.
        return first == null ? null : AppHost.texts(first).get(0);
    }

    private static View lastRow(RecyclerView rows) {
        // This returns null when the last row is not laid out.
        return rows.getLayoutManager().findViewByPosition(rows.getAdapter().getItemCount() - 1);
    }

    private static JsonObject category(int id) {
        for (JsonElement c : AppHost.server().getData().getAsJsonArray("categories")) {
            if (c.getAsJsonObject().get("id").getAsInt() == id) {
                return c.getAsJsonObject();
            }
        }
        // An id missing from the seed fails the test here.
        throw new AssertionError("no category " + id);
    }

    private static List<JsonObject> news(int category) {
        // The items keep seed order, and the list is a fresh copy the callers may sort.
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement n : AppHost.server().getData().getAsJsonArray("news")) {
            if (n.getAsJsonObject().get("cat").getAsInt() == category) {
                out.add(n.getAsJsonObject());
            }
        }
        return out;
    }

    /** The headings of the category's news, newest first. */
    private static List<String> newest(int category) {
        List<JsonObject> sorted = news(category);
        // Sorting ascending by ageHours puts the newest item first.
        sorted.sort(Comparator.comparing((JsonObject n) -> n.get("ageHours").getAsDouble()));
        List<String> out = new ArrayList<>();
        for (JsonObject n : sorted) {
            out.add(n.get("heading").getAsString());
        }
        return out;
    }
}
