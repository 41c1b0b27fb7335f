/*
 * Drives the news detail screen's comments end to end against the local test server that AppHost
 * runs. News items are opened as a user would, or straight from the intent a list row builds.
 * Results are then compared with the server's own JSON, which serverComments sorts into display
 * order. Tests that change that shared JSON (votes, posted comments) put it back in a finally
 * block, so later tests see the seeded data. The paging test swaps the server for a failing one on
 * the same port, then calls AppHost.server() again afterwards.
 */
package com.jalnevik;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.NewsDetailAct;
import com.jalnevik.activities.NewsListAct;
import com.jalnevik.fragments.CommentFragment;
import com.jalnevik.models.userModel;
import com.jalnevik.widgets.MyComment;
import com.jalnevik.widgets.MyEditText;
import com.jalnevik.widgets.MyRecycle;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /** Seeded with 13 comments: four inline, six more on page 1 and three on page 2. */
    private static final String PAGED = "502";
    /**
     * Opened where paging does not matter; openDetail waits for min(4, its comment count) inline
     * rows.
     */
    private static final String NEWS = "501";

    @Test
    public void firstFourCommentsInlineAndTheRestPageByPageInTheSheet() {
        // The path is home tile, then category list, then list row, then detail, as a user would
        // take it.
        MainActivity home = AppHost.startApp();
        View tile = AppHost.withText(home.getWindow().getDecorView(), R.id.fl, AppHost.category(AppHost.news(PAGED)));
        tile.performClick();
        NewsListAct list = AppHost.follow(NewsListAct.class);
        String heading = AppHost.news(PAGED).get("heading").getAsString();
        // A one-element array lets the polling lambda hand back the row it found, since lambdas
        // may only capture effectively final locals.
        View[] row = new View[1];
        assertTrue(AppHost.runUntil(() -> (row[0] = AppHost.withText(list.getWindow().getDecorView(), R.id.view, heading)) != null, 10000));
        row[0].performClick();
        NewsDetailAct detail = AppHost.follow(NewsDetailAct.class);
        assertTrue(AppHost.runUntil(() -> inline(detail).size() == 4, 10000));

        // The expected order comes from the server data sorted newest first, not from the order
        // the app receives.
        List<String> names = serverNames(PAGED);
        // More than ten comments means the sheet has to fetch at least a second page.
        assertTrue(names.size() > 10);
        assertEquals(names.subList(0, 4), inlineNames(detail));
        // The title carries the total in parentheses, for example "(13)" for the seeded item, not
        // only the four shown inline.
        assertTrue(text(detail.findViewById(R.id.commentParent), R.id.tvCommentTitle).contains("(" + names.size() + ") نظر"));

        detail.findViewById(R.id.tvMoreComment).performClick();
        RecyclerView sheet = sheetList(detail);
        // The sheet holds everything not shown inline: with 13 comments that is 13 - 4 = 9 rows.
        assertTrue(AppHost.runUntil(() -> sheet.getAdapter().getItemCount() == names.size() - 4, 10000));
        assertEquals(names.subList(4, names.size()), sheetNames(sheet, names.size() - 4));
    }

    @Test
    public void likeAndDislikeAreCountedByTheServerAndKeptPerComment() {
        AppHost.startApp();
        NewsDetailAct detail = openDetail(NEWS);
        MyComment row = inline(detail).get(0);
        // serverComments hands back the server's live objects, so comment shows each count change
        // the server makes.
        JsonObject comment = comment(NEWS, serverIds(NEWS).get(0));
        // A deep copy is kept because the server changes comment in place; the finally block rolls
        // it back to this copy.
        JsonObject before = comment.deepCopy();
        String id = comment.get("id").getAsString();
        int pos = comment.get("pos").getAsInt(), neg = comment.get("neg").getAsInt();
        try {
            row.findViewById(R.id.llLike).performClick();
            // Three things must line up: the server count, the shown label and the vote the app
            // records in preferences under the comment id.
            assertTrue(AppHost.runUntil(() -> comment.get("pos").getAsInt() == pos + 1
                    && text(row, R.id.tvLike).equals(String.valueOf(pos + 1)) && "like".equals(application.preferences.getString(id)), 10000));

            // A second like of the same comment is not sent again.
            row.findViewById(R.id.llLike).performClick();
            // This gives a repeated request time to arrive, so an unchanged count really means
            // nothing was sent.
            AppHost.run(500);
            assertEquals(pos + 1, comment.get("pos").getAsInt());

            // Switching to dislike moves the vote: pos falls back to its start and neg rises by
            // one.
            row.findViewById(R.id.llUnLike).performClick();
            assertTrue(AppHost.runUntil(() -> comment.get("neg").getAsInt() == neg + 1
                    && "unlike".equals(application.preferences.getString(id)), 10000));
            assertEquals(pos, comment.get("pos").getAsInt());
            assertEquals(String.valueOf(pos), text(row, R.id.tvLike));
            assertEquals(String.valueOf(neg + 1), text(row, R.id.tvUnLike));

            // Shown again, the comment keeps the vote: dislike can't be repeated, like can.
            MyComment again = inline(openDetail(NEWS)).get(0);
            assertFalse(again.findViewById(R.id.llUnLike).isEnabled());
            assertTrue(again.findViewById(R.id.llLike).isEnabled());
        } finally {
            restore(comment, before);
        }
    }

    @Test
    public void postedCommentCarriesTheSignedInUserAndShowsOnceSaved() {
        AppHost.startApp();
        // The first seeded user becomes the signed-in user, so the dialog should come up already
        // filled with that user's name and email.
        JsonObject user = AppHost.server().getData().getAsJsonArray("users").get(0).getAsJsonObject();
        application.preferences.setUserModel(new userModel().setName(user.get("name").getAsString())
                .setUserName(user.get("username").getAsString()).setEmail(user.get("email").getAsString()));
        NewsDetailAct detail = openDetail(NEWS);
        JsonArray comments = AppHost.news(NEWS).getAsJsonArray("comments");
        int count = comments.size();
        try {
            Dialog dialog = openCommentDialog(detail);
            assertEquals(user.get("name").getAsString(), field(dialog, R.id.metName).getText().toString());
            assertEquals(user.get("email").getAsString(), field(dialog, R.id.metEmail).getText().toString());
            field(dialog, R.id.metComment).setText("نظر آزمایشی درباره بودجه");
            dialog.findViewById(R.id.tvSend).performClick();

            // The dialog closing is the sign that the send finished.
            assertTrue(AppHost.runUntil(() -> !dialog.isShowing(), 10000));
            assertTrue(AppHost.lastToast().contains("نظر شما ارسال گردید"));
            // The server appends the new comment, so it sits at index count, the old size.
            assertEquals(count + 1, comments.size());
            JsonObject saved = comments.get(count).getAsJsonObject();
            assertEquals("نظر آزمایشی درباره بودجه", saved.get("text").getAsString());
            assertEquals(user.get("name").getAsString(), saved.get("user").getAsString());
            assertEquals(user.get("email").getAsString(), saved.get("email").getAsString());
            assertEquals(user.get("username").getAsString(), saved.get("username").getAsString());

            // The reopened screen shows the new comment first, since it is the newest.
            List<String> first = AppHost.texts(inline(openDetail(NEWS)).get(0));
            assertTrue(first.contains(user.get("name").getAsString()));
            assertTrue(first.contains("نظر آزمایشی درباره بودجه"));
        } finally {
            while (comments.size() > count) comments.remove(comments.size() - 1);
        }
    }

    @Test
    public void commentWithNoTextIsNotSent() {
        AppHost.startApp();
        NewsDetailAct detail = openDetail(NEWS);
        int count = AppHost.news(NEWS).getAsJsonArray("comments").size();
        Dialog dialog = openCommentDialog(detail);
        // Only the name is filled in; the empty comment text should block the send.
        field(dialog, R.id.metName).setText("مهمان");
        dialog.findViewById(R.id.tvSend).performClick();
        // Waiting 500 lets any request go out before the count is compared.
        AppHost.run(500);
        assertTrue(AppHost.lastToast().contains("نظر خود را وارد نمایید."));
        assertTrue(dialog.isShowing());
        assertEquals(count, AppHost.news(NEWS).getAsJsonArray("comments").size());
    }

    @Test
    public void aFurtherPageThatFailsTakesItsLoadingRowAwayAndEndsThePaging() throws Exception {
        AppHost.startApp();
        NewsDetailAct detail = openDetail(PAGED);
        // The normal server is stopped only after the detail screen has loaded its first comments,
        // so that the port is free for the failing server.
        AppHost.server().stop();
        // a server that fails the next page when the test lets it
        CountDownLatch fail = new CountDownLatch(1);
        AtomicInteger pages = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", AppHost.PORT), 0);
        failing.createContext("/", exchange -> {
            // Only comment-page requests are counted; other paths still get the 500 but leave
            // pages alone.
            if (exchange.getRequestURI().getPath().endsWith("/news/comments")) pages.incrementAndGet();
            try {
                // Each request blocks until the test releases the latch, with a 20-second limit,
                // so the loading row stays visible long enough to be seen.
                fail.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            detail.findViewById(R.id.tvMoreComment).performClick();
            RecyclerView sheet = sheetList(detail);
            // Scrolling to the last row is what makes the sheet ask for the next page.
            sheet.scrollToPosition(sheet.getAdapter().getItemCount() - 1);
            assertTrue(AppHost.runUntil(() -> loadingRows(sheet) == 1, 5000));
            // The expected count once the loading row is gone, for example 10 items with the
            // loader become 9.
            int rows = sheet.getAdapter().getItemCount() - 1;
            fail.countDown();
            assertTrue(AppHost.runUntil(() -> sheet.getAdapter().getItemCount() == rows, 10000));
            AppHost.run(300);
            assertEquals(0, loadingRows(sheet));
            // the failure ends the paging: scrolling to the end again asks for no further page
            sheet.scrollToPosition(0);
            AppHost.run(100);
            sheet.scrollToPosition(rows - 1);
            AppHost.run(500);
            assertEquals(1, pages.get());
            assertEquals(0, loadingRows(sheet));
        } finally {
            // The failing server is stopped first, so AppHost.server() can take the port again for
            // the tests that follow.
            failing.stop(0);
            AppHost.server();
        }
    }

    // ------------------------------------------------------------------ helpers

    private static int loadingRows(RecyclerView list) {
        // Only children laid out at the moment are looked at, so a loading row that is scrolled
        // off is not counted.
        int found = 0;
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.progress_wheel) != null) found++;
        return found;
    }

    /** Opens the detail screen with the intent a list row builds, and waits for its comments. */
    private static NewsDetailAct openDetail(String id) {
        // The "fromList" action with a newsId extra makes the screen load the item from the
        // server. The wait covers items with fewer than four comments: one with 2 comments expects
        // 2 inline rows.
        NewsDetailAct detail = Robolectric.buildActivity(NewsDetailAct.class,
                new Intent(application.context, NewsDetailAct.class).setAction("fromList").putExtra("newsId", id)).setup().get();
        int expected = Math.min(4, AppHost.news(id).getAsJsonArray("comments").size());
        assertTrue(AppHost.runUntil(() -> inline(detail).size() == expected, 10000));
        return detail;
    }

    private static Dialog openCommentDialog(NewsDetailAct detail) {
        // The send button opens a plain Dialog, so it is found through ShadowDialog, not through
        // the fragment manager.
        detail.findViewById(R.id.fabSendComment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.metComment));
        return dialog;
    }

    private static TextView field(Dialog dialog, int id) {
        // MyEditText wraps its text view in the editText field, and that inner view is what gets
        // read and written.
        return ((MyEditText) dialog.findViewById(id)).editText;
    }

    private static RecyclerView sheetList(NewsDetailAct detail) {
        // The sheet is a CommentFragment whose dialog may not exist yet, so the fragments are
        // polled until one has a dialog; if several match, the last one wins.
        CommentFragment[] sheet = new CommentFragment[1];
        assertTrue(AppHost.runUntil(() -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments())
                if (f instanceof CommentFragment && ((CommentFragment) f).getDialog() != null) sheet[0] = (CommentFragment) f;
            return sheet[0] != null;
        }, 5000));
        // MyRecycle wraps the RecyclerView that actually holds the rows.
        return ((MyRecycle) sheet[0].getDialog().findViewById(R.id.list)).getRecyclerView();
    }

    /**
     * The commenter names of the sheet's first rows, scrolling it row by row. At the end the sheet
     * asks for one more page, so a loading row may come and go there: only the given rows are read.
     */
    private static List<String> sheetNames(RecyclerView list, int rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            int position = i;
            // Scrolling first makes sure the holder for this position is laid out, since
            // off-screen rows have no view holder.
            list.scrollToPosition(position);
            assertTrue(AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
            TextView name = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvName);
            // Rows with no tvName, such as a loading row, are skipped, not added as blanks.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private static List<MyComment> inline(NewsDetailAct detail) {
        // Only MyComment children count, so other views in commentParent, such as the title, are
        // left out.
        List<MyComment> rows = new ArrayList<>();
        ViewGroup holder = detail.findViewById(R.id.commentParent);
        for (int i = 0; i < holder.getChildCount(); i++)
            if (holder.getChildAt(i) instanceof MyComment) rows.add((MyComment) holder.getChildAt(i));
        return rows;
    }

    private static List<String> inlineNames(NewsDetailAct detail) {
        List<String> names = new ArrayList<>();
        for (MyComment row : inline(detail)) names.add(text(row, R.id.tvName));
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The news item's comments as the server orders them, newest first. */
    private static List<JsonObject> serverComments(String newsId) {
        // Entries with "at" get the key -1 and so come before any entry whose ageHours is zero or
        // more. The rest are ordered by rising ageHours, so 0.5 hours comes before 3. List.sort is
        // stable, so ties keep their array order.
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement c : AppHost.news(newsId).getAsJsonArray("comments")) list.add(c.getAsJsonObject());
        list.sort(Comparator.comparingDouble(c -> c.has("at") ? -1 : c.get("ageHours").getAsDouble()));
        return list;
    }

    private static List<String> serverNames(String newsId) {
        List<String> names = new ArrayList<>();
        for (JsonObject c : serverComments(newsId)) names.add(c.get("user").getAsString());
        return names;
    }

    private static List<String> serverIds(String newsId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject c : serverComments(newsId)) ids.add(c.get("id").getAsString());
        return ids;
    }

    private static JsonObject comment(String newsId, String id) {
        // A missing id fails the test with an AssertionError, not a null return.
        for (JsonObject c : serverComments(newsId)) if (c.get("id").getAsString().equals(id)) return c;
        throw new AssertionError("no comment " + id);
    }

    private static void restore(JsonObject live, JsonObject before) {
        // Keys are copied into a list before removal so the key set is not changed while it is
        // being looped over. Clearing every key also drops any key the test run added. Re-adding
        // from before puts the same object back in the server data, so references held by the
        // server stay valid.
        for (String key : new ArrayList<>(live.keySet())) live.remove(key);
        for (String key : before.keySet()) live.add(key, before.get(key));
    }
}
