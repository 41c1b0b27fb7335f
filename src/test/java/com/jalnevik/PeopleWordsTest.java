/*
 * Tests the people's words screen against the test server's peopleWords array. open taps the home
 * tile and follows the activity it starts. sendDialog taps the floating button and takes the
 * newest dialog, and type fills one MyEditText in it. The tests cover page-by-page loading, the
 * app's own length checks, and how a send that the server accepts or refuses is reported. Tests
 * that add a word make its text unique with System.nanoTime, so the finally block can find that
 * entry with byText and remove it, leaving the shared data for the other tests.
 */
package com.jalnevik;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.PeopleWordActivity;
import com.jalnevik.widgets.MyEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** People's words (home tile -50): the paged list, and sending a word. */
@RunWith(RobolectricTestRunner.class)
public class PeopleWordsTest {

    /**
     * Text of the home tile that open looks for.
     */
    private static final String TILE = "درد و دل مردم";
    /**
     * Toast text the tests wait for in lastToast once the server has accepted a word.
     */
    private static final String SENT = "حرف شما با موفقیت ارسال گردید";

    @Test
    public void wordsAreListedPageByPage() {
        PeopleWordActivity words = open(AppHost.startApp());
        RecyclerView list = words.findViewById(R.id.recyclerPeopleWord);
        List<List<String>> expected = serverWords();
        // The list loads 10 words at a time, so more than 10 are needed before a second page is
        // ever asked for.
        assertTrue("the words need more than one page of 10", expected.size() > 10);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() >= 10, 20000));

        // Scrolling to the last position asks the adapter for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // getData counts only the words, while getItemCount can also count the loading row, so the
        // words are waited for first and the item count afterwards.
        assertTrue(AppHost.runUntil(() -> adapter.getData().size() == expected.size(), 20000));
        // the short last page ends the paging: the loading row goes once it is reached
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == expected.size(), 20000));
        // serverWords gives the expected order, highest id first, with each row as its name
        // followed by its text.
        assertEquals(expected, AppHost.rowTexts(list));
    }

    @Test
    public void aSentWordIsStoredAndThenListed() {
        MainActivity home = AppHost.startApp();
        PeopleWordActivity words = open(home);
        String name = "پروین";
        // nanoTime makes this text unique, so byText finds this word and not one left by an
        // earlier run.
        String text = "پیاده‌رو خیابان ما تعمیر شود " + System.nanoTime();
        // The stored word is looked up in this array after the send, and the finally block removes
        // it whether or not the assertions pass.
        JsonArray data = AppHost.server().getData().getAsJsonArray("peopleWords");
        try {
            Dialog dialog = sendDialog(words);
            type(dialog, R.id.mtName, name);
            type(dialog, R.id.mtContent, text);
            dialog.findViewById(R.id.tvSendPeopleWord).performClick();

            assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains(SENT), 20000));
            assertFalse(dialog.isShowing());
            JsonObject stored = byText(data, text);
            assertNotNull(stored);
            assertEquals(name, stored.get("name").getAsString());

            // Finishing and reopening loads a fresh first page, where the newest word comes first.
            words.finish();
            RecyclerView list = open(home).findViewById(R.id.recyclerPeopleWord);
            assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() > 0, 20000));
            assertEquals(Arrays.asList(name, text), AppHost.texts(AppHost.row(list, 0)));
        } finally {
            JsonObject stored = byText(data, text);
            if (stored != null) {
                data.remove(stored);
            }
        }
    }

    @Test
    public void aShortTextOrNameIsRefusedBeforeSending() {
        PeopleWordActivity words = open(AppHost.startApp());
        // The count before the refused sends; if it is unchanged afterwards, neither send reached
        // the server.
        int stored = AppHost.server().getData().getAsJsonArray("peopleWords").size();
        Dialog dialog = sendDialog(words);

        type(dialog, R.id.mtName, "پروین");
        // A one-letter text with an acceptable name is refused with the wrongPeopleWord message.
        type(dialog, R.id.mtContent, "خ");
        dialog.findViewById(R.id.tvSendPeopleWord).performClick();
        assertEquals(words.getString(R.string.wrongPeopleWord), AppHost.lastToast().get(0));

        // A one-letter name with an acceptable text is refused with the wrongName message.
        type(dialog, R.id.mtName, "پ");
        type(dialog, R.id.mtContent, "خیابان");
        dialog.findViewById(R.id.tvSendPeopleWord).performClick();
        assertEquals(words.getString(R.string.wrongName), AppHost.lastToast().get(0));

        assertTrue(dialog.isShowing());
        // Gives any request the clicks might have started time to reach the server before the
        // count is compared.
        AppHost.run(500);
        assertEquals(stored, AppHost.server().getData().getAsJsonArray("peopleWords").size());
    }

    @Test
    public void aWordTheServerRefusesIsNotReportedAsSent() {
        PeopleWordActivity words = open(AppHost.startApp());
        Dialog dialog = sendDialog(words);
        type(dialog, R.id.mtName, "پروین");
        // long enough for the app, blank for the server
        type(dialog, R.id.mtContent, "   ");
        dialog.findViewById(R.id.tvSendPeopleWord).performClick();
        String error = words.getString(R.string.sendMessageError);
        assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains(error), 20000));
        // After the server refuses, the dialog stays open with its fields, unlike after a
        // successful send.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aWordSentAsTheScreenIsLeftIsAnsweredOnReturnAndAFailedPageEndsThePaging() {
        MainActivity home = AppHost.startApp();
        JsonArray data = AppHost.server().getData().getAsJsonArray("peopleWords");
        String text = "چراغ کوچه ما خاموش است " + System.nanoTime();
        try {
            ((View) AppHost.viewWithText(home.getWindow().getDecorView(), TILE).getParent()).performClick();
            ActivityController<PeopleWordActivity> words = AppHost.followLeavingAtOnce(PeopleWordActivity.class);
            RecyclerView list = words.get().findViewById(R.id.recyclerPeopleWord);
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
            // 10 words is exactly one full first page.
            assertTrue(AppHost.runUntil(() -> adapter.getData().size() == 10, 20000));

            Dialog dialog = sendDialog(words.get());
            type(dialog, R.id.mtName, "پروین");
            type(dialog, R.id.mtContent, text);
            dialog.findViewById(R.id.tvSendPeopleWord).performClick();
            // The send is still outstanding when the screen is left and resumed, so the success
            // toast and the dialog closing must both happen after the return.
            AppHost.leaveAndReturn(words);
            assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains(SENT), 20000));
            assertFalse(dialog.isShowing());

            // the next page can't be had: its loading row goes
            AppHost.server().stop();
            list.scrollToPosition(adapter.getItemCount() - 1);
            // With the server down the page fails; the count falling back to 10 shows the loading
            // row was removed and no words were added.
            assertTrue(AppHost.runUntil(() -> adapter.getItemCount() == 10, 20000));
        } finally {
            JsonObject stored = byText(data, text);
            if (stored != null) {
                data.remove(stored);
            }
            AppHost.server();
        }
    }

    /** Name and text of each word, newest first, as the server pages them. */
    private static List<List<String>> serverWords() {
        List<JsonObject> words = new ArrayList<>();
        for (JsonElement word : AppHost.server().getData().getAsJsonArray("peopleWords")) {
            words.add(word.getAsJsonObject());
        }
        // Sorting by id, highest first, gives the order the screen pages in; ids 3, 7 and 5 come
        // out as 7, 5, 3.
        words.sort(Comparator.comparingInt((JsonObject w) -> w.get("id").getAsInt()).reversed());
        List<List<String>> rows = new ArrayList<>();
        for (JsonObject word : words) {
            rows.add(Arrays.asList(word.get("name").getAsString(), word.get("text").getAsString()));
        }
        return rows;
    }

    /**
     * Returns the first word whose text equals the given text, or null, which tells the finally
     * blocks there is nothing to remove.
     */
    private static JsonObject byText(JsonArray words, String text) {
        for (JsonElement word : words) {
            if (text.equals(word.getAsJsonObject().get("text").getAsString())) {
                return word.getAsJsonObject();
            }
        }
        return null;
    }

    private static PeopleWordActivity open(MainActivity home) {
        ((View) AppHost.viewWithText(home.getWindow().getDecorView(), TILE).getParent()).performClick();
        return AppHost.follow(PeopleWordActivity.class);
    }

    private static Dialog sendDialog(PeopleWordActivity words) {
        words.findViewById(R.id.fabPeopleWord).performClick();
        // Robolectric's latest dialog is the most recently shown one, which here is the one the
        // button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * field is a view id inside the dialog; the text goes into the MyEditText's inner editText.
     */
    private static void type(Dialog dialog, int field, String text) {
        ((MyEditText) dialog.findViewById(field)).editText.setText(text);
    }
}
