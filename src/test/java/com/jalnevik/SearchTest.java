/*
 * Drives FavSearchAct end to end under Robolectric against the stub server. Each test opens search
 * from the home screen, types a query and presses the keyboard's search key, then waits with
 * AppHost.runUntil for the results adapter. Expected results come from serverMatches, which reads
 * the server's own data. titles scrolls row by row so later pages load before they are read. The
 * tests also cover history suggestions, a voice result, short and unmatched queries, leaving
 * mid-load and a stopped server.
 */
package com.jalnevik;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.FavSearchAct;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.widgets.MyRecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Found in more news items than a page of 10 holds. */
    private static final String TERM = "کرد";

    @Test
    public void searchFromHomeListsTheServersMatchesPageByPage() {
        MainActivity home = AppHost.startApp();
        FavSearchAct search = openSearch(home);
        submit(search, TERM);
        RecyclerView list = results(search);
        List<String> expected = serverMatches(TERM);
        // More than 10 matches means comparing every title also tests paging, not just the first
        // page.
        assertTrue(expected.size() > 10);
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10, 10000));
        // Order counts: the list must equal the newest-first matches, with no gap or repeat
        // between pages.
        assertEquals(expected, titles(list));
    }

    @Test
    public void pastQueriesAreOfferedAgainOnTheNextVisit() {
        MainActivity home = AppHost.startApp();
        FavSearchAct first = openSearch(home);
        submit(first, TERM);
        assertTrue(AppHost.runUntil(() -> results(first).getAdapter() != null, 10000));
        // Finishing and running 300 ms lets the activity close, so the next openSearch gets a new
        // instance that reads the stored history.
        first.finish();
        AppHost.run(300);

        FavSearchAct again = openSearch(home);
        RecyclerView suggestions = again.findViewById(R.id.sv_suggestions);
        // Exactly one suggestion: the single query made above.
        assertTrue(AppHost.runUntil(() -> suggestions.isShown() && suggestions.getChildCount() == 1, 5000));
        assertEquals(TERM, ((TextView) suggestions.getChildAt(0).findViewById(R.id.search_text)).getText().toString());

        suggestions.getChildAt(0).performClick();
        RecyclerView list = results(again);
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10, 10000));
        assertEquals(serverMatches(TERM).get(0), title(list, 0));
    }

    @Test
    public void aVoiceResultIsSearchedOnceFromTheFirstPage() {
        FavSearchAct search = openSearch(AppHost.startApp());
        search.findViewById(R.id.sv_voice_icon).performClick();
        // The voice icon asks for speech recognition; the test answers that request itself with
        // RESULT_OK and a list holding only the term.
        ShadowActivity.IntentForResult asked = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        shadowOf(search).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(TERM))));
        RecyclerView list = results(search);
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10, 10000));
        // The extra 500 ms gives a second search time to show up; the list must still hold each
        // match exactly once.
        AppHost.run(500);
        assertEquals(serverMatches(TERM), titles(list));
    }

    @Test
    public void shortQueryIsRefusedAndAnUnmatchedOneSaysSo() {
        MainActivity home = AppHost.startApp();
        FavSearchAct search = openSearch(home);
        String hint = "برای مشاهده خبرها ، لطفا جستجو کنید. \n برای جستجو حداقل 3 حرف مورد نیاز است";

        // Two characters, one under the three-character minimum.
        submit(search, "کر");
        AppHost.run(500);
        assertTrue(AppHost.lastToast().contains(application.context.getString(R.string.minimum3CharNeeded)));
        assertTrue(AppHost.texts(search.getWindow().getDecorView()).contains(hint));
        search.finish();
        // Reopening shows no suggestions, so a refused query is not saved to history.
        RecyclerView suggestions = openSearch(home).findViewById(R.id.sv_suggestions);
        AppHost.run(300);
        assertEquals(0, suggestions.getAdapter().getItemCount());

        FavSearchAct other = openSearch(home);
        // A query with no match on the server must bring the no-result text, not just an empty
        // list.
        submit(other, "ناموجود");
        assertTrue(AppHost.runUntil(() -> AppHost.texts(other.getWindow().getDecorView())
                .contains("متاسفانه جستجوی شما نتیجه ای در بر نداشت"), 10000));
    }

    @Test
    public void aSearchLeftWhileLoadingIsListedOnReturn() {
        AppHost.startApp().findViewById(R.id.fiSearch).performClick();
        ActivityController<FavSearchAct> controller = AppHost.followLeavingAtOnce(FavSearchAct.class);
        submit(controller.get(), TERM);
        AppHost.leaveAndReturn(controller);
        RecyclerView list = results(controller.get());
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10, 10000));
        assertEquals(serverMatches(TERM).get(0), title(list, 0));
    }

    @Test
    public void aSearchThatFailsSaysSo() {
        FavSearchAct search = openSearch(AppHost.startApp());
        // Stopping the server makes the search fail. The finally block calls AppHost.server()
        // again even when an assertion throws, for the tests that follow.
        AppHost.server().stop();
        try {
            submit(search, TERM);
            String error = application.context.getString(R.string.serverError);
            assertTrue(AppHost.runUntil(() -> AppHost.texts(search.getWindow().getDecorView()).contains(error), 20000));
            assertTrue(AppHost.lastToast().contains(application.context.getString(R.string.errorHasOccurred)));
        } finally {
            AppHost.server();
        }
    }

    // ------------------------------------------------------------------ helpers

    private static FavSearchAct openSearch(MainActivity home) {
        home.findViewById(R.id.fiSearch).performClick();
        return AppHost.follow(FavSearchAct.class);
    }

    /** Types the query and presses the keyboard's search key. */
    private static void submit(FavSearchAct search, String query) {
        EditText field = search.findViewById(R.id.sv_edit_text);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static RecyclerView results(FavSearchAct search) {
        return ((MyRecycle) search.findViewById(R.id.rcNewsPaper)).getRecyclerView();
    }

    /** The titles of every row, scrolling down row by row, which also brings in the next pages. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // getItemCount is read on each pass, so rows added by the next page extend the loop;
        // run(100) gives that page's request time.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String title = title(list, i);
            if (title != null) titles.add(title);
            AppHost.run(100);
        }
        return titles;
    }

    /** The title of a row, null for the loading row. */
    private static String title(RecyclerView list, int position) {
        View row = AppHost.row(list, position);
        assertNotNull("row " + position + " is not shown", row);
        View title = row.findViewById(R.id.tvTitle);
        // The loading row has no tvTitle view, so it yields null and titles skips it.
        return title == null ? null : ((TextView) title).getText().toString();
    }

    /** The server's news whose text holds the term, newest first. */
    private static List<String> serverMatches(String term) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : AppHost.server().getData().getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            // The fields are joined with spaces and HTML tags become spaces, so a term cannot
            // match across two fields or two tag-separated words.
            String text = n.get("heading").getAsString() + " " + n.get("uptitle").getAsString() + " "
                    + n.get("lead").getAsString() + " " + n.get("text").getAsString().replaceAll("<[^>]*>", " ");
            if (text.contains(term)) found.add(n);
        }
        // Ascending ageHours puts the smallest age, the newest item, first, matching the app's
        // order.
        found.sort(Comparator.comparingDouble(n -> n.get("ageHours").getAsDouble()));
        List<String> titles = new ArrayList<>();
        for (JsonObject n : found) titles.add(n.get("heading").getAsString());
        return titles;
    }
}
