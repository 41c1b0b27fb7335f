package com.jalnevik;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.SplashAct;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import newsserver.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashReachesHomeWithTheServersCategories() throws Exception {
        MainActivity home = AppHost.startApp();
        AppHost.run(500);

        List<String> texts = AppHost.texts(home.getWindow().getDecorView());
        for (JsonElement category : AppHost.server().getData().getAsJsonArray("categories")) {
            String name = category.getAsJsonObject().get("name").getAsString();
            assertTrue(name + " not on the home screen", texts.contains(name));
        }
        assertFalse(application.preferences.getString("tkn").isEmpty());
        assertTrue(new JSONObject(application.preferences.getString("mainCategories")).getBoolean("result"));

        // the highlights slider shows each highlight once, after the start and after a refresh
        int highlights = 0;
        for (JsonElement news : AppHost.server().getData().getAsJsonArray("news"))
            if (news.getAsJsonObject().has("highlight")) highlights++;
        ViewPager slider = home.findViewById(R.id.slider_pager);
        assertEquals(highlights, slider.getAdapter().getCount());
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        home.getCategories();
        assertTrue(AppHost.runUntil(() -> !swipe.isRefreshing(), 10000));
        assertEquals(highlights, slider.getAdapter().getCount());
    }

    @Test
    public void unreachableServerWithNoCacheShowsTheErrorToast() {
        NewsServer server = AppHost.server();
        server.stop();
        try {
            Robolectric.buildActivity(SplashAct.class).setup();
            String error = application.context.getString(R.string.serverError);
            assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains(error), 20000));
        } finally {
            AppHost.server();
        }
    }

    @Test
    public void refusedTimeRequestOpensHomeFromTheCachedCategories() throws Exception {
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
            refusing.stop(0);
            AppHost.server();
        }
    }
}
