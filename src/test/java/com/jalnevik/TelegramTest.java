/*
 * Covers the Telegram part of the app: the channel list reached from a home tile, adding a channel
 * through a dialog, and a channel's post list. The tests compare what the screens show with the
 * local server's "telegram" data, which the helpers read and sort the same way the server pages
 * it. Lists are loaded a page at a time, 20 channels or 5 posts, and the next page is asked for by
 * scrolling to the last row. Tests that add channels or posts to the server data remove them again
 * in finally blocks, because that data is shared with the other tests.
 */
package com.jalnevik;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.ChannelFinderActivity;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.TelegramActivity;
import com.jalnevik.widgets.MyEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Telegram channels (home tile -70): the paged channel list, adding a channel, a channel's paged posts. */
@RunWith(RobolectricTestRunner.class)
public class TelegramTest {

    /**
     * The home tile's label. The tile is clicked through the label view's parent.
     */
    private static final String TILE = "تلگرام";
    /**
     * The toast text expected when the typed channel is already in the list.
     */
    private static final String ALREADY_ADDED = "قبلا این کانال به لیست شما اضافه شده است";

    @Test
    public void channelsAreListedAndAChannelsPostsComePageByPage() {
        ChannelFinderActivity finder = open(AppHost.startApp());
        RecyclerView list = finder.findViewById(R.id.recycleChannelFinder);
        List<JsonObject> channels = serverChannels();
        JsonObject known = telegram().getAsJsonObject("known");
        // The wait uses >= because the adapter's count can also hold a loading row beyond the
        // data.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() >= channels.size(), 20000));
        for (int i = 0; i < channels.size(); i++) {
            View row = AppHost.row(list, i);
            // The server stores names with a leading "@", and the row shows them without it.
            String name = channels.get(i).get("channel").getAsString().substring(1);
            assertEquals(name, text(row, R.id.textItemChannelFinderName));
            if (known.has(name)) {
                // Only channels found in "known" get a member-count check. Their row shows the
                // count followed by a fixed word.
                assertEquals(known.get(name).getAsInt() + " عضو", text(row, R.id.textItemChannelFinderMember));
            }
        }

        JsonObject channel = channels.get(0);
        AppHost.row(list, 0).performClick();
        TelegramActivity posts = AppHost.follow(TelegramActivity.class);
        assertEquals(channel.get("channel").getAsString().substring(1), text(posts.getWindow().getDecorView(), R.id.tvHeader));
        List<JsonObject> expected = new ArrayList<>();
        for (JsonElement post : channel.getAsJsonArray("posts")) {
            expected.add(post.getAsJsonObject());
        }
        // Posts are sorted by ascending age, newest first, which is the order the list is expected
        // to show.
        expected.sort(Comparator.comparingDouble(p -> p.get("ageHours").getAsDouble()));
        // More than five posts are needed so that scrolling has a second page to load.
        assertTrue("the channel needs more than one page of 5 posts", expected.size() > 5);

        RecyclerView postList = posts.findViewById(R.id.recyclerTelegram);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) postList.getAdapter();
        assertTrue(AppHost.runUntil(() -> adapter.getData().size() == 5, 20000));
        // Scrolling to the last row, which includes the loading row, triggers the next page.
        postList.scrollToPosition(adapter.getItemCount() - 1);
        assertTrue(AppHost.runUntil(() -> adapter.getData().size() == expected.size(), 20000));
        for (int i = 0; i < expected.size(); i++) {
            View row = AppHost.row(postList, i);
            assertEquals(expected.get(i).get("text").getAsString(), text(row, R.id.textItemTelegramCaption));
            boolean photo = "photo".equals(expected.get(i).get("type").getAsString());
            assertEquals(photo, row.findViewById(R.id.imageItemTelegram).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void channelsBeyondTheFirstPageOfTwentyComeOnScroll() {
        JsonArray data = telegram().getAsJsonArray("channels");
        List<JsonObject> added = new ArrayList<>();
        try {
            // Twenty extra channels with no posts and ages 2000+i make the list longer than one
            // page of 20. Their large ages put them after the seed channels in the server's order.
            for (int i = 0; i < 20; i++) {
                JsonObject channel = new JsonObject();
                channel.addProperty("channel", "@paging_test_" + i);
                channel.addProperty("image", "");
                channel.addProperty("ageHours", 2000 + i);
                channel.add("posts", new JsonArray());
                data.add(channel);
                added.add(channel);
            }
            ChannelFinderActivity finder = open(AppHost.startApp());
            RecyclerView list = finder.findViewById(R.id.recycleChannelFinder);
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
            // The first page stops at exactly 20 rows, whatever the list's full size.
            assertTrue(AppHost.runUntil(() -> adapter.getData().size() == 20, 20000));
            list.scrollToPosition(adapter.getItemCount() - 1);
            assertTrue(AppHost.runUntil(() -> adapter.getData().size() == data.size(), 20000));
            // paging_test_19 has the largest age of those added (2019), so it is expected in the
            // last row.
            assertEquals("paging_test_19", text(AppHost.row(list, data.size() - 1), R.id.textItemChannelFinderName));
        } finally {
            for (JsonObject channel : added) {
                // JsonArray.remove takes out the first element equal to the given object, so each
                // added channel is removed.
                data.remove(channel);
            }
        }
    }

    @Test
    public void aNewChannelIsCheckedWithTheBotPostedAndTheListReloaded() {
        ChannelFinderActivity finder = open(AppHost.startApp());
        RecyclerView list = finder.findViewById(R.id.recycleChannelFinder);
        String name = "news_channel_two";
        // The name must be one the server knows, and it must not be listed yet, so the add has to
        // go through the server check.
        assertTrue(telegram().getAsJsonObject("known").has(name));
        assertNull(listed(name));
        int before = serverChannels().size();
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() >= before, 20000));
        try {
            Dialog dialog = addDialog(finder, "@" + name);
            dialog.findViewById(R.id.tvSendPeopleWord).performClick();

            assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains("کانال شما با موفقیت اضافه شد"), 20000));
            assertFalse(dialog.isShowing());
            // The server's own data must now hold the channel, apart from what the screen shows.
            assertNotNull(listed(name));
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
            assertTrue(AppHost.runUntil(() -> adapter.getData().size() == before + 1, 20000));
            List<String> names = new ArrayList<>();
            // i runs to before inclusive, which reads before+1 rows: the old list plus the new
            // channel.
            for (int i = 0; i <= before; i++) {
                names.add(text(AppHost.row(list, i), R.id.textItemChannelFinderName));
            }
            assertTrue(names.contains(name));
        } finally {
            // Removes the channel again whether or not the assertions passed.
            unlist(name);
        }
    }

    @Test
    public void aNameWithoutAtAnAlreadyListedOneOrAnUnknownOneIsRefused() {
        ChannelFinderActivity finder = open(AppHost.startApp());
        int before = serverChannels().size();
        assertTrue(AppHost.runUntil(() -> finder.<RecyclerView>findViewById(R.id.recycleChannelFinder)
                .getAdapter().getItemCount() >= before, 20000));

        // A name with no leading "@" is refused at once with a toast, and the dialog stays open
        // for another try.
        Dialog dialog = addDialog(finder, "news_channel_two");
        dialog.findViewById(R.id.tvSendPeopleWord).performClick();
        assertEquals("نام کانال موردنظر را با @ شروع کنید", latestToast());
        assertTrue(dialog.isShowing());

        // the list's own copy answers at once: the dialog closes with no request made
        type(dialog, "@sport_daily");
        dialog.findViewById(R.id.tvSendPeopleWord).performClick();
        assertEquals(ALREADY_ADDED, latestToast());
        assertFalse(dialog.isShowing());

        // A new dialog is opened, because the previous one was closed by the already-listed
        // answer.
        dialog = addDialog(finder, "@no_such_channel");
        dialog.findViewById(R.id.tvSendPeopleWord).performClick();
        assertTrue(AppHost.runUntil(() -> "کانال موردنظر وجود ندارد".equals(latestToast()), 20000));
        assertTrue(dialog.isShowing());

        // After a short run, the server's channel count must be unchanged, so none of the three
        // names was added.
        AppHost.run(500);
        assertEquals(before, serverChannels().size());
    }

    @Test
    public void screensLeftWhileLoadingOrAddingGetTheirAnswersOnReturn() {
        MainActivity home = AppHost.startApp();
        ((View) AppHost.viewWithText(home.getWindow().getDecorView(), TILE).getParent()).performClick();
        // The channel list is left and returned to as soon as it opens, while its first page is
        // still loading.
        ActivityController<ChannelFinderActivity> finder = AppHost.followLeavingAtOnce(ChannelFinderActivity.class);
        RecyclerView list = finder.get().findViewById(R.id.recycleChannelFinder);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() >= serverChannels().size(), 20000));

        AppHost.row(list, 0).performClick();
        TelegramActivity posts = AppHost.followLeavingAtOnce(TelegramActivity.class).get();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) posts.<RecyclerView>findViewById(R.id.recyclerTelegram).getAdapter();
        assertTrue(AppHost.runUntil(() -> adapter.getData().size() == 5, 20000));
        // Closing the posts screen returns to the channel list for the add step.
        posts.finish();

        String name = "news_channel_two";
        try {
            // The add is sent and the screen is left and resumed at once, so the server's answer
            // arrives around the return.
            addDialog(finder.get(), "@" + name).findViewById(R.id.tvSendPeopleWord).performClick();
            AppHost.leaveAndReturn(finder);
            assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains("کانال شما با موفقیت اضافه شد"), 20000));
            assertNotNull(listed(name));
        } finally {
            unlist(name);
        }
    }

    @Test
    public void anEmptyNextPageEndsThePagingOfChannelsAndOfPosts() {
        // twenty channels in all, one of them with five posts: both lists' second pages are empty
        JsonArray data = telegram().getAsJsonArray("channels");
        List<JsonObject> added = new ArrayList<>();
        try {
            // Channels are added only until the list holds twenty. The seed must therefore have
            // fewer than twenty channels for added.get(0) to exist.
            for (int i = data.size(); i < 20; i++) {
                JsonObject channel = new JsonObject();
                channel.addProperty("channel", "@empty_page_" + i);
                channel.addProperty("ageHours", 2000 + i);
                channel.add("posts", new JsonArray());
                data.add(channel);
                added.add(channel);
            }
            // Five posts with ages from 1000 make the first added channel younger than the other
            // added ones, so its row is looked up through serverChannels().indexOf.
            for (int i = 0; i < 5; i++) {
                JsonObject post = new JsonObject();
                post.addProperty("text", "پست " + i);
                post.addProperty("type", "text");
                post.addProperty("ageHours", 1000 + i);
                added.get(0).getAsJsonArray("posts").add(post);
            }
            RecyclerView list = open(AppHost.startApp()).findViewById(R.id.recycleChannelFinder);
            assertTrue(AppHost.runUntil(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 20, 20000));
            endsPaging(list);

            AppHost.row(list, serverChannels().indexOf(added.get(0))).performClick();
            RecyclerView postList = AppHost.follow(TelegramActivity.class).findViewById(R.id.recyclerTelegram);
            assertTrue(AppHost.runUntil(() -> ((BaseQuickAdapter<?, ?>) postList.getAdapter()).getData().size() == 5, 20000));
            endsPaging(postList);
        } finally {
            for (JsonObject channel : added) {
                data.remove(channel);
            }
        }
    }

    /** Scrolls to the end of the list: the next page, empty, must take the loading row away. */
    private static void endsPaging(RecyclerView list) {
        // With no further data, the adapter's count falls back to its data size once the loading
        // row is gone.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        list.scrollToPosition(adapter.getItemCount() - 1);
        assertTrue(AppHost.runUntil(() -> adapter.getItemCount() == adapter.getData().size(), 20000));
    }

    /** The text of the last toast: the app's own toast view, or a plain text toast. */
    private static String latestToast() {
        // Returns null when no toast has been shown.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with a custom view is read through AppHost.lastToast(), whose first entry is
        // taken. A plain toast is read through the shadow's text.
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : AppHost.lastToast().get(0);
    }

    private static JsonObject telegram() {
        return AppHost.server().getData().getAsJsonObject("telegram");
    }

    /** The server's channels, most recently updated first, as it pages them. */
    private static List<JsonObject> serverChannels() {
        // The server's channels are copied to a new list, so sorting it does not reorder the
        // server data.
        List<JsonObject> channels = new ArrayList<>();
        for (JsonElement channel : telegram().getAsJsonArray("channels")) {
            channels.add(channel.getAsJsonObject());
        }
        // Sorts by ascending hours since the last update, matching the server's paging order.
        channels.sort(Comparator.comparingDouble(TelegramTest::hoursSinceUpdate));
        return channels;
    }

    private static double hoursSinceUpdate(JsonObject channel) {
        // A channel's age is its own ageHours or its newest post's, whichever is smaller: ageHours
        // 50 with posts aged 30 and 80 gives 30. With no ageHours it starts at 0. Every channel
        // needs a "posts" array.
        double hours = channel.has("ageHours") ? channel.get("ageHours").getAsDouble() : 0;
        for (JsonElement post : channel.getAsJsonArray("posts")) {
            hours = Math.min(hours, post.getAsJsonObject().get("ageHours").getAsDouble());
        }
        return hours;
    }

    private static JsonObject listed(String name) {
        for (JsonElement channel : telegram().getAsJsonArray("channels")) {
            // Compares against the stored form with a leading "@".
            if (("@" + name).equals(channel.getAsJsonObject().get("channel").getAsString())) {
                return channel.getAsJsonObject();
            }
        }
        return null;
    }

    /** Takes the channel off the server's list again, when a test added it. */
    private static void unlist(String name) {
        JsonObject channel = listed(name);
        if (channel != null) {
            telegram().getAsJsonArray("channels").remove(channel);
        }
    }

    private static ChannelFinderActivity open(MainActivity home) {
        ((View) AppHost.viewWithText(home.getWindow().getDecorView(), TILE).getParent()).performClick();
        return AppHost.follow(ChannelFinderActivity.class);
    }

    private static Dialog addDialog(ChannelFinderActivity finder, String name) {
        finder.findViewById(R.id.fabAddChannel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        type(dialog, name);
        return dialog;
    }

    private static void type(Dialog dialog, String name) {
        ((MyEditText) dialog.findViewById(R.id.mtName)).editText.setText(name);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
