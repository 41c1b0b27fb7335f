/*
 * Robolectric tests of push handling: Firebase data messages through the FMS service, custom
 * payloads through the Pushe listener, push-token registration through the regOns service, and the
 * settings that turn news pushes off. Notifications are read by id from the shadow
 * NotificationManager through awaitNotification, which polls, and a tap is simulated by building
 * the activity that a notification's content intent names. Much of what is checked is state in
 * application.preferences: the "pushNews" and "fvdNews" lists, "<id>favState" and "<id>pushState"
 * flags, and "fcmTkn", "registeredOnServer" and "devid".
 */
package com.jalnevik;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import co.ronash.pushe.Pushe;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.NewsDetailAct;
import com.jalnevik.activities.SettingAct;
import com.jalnevik.activities.SplashAct;
import com.jalnevik.services.regOns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void firebaseDataMessageShowsABigPictureNotificationThatOpensTheNews() throws Exception {
        AppHost.startApp();
        JsonObject news = AppHost.news("502");
        // The picture URL points at the fake server's "/pics/" path, so the app can download it.
        String picture = AppHost.server().getBaseUrl() + "/pics/" + news.get("picture").getAsString();
        Robolectric.setupService(FMS.class).onMessageReceived(dataMessage("502", "خبر فوری", picture, "متن اعلان"));

        // Firebase messages are posted under notification id 100, whatever the news id.
        Notification notification = awaitNotification(100);
        assertEquals("خبر فوری", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("متن اعلان", notification.extras.getString(Notification.EXTRA_TEXT));
        // A Bitmap in EXTRA_PICTURE shows the picture was fetched and set on a big-picture
        // notification.
        assertTrue(notification.extras.get(Notification.EXTRA_PICTURE) instanceof Bitmap);

        NewsDetailAct detail = open(notification);
        // A notification built from a Firebase message opens the detail with the "fromList"
        // action.
        assertEquals("fromList", detail.getIntent().getAction());
        String heading = news.get("heading").getAsString();
        assertTrue(AppHost.runUntil(() -> AppHost.texts(detail.getWindow().getDecorView()).contains(heading), 10000));
    }

    @Test
    public void firebaseDataMessageWithoutPictureShowsAPlainNotification() throws Exception {
        AppHost.startApp();
        // An empty picture gives a plain notification.
        Robolectric.setupService(FMS.class).onMessageReceived(dataMessage("501", "خبر", "", "متن"));
        Notification notification = awaitNotification(100);
        assertEquals("خبر", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // The content intent carries the news id as its "newsId" extra.
        assertEquals("501", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("newsId"));
    }

    @Test
    public void startRegistersThePushTokenOnceTheServerAcceptsIt() {
        AppHost.startApp();
        // The token the app itself reads, to compare with what it hands to regOns.
        String token = FirebaseInstanceId.getInstance().getToken();
        Intent start = startedService(regOns.class);
        assertNotNull("regOns was not started", start);
        // The app passes the token to regOns in the "fcmTkn" extra.
        assertEquals(token, start.getStringExtra("fcmTkn"));

        // Runs the service as the system would, with flags 0 and start id 1.
        Robolectric.buildService(regOns.class, start).create().startCommand(0, 1);
        // The token is kept only after the server accepts it, so this waits on the server's
        // answer.
        assertTrue(AppHost.runUntil(() -> token.equals(application.preferences.getString("fcmTkn")), 10000));
        assertTrue(application.preferences.getBoolean("registeredOnServer"));
        // The server keeps the token under the device id the app stored as "devid".
        assertEquals(token, AppHost.server().getPushId(application.preferences.getString("devid")));

        // The kept token is not registered again on the next start.
        AppHost.startApp();
        // startedService drained the queue earlier, so only this start's requests are seen, and
        // none of them is for regOns.
        assertNull(startedService(regOns.class));
    }

    @Test
    public void pusheNewsPayloadShowsTheCustomNotificationWithItsFavouriteButton() throws Exception {
        AppHost.startApp();
        JsonObject news = AppHost.news("503");
        // A news payload is shown under the news id as notification id, here 503.
        Pushe.getNotificationListener().onCustomContentReceived(payload("503", "news"));

        Notification notification = awaitNotification(503);
        Context app = RuntimeEnvironment.getApplication();
        // The expanded RemoteViews are inflated into a throwaway parent so their texts can be
        // read.
        View expanded = notification.bigContentView.apply(app, new FrameLayout(app));
        assertTrue(AppHost.texts(expanded).contains(news.get("heading").getAsString()));
        assertNotNull(notification.sound);
        assertNotNull(notification.vibrate);
        // The fetched news is kept in the "pushNews" list under its id.
        assertTrue(application.preferences.getLst("pushNews").containsKey("503"));

        // The button's tap, as the system delivers it: a copy of the kept intent, through a Parcel.
        PendingIntent favourite = PendingIntent.getBroadcast(app, 503, new Intent(app.getString(R.string.favNews)),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE returns null unless a pending intent with request code 503 and the
        // favourite action already exists, so non-null proves the notification registered one for
        // this news.
        assertNotNull(favourite);
        Parcel parcel = Parcel.obtain();
        // Going through a Parcel hands the receiver a copy, so it sees only what survives
        // parceling.
        shadowOf(favourite).getSavedIntent().writeToParcel(parcel, 0);
        // The parcel is rewound before it is read back.
        parcel.setDataPosition(0);
        app.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
        AppHost.run(200);
        // The tap sets "<id>favState" and adds the news, with its lead from the server, to
        // "fvdNews".
        assertTrue(application.preferences.getBoolean("503favState"));
        assertTrue(application.preferences.getLst("fvdNews").containsKey("503"));
        assertEquals(news.get("lead").getAsString(), application.preferences.getLst("fvdNews").get("503").getNewsLead());

        NewsDetailAct detail = open(notification);
        // A notification built from a Pushe payload opens the detail with the "notifNews" action.
        assertEquals("notifNews", detail.getIntent().getAction());
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains(news.get("heading").getAsString()));
    }

    @Test
    public void settingsSwitchedOffStopNewsPushesButNotLinksAndSilenceThem() throws Exception {
        MainActivity home = AppHost.startApp();
        // Opens the slide menu, whose item ni2 leads to the settings screen.
        home.findViewById(R.id.fiSlideMenu).performClick();
        home.findViewById(R.id.ni2).performClick();
        SettingAct settings = AppHost.follow(SettingAct.class);
        // The three taps switch settings off; the asserts below show their combined effect on news
        // pushes, links, sound and vibration.
        settings.findViewById(R.id.llSetting1).performClick();
        settings.findViewById(R.id.llSetting2).performClick();
        settings.findViewById(R.id.llSetting3).performClick();

        Pushe.getNotificationListener().onCustomContentReceived(payload("504", "news"));
        JSONObject link = payload("77", "link");
        // A link payload carries its URL inside "notification_data".
        link.getJSONObject("notification_data").put("url", "http://www.newsportal.example/page");
        Pushe.getNotificationListener().onCustomContentReceived(link);

        // The link push is still shown, under its payload id 77, but with no sound and no
        // vibration.
        Notification shown = awaitNotification(77);
        assertNull(shown.sound);
        assertNull(shown.vibrate);
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        // Tapping it opens the URL through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("http://www.newsportal.example/page", opens.getDataString());
        // the news push is fetched and kept, but not shown
        assertTrue(AppHost.runUntil(() -> application.preferences.getLst("pushNews").containsKey("504"), 10000));
        AppHost.run(300);
        // A further 300 ms gives the app time to post it, so a null here means it was never shown.
        assertNull(manager().getNotification(504));
    }

    @Test
    public void newsPushesOneAfterAnotherFavouriteTheirOwnNewsAndSoundOffTheMainThread() throws Exception {
        AppHost.startApp();
        // the device's policy for the main thread: no network there
        StrictMode.ThreadPolicy device = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeathOnNetwork().build();
        StrictMode.setThreadPolicy(device);
        try {
            Pushe.getNotificationListener().onCustomContentReceived(payload("503", "news"));
            Notification first = awaitNotification(503);
            Pushe.getNotificationListener().onCustomContentReceived(payload("504", "news"));
            Notification second = awaitNotification(504);
            // The policy is unchanged after both pushes, so the app did not loosen it to do its
            // work.
            assertEquals(device.toString(), StrictMode.getThreadPolicy().toString());
            // The second news push plays the default notification sound.
            assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, second.sound);

            Context app = RuntimeEnvironment.getApplication();
            // The favourite button in 504's expanded view must favourite 504 only, not the earlier
            // 503.
            second.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.llFavNotif).performClick();
            AppHost.run(200);
            assertTrue(application.preferences.getLst("fvdNews").containsKey("504"));
            assertFalse(application.preferences.getLst("fvdNews").containsKey("503"));
            // The first notification's button still favourites its own news after the second push
            // was posted.
            first.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.llFavNotif).performClick();
            AppHost.run(200);
            assertTrue(application.preferences.getLst("fvdNews").containsKey("503"));
        } finally {
            // Restores a permissive policy so later tests are not killed by it.
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        }
    }

    @Test
    public void newsPushBeforeTheHomeScreenEverShowedIsKept() throws Exception {
        // the app was opened once and left on its splash, before the home screen showed
        AppHost.server();
        Robolectric.buildActivity(SplashAct.class).setup();
        // The splash asked to start its next screen, which is never built, so the home screen
        // never shows.
        assertNotNull(AppHost.nextStarted());
        Pushe.getNotificationListener().onCustomContentReceived(payload("503", "news"));
        // The push is marked by "<id>pushState" and kept in "pushNews" even so.
        assertTrue(AppHost.runUntil(() -> application.preferences.getBoolean("503pushState"), 10000));
        assertTrue(application.preferences.getLst("pushNews").containsKey("503"));
    }

    // ---------------------------------------------------------------- helpers

    /** The data message the Firebase console sends: one value, a JSON string whose news id key is empty. */
    private static RemoteMessage dataMessage(String id, String title, String picture, String message) throws Exception {
        // The news id goes under an empty-string key, beside the title, picture and message.
        String json = new JSONObject().put("", id).put("title", title).put("picture", picture).put("message", message).toString();
        return new RemoteMessage(Collections.singletonMap("message", json));
    }

    private static JSONObject payload(String id, String type) throws Exception {
        // The payload id becomes the notification id; type picks the news or the link path, and
        // the other fields are fixed.
        return new JSONObject().put("id", id).put("notification_data", new JSONObject()
                .put("type", type).put("title", "عنوان اعلان").put("cat", "دسته").put("date", "1397/01/01").put("image", ""));
    }

    private static ShadowNotificationManager manager() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Notification awaitNotification(int id) {
        // Polls for up to 10 s and names the missing id on failure.
        assertTrue("no notification " + id, AppHost.runUntil(() -> manager().getNotification(id) != null, 10000));
        return manager().getNotification(id);
    }

    /** The user taps the notification: the activity of its content intent starts. */
    private static NewsDetailAct open(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // The content intent must target NewsDetailAct before the activity is built from it.
        assertEquals(NewsDetailAct.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewsDetailAct.class, intent).setup().get();
    }

    /** The last start of the given service the app asked for since the last call, or null. */
    private static Intent startedService(Class<?> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent found = null;
        // getNextStartedService consumes the queue, so this loop drains every pending start and
        // keeps the last match for the type.
        for (Intent next; (next = app.getNextStartedService()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found = next;
        }
        return found;
    }
}
