/*
 * Robolectric tests that drive the app into the news detail screen and check what it shows against
 * the JSON data held by the in-process news server reached through AppHost. The screen is reached
 * in one of three ways: by tapping a category list row, by tapping a row under a media tab, or by
 * resolving a site link through the manifest. Before any check runs, the helper shown waits until
 * the title is filled. The expected values are looked up in the server's "news", "ads" and
 * "categories" data, so the assertions follow the seed rather than fixed strings. Some tests edit
 * that shared data or stop the server, and they undo the change in finally blocks so that later
 * tests meet the same seed.
 */
package com.jalnevik;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.NewsDetailAct;
import com.jalnevik.activities.NewsListAct;
import com.jalnevik.activities.VideoPlayerAct;
import com.jalnevik.activities.fullImageViewAct;
import com.jalnevik.services.audioManager;
import com.jalnevik.utile.VolleySingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import newsserver.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    /**
     * The server's local address. The expected site, gallery, audio, video and picture URLs below
     * are built on it.
     */
    private static final String BASE = "http://127.0.0.1:" + AppHost.PORT;

    @Test
    public void listRowOpensTheNewsAsTheServerHoldsIt() {
        NewsListAct list = openCategory("سیاسی");
        View row = firstRow(list);
        // The date is read from the list row before the tap, so the detail screen is compared with
        // the list's rendering of the date and not with a value computed here.
        String date = ((TextView) row.findViewById(R.id.tvDate)).getText().toString();
        JsonObject item = news(((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        // The count is captured before the click so that the last assertion can see the detail
        // screen raise it by exactly one.
        int visits = item.get("visits").getAsInt();
        row.findViewById(R.id.view).performClick();
        NewsDetailAct detail = shown(AppHost.follow(NewsDetailAct.class));

        assertEquals(item.get("uptitle").getAsString(), text(detail, R.id.tvUp));
        assertEquals(item.get("subtitle").getAsString(), text(detail, R.id.tvSo));
        assertEquals(item.get("lead").getAsString(), text(detail, R.id.tvLead));
        assertEquals(item.get("src").getAsString(), text(detail, R.id.tvSrc));
        // The category label carries a " : " prefix before the name, as the list screen's label
        // does.
        assertEquals(" : سیاسی", text(detail, R.id.tvCat));
        assertEquals(date, text(detail, R.id.tvDate));
        String page = html(detail);
        assertTrue(page.contains(item.get("text").getAsString()));
        // Font size and line height come from the stored preferences "wvFSize" and "wbHSize", so
        // this check follows whatever values those preferences hold at the time.
        assertTrue(page.contains("font-size: " + application.preferences.getString("wvFSize") + ";"));
        assertTrue(page.contains("line-height: " + application.preferences.getString("wbHSize") + ";"));
        // This is the day-mode text colour; the night-mode test checks the other palette.
        assertTrue(page.contains("color: #080808"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imgNewsPic).getVisibility());
        // The server's first ad must appear among the texts of the ad area.
        String ad = AppHost.server().getData().getAsJsonArray("ads").get(0).getAsJsonObject().get("title").getAsString();
        assertTrue(AppHost.texts(detail.findViewById(R.id.myAd)).contains(ad));
        // related news: the category's other newest news, two to a card
        List<String> related = AppHost.texts(detail.findViewById(R.id.relatedNews));
        // Index 1 is taken because the list's first row is the category's newest item (index 0),
        // and that item is the news now shown.
        assertTrue(related.contains(newest(1, 1)));
        // The visit count is read again from the server's JSON object on each poll, so the test
        // passes only once the server has handled the screen's visit request, within 5000 ms.
        assertTrue(AppHost.runUntil(() -> item.get("visits").getAsInt() == visits + 1, 5000));
    }

    @Test
    public void relatedCardOpensThatNews() {
        NewsListAct list = openCategory("سیاسی");
        firstRow(list).findViewById(R.id.view).performClick();
        NewsDetailAct detail = shown(AppHost.follow(NewsDetailAct.class));
        // This is the second-newest item of category 1; tapping its card must open a second detail
        // screen for it.
        String other = newest(1, 1);
        AppHost.clickText(detail.findViewById(R.id.relatedNews), other);
        // as on a device: this screen pauses, the next one starts and shows, and only then does
        // this one stop, while the network still holds the next one's request
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        // Stopping the shared Volley queue keeps the next screen's request pending while the first
        // screen pauses and stops.
        queue.stop();
        ActivityController<NewsDetailAct> first = AppHost.controllerOf(detail).pause();
        NewsDetailAct next = AppHost.follow(NewsDetailAct.class);
        first.stop();
        // Restarting the queue only after first.stop() lets the request finish after the old
        // screen has stopped, so the check shows that stopping one detail screen does not drop the
        // next one's response.
        queue.start();
        assertTrue(AppHost.runUntil(() -> other.equals(text(next, R.id.tvTitle)), 10000));
    }

    @Test
    public void shareRowCopiesTweetsAndOpensTheSite() {
        NewsListAct list = openCategory("سیاسی");
        firstRow(list).findViewById(R.id.view).performClick();
        NewsDetailAct detail = shown(AppHost.follow(NewsDetailAct.class));
        String heading = text(detail, R.id.tvTitle);
        // The site URL uses the news id plus 1000. For example, id 505 gives BASE/detail/1505,
        // which matches the link mapping checked in siteLinksOpenTheNewsEvenBeforeTheAppFirstRan.
        String url = BASE + "/detail/" + (news(heading).get("id").getAsInt() + 1000);

        detail.findViewById(R.id.fiCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the heading, a newline and the URL, in that order.
        assertEquals(heading + "\n" + url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        detail.findViewById(R.id.fiTweet).performClick();
        Intent tweet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?"));
        // getQueryParameter decodes the "text" parameter, so it can be compared with the plain
        // heading and URL.
        assertEquals(heading + "\n" + url, Uri.parse(tweet.getDataString()).getQueryParameter("text"));
        // getNextStartedActivity removes each intent it returns, so a second null result means the
        // tap started exactly one activity.
        assertNull("one tap opens one place", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The site entry in the share row is found by its label.
        AppHost.clickText(detail.findViewById(R.id.myShareView), "مشاهده در سایت");
        Intent site = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(url, site.getDataString());
    }

    @Test
    public void pictureNewsShowsItsGalleryAndItsFirstPictureAsMain() {
        NewsDetailAct detail = openFromTab("چندرسانه‌ای", "تصویر");
        JsonObject item = news(text(detail, R.id.tvTitle));
        List<String> gallery = new ArrayList<>();
        for (JsonElement a : item.getAsJsonArray("attaches")) {
            // Each attachment's file goes under /gallery/ in attachment order, which is the order
            // the viewer intent must carry.
            gallery.add(BASE + "/gallery/" + a.getAsJsonObject().get("file").getAsString());
        }
        ViewGroup images = detail.findViewById(R.id.llGallery);
        // The gallery strip holds one child view per attachment.
        assertEquals(gallery.size(), images.getChildCount());

        // Tapping the second picture must start the full-image viewer with the whole list and
        // position 1. The default of -1 makes a missing extra fail the check.
        images.getChildAt(1).performClick();
        Intent full = AppHost.nextStarted();
        assertEquals(fullImageViewAct.class.getName(), full.getComponent().getClassName());
        assertEquals("imageList", full.getAction());
        assertEquals(gallery, full.getStringArrayListExtra("imagesArray"));
        assertEquals(1, full.getIntExtra("currentPosition", -1));

        // this news has no picture of its own
        assertEquals("", item.get("picture").getAsString());
        detail.findViewById(R.id.imgNewsPic).performClick();
        // Since "picture" is empty, the main image falls back to the first gallery URL.
        assertEquals(gallery.get(0), AppHost.nextStarted().getStringExtra("imgSrc"));
    }

    @Test
    public void audioNewsPlaysInTheServiceWithNotificationControls() throws Exception {
        // the host's part: Android binds the app's service and the device can play the file
        audioManager service = Robolectric.buildService(audioManager.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), audioManager.class), service.onBind(null));
        NewsDetailAct detail = openFromTab("چندرسانه‌ای", "صوت");
        JsonObject item = news(text(detail, R.id.tvTitle));
        String src = BASE + "/audio/" + item.getAsJsonArray("attaches").get(0).getAsJsonObject().get("file").getAsString();
        // This registers a 60-second track with no preparation delay for exactly this URL, so the
        // shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), new ShadowMediaPlayer.MediaInfo(60000, 0));
        detail.findViewById(R.id.fiVA).performClick();
        // The short run lets the posted bind and prepare work complete before playback is checked.
        AppHost.run(100);
        assertTrue(application.mService.isPlaying());
        assertEquals(DataSource.toDataSource(src), shadowOf(application.mService.player).getDataSource());

        NotificationManager manager = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Context system = RuntimeEnvironment.getApplication();
        // Applying the notification's RemoteViews inflates them into real views, so their buttons
        // can be clicked as they would be in the shade.
        View controls = notification.contentView.apply(system, new FrameLayout(system));
        // The heading is the only text the controls show.
        assertEquals(Arrays.asList(item.get("heading").getAsString()), AppHost.texts(controls));

        // One play/pause button toggles the playback state. A run between clicks lets each
        // broadcast reach the service before the state is read.
        controls.findViewById(R.id.notifyPlayPause).performClick();
        AppHost.run(100);
        assertFalse(application.mService.isPlaying());
        controls.findViewById(R.id.notifyPlayPause).performClick();
        AppHost.run(100);
        assertTrue(application.mService.isPlaying());

        controls.findViewById(R.id.notifyStop).performClick();
        AppHost.run(100);
        assertFalse(application.mService.isPlaying());
        // Stopping playback also removes the player notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void playerButtonsWaitForATrackAndATrackTappedTwicePlaysOnce() throws Exception {
        // the player notification's buttons start a fresh process: no service is bound yet
        application.mService = null;
        application.mBounded = false;
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast actions are string resources, the same ones the notification buttons send.
        app.sendBroadcast(new Intent(app.getString(R.string.stopAudio)));
        app.sendBroadcast(new Intent(app.getString(R.string.playPauseAudio)));
        AppHost.run(100);

        audioManager service = Robolectric.buildService(audioManager.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, audioManager.class), service.onBind(null));
        NewsDetailAct detail = openFromTab("چندرسانه‌ای", "صوت");
        // bound now, but with no track yet
        app.sendBroadcast(new Intent(app.getString(R.string.playPauseAudio)));
        AppHost.run(100);
        assertFalse(service.isPlaying());

        JsonObject item = news(text(detail, R.id.tvTitle));
        String src = BASE + "/audio/" + item.getAsJsonArray("attaches").get(0).getAsJsonObject().get("file").getAsString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), new ShadowMediaPlayer.MediaInfo(60000, 0));
        detail.findViewById(R.id.fiVA).performClick();
        AppHost.run(100);
        // The player of the first tap is kept, to be inspected after the second tap.
        MediaPlayer first = service.player;
        detail.findViewById(R.id.fiVA).performClick();
        AppHost.run(100);
        assertTrue(service.isPlaying());
        // END means the first player was released, so two taps leave one playing player rather
        // than two overlapping ones.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        app.sendBroadcast(new Intent(app.getString(R.string.stopAudio)));
        AppHost.run(100);
        assertFalse(service.isPlaying());
    }

    @Test
    public void videoNewsPlaysInTheVideoPlayer() {
        NewsDetailAct detail = openFromTab("چندرسانه‌ای", "ویدئو");
        JsonObject item = news(text(detail, R.id.tvTitle));
        JsonObject file = item.getAsJsonArray("attaches").get(0).getAsJsonObject();

        detail.findViewById(R.id.fiVA).performClick();
        VideoPlayerAct player = AppHost.follow(VideoPlayerAct.class);
        // The VideoView is the first child of the video_view container.
        android.widget.VideoView video = (android.widget.VideoView) ((ViewGroup) player.findViewById(R.id.video_view)).getChildAt(0);
        assertEquals(BASE + "/video/" + file.get("file").getAsString(), shadowOf(video).getVideoURIString());
        // the host's part: the device reports the video ready
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // the video's preview stands for its picture
        detail.findViewById(R.id.imgNewsPic).performClick();
        // For video news, the main image opens the attachment's preview under /pics/.
        assertEquals(BASE + "/pics/" + file.get("preview").getAsString(), AppHost.nextStarted().getStringExtra("imgSrc"));
    }

    @Test
    public void siteLinksOpenTheNewsEvenBeforeTheAppFirstRan() {
        // The server is started before either link is resolved.
        AppHost.server();
        // the first link comes before any token was fetched: the screen fetches one and asks again
        assertEquals(heading(505), text(shown(openLink("http://www.newsportal.example/detail/1505/some-title")), R.id.tvTitle));
        assertEquals(heading(503), text(shown(openLink("http://www.newsportal.example/detail/1503")), R.id.tvTitle));
    }

    @Test
    public void newsTheServerLacksIsAskedForThreeTimesAtMost() {
        // The list is synchronized because the queue's finish callbacks write to it while the
        // assertion reads it.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        RequestQueue.RequestFinishedListener<Object> listener = request -> {
            String path = Uri.parse(request.getUrl()).getPath();
            // Only detail and time requests are recorded, so other requests the screen makes do
            // not disturb the expected order.
            if (path.endsWith("/news/detail") || path.endsWith("/time")) {
                asked.add(path);
            }
        };
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        queue.addRequestFinishedListener(listener);
        try {
            AppHost.startApp();
            // Requests made while the app starts are discarded, so only those of the link remain.
            asked.clear();
            NewsDetailAct detail = openLink("http://www.newsportal.example/detail/10999");
            AppHost.run(2000);
            // Three detail requests, separated by two time fetches, and no fourth: the screen
            // gives up after its third attempt.
            assertEquals(Arrays.asList("/api/v3/news/detail", "/time", "/api/v3/news/detail", "/time", "/api/v3/news/detail"),
                    asked);
            assertEquals("", text(detail, R.id.tvTitle));
            // after the third refusal the screen says so and closes
            assertTrue(AppHost.runUntil(() -> String.join(" ", AppHost.lastToast()).contains("خطا در دریافت اطلاعات از سرور"), 10000));
            // Advancing the main looper's clock by three seconds fires the delayed close that
            // follows the error toast.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(detail.isFinishing());
        } finally {
            // The queue is a singleton, so the listener is removed to keep later tests' requests
            // out of this list.
            queue.removeRequestFinishedListener(listener);
        }
    }

    @Test
    public void newsLeftWhileLoadingIsShownOnReturn() {
        NewsListAct list = openCategory("سیاسی");
        String heading = ((TextView) firstRow(list).findViewById(R.id.tvTitle)).getText().toString();
        firstRow(list).findViewById(R.id.view).performClick();
        // The detail screen is left at once while its request is in flight. On return it must
        // still show the heading of the tapped row.
        NewsDetailAct detail = shown(AppHost.followLeavingAtOnce(NewsDetailAct.class).get());
        assertEquals(heading, text(detail, R.id.tvTitle));
    }

    @Test
    public void withTheServerGoneTheScreenShowsTheErrorAndCloses() {
        NewsListAct list = openCategory("سیاسی");
        NewsServer server = AppHost.server();
        server.stop();
        try {
            firstRow(list).findViewById(R.id.view).performClick();
            NewsDetailAct detail = AppHost.follow(NewsDetailAct.class);
            // The bound here is longer than elsewhere, since the error shows only once the failing
            // requests have run out.
            assertTrue(AppHost.runUntil(() -> String.join(" ", AppHost.lastToast()).contains("خطا در دریافت اطلاعات از سرور"), 20000));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(detail.isFinishing());
        } finally {
            // AppHost.server() is called again so that later tests find a running server.
            AppHost.server();
        }
    }

    @Test
    public void nightModeAndStoredFontSizeStyleTheText() {
        MainActivity home = AppHost.startApp();
        AppHost.run(300);
        // a size chosen in an earlier session
        application.preferences.setString("wvFSize", "21px");
        application.preferences.setString("wbHSize", "31px");
        home.findViewById(R.id.ni3).performClick();
        // The tap on ni3 restarts the home screen, and follow picks up the new instance.
        MainActivity night = AppHost.follow(MainActivity.class);
        AppHost.run(300);
        AppHost.clickText(night.getWindow().getDecorView(), "سیاسی");
        NewsListAct list = loaded(AppHost.follow(NewsListAct.class));
        firstRow(list).findViewById(R.id.view).performClick();
        String page = html(shown(AppHost.follow(NewsDetailAct.class)));
        // The night palette sets both text and background colours.
        assertTrue(page.contains("color: #F3F3F3 ; background-color: #090A11;"));
        assertTrue(page.contains("font-size: 21px;"));
        assertTrue(page.contains("line-height: 31px;"));
    }

    @Test
    public void newsWithAnIframeIsShownAsAPage() {
        // Editing this JsonObject changes what the server returns for news 505, and the finally
        // block restores the text.
        JsonObject item = AppHost.news("505");
        String text = item.get("text").getAsString();
        item.addProperty("text", text + "<iframe src=\"http://video.example/embed/1\"></iframe>");
        try {
            NewsDetailAct detail = shown(openLink("http://www.newsportal.example/detail/1505"));
            WebView web = detail.findViewById(R.id.webview);
            // The page is still loaded through loadDataWithBaseURL as text/html.
            assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
        } finally {
            item.addProperty("text", text);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static NewsListAct openCategory(String name) {
        // The 300 ms run lets the home screen load its tiles before one is tapped by its label.
        MainActivity home = AppHost.startApp();
        AppHost.run(300);
        AppHost.clickText(home.getWindow().getDecorView(), name);
        return loaded(AppHost.follow(NewsListAct.class));
    }

    private static NewsListAct loaded(NewsListAct list) {
        ViewPager pager = list.findViewById(R.id.pager);
        // The pager's adapter is set only once the list's data has arrived. The extra 100 ms lets
        // the first page lay out its rows.
        assertTrue(AppHost.runUntil(() -> pager.getAdapter() != null, 10000));
        AppHost.run(100);
        return list;
    }

    /** Opens the category, taps the tab and then the tab's first row, up to the shown news. */
    private static NewsDetailAct openFromTab(String category, String tab) {
        NewsListAct list = openCategory(category);
        AppHost.clickText(list.findViewById(R.id.tabBar), tab);
        AppHost.run(100);
        firstRow(list).findViewById(R.id.view).performClick();
        return shown(AppHost.follow(NewsDetailAct.class));
    }

    /** Starts the screen from a site link as Android does: the link resolves through the manifest. */
    private static NewsDetailAct openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The link is resolved against the manifest's intent filters, as Android would resolve it
        // for a tapped link.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(NewsDetailAct.class.getName(), target.activityInfo.name);
        // The intent is made explicit, so buildActivity starts exactly the resolved screen; setup
        // then runs it through create, start and resume.
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(NewsDetailAct.class, view).setup().get();
    }

    private static NewsDetailAct shown(NewsDetailAct detail) {
        // The title stays empty until the news arrives, so a non-empty title marks the screen as
        // loaded.
        assertTrue("no news shown", AppHost.runUntil(() -> !text(detail, R.id.tvTitle).isEmpty(), 10000));
        AppHost.run(100);
        return detail;
    }

    private static View firstRow(NewsListAct list) {
        ViewPager pager = list.findViewById(R.id.pager);
        // instantiateItem returns the fragment already held for the current page.
        RecyclerView rows = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()))
                .getView().findViewById(R.id.rcNews);
        // This returns null when the first row is not laid out.
        return rows.getLayoutManager().findViewByPosition(0);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String html(NewsDetailAct detail) {
        WebView web = detail.findViewById(R.id.webview);
        // This reads the data of the most recent loadDataWithBaseURL call, which is the news page
        // the screen built.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String heading(int id) {
        for (JsonElement n : AppHost.server().getData().getAsJsonArray("news")) {
            if (n.getAsJsonObject().get("id").getAsInt() == id) {
                return n.getAsJsonObject().get("heading").getAsString();
            }
        }
        // An id missing from the seed fails the test here instead of returning null.
        throw new AssertionError("no news " + id);
    }

    /** The heading of the category's news at the index, newest first. */
    private static String newest(int category, int index) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement n : AppHost.server().getData().getAsJsonArray("news")) {
            if (n.getAsJsonObject().get("cat").getAsInt() == category) {
                list.add(n.getAsJsonObject());
            }
        }
        // Sorting by ageHours ascending puts the smallest age, the newest item, first. An index
        // beyond the category's size throws.
        list.sort(Comparator.comparing((JsonObject n) -> n.get("ageHours").getAsDouble()));
        return list.get(index).get("heading").getAsString();
    }

    private static JsonObject news(String heading) {
        for (JsonElement n : AppHost.server().getData().getAsJsonArray("news")) {
            // The first item with that heading wins, so duplicate headings in the seed would all
            // map to one item.
            if (n.getAsJsonObject().get("heading").getAsString().equals(heading)) {
                return n.getAsJsonObject();
            }
        }
        throw new AssertionError("no news " + heading);
    }
}
