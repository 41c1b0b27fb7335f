package com.jalnevik;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.SplashAct;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
    public void aMalformedUpdateNoticeStillLeadsHome() {
        com.google.gson.JsonObject version = AppHost.server().getData().getAsJsonObject("version");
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
        AppHost.leaveAndReturn(AppHost.controllerOf(home));
        assertTrue(AppHost.runUntil(() -> !swipe.isRefreshing(), 10000));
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
}
