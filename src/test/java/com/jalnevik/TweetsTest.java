/*
 * Checks the tweets section reached from a home tile: the category list, then the tweets of the
 * second category, comparing each row's texts with the local server's seed data. The expected
 * tweet rows come from the shared "tweets" array, filtered by category id and sorted newest first,
 * with each tweet's day worked out from its age. One test leaves each screen at once while it is
 * still loading. It checks that the lists still fill and that the loading dialog is closed.
 */
package com.jalnevik;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.TweetActivity;
import com.jalnevik.activities.TweetsCatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Tweets (home tile -60): the categories, then a category's tweets. */
@RunWith(RobolectricTestRunner.class)
public class TweetsTest {

    private static final String TILE = "توئیت‌ها";

    @Test
    public void categoriesThenTheTappedCategorysTweets() {
        MainActivity home = AppHost.startApp();
        ((View) AppHost.viewWithText(home.getWindow().getDecorView(), TILE).getParent()).performClick();
        TweetsCatActivity categories = AppHost.follow(TweetsCatActivity.class);

        List<List<String>> names = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (JsonElement category : AppHost.server().getData().getAsJsonArray("tweetCategories")) {
            // Each category row is expected to show exactly one text, its name.
            names.add(Arrays.asList(category.getAsJsonObject().get("name").getAsString()));
            ids.add(category.getAsJsonObject().get("id").getAsInt());
        }
        RecyclerView list = categories.findViewById(R.id.recyclerTweetsCat);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == names.size(), 20000));
        assertEquals(names, AppHost.rowTexts(list));

        // Row 1 is the second category, so the seed needs at least two categories.
        AppHost.row(list, 1).performClick();
        TweetActivity tweets = AppHost.follow(TweetActivity.class);
        List<List<String>> expected = tweetsOf(ids.get(1));
        RecyclerView tweetList = tweets.findViewById(R.id.recyclerTweet);
        assertTrue(AppHost.runUntil(() -> tweetList.getAdapter().getItemCount() == expected.size(), 20000));
        assertEquals(expected, AppHost.rowTexts(tweetList));
    }

    @Test
    public void categoriesAndTweetsLeftWhileLoadingAreListedOnReturn() {
        MainActivity home = AppHost.startApp();
        ((View) AppHost.viewWithText(home.getWindow().getDecorView(), TILE).getParent()).performClick();
        TweetsCatActivity categories = AppHost.followLeavingAtOnce(TweetsCatActivity.class).get();
        RecyclerView list = categories.findViewById(R.id.recyclerTweetsCat);
        JsonArray data = AppHost.server().getData().getAsJsonArray("tweetCategories");
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == data.size(), 20000));
        // The latest dialog, the loading one, must have closed even though the screen was left
        // while loading.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AppHost.row(list, 1).performClick();
        RecyclerView tweetList = AppHost.followLeavingAtOnce(TweetActivity.class).get().findViewById(R.id.recyclerTweet);
        // Only the count is checked here. The full row texts are compared in the first test.
        int count = tweetsOf(data.get(1).getAsJsonObject().get("id").getAsInt()).size();
        assertTrue(AppHost.runUntil(() -> tweetList.getAdapter().getItemCount() == count, 20000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Caption and day of the category's tweets, newest first, as the server sends them. */
    private static List<List<String>> tweetsOf(int category) {
        List<JsonObject> tweets = new ArrayList<>();
        for (JsonElement tweet : AppHost.server().getData().getAsJsonArray("tweets")) {
            if (tweet.getAsJsonObject().get("cat").getAsInt() == category) {
                tweets.add(tweet.getAsJsonObject());
            }
        }
        // Ascending age puts the newest tweet first.
        tweets.sort(Comparator.comparingDouble(t -> t.get("ageHours").getAsDouble()));
        List<List<String>> rows = new ArrayList<>();
        for (JsonObject tweet : tweets) {
            // The day is today's date-time at UTC+03:30 minus the tweet's whole hours of age, then
            // formatted by LocalDate.toString as year-month-day. At 02:00 in that offset, an age
            // of 5 hours gives the previous day.
            String day = LocalDateTime.now(ZoneOffset.ofHoursMinutes(3, 30))
                    .minusHours(tweet.get("ageHours").getAsLong()).toLocalDate().toString();
            rows.add(Arrays.asList(tweet.get("caption").getAsString(), day));
        }
        return rows;
    }
}
