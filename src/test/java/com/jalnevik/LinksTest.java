/*
 * Robolectric tests that tap links on the home drawer, the home tiles and the contact screen. Each
 * test checks the intent a tap starts: its action, its data address and, where the app aims at one
 * app, its package. expectView does the tap and the common view-intent checks and returns the
 * intent for further checks. The last test registers one browser activity and turns on activity
 * checking, so intents no app handles fail and the app's fallbacks run. The second test trims the
 * server's categories to six and puts the rest back afterwards.
 */
package com.jalnevik;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.jalnevik.activities.ContactUs;
import com.jalnevik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Test
    public void drawerAndTileLinksSendTheirViewIntents() {
        MainActivity home = AppHost.startApp();
        // Running 500 ms lets the home screen finish loading before links are tapped.
        AppHost.run(500);

        expectView(home.findViewById(R.id.ni5), "http://www.parsine.com/");
        expectView(home.findViewById(R.id.ni6), "https://t.me/parsinehnews");
        expectView(home.findViewById(R.id.ni7), "http://www.parsine.com/fa/about");

        // Drawer item 16 asks for the Bazaar details page of this app's id with ACTION_EDIT,
        // limited to the Bazaar package.
        home.findViewById(R.id.ni16).performClick();
        Intent store = AppHost.nextStarted();
        assertEquals(Intent.ACTION_EDIT, store.getAction());
        assertEquals("bazaar://details?id=" + BuildConfig.APPLICATION_ID, store.getDataString());
        assertEquals("com.farsitel.bazaar", store.getPackage());

        expectView(AppHost.tile(home, "وب سایت ما"), "http://www.news-two.example/");
        // Tapping the website tile must also leave "-200" under "selectedId" in the preferences.
        assertEquals("-200", application.preferences.getString("selectedId"));
    }

    @Test
    public void channelAndAboutTilesOpenTheirPages() {
        // with six categories the home screen shows every local tile, these two too
        JsonArray categories = AppHost.server().getData().getAsJsonArray("categories");
        List<JsonElement> removed = new ArrayList<>();
        while (categories.size() > 6) removed.add(categories.remove(6));
        try {
            MainActivity home = AppHost.startApp();
            AppHost.run(500);
            expectView(AppHost.tile(home, "کانال تلگرام"), "https://t.me/parsinehnews");
            expectView(AppHost.tile(home, "درباره ما"), "http://www.news-two.example/fa/about");
        } finally {
            removed.forEach(categories::add);
        }
    }

    @Test
    public void contactScreenLinksSendTheirIntents() {
        ContactUs contact = openContact();

        expectView(contact.findViewById(R.id.imgSite), "http://news-portal.example/");
        expectView(contact.findViewById(R.id.tvWebsite), "http://news-portal.example/");
        expectView(contact.findViewById(R.id.imgTelegram), "https://telegram.me/news_channel_one");
        // With Instagram assumed present, the "_u" profile address is aimed at the Instagram
        // package.
        Intent instagram = expectView(contact.findViewById(R.id.imgInstagram), "http://instagram.com/_u/news.page.one/");
        assertEquals("com.instagram.android", instagram.getPackage());
        expectView(contact.findViewById(R.id.imgTelegramUser), "https://telegram.me/support_account_one/");

        contact.findViewById(R.id.tvEmail).performClick();
        Intent email = AppHost.nextStarted();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        // The mail intent is ACTION_SEND of type message/rfc822 with the app's email as its only
        // recipient; 300 ms later the screen shows the emailSending text.
        assertArrayEquals(new String[]{contact.getString(R.string.appEmail)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        AppHost.run(300);
        assertTrue(AppHost.texts(contact.getWindow().getDecorView()).contains(contact.getString(R.string.emailSending)));
    }

    @Test
    public void missingAppsFallBackToTheWebOrSayWhy() {
        ContactUs contact = openContact();
        // the device has a browser, and no Instagram, mail or Bazaar app
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        // checkActivities(true) makes starting an intent fail when no registered activity handles
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // Without the Instagram app, the profile opens as a plain web address, without "_u" and
        // with no package, and is handled by the browser.
        Intent instagram = expectView(contact.findViewById(R.id.imgInstagram), "http://instagram.com/news.page.one/");
        assertNull(instagram.getPackage());

        contact.findViewById(R.id.tvEmail).performClick();
        AppHost.run(300);
        // With no mail app, the screen shows the noEmailApp text instead.
        assertTrue(AppHost.texts(contact.getWindow().getDecorView()).contains(contact.getString(R.string.noEmailApp)));

        contact.findViewById(R.id.fiBack).performClick();
        // The home screen is started again to reach drawer item 16; without Bazaar installed, a
        // toast says so.
        MainActivity home = AppHost.startApp();
        home.findViewById(R.id.ni16).performClick();
        assertEquals("اپلیکیشن بازار بر روی دستگاه شما نصب نمی‌باشد", ShadowToast.getTextOfLatestToast());
    }

    private static ContactUs openContact() {
        MainActivity home = AppHost.startApp();
        home.findViewById(R.id.ni9).performClick();
        return AppHost.follow(ContactUs.class);
    }

    /** Taps the view and checks that the app asked to view the address. */
    private static Intent expectView(View view, String address) {
        assertNotNull(view);
        view.performClick();
        Intent intent = AppHost.nextStarted();
        // A null intent means the tap started nothing, and the assertion fails with that message.
        assertNotNull("nothing was started", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
        return intent;
    }
}
