/*
 * Robolectric tests of rating a news item in NewsDetailAct against the fake server: the stars
 * drawn from the server's rate, a sent rating changing the server's rate and count, the error
 * toast for a refused rate, and a send with no stars chosen. AppHost.news hands back the server's
 * live JSON, so tests read the server's updates from it and change it to steer the server,
 * restoring every field they touch in finally.
 */
package com.jalnevik;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.NewsDetailAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

    private static final String NEWS = "502";

    @Test
    public void chosenStarsAreSavedByTheServerAndConfirmed() {
        AppHost.startApp();
        JsonObject news = AppHost.news(NEWS);
        // A copy taken before the rate, for the expected average and for restoring the live
        // object.
        JsonObject before = news.deepCopy();
        NewsDetailAct detail = openDetail(NEWS);
        // The server's rate 3.5 is drawn as three full stars, a half and an empty one.
        assertEquals(Arrays.asList(R.drawable.star_fill, R.drawable.star_fill, R.drawable.star_fill, R.drawable.star_half,
                R.drawable.star_empty), stars(detail));
        try {
            Dialog dialog = openRateDialog(detail);
            ((RatingBar) dialog.findViewById(R.id.rbRate)).setRating(5);
            dialog.findViewById(R.id.tvSend).performClick();

            // A rate with stars chosen closes the dialog at once.
            assertFalse(dialog.isShowing());
            int rates = before.get("rates").getAsInt();
            assertTrue(AppHost.runUntil(() -> news.get("rates").getAsInt() == rates + 1, 10000));
            // New average is the old total plus 5 over one more rate; with rate 3.5 and, say, 4
            // rates: (14 + 5) / 5 = 3.8.
            assertEquals((before.get("rate").getAsDouble() * rates + 5) / (rates + 1), news.get("rate").getAsDouble(), 1e-9);
            assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains("ثبت گردید"), 5000));
        } finally {
            // Puts the server's rate and count back so other tests see the starting values.
            news.add("rate", before.get("rate"));
            news.add("rates", before.get("rates"));
        }
    }

    @Test
    public void aRateTheServerRefusesShowsTheErrorToast() {
        AppHost.startApp();
        JsonObject news = AppHost.news(NEWS);
        JsonElement id = news.get("id");
        NewsDetailAct detail = openDetail(NEWS);
        // the news is gone from the server by the time the rate is sent
        news.addProperty("id", -1);
        // With the id changed to -1 the server cannot find the news and refuses the rate.
        try {
            Dialog dialog = openRateDialog(detail);
            ((RatingBar) dialog.findViewById(R.id.rbRate)).setRating(4);
            dialog.findViewById(R.id.tvSend).performClick();
            assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains("خطا در ثبت"), 10000));
            View style = ShadowToast.getLatestToast().getView().findViewById(R.id.LnBG);
            // The error toast uses a custom layout whose LnBG background is the gPlus color.
            assertEquals(detail.getColor(R.color.gPlus), ((ColorDrawable) style.getBackground()).getColor());
        } finally {
            // Restores the real id whatever the outcome.
            news.add("id", id);
        }
    }

    @Test
    public void sendingWithNoStarChosenKeepsTheDialogAndSendsNothing() {
        AppHost.startApp();
        JsonObject news = AppHost.news(NEWS);
        int rates = news.get("rates").getAsInt();
        NewsDetailAct detail = openDetail(NEWS);
        Dialog dialog = openRateDialog(detail);
        dialog.findViewById(R.id.tvSend).performClick();
        // Half a second is enough for any send to have reached the server, so an unchanged count
        // means none was sent.
        AppHost.run(500);
        assertTrue(AppHost.lastToast().contains("مقدار امتیاز را با انتخاب ستاره ها تعیین نمایید."));
        // With no star chosen the dialog stays open and only the hint toast is shown.
        assertTrue(dialog.isShowing());
        assertEquals(rates, news.get("rates").getAsInt());
    }

    private static NewsDetailAct openDetail(String id) {
        // Opens the detail the way the list does: action "fromList" and the news id in "newsId".
        NewsDetailAct detail = Robolectric.buildActivity(NewsDetailAct.class,
                new Intent(application.context, NewsDetailAct.class).setAction("fromList").putExtra("newsId", id)).setup().get();
        String heading = AppHost.news(id).get("heading").getAsString();
        // A title equal to the server's heading shows the news has loaded.
        assertTrue(AppHost.runUntil(() -> heading.contentEquals(((TextView) detail.findViewById(R.id.tvTitle)).getText()), 10000));
        return detail;
    }

    private static Dialog openRateDialog(NewsDetailAct detail) {
        // Tapping the star holder opens the rate dialog, the latest dialog shown.
        detail.findViewById(R.id.llStarHolder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static List<Integer> stars(NewsDetailAct detail) {
        ViewGroup holder = detail.findViewById(R.id.llStarHolder);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++)
            ids.add(shadowOf(((ImageView) holder.getChildAt(i)).getDrawable()).getCreatedFromResId());
        return ids;
    }
}
