/*
 * Tests SettingAct, reached through the slide menu's second item, and checks each setting where
 * its effect shows. That means switches after a reopen and in preferences, and the font size in a
 * news article's HTML. It also covers the cache screen with a file written into the cache
 * directory, the category order on a new home screen, and the province saved on the stub server.
 * Dialogs are taken from ShadowDialog and worked by clicks, while drags and picker turns are
 * simulated so the app's own listeners run. The category test restores the server's order in
 * finally, since that order is stored per device on the server.
 */
package com.jalnevik;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.NewsDetailAct;
import com.jalnevik.activities.SettingAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void notificationSwitchesAreKept() {
        MainActivity home = AppHost.startApp();
        SettingAct settings = openSettings(home);
        // Before any change the profile ring is drawn in the very light gray.
        assertEquals(settings.getColor(R.color.grayVeryLight), AppHost.ringColour(settings.findViewById(R.id.profileView)));
        settings.findViewById(R.id.llSetting1).performClick();
        // Rows 1 and 3 turn off notifications and vibration; the sound switch is not touched and
        // stays on.
        settings.findViewById(R.id.llSetting3).performClick();

        // A second settings screen reads the values back, so they were stored and not only shown.
        SettingAct again = openSettings(home);
        assertFalse(((SwitchCompat) again.findViewById(R.id.scGetNotif)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.scNotifSound)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.scNotifVibration)).isChecked());
        assertFalse(application.preferences.getBoolean("getNotif"));
        assertFalse(application.preferences.getBoolean("notifVibration"));
    }

    @Test
    public void fontSizeDialogSetsTheNewsTextSizeAndOkWithoutMovingKeepsIt() {
        MainActivity home = AppHost.startApp();
        SettingAct settings = openSettings(home);
        settings.findViewById(R.id.llSetting5).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The picker is the third child of the dialog's container.
        NumberPicker picker = (NumberPicker) ((LinearLayout) dialog.findViewById(R.id.llContainer)).getChildAt(2);
        // a fresh install opens on the size the articles use, with its label
        assertEquals(2, picker.getValue());
        // Displayed values are indexed from the minimum value, so the lookup subtracts
        // getMinValue.
        assertEquals("متوسط", picker.getDisplayedValues()[picker.getValue() - picker.getMinValue()]);
        // the user turns the wheel to the last size, "خیلی بزرگ"
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker, "setValueInternal",
                ClassParameter.from(int.class, 4), ClassParameter.from(boolean.class, true));
        // setValueInternal with notify true fires the value-change listener as a real scroll
        // would, which the public setValue does not. The sample then shows the last size: its
        // pixel size divided by scaledDensity gives 17 sp.
        TextView sample = dialog.findViewById(R.id.tvSample);
        assertEquals(17f, sample.getTextSize() / sample.getResources().getDisplayMetrics().scaledDensity, 0.01);
        // OK applies the choice, so the article must use 19px text with a 29px line height.
        dialog.findViewById(R.id.tvOk).performClick();

        String html = newsHtml(home);
        assertTrue(html, html.contains("font-size: 19px;"));
        assertTrue(html, html.contains("line-height: 29px;"));

        // Reopened, the picker stands at the chosen size, and OK without moving keeps it.
        settings.findViewById(R.id.llSetting5).performClick();
        dialog = ShadowDialog.getLatestDialog();
        picker = (NumberPicker) ((LinearLayout) dialog.findViewById(R.id.llContainer)).getChildAt(2);
        // Reopened, the picker starts at 4, the value chosen last time, not the default 2.
        assertEquals(4, picker.getValue());
        dialog.findViewById(R.id.tvOk).performClick();
        // OK without moving the wheel keeps 19px instead of resetting the size.
        assertEquals("19px", application.preferences.getString("wvFSize"));
    }

    @Test
    public void fontDialogOnlyToastsTheChosenFont() {
        SettingAct settings = openSettings(AppHost.startApp());
        settings.findViewById(R.id.llSetting4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Whichever font is picked, OK only toasts its name and closes the dialog.
        dialog.findViewById(R.id.rb3).performClick();
        dialog.findViewById(R.id.tvOk).performClick();
        assertEquals("vazir", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cacheScreenShowsTheSizeAndClearsIt() throws Exception {
        SettingAct settings = openSettings(AppHost.startApp());
        File cached = new File(settings.getCacheDir(), "cached-page");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3 × 1024 × 1024 zero bytes, which the cache screen rounds to 3 MB.
            out.write(new byte[3 * 1024 * 1024]);
        }
        settings.findViewById(R.id.llSetting6).performClick();
        AppHost.run(300);
        assertTrue(AppHost.texts(settings.getWindow().getDecorView()).contains("مقدار فضای اشغال شده : 3 MB"));

        settings.findViewById(R.id.tvClean).performClick();
        AppHost.run(300);
        // Cleaning deletes the file, shows 0 MB and removes the clean button.
        assertFalse(cached.exists());
        List<String> texts = AppHost.texts(settings.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("0 MB"));
        assertNull(settings.findViewById(R.id.tvClean));
    }

    @Test
    public void emptyCacheOpensNoCacheScreen() {
        SettingAct settings = openSettings(AppHost.startApp());
        settings.findViewById(R.id.llSetting6).performClick();
        AppHost.run(300);
        // With nothing cached, no cache screen opens; a toast says the cache is empty instead.
        assertNull(settings.findViewById(R.id.tvClean));
        assertTrue(AppHost.lastToast().contains("حافظه موقت خالی \u200cمی\u200cباشد"));
    }

    @Test
    public void draggedCategoryOrderIsSavedAndTheHomeGridFollowsIt() throws Exception {
        SettingAct settings = openSettings(AppHost.startApp());
        settings.findViewById(R.id.llSetting7).performClick();
        AppHost.run(300);
        RecyclerView list = settings.findViewById(R.id.recyclerOrderCat);
        List<String> names = categoryNames();
        try {
            // Drags the first row onto the third.
            drag(list, 0, 2);
            settings.findViewById(R.id.tvSaveOrder).performClick();
            assertTrue(AppHost.runUntil(() -> "چینش دسته‌بندی‌ها بروز شد".equals(ShadowToast.getTextOfLatestToast()), 10000));

            List<String> expected = new ArrayList<>(names);
            // Moving index 0 to 2: for A, B, C, D the expected order is B, C, A, D.
            expected.add(2, expected.remove(0));
            MainActivity home = AppHost.startApp();
            AppHost.run(300);
            List<String> shown = new ArrayList<>();
            // Only category names count, each at its first appearance, so repeated labels
            // elsewhere on the home screen do not change the order.
            for (String text : AppHost.texts(home.getWindow().getDecorView())) {
                if (names.contains(text) && !shown.contains(text)) shown.add(text);
            }
            assertEquals(expected, shown);
        } finally {
            // Runs even after a failed assertion, since the changed order would stay on the
            // server.
            restoreOrder();
        }
    }

    @Test
    public void provinceRowPostsTheChoiceAndKeepsIt() {
        SettingAct settings = openSettings(AppHost.startApp());
        settings.findViewById(R.id.llSetting8).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.getRecyclerView();
        // Measuring and laying out the dialog's list creates its view holders without a real
        // window, so row 2 can be clicked.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        items.findViewHolderForAdapterPosition(2).itemView.performClick();
        JsonObject state = AppHost.server().getData().getAsJsonArray("states").get(2).getAsJsonObject();
        String name = state.get("name").getAsString();
        // The app keeps the province's name in preferences, while the server stores its id for
        // this device.
        assertTrue(AppHost.runUntil(() -> name.equals(application.preferences.getString("state")), 10000));
        assertEquals(state.get("id").getAsString(), AppHost.server().getDeviceState(application.preferences.getString("devid")));
    }

    @Test
    public void recreatedSettingsShowOneScreen() {
        SettingAct settings = openSettings(AppHost.startApp());
        SettingAct recreated = AppHost.controllerOf(settings).recreate().get();
        // After recreation the container holds a single child, not a second copy of the settings
        // screen.
        assertEquals(1, ((android.view.ViewGroup) recreated.findViewById(R.id.fragContainer)).getChildCount());
    }

    // ---------------------------------------------------------------- helpers

    private static SettingAct openSettings(MainActivity home) {
        home.findViewById(R.id.fiSlideMenu).performClick();
        home.findViewById(R.id.ni2).performClick();
        return AppHost.follow(SettingAct.class);
    }

    /** Opens the first news of the home slider and returns the HTML its web view shows. */
    private static String newsHtml(MainActivity home) {
        ViewPager pager = home.findViewById(R.id.slider_pager);
        pager.getChildAt(0).performClick();
        NewsDetailAct detail = AppHost.follow(NewsDetailAct.class);
        WebView web = detail.findViewById(R.id.webview);
        // Waits until the web view has been given HTML through loadDataWithBaseURL.
        assertTrue(AppHost.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** A long press on one row, a move down over the others and a release, as a finger does. */
    private static void drag(RecyclerView list, int from, int to) {
        View row = list.getChildAt(from);
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger starts at the row's center and ends 2 px inside the target row's bottom edge.
        float end = list.getChildAt(to).getBottom() - 2;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout starts the drag before any move is sent.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
        // Ten moves 20 ms apart carry the finger evenly from the start to end.
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, end, 0));
        AppHost.run(300);
    }

    private static List<String> categoryNames() {
        List<String> names = new ArrayList<>();
        for (JsonElement c : AppHost.server().getData().getAsJsonArray("categories")) {
            names.add(c.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /** Posts the seed order for this device, as the app does, so other tests see the server's own order. */
    private static void restoreOrder() throws Exception {
        List<String> ids = new ArrayList<>();
        for (JsonElement c : AppHost.server().getData().getAsJsonArray("categories")) {
            ids.add(c.getAsJsonObject().get("id").getAsString());
        }
        // Ids a, b, c are sent as the ordering [a,b,c], together with this device's token and
        // devid.
        String body = "token=" + URLEncoder.encode(application.preferences.getString("tkn"), "UTF-8")
                + "&devid=" + URLEncoder.encode(application.preferences.getString("devid"), "UTF-8")
                + "&ordering=" + URLEncoder.encode("[" + String.join(",", ids) + "]", "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(application.preferences.getString("baseUrl") + "/tile-order").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test from within its finally block.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
