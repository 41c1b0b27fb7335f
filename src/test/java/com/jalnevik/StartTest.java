package com.jalnevik;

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
