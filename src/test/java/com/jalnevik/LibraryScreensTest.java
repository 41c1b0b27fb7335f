/*
 * Robolectric tests for the screens behind drawer items 13, 14 and 15 (BazbinActivity,
 * MyProductActivity and MyServiceActivity). Each screen's texts are compared with the "apps"
 * object in the test server's data. A screen is reached through open, which taps the drawer item
 * and follows the started activity. The tests then wait up to 20000 ms for the expected text.
 * Several tests change shared state and put it back in finally: they stop the server, remove
 * "apps" from its data, rewrite a web contact or bind a refusing HttpServer on AppHost.PORT. Error
 * cases are detected by waiting for a latest dialog that differs from the one seen before the tap
 * and is showing.
 */
package com.jalnevik;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.BazbinActivity;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.MyProductActivity;
import com.jalnevik.activities.MyServiceActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ir.welsator.ourlibs.Connection.Const;

import newsserver.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ourlibs screens of drawer items 13, 14 and 15, fed by the server's /apps/services answer. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    @Test
    public void bazbinShowsTheServersInfoAndItems() {
        // The bazbin answer holds an info object with a description and an items array whose
        // entries carry a name.
        JsonObject bazbin = apps().getAsJsonObject("bazbin");
        BazbinActivity screen = open(AppHost.startApp(), R.id.ni13, BazbinActivity.class);

        String description = bazbin.getAsJsonObject("info").get("description").getAsString();
        assertTrue(AppHost.runUntil(() -> AppHost.texts(screen.getWindow().getDecorView()).contains(description), 20000));
        // The list must show exactly the item names, in server order, and no other texts.
        assertEquals(names(bazbin.getAsJsonArray("items")), AppHost.texts(screen.findViewById(R.id.list)));
    }

    @Test
    public void productsShowTheServersAppsAndGamesPages() {
        JsonObject products = apps().getAsJsonObject("products");
        MyProductActivity screen = open(AppHost.startApp(), R.id.ni14, MyProductActivity.class);

        ViewPager pager = screen.findViewById(R.id.vpProducts);
        String firstApp = names(products.getAsJsonArray("app")).get(0);
        // Waiting for the first app name makes sure the pages are filled before each one is read.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(pager).contains(firstApp), 20000));
        PagerAdapter pages = pager.getAdapter();
        assertEquals("برنامه ها", pages.getPageTitle(0));
        // Page 0 is titled for apps and holds the "app" array; page 1 is titled for games and
        // holds the "games" array.
        assertEquals(names(products.getAsJsonArray("app")), pageTexts(pager, 0));
        assertEquals("بازی ها", pages.getPageTitle(1));
        assertEquals(names(products.getAsJsonArray("games")), pageTexts(pager, 1));
    }

    @Test
    public void servicesShowEachServiceWithItsFeaturesAndContacts() {
        JsonArray services = apps().getAsJsonArray("services");
        MyServiceActivity screen = open(AppHost.startApp(), R.id.ni15, MyServiceActivity.class);

        ViewGroup holder = screen.findViewById(R.id.llServiceHolder);
        assertTrue(AppHost.runUntil(() -> holder.getChildCount() > 0, 20000));
        assertEquals(services.size(), holder.getChildCount());
        // Child i of the holder belongs to service i. It must contain the name, the description,
        // each feature and every value of every contact entry of the types tel, mobile, web and
        // email. containsAll allows extra texts and any order.
        for (int i = 0; i < services.size(); i++) {
            JsonObject service = services.get(i).getAsJsonObject();
            List<String> expected = new ArrayList<>();
            expected.add(service.get("name").getAsString());
            expected.add(service.get("description").getAsString());
            for (JsonElement feature : service.getAsJsonArray("features")) {
                expected.add(feature.getAsString());
            }
            for (String type : new String[]{"tel", "mobile", "web", "email"}) {
                // Contact types a service lacks are skipped, not expected.
                if (service.getAsJsonObject("contact").has(type)) {
                    for (JsonElement contact : service.getAsJsonObject("contact").getAsJsonArray(type)) {
                        expected.addAll(values(contact.getAsJsonObject()));
                    }
                }
            }
            assertTrue(AppHost.texts(holder.getChildAt(i)).containsAll(expected));
        }
    }

    @Test
    public void offlineChoiceShowsTheCachedAnswerWhenTheServerIsDown() {
        JsonObject bazbin = apps().getAsJsonObject("bazbin");
        String description = bazbin.getAsJsonObject("info").get("description").getAsString();
        MainActivity home = AppHost.startApp();
        BazbinActivity online = open(home, R.id.ni13, BazbinActivity.class);
        // The first visit, with the server up, must show the description; the visit after the
        // server stops is then expected to show the same texts.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(online.getWindow().getDecorView()).contains(description), 20000));
        online.finish();

        // With the server stopped, the second visit's requests fail and the failure alert appears.
        AppHost.server().stop();
        try {
            // Remembering the latest dialog lets the wait tell a new alert from an old one.
            Dialog before = ShadowDialog.getLatestDialog();
            BazbinActivity offline = open(home, R.id.ni13, BazbinActivity.class);
            assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != before
                    && ShadowDialog.getLatestDialog().isShowing(), 20000));
            AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
            // The neutral button of the failure alert is the offline choice; 300 ms later the
            // screen must show the description and the item names seen online.
            failure.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            AppHost.run(300);

            assertTrue(AppHost.texts(offline.getWindow().getDecorView()).contains(description));
            assertEquals(names(bazbin.getAsJsonArray("items")), AppHost.texts(offline.findViewById(R.id.list)));
        } finally {
            AppHost.server();
        }
    }

    @Test
    public void anErrorStatusOfTheServicesAnswerShowsTheAlert() {
        MainActivity home = AppHost.startApp();
        // Removing "apps" from the server data makes items 13 and 14 each get an error answer and
        // show an alert; the removed element is kept so finally can add it back.
        JsonElement apps = AppHost.server().getData().remove("apps");
        try {
            for (int item : new int[]{R.id.ni13, R.id.ni14}) {
                Dialog before = ShadowDialog.getLatestDialog();
                Activity screen = open(home, item, chainScreen(item));
                assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != before
                        && ShadowDialog.getLatestDialog().isShowing(), 20000));
                // Finishing the screen before the next item opens keeps its dialog from being
                // mistaken for the next one.
                screen.finish();
            }
        } finally {
            AppHost.server().getData().add("apps", apps);
        }
    }

    @Test
    public void aTokenRefusedWithAnErrorStatusAsksForAFreshTimeToken() throws Exception {
        MainActivity home = AppHost.startApp();
        // An old value is stored under Const.timeToken in the default preferences before any
        // screen asks for it.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString(Const.timeToken, "kept from an earlier day").commit();
        // Stopping the regular server frees AppHost.PORT for the refusing server bound on
        // 127.0.0.1.
        AppHost.server().stop();
        // a server that refuses the token with 401 and can't give the time
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", AppHost.PORT), 0);
        // Every /apps/ path is recorded; /apps/authenticate gets 401 and any other path gets 500,
        // both with no body.
        refusing.createContext("/apps/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/apps/authenticate") ? 401 : 500, -1);
            exchange.close();
        });
        refusing.start();
        try {
            for (int item : new int[]{R.id.ni13, R.id.ni14}) {
                // Clearing the record keeps each screen's own request sequence apart.
                asked.clear();
                Dialog before = ShadowDialog.getLatestDialog();
                Activity screen = open(home, item, chainScreen(item));
                assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != before
                        && ShadowDialog.getLatestDialog().isShowing(), 20000));
                // Each screen must ask only for authenticate and then time, in that order, before
                // its alert shows.
                assertEquals(Arrays.asList("/apps/authenticate", "/apps/time"), asked);
                screen.finish();
            }
        } finally {
            // stop(0) closes the refusing server at once.
            refusing.stop(0);
            AppHost.server();
        }
    }

    @Test
    public void leavingBeforeTheAnswersComeBackIsQuiet() {
        MainActivity home = AppHost.startApp();
        try {
            // The server answers under its own lock, so holding it keeps the answers back until the
            // screens are gone; the second time the server stops, and the requests fail instead.
            for (boolean down : new boolean[]{false, true}) {
                NewsServer server = AppHost.server();
                synchronized (server) {
                    for (int item : new int[]{R.id.ni13, R.id.ni14}) {
                        tapDrawer(home, item);
                        // The activity is built from the intent the tap started and is run
                        // straight through pause, stop and destroy while the server's lock is
                        // still held.
                        Robolectric.buildActivity(chainScreen(item), AppHost.nextStarted()).setup().pause().stop().destroy();
                    }
                    // On the second pass the server is stopped inside the lock, so the held
                    // requests fail rather than get answered.
                    if (down) server.stop();
                }
                // After the lock is released, 2000 ms let the answers or failures arrive with the
                // screens already gone; the test passes if nothing throws.
                AppHost.run(2000);
            }
        } finally {
            AppHost.server();
        }
    }

    @Test
    public void aWebContactWithoutSchemeOpensAsAWebAddress() {
        // This is the first web contact of the first service. It is edited in the shared data
        // before the screen opens, and its url is put back in finally.
        JsonObject web = apps().getAsJsonArray("services").get(0).getAsJsonObject()
                .getAsJsonObject("contact").getAsJsonArray("web").get(0).getAsJsonObject();
        String url = web.get("url").getAsString();
        web.addProperty("url", "news-portal.example");
        try {
            View screen = open(AppHost.startApp(), R.id.ni15, MyServiceActivity.class).getWindow().getDecorView();
            assertTrue(AppHost.runUntil(() -> AppHost.viewWithText(screen, "news-portal.example") != null, 20000));
            AppHost.clickText(screen, "news-portal.example");
            assertEquals("http://news-portal.example", AppHost.nextStarted().getDataString());
        } finally {
            web.addProperty("url", url);
        }
    }

    private static JsonObject apps() {
        return AppHost.server().getData().getAsJsonObject("apps");
    }

    /** Taps the drawer item on the home screen and starts the activity it asks for. */
    private static <T extends Activity> T open(MainActivity home, int item, Class<T> type) {
        tapDrawer(home, item);
        return AppHost.follow(type);
    }

    /** The screen of drawer item 13 or 14, each running its own /apps request chain. */
    private static Class<? extends Activity> chainScreen(int item) {
        // Any item other than ni13 maps to MyProductActivity.
        return item == R.id.ni13 ? BazbinActivity.class : MyProductActivity.class;
    }

    private static void tapDrawer(MainActivity home, int item) {
        // The drawer is a framework fragment found through the home screen's fragment manager by
        // R.id.navigation_drawer.
        home.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView().findViewById(item).performClick();
    }

    private static List<String> pageTexts(ViewPager pager, int position) {
        // instantiateItem returns the page's fragment for the position, and the texts of its view
        // are read.
        return AppHost.texts(((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView());
    }

    private static List<String> names(JsonArray items) {
        List<String> names = new ArrayList<>();
        for (JsonElement item : items) {
            names.add(item.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /**
     * The values come in keySet order; each must be a JSON primitive for getAsString to work.
     */
    private static List<String> values(JsonObject object) {
        List<String> values = new ArrayList<>();
        for (String key : object.keySet()) {
            values.add(object.get(key).getAsString());
        }
        return values;
    }
}
