/*
 * Checks that news favourites are kept by the client. An item is marked from a list row's star or
 * from the detail screen's star. The state is kept in preferences under the news id plus
 * "favState", and the list under "fvdNews". The first test cuts the server and the network to show
 * a favourite still opens from the favourites screen with its stored heading and up-title. It then
 * turns the server back on before unmarking. Star colour, orange for marked and gray for unmarked,
 * is checked beside the stored state throughout.
 */
package com.jalnevik;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalnevik.activities.FavSearchAct;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.NewsDetailAct;
import com.jalnevik.activities.NewsListAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private static final String NEWS = "502";

    @Test
    public void markedFromAListRowTheFavouriteOpensOfflineAndTheRowUnmarksIt() {
        MainActivity home = AppHost.startApp();
        JsonObject news = AppHost.news(NEWS);
        String heading = news.get("heading").getAsString();
        // The category tile is found by the name of the category that the news item belongs to.
        AppHost.withText(home.getWindow().getDecorView(), R.id.fl, AppHost.category(news)).performClick();
        NewsListAct list = AppHost.follow(NewsListAct.class);
        View[] row = new View[1];
        assertTrue(AppHost.runUntil(() -> (row[0] = AppHost.withText(list.getWindow().getDecorView(), R.id.view, heading)) != null, 10000));
        TextView star = row[0].findViewById(R.id.fiFav);
        star.performClick();
        // Marking from a list row is waited on, since the preference is only set after a short
        // delay.
        assertTrue(AppHost.runUntil(() -> application.preferences.getBoolean(NEWS + "favState"), 10000));
        assertEquals(color(R.color.orange), star.getCurrentTextColor());

        AppHost.server().stop();
        try {
            // Stopping the server and clearing the active network make sure the favourite below
            // can only come from the stored copy.
            shadowOf((ConnectivityManager) application.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            home.findViewById(R.id.ni4).performClick();
            FavSearchAct favourites = AppHost.follow(FavSearchAct.class);
            AppHost.run(300);
            View favRow = AppHost.withText(favourites.getWindow().getDecorView(), R.id.view, heading);
            assertNotNull(favRow);
            favRow.performClick();
            // The row's intent is captured rather than launched, then used to build the detail
            // screen by hand.
            Intent open = AppHost.nextStarted();
            // The "favedNews" action tells the detail screen to read the saved item instead of the
            // "fromList" fetch by newsId.
            assertEquals("favedNews", open.getAction());
            NewsDetailAct detail = Robolectric.buildActivity(NewsDetailAct.class, open).setup().get();
            assertEquals(heading, ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
            // The up-title also comes back from the stored copy, not only the heading.
            assertEquals(news.get("uptitle").getAsString(), ((TextView) detail.findViewById(R.id.tvUp)).getText().toString());
            assertEquals(color(R.color.orange), ((TextView) detail.findViewById(R.id.fiFav)).getCurrentTextColor());
        } finally {
            // The server is turned back on even if an assert above failed, because the unmark step
            // below and later tests need it.
            AppHost.server();
        }

        // Back online, the same star unmarks it.
        star.performClick();
        assertTrue(AppHost.runUntil(() -> !application.preferences.getBoolean(NEWS + "favState"), 10000));
        assertEquals(color(R.color.gray), star.getCurrentTextColor());
        // Unmarking the only favourite leaves the stored list empty.
        assertTrue(application.preferences.getLst("fvdNews").isEmpty());
    }

    @Test
    public void markedAndUnmarkedFromTheDetailScreen() {
        MainActivity home = AppHost.startApp();
        String heading = AppHost.news(NEWS).get("heading").getAsString();
        NewsDetailAct detail = Robolectric.buildActivity(NewsDetailAct.class,
                new Intent(application.context, NewsDetailAct.class).setAction("fromList").putExtra("newsId", NEWS)).setup().get();
        // The detail screen is built straight from a "fromList" intent, and the wait lasts until
        // the title shows the item's heading.
        assertTrue(AppHost.runUntil(() -> heading.contentEquals(((TextView) detail.findViewById(R.id.tvTitle)).getText()), 10000));
        TextView fav = detail.findViewById(R.id.fiFav);

        // On the detail screen the toggle is checked at once, with no wait, so the colour changes
        // as soon as the star is clicked.
        fav.performClick();
        assertEquals(color(R.color.orange), fav.getCurrentTextColor());
        assertNotNull(AppHost.withText(openFavourites(home).getWindow().getDecorView(), R.id.view, heading));

        fav.performClick();
        assertEquals(color(R.color.gray), fav.getCurrentTextColor());
        assertFalse(application.preferences.getBoolean(NEWS + "favState"));
        FavSearchAct favourites = openFavourites(home);
        assertNull(AppHost.withText(favourites.getWindow().getDecorView(), R.id.view, heading));
        // With no favourites left, the screen shows the emptyFavorites message instead of rows.
        assertTrue(AppHost.texts(favourites.getWindow().getDecorView()).contains(application.context.getString(R.string.emptyFavorites)));
    }

    /**
     * Each call opens a fresh favourites screen from the drawer, so it shows the current stored
     * list.
     */
    private static FavSearchAct openFavourites(MainActivity home) {
        home.findViewById(R.id.ni4).performClick();
        FavSearchAct favourites = AppHost.follow(FavSearchAct.class);
        AppHost.run(300);
        return favourites;
    }

    private static int color(int id) {
        // Colours are resolved through the app context, so they match what the views set.
        return ContextCompat.getColor(application.context, id);
    }
}
