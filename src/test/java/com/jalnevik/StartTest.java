package com.jalnevik;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.SplashAct;
import com.jalnevik.utile.VolleySingleton;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import newsserver.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashReachesHomeWithTheServersCategories() throws Exception {
        MainActivity home = AppHost.startApp();
        AppHost.run(500);

        // Collects every text under the home window, so each category name only has to appear
        // somewhere on the screen, in any order.
        List<String> texts = AppHost.texts(home.getWindow().getDecorView());
        for (JsonElement category : AppHost.server().getData().getAsJsonArray("categories")) {
            String name = category.getAsJsonObject().get("name").getAsString();
            assertTrue(name + " not on the home screen", texts.contains(name));
        }
        // The start sequence has to have stored a non-empty token and the category response in
        // preferences, and that response must carry a true "result" flag.
        assertFalse(application.preferences.getString("tkn").isEmpty());
        assertTrue(new JSONObject(application.preferences.getString("mainCategories")).getBoolean("result"));

        // the highlights slider shows each highlight once, after the start and after a refresh
        int highlights = 0;
        // Only news entries that have a "highlight" member count, so the expected page count
        // follows the seed data.
        for (JsonElement news : AppHost.server().getData().getAsJsonArray("news"))
            if (news.getAsJsonObject().has("highlight")) highlights++;
        ViewPager slider = home.findViewById(R.id.slider_pager);
        assertEquals(highlights, slider.getAdapter().getCount());
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeContainer);
        // Refreshing is set by hand and cleared by the app when the reload ends, so polling for it
        // to clear waits for the reload to finish.
        swipe.setRefreshing(true);
        home.getCategories();
        assertTrue(AppHost.runUntil(() -> !swipe.isRefreshing(), 10000));
        assertEquals(highlights, slider.getAdapter().getCount());
    }

    @Test
    public void aMalformedUpdateNoticeStillLeadsHome() {
        JsonObject version = AppHost.server().getData().getAsJsonObject("version");
        // The removed element is kept so the finally block can put it back, because the server
        // data is shared with the other tests. The only check is that AppHost.startApp()
        // completes.
        JsonElement priority = version.remove("priority");
        try {
            AppHost.startApp();
        } finally {
            version.add("priority", priority);
        }
    }

    @Test
    public void aRefreshThatFailsOrIsLeftStillEnds() {
        MainActivity home = AppHost.startApp();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeContainer);
        // With the server stopped the reload fails, and the swipe indicator must still clear
        // within the limit.
        AppHost.server().stop();
        try {
            swipe.setRefreshing(true);
            home.getCategories();
            assertTrue(AppHost.runUntil(() -> !swipe.isRefreshing(), 10000));
        } finally {
            AppHost.server();
        }
        // a refresh asked for just before the home key is sent again on the return
        swipe.setRefreshing(true);
        home.getCategories();
        // The refresh is started and the home is left and resumed at once, so the indicator must
        // clear from the reload that is sent again on return.
        AppHost.leaveAndReturn(AppHost.controllerOf(home));
        assertTrue(AppHost.runUntil(() -> !swipe.isRefreshing(), 10000));
    }

    @Test
    public void unreachableServerWithNoCacheShowsTheErrorToast() {
        NewsServer server = AppHost.server();
        server.stop();
        try {
            // The splash screen is built directly, with no earlier start, so there is no cached
            // data to fall back on.
            Robolectric.buildActivity(SplashAct.class).setup();
            String error = application.context.getString(R.string.serverError);
            assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains(error), 20000));
        } finally {
            AppHost.server();
        }
    }

    @Test
    public void refusedTimeRequestOpensHomeFromTheCachedCategories() throws Exception {
        // A first normal start runs against the real server, so the later start has the categories
        // already cached.
        AppHost.startApp();
        AppHost.server().stop();
        // a server that answers every call with a false result
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", AppHost.PORT), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"res\":false}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            Robolectric.buildActivity(SplashAct.class).setup();
            AppHost.follow(MainActivity.class);
        } finally {
            // stop(0) frees the port at once, before AppHost.server() runs.
            refusing.stop(0);
            AppHost.server();
        }
    }

    @Test
    public void homeShowsATileForEachCategoryWhateverTheirNumber() {
        MainActivity home = AppHost.startApp();
        JsonObject data = AppHost.server().getData();
        JsonArray seed = data.getAsJsonArray("categories");
        // the local tiles that pad the server's, in their order (the last, a logo, has no label)
        List<String> local = Arrays.asList("درد و دل مردم", "تلگرام", "وب سایت ما", "تماس با ما", "توئیت‌ها", "کانال تلگرام", "درباره ما");
        try {
            // too few to pad to 17 tiles, then 17 tiles (14 + the three fixed ones) and more
            for (int count : new int[]{2, 14, 16}) {
                JsonArray categories = new JsonArray();
                List<String> expected = new ArrayList<>(Arrays.asList("مطبوعات", "آلبوم تصاویر", "آخرین قیمت‌ها"));
                for (int i = 0; i < count; i++) {
                    // Seed entries are reused in a cycle and deep-copied, so the seed array is
                    // never changed. Past the seed's size each copy gets id 100+i and a name of
                    // its own to stay distinct: with five seed entries, i=7 copies entry 2 and
                    // becomes id 107.
                    JsonObject c = seed.get(i % seed.size()).getAsJsonObject().deepCopy();
                    if (i >= seed.size()) {
                        c.addProperty("id", 100 + i);
                        c.addProperty("name", "دسته " + i);
                    }
                    categories.add(c);
                    expected.add(c.get("name").getAsString());
                }
                // The local tiles fill up to 17 tiles after the three fixed ones and the server's.
                // With count 2, 17-2-3=12, capped at 7, adds all seven. With 14 the result is 0
                // and with 16 it is -2, raised to 0, so neither adds any.
                expected.addAll(local.subList(0, Math.max(0, Math.min(local.size(), 17 - count - 3))));
                data.add("categories", categories);
                home.getCategories();
                // Both lists are sorted before comparing, so only the set of labels is checked,
                // not their order on screen.
                List<String> sorted = expected.stream().sorted().collect(Collectors.toList());
                assertTrue(count + " categories", AppHost.runUntil(() -> sorted.equals(AppHost.texts(home.findViewById(R.id.mBoxParent))
                        .stream().sorted().collect(Collectors.toList())), 10000));
            }
        } finally {
            data.add("categories", seed);
        }
    }

    @Test
    public void homeLeftAndReturnedKeepsItsPriceTicker() {
        AppHost.startApp();
        // the app started once more and left before the prices came back
        Robolectric.buildActivity(SplashAct.class).setup();
        // A second start from the splash screen, left at once, must still show the price ticker
        // once it becomes visible.
        ActivityController<MainActivity> home = AppHost.followLeavingAtOnce(MainActivity.class);
        assertTrue(AppHost.runUntil(() -> home.get().findViewById(R.id.viewPagerFooterCurrency).getVisibility() == View.VISIBLE, 20000));

        // with no prices the ticker stays hidden, also once the home is left and returned to
        JsonObject prices = AppHost.server().getData().getAsJsonObject("prices");
        JsonElement currency = prices.get("currency");
        // The original currency array is kept so the finally block can restore it.
        prices.add("currency", new JsonArray());
        List<String> answered = new CopyOnWriteArrayList<>();
        // Records the path of each finished Volley request, so the test can wait until the prices
        // call has answered.
        RequestQueue.RequestFinishedListener<Object> listener = request -> answered.add(Uri.parse(request.getUrl()).getPath());
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        queue.addRequestFinishedListener(listener);
        try {
            home.get().getCategories();
            assertTrue(AppHost.runUntil(() -> answered.stream().anyMatch(path -> path.endsWith("/prices")), 20000));
            AppHost.leaveAndReturn(home);
            // Lets main-looper tasks due within six seconds run, so a late show of the ticker
            // would happen before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals(View.GONE, home.get().findViewById(R.id.viewPagerFooterCurrency).getVisibility());
        } finally {
            queue.removeRequestFinishedListener(listener);
            prices.add("currency", currency);
        }
    }
}
