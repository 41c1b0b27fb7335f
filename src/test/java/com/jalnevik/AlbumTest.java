/*
 * Robolectric tests that drive the app's picture album against the stub news server that AppHost
 * runs. Each test starts the app and taps the album's home tile, then waits until the album list
 * holds every picture the server has. It then checks the cards, taps, paging and uploads against
 * the server's live "album" array. serverAlbum and byTitle return the server's own JsonObjects
 * rather than copies, so changes the app makes through the server show up in them at once. For the
 * same reason, each test that changes a count or adds a picture puts the data back in a finally
 * block, so that later tests see the same album.
 */
package com.jalnevik;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.YourAlbumAct;
import com.jalnevik.activities.fullImageViewAct;
import com.jalnevik.utile.PersianCalendar;
import com.jalnevik.widgets.MyEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** People's album (home tile 2100): the grid, a picture's visit, the like, the next page and the upload. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * The home tile's label, matched exactly against a visible text view; the view that holds that
     * text is clicked as the tile.
     */
    private static final String TILE = "آلبوم تصاویر";

    @Test
    public void picturesShowTheirDetailsAndATapOpensOneAndCountsAVisit() {
        YourAlbumAct album = open(AppHost.startApp());
        RecyclerView list = album.findViewById(R.id.rcAlbum);
        JsonObject newest = serverAlbum().get(0);
        int visits = newest.get("visits").getAsInt();
        try {
            View row = firstRow(list);
            assertEquals(newest.get("title").getAsString(), text(row, R.id.tvTitle));
            assertEquals(newest.get("user").getAsString(), text(row, R.id.tvUserName));
            assertEquals(String.valueOf(newest.get("likes").getAsInt()), text(row, R.id.tvLike));
            assertEquals(String.valueOf(visits), text(row, R.id.tvView));
            // Rebuilds the date the card should show: the time now at a fixed +03:30 offset, minus
            // the picture's age in hours, formatted and passed through PersianCalendar. Only the
            // date part before the space is compared, so a minute passing during the test does not
            // matter.
            String taken = LocalDateTime.now(ZoneOffset.ofHoursMinutes(3, 30))
                    .minusHours(newest.get("ageHours").getAsLong())
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            assertEquals(PersianCalendar.getPersianDateTime(taken).split(" ")[0], text(row, R.id.tvDate));
            // The time is checked only for its shape: a leading space, then HH:mm, e.g. " 14:05".
            assertTrue(text(row, R.id.tvTime).matches(" \\d\\d:\\d\\d"));

            row.findViewById(R.id.imgPic).performClick();
            fullImageViewAct full = AppHost.follow(fullImageViewAct.class);
            assertEquals(newest.get("title").getAsString(), text(full.getWindow().getDecorView(), R.id.tvTitle));
            // The visit is counted on the server, so the test waits up to 20 s for the server's
            // own record to reach visits + 1.
            assertTrue(AppHost.runUntil(() -> newest.get("visits").getAsInt() == visits + 1, 20000));
        } finally {
            newest.addProperty("visits", visits);
        }
    }

    @Test
    public void scrollingToTheEndAsksForTheNextPage() {
        YourAlbumAct album = open(AppHost.startApp());
        RecyclerView list = album.findViewById(R.id.rcAlbum);
        List<JsonObject> pictures = serverAlbum();
        List<String> titles = new ArrayList<>();
        for (JsonObject picture : pictures) {
            titles.add(picture.get("title").getAsString());
        }
        // The test needs the server to hold more than 10 pictures; with fewer, the first page
        // would hold them all and no next page would be asked for.
        assertTrue("the album needs more than one page of 10", titles.size() > 10);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() >= 10, 20000));

        // Scrolling to the last row is what makes the list ask for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == titles.size(), 20000));
        // Keeps the looper turning after the count matches, so that any extra or repeated page
        // request would arrive and break the comparison below.
        AppHost.run(500);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = AppHost.row(list, i);
            // Rows without a title view are skipped; index i still matches pictures.get(i) because
            // the comparison below needs one title per server picture in the same order.
            if (row.findViewById(R.id.tvTitle) != null) {
                shown.add(text(row, R.id.tvTitle));
                // a card whose user has no picture shows the plain avatar, also on a card taken back
                if (pictures.get(i).get("username").getAsString().isEmpty()) {
                    ImageView avatar = row.findViewById(R.id.imgUserPic);
                    assertEquals(R.drawable.small_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
                }
            }
        }
        // The list must show every server picture exactly once, newest first, in the order that
        // serverAlbum sorts them.
        assertEquals(titles, shown);
    }

    @Test
    public void theHeartCountsALikeOnce() {
        MainActivity home = AppHost.startApp();
        YourAlbumAct album = open(home);
        JsonObject newest = serverAlbum().get(0);
        int likes = newest.get("likes").getAsInt();
        String liked = String.valueOf(likes + 1);
        try {
            View row = firstRow(album.findViewById(R.id.rcAlbum));
            // Tapped through touch events rather than performClick, so the later tap on a disabled
            // heart is really ignored.
            tap(row.findViewById(R.id.fiLike));
            // The count on the card goes up at once, before the server answers.
            assertEquals(liked, text(row, R.id.tvLike));
            // The like is remembered in preferences under the picture's id followed by "liked",
            // e.g. "5liked" for id 5; this key is what later disables the heart.
            assertTrue(AppHost.runUntil(() -> application.preferences.getBoolean(newest.get("id").getAsInt() + "liked"), 20000));
            // The server's count has grown by exactly one.
            assertEquals(likes + 1, newest.get("likes").getAsInt());
            // the cards that take back the liked one's view show the enabled grey heart
            RecyclerView list = album.findViewById(R.id.rcAlbum);
            // Walks from the last row down to position 1. Scrolling there makes the list reuse
            // views, so the liked card's view is bound to other pictures.
            for (int i = list.getAdapter().getItemCount() - 1; i > 0; i--) {
                TextView heart = AppHost.row(list, i).findViewById(R.id.fiLike);
                assertTrue(heart.isEnabled());
                assertEquals(album.getColor(R.color.fiGray), heart.getCurrentTextColor());
            }
            // The row is fetched again because the earlier view may now be bound to another
            // position.
            row = AppHost.row(list, 0);

            tap(row.findViewById(R.id.fiLike));
            AppHost.run(500);
            // A second tap must leave both the card's count and the server's count at likes + 1.
            assertEquals(liked, text(row, R.id.tvLike));
            assertEquals(likes + 1, newest.get("likes").getAsInt());

            album.finish();
            // A freshly opened album reads the liked state back, so the count stays and the heart
            // is disabled.
            View again = firstRow(open(home).findViewById(R.id.rcAlbum));
            assertEquals(liked, text(again, R.id.tvLike));
            assertFalse("a liked picture's heart takes no more taps", again.findViewById(R.id.fiLike).isEnabled());
        } finally {
            newest.addProperty("likes", likes);
        }
    }

    @Test
    public void aGalleryPictureIsPostedWithTitleAndNameAndThenListed() throws IOException {
        MainActivity home = AppHost.startApp();
        YourAlbumAct album = open(home);
        firstRow(album.findViewById(R.id.rcAlbum));
        // The nanoTime suffix makes the title unique, so byTitle finds only this upload and the
        // cleanup removes only it.
        String title = "عکس آزمایشی " + System.nanoTime();
        String name = "نگار";
        JsonArray data = AppHost.server().getData().getAsJsonArray("album");
        try {
            Dialog dialog = sendDialog(album);
            type(dialog, R.id.mtTitle, title);
            type(dialog, R.id.mtName, name);
            pickFromGallery(album, dialog, "content://media/external/images/media/77");
            dialog.findViewById(R.id.tvSendPic).performClick();

            String sent = album.getString(R.string.successSentPic);
            // Waits for a toast whose texts include the success message; lastToast returns one
            // entry per visible text view of the toast.
            assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains(sent), 20000));
            assertFalse(dialog.isShowing());
            JsonObject stored = byTitle(data, title);
            assertNotNull(stored);
            assertEquals(name, stored.get("user").getAsString());
            // The server stores the last segment of the picked content URI as the file name, 77
            // here.
            assertEquals("77", stored.get("filename").getAsString());

            album.finish();
            // The upload has the smallest age, so after reopening the album it is the first card.
            View row = firstRow(open(home).findViewById(R.id.rcAlbum));
            assertEquals(title, text(row, R.id.tvTitle));
            assertEquals(name, text(row, R.id.tvUserName));
        } finally {
            JsonObject stored = byTitle(data, title);
            if (stored != null) {
                data.remove(stored);
            }
        }
    }

    @Test
    public void aShortTitleOrNameOrNoPictureIsRefusedBeforeSending() throws IOException {
        YourAlbumAct album = open(AppHost.startApp());
        firstRow(album.findViewById(R.id.rcAlbum));
        // The album's size before any send, to prove below that no refused send reached the
        // server.
        int stored = AppHost.server().getData().getAsJsonArray("album").size();
        Dialog dialog = sendDialog(album);

        type(dialog, R.id.mtTitle, "غروب");
        type(dialog, R.id.mtName, "نگار");
        // With a valid title and name but no picture, the picture is the first thing refused.
        assertRefused(album, dialog, R.string.wrongPic);

        pickFromGallery(album, dialog, "content://media/external/images/media/78");
        // Once a picture is chosen, a one-character title is refused with the title warning while
        // the name is still valid.
        type(dialog, R.id.mtTitle, "غ");
        assertRefused(album, dialog, R.string.wrongPicTitle);

        type(dialog, R.id.mtTitle, "غروب");
        type(dialog, R.id.mtName, "ن");
        // A one-character name is refused once the title is valid again.
        assertRefused(album, dialog, R.string.wrongName);

        // Gives any request that was wrongly sent time to arrive before the count is compared.
        AppHost.run(500);
        assertEquals(stored, AppHost.server().getData().getAsJsonArray("album").size());
    }

    @Test
    public void albumAndUploadLeftInFlightComeThroughOnReturn() throws IOException {
        ((View) AppHost.viewWithText(AppHost.startApp().getWindow().getDecorView(), TILE).getParent()).performClick();
        // The album is stopped and resumed before its first request returns, and its list must
        // still fill.
        ActivityController<YourAlbumAct> controller = AppHost.followLeavingAtOnce(YourAlbumAct.class);
        YourAlbumAct album = controller.get();
        assertEquals(serverAlbum().get(0).get("title").getAsString(), text(firstRow(album.findViewById(R.id.rcAlbum)), R.id.tvTitle));

        String title = "عکس آزمایشی " + System.nanoTime();
        JsonArray data = AppHost.server().getData().getAsJsonArray("album");
        try {
            Dialog dialog = sendDialog(album);
            type(dialog, R.id.mtTitle, title);
            type(dialog, R.id.mtName, "نگار");
            pickFromGallery(album, dialog, "content://media/external/images/media/79");
            dialog.findViewById(R.id.tvSendPic).performClick();
            // The upload is left in flight while the screen goes to the background and comes back;
            // its toast must still appear.
            AppHost.leaveAndReturn(controller);
            String sent = album.getString(R.string.successSentPic);
            assertTrue(AppHost.runUntil(() -> AppHost.lastToast().contains(sent), 20000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            JsonObject stored = byTitle(data, title);
            if (stored != null) {
                data.remove(stored);
            }
        }
    }

    @Test
    public void aPictureChosenAfterTheScreenWasRecreatedIsNoCrash() {
        YourAlbumAct album = open(AppHost.startApp());
        firstRow(album.findViewById(R.id.rcAlbum));
        // Opens the send dialog and its image source chooser; the positive button is the gallery
        // choice, as in pickFromGallery.
        sendDialog(album).findViewById(R.id.rlSelectImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker request is captured before recreation, so its result can be delivered to the
        // new instance.
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        // the device turns while the gallery is open
        YourAlbumAct recreated = AppHost.controllerOf(album).recreate().get();
        // The result reaches the recreated activity rather than the one that started the picker.
        shadowOf(recreated).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/80")));
        // The test passes if the recreated album still lists its pictures without throwing.
        firstRow(recreated.findViewById(R.id.rcAlbum));
    }

    /**
     * Sends and expects the warning as the first text of the last toast, with the dialog still
     * open. get(0) fails with an exception when no toast was shown at all.
     */
    private static void assertRefused(Activity album, Dialog dialog, int warning) {
        dialog.findViewById(R.id.tvSendPic).performClick();
        assertEquals(album.getString(warning), AppHost.lastToast().get(0));
        assertTrue(dialog.isShowing());
    }

    /** The server's pictures, newest first, as it pages them. */
    private static List<JsonObject> serverAlbum() {
        List<JsonObject> album = new ArrayList<>();
        for (JsonElement picture : AppHost.server().getData().getAsJsonArray("album")) {
            album.add(picture.getAsJsonObject());
        }
        // A smaller ageHours means newer, so sorting ascending puts the newest first: ages 2, 0.5,
        // 10 become 0.5, 2, 10. The sort is stable, so equal ages keep the server's order.
        album.sort(Comparator.comparingDouble(p -> p.get("ageHours").getAsDouble()));
        return album;
    }

    /**
     * Returns the first picture whose title matches, or null when none does; the cleanup code
     * relies on the null.
     */
    private static JsonObject byTitle(JsonArray album, String title) {
        for (JsonElement picture : album) {
            if (title.equals(picture.getAsJsonObject().get("title").getAsString())) {
                return picture.getAsJsonObject();
            }
        }
        return null;
    }

    private static YourAlbumAct open(MainActivity home) {
        ((View) AppHost.viewWithText(home.getWindow().getDecorView(), TILE).getParent()).performClick();
        return AppHost.follow(YourAlbumAct.class);
    }

    /**
     * The first picture's card, once the album holds all the server's pictures: the first page has
     * come and been laid out, which asks for the next one. A tap while a page is coming in finds no
     * position for its card.
     */
    private static View firstRow(RecyclerView list) {
        // The server's count is read once at the call, so pictures added later are not waited for.
        int pictures = AppHost.server().getData().getAsJsonArray("album").size();
        assertTrue(AppHost.runUntil(() -> {
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            // A first row without a title view does not count as a laid-out picture card.
            return list.getAdapter().getItemCount() == pictures && first != null
                    && first.itemView.findViewById(R.id.tvTitle) != null;
        }, 20000));
        return AppHost.row(list, 0);
    }

    private static Dialog sendDialog(YourAlbumAct album) {
        album.findViewById(R.id.fab).performClick();
        // The fab's dialog is taken as the latest dialog shown, and it must be open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void type(Dialog dialog, int field, String text) {
        ((MyEditText) dialog.findViewById(field)).editText.setText(text);
    }

    /** Chooses "from the gallery" and answers the picker with a JPEG behind the given content URI. */
    private static void pickFromGallery(YourAlbumAct album, Dialog dialog, String uri) throws IOException {
        dialog.findViewById(R.id.rlSelectImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the app post its picker request before the started activity is read.
        AppHost.run(200);
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        // The gallery choice must ask for content with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 64×48 RGB image encoded as a JPEG, so that the app can decode what it reads.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Registers the bytes under the URI, so the app's content resolver returns this JPEG when
        // it opens that URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(Uri.parse(uri), new ByteArrayInputStream(jpeg.toByteArray()));
        // Answers the captured picker request with RESULT_OK and the URI, as the gallery would.
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    /** A finger's tap on the view: down and up through its touch handling, so a disabled view takes none. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and then up at (1, 1), 50 ms apart, so the view's own touch handling decides
        // whether a click happens.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets the click's handler and any work it posts run.
        AppHost.run(100);
    }

    private static String text(View root, int id) {
        // Fails with a NullPointerException when no view with the id is under the root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
