/*
 * Robolectric tests of the prices screen, reached from a home tile or the home currency ticker.
 * Each test starts the app through AppHost, follows the click into PricesAct and polls until each
 * tab page shows the texts that expected() rebuilds from the fake server's "prices" data. page and
 * pageView find a page by its fragment's "type" argument, so a page not yet built reads as empty
 * and the polling simply continues. The last test holds the server's lock so answers arrive only
 * after the screen was left and returned to.
 */
package com.jalnevik;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.PricesAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Prices (home tile 2200 or the currency ticker): four pages by type, each with its groups. */
@RunWith(RobolectricTestRunner.class)
public class PricesTest {

    /**
     * The home tile's label; the tests click its parent view, which is the part that takes the
     * click.
     */
    private static final String TILE = "آخرین قیمت‌ها";
    /**
     * Both the keys under the server's "prices" object and the "type" argument each page fragment
     * carries.
     */
    private static final String[] TYPES = {"mobile", "car", "gold", "currency"};

    @Test
    public void fourPagesShowTheirGroupsFromTheServer() {
        MainActivity home = AppHost.startApp();
        ((View) AppHost.viewWithText(home.getWindow().getDecorView(), TILE).getParent()).performClick();
        // The activity the tile click started, brought up so its views can be read.
        PricesAct prices = AppHost.follow(PricesAct.class);

        TabLayout tabs = prices.findViewById(R.id.tlPrices);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // Tabs in this exact order; a missing, extra or reordered tab fails here.
        assertEquals(Arrays.asList("موبایل", "خودرو", "طلا و سکه", "ارز"), titles);
        // Opened from the tile, the pager starts on index 3, the last (currency) tab.
        assertEquals(3, ((ViewPager) prices.findViewById(R.id.pricesPager)).getCurrentItem());

        JsonObject data = AppHost.server().getData().getAsJsonObject("prices");
        for (String type : TYPES) {
            List<String> expected = expected(type, data.get(type));
            // containsAll ignores order and extra texts, so only the expected titles and
            // first-group rows must be on screen within the 20 s.
            assertTrue(type + " shows " + expected, AppHost.runUntil(() -> page(prices, type).containsAll(expected), 20000));
        }

        // with the first group open, one tap opens a closed group and the next closes it
        List<Map.Entry<String, JsonElement>> groups = new ArrayList<>(data.getAsJsonObject("mobile").entrySet());
        // The first row of the second mobile group, which starts collapsed, so this row is not on
        // the page before the first tap.
        String row = groups.get(1).getValue().getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString();
        // First pass taps the group and expects the row shown; the second tap on the same title
        // expects it gone.
        for (boolean open : new boolean[]{true, false}) {
            AppHost.clickText(pageView(prices, "mobile"), groups.get(1).getKey());
            // One second of main-looper time lets the expand or collapse finish before the texts
            // are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(open, page(prices, "mobile").contains(row));
        }
    }

    @Test
    public void theHomeCurrencyTickerOpensThePricesOnTheCurrencyPage() {
        MainActivity home = AppHost.startApp();
        View ticker = home.findViewById(R.id.viewPagerFooterCurrency);
        // The ticker only turns visible once its data is in, so it is awaited before the click.
        assertTrue(AppHost.runUntil(() -> ticker.getVisibility() == View.VISIBLE, 20000));
        ticker.performClick();
        PricesAct prices = AppHost.follow(PricesAct.class);

        ViewPager pager = prices.findViewById(R.id.pricesPager);
        // Checks the current page by its title rather than its index.
        assertEquals("ارز", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        List<String> expected = expected("currency", AppHost.server().getData().getAsJsonObject("prices").get("currency"));
        assertTrue(AppHost.runUntil(() -> page(prices, "currency").containsAll(expected), 20000));
    }

    @Test
    public void pagesLeftWhileLoadingAreShownOnReturn() {
        MainActivity home = AppHost.startApp();
        ((View) AppHost.viewWithText(home.getWindow().getDecorView(), TILE).getParent()).performClick();
        // The intent the tile click asked to start, so the activity can be built by hand inside
        // the lock below.
        Intent next = AppHost.nextStarted();
        PricesAct prices;
        // the pages ask for their prices once laid out; the server (its answers wait on its lock)
        // answers only once the screen has been left and returned to
        synchronized (AppHost.server()) {
            // Requests made during setup and while away block on the server's monitor until this
            // block exits, which happens only after leaveAndReturn has brought the screen back.
            prices = AppHost.leaveAndReturn(Robolectric.buildActivity(PricesAct.class, next).setup()).get();
        }
        JsonObject data = AppHost.server().getData().getAsJsonObject("prices");
        for (String type : TYPES) {
            List<String> expected = expected(type, data.get(type));
            assertTrue(type + " shows " + expected, AppHost.runUntil(() -> page(prices, type).containsAll(expected), 20000));
        }
        // Once every page has filled after the return, the latest dialog the app showed must no
        // longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The texts on the page of the given type. */
    private static List<String> page(PricesAct prices, String type) {
        View view = pageView(prices, type);
        // A page without a view yet gives an empty list, which lets runUntil keep polling instead
        // of throwing.
        return view == null ? new ArrayList<>() : AppHost.texts(view);
    }

    private static View pageView(PricesAct prices, String type) {
        for (Fragment fragment : prices.getSupportFragmentManager().getFragments()) {
            // Fragments without arguments are skipped; the first fragment with a matching type and
            // a created view wins.
            if (fragment.getArguments() != null && type.equals(fragment.getArguments().getString("type"))
                    && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * What the page of a type shows of the server's data: each group's title, and the rows of the
     * first group (the others start collapsed), with prices as the server writes them.
     */
    private static List<String> expected(String type, JsonElement list) {
        List<String> out = new ArrayList<>();
        // The currency page has no groups: one fixed title, then each row's name, price and
        // change.
        if (type.equals("currency")) {
            out.add("ارز");
            addRows(out, list, "couname", "pricemoney", "changeDiff");
            return out;
        }
        boolean first = true;
        for (Map.Entry<String, JsonElement> group : list.getAsJsonObject().entrySet()) {
            // A gold-page group keyed "gold" is titled with the fixed text; every other group
            // shows its key as is.
            out.add(type.equals("gold") && group.getKey().equals("gold") ? "طلا" : group.getKey());
            // Only the first group's rows are expected, since later groups start collapsed; first
            // turns false after the first pass.
            if (first) {
                if (type.equals("car")) {
                    addRows(out, group.getValue(), "name", "comPrice", "price");
                } else if (type.equals("gold")) {
                    addRows(out, group.getValue(), "name", "price", "change");
                } else {
                    addRows(out, group.getValue(), "name", "price");
                }
            }
            first = false;
        }
        return out;
    }

    private static void addRows(List<String> out, JsonElement rows, String... keys) {
        // US symbols give comma grouping, so 1234567 becomes "1,234,567" whatever the default
        // locale is.
        DecimalFormat grouped = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));
        for (JsonElement row : rows.getAsJsonArray()) {
            for (String key : keys) {
                JsonElement value = row.getAsJsonObject().get(key);
                // Values the server sends as strings are expected exactly as sent.
                if (!value.getAsJsonPrimitive().isNumber()) {
                    out.add(value.getAsString());
                    continue;
                }
                long number = value.getAsLong();
                // Only keys starting with "change" get a plus: "changeDiff" 250 gives "+250",
                // "price" 250 gives "250", and any -1500 gives "-1,500".
                String sign = number < 0 ? "-" : number > 0 && key.startsWith("change") ? "+" : "";
                // Zero is always "0" with no sign.
                out.add(number == 0 ? "0" : sign + grouped.format(Math.abs(number)));
            }
        }
    }
}
