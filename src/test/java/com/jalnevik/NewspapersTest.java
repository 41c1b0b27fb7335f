/*
 * Robolectric tests that open the newspaper screen from the home screen and compare what it shows
 * with the test server's newspapers data. Two tests reach the screen through open, which taps the
 * tile labelled TILE and follows the started activity. The first test waits until the list
 * adapter's count matches the server's, then checks the row texts and follows a tap on the third
 * row's image into the full-screen activity. The second stops the server first to reach the error
 * path. The third leaves the screen as soon as it starts.
 */
package com.jalnevik;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.NewsPapersAct;
import com.jalnevik.activities.fullImageViewAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Newspapers (home tile 2000): the front pages the server lists, and one page full screen. */
@RunWith(RobolectricTestRunner.class)
public class NewspapersTest {

    /**
     * Label of the home tile; the clickable view is the label's parent, which is why open clicks
     * getParent().
     */
    private static final String TILE = "مطبوعات";

    @Test
    public void frontPagesAreListedAndAPageOpensFullScreen() {
        NewsPapersAct papers = open(AppHost.startApp());
        RecyclerView list = papers.findViewById(R.id.rcNewsPaper);
        List<String> titles = new ArrayList<>();
        List<String> pictures = new ArrayList<>();
        // Titles and picture names are read in server array order, so the screen must list the
        // papers in that same order.
        for (JsonElement paper : AppHost.server().getData().getAsJsonArray("newspapers")) {
            titles.add(paper.getAsJsonObject().get("title").getAsString());
            pictures.add(paper.getAsJsonObject().get("picture").getAsString());
        }
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == titles.size(), 20000));

        List<String> shown = new ArrayList<>();
        for (List<String> row : AppHost.rowTexts(list)) {
            shown.addAll(row);
        }
        // The row texts are flattened into one list before matching the titles, so this passes
        // only if each row shows just its title.
        assertEquals(titles, shown);

        AppHost.row(list, 2).findViewById(R.id.ivImage).performClick();
        fullImageViewAct full = AppHost.follow(fullImageViewAct.class);
        // The image address is the server base, then /np/, then the tapped row's picture name; a
        // picture a.jpg at index 2 gives base + "/np/a.jpg".
        assertEquals(AppHost.server().getBaseUrl() + "/np/" + pictures.get(2), full.getIntent().getStringExtra("imgSrc"));
        assertEquals(titles.get(2), ((TextView) full.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void anUnreachableServerShowsTheErrorAndClosesTheScreen() {
        MainActivity home = AppHost.startApp();
        // The server is stopped before the tile is tapped, so the screen's first request has
        // nothing to reach.
        AppHost.server().stop();
        try {
            NewsPapersAct papers = open(home);
            String error = application.context.getString(R.string.errorHasOccurred);
            assertTrue(AppHost.runUntil(papers::isFinishing, 20000));
            assertEquals(error, AppHost.lastToast().get(0));
        } finally {
            AppHost.server();
        }
    }

    @Test
    public void frontPagesLeftWhileLoadingAreListedOnReturn() {
        MainActivity home = AppHost.startApp();
        ((View) AppHost.viewWithText(home.getWindow().getDecorView(), TILE).getParent()).performClick();
        RecyclerView list = AppHost.followLeavingAtOnce(NewsPapersAct.class).get().findViewById(R.id.rcNewsPaper);
        int count = AppHost.server().getData().getAsJsonArray("newspapers").size();
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count, 20000));
    }

    private static NewsPapersAct open(MainActivity home) {
        ((View) AppHost.viewWithText(home.getWindow().getDecorView(), TILE).getParent()).performClick();
        return AppHost.follow(NewsPapersAct.class);
    }
}
