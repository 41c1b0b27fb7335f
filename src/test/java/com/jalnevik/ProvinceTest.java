/*
 * One Robolectric test of the provinces path: it finds the home tile of category 10 by its name in
 * the fake server's data, checks the provinces list against the server's states, then taps the
 * second state and checks that NewsListAct shows that state's news.
 */
package com.jalnevik;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.NewsListAct;
import com.jalnevik.activities.provincesAct;
import com.jalnevik.widgets.MyRecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProvinceTest {

    @Test
    public void provincesTileListsTheProvincesAndOpensAProvincesNews() {
        MainActivity home = AppHost.startApp();
        // Lets the home categories load before their tile text is looked up.
        AppHost.run(300);
        String tile = null;
        for (JsonElement c : AppHost.server().getData().getAsJsonArray("categories")) {
            // No break: the last category with id 10 wins, and tile stays null if none has it.
            if (c.getAsJsonObject().get("id").getAsInt() == 10) {
                tile = c.getAsJsonObject().get("name").getAsString();
            }
        }
        AppHost.clickText(home.getWindow().getDecorView(), tile);
        provincesAct provinces = AppHost.follow(provincesAct.class);
        RecyclerView rows = ((MyRecycle) provinces.findViewById(R.id.list)).getRecyclerView();
        List<String> names = new ArrayList<>();
        for (JsonElement s : AppHost.server().getData().getAsJsonArray("states")) {
            names.add(s.getAsJsonObject().get("name").getAsString());
        }
        // Exact list equality, so the rows must match the server's states in order and in count.
        assertEquals(names, AppHost.texts(rows));

        JsonObject state = AppHost.server().getData().getAsJsonArray("states").get(1).getAsJsonObject();
        AppHost.tapRow(rows, 1);
        NewsListAct list = AppHost.follow(NewsListAct.class);
        ViewPager pager = list.findViewById(R.id.pager);
        // The pager gets its adapter only after the list data arrives.
        assertTrue(AppHost.runUntil(() -> pager.getAdapter() != null, 10000));
        AppHost.run(100);
        // The header shows " : " followed by the state's name.
        assertEquals(" : " + state.get("name").getAsString(), ((TextView) list.findViewById(R.id.tvCat)).getText().toString());

        List<JsonObject> news = new ArrayList<>();
        for (JsonElement n : AppHost.server().getData().getAsJsonArray("news")) {
            JsonObject o = n.getAsJsonObject();
            // News items without a "state" key belong to no province and are skipped.
            if (o.has("state") && o.get("state").getAsInt() == state.get("id").getAsInt()) {
                news.add(o);
            }
        }
        // Expected order is by ascending ageHours, the most recent first.
        news.sort(Comparator.comparing((JsonObject n) -> n.get("ageHours").getAsDouble()));
        // instantiateItem hands back the fragment the pager already holds for its current page.
        RecyclerView shown = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()))
                .getView().findViewById(R.id.rcNews);
        assertEquals(news.size(), shown.getAdapter().getItemCount());
        for (int i = 0; i < news.size(); i++) {
            // Every expected row must already be laid out; findViewByPosition gives null for rows
            // that are not.
            View row = shown.getLayoutManager().findViewByPosition(i);
            assertEquals(news.get(i).get("heading").getAsString(), AppHost.texts(row).get(0));
        }
    }
}
