package com.jalnevik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.SplashAct;
import com.jalnevik.widgets.MyBox;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests and the run example, and no more: runs the stub news server,
 * turns the main looper while the app's requests come back, and starts each activity the app asks
 * for, as Android would.
 */
public final class AppHost {

    /** The loopback port that R.string.baseURL names. */
    public static final int PORT = 18080;

    private AppHost() {
    }

    public static NewsServer server() {
        return NewsServer.start(PORT);
    }

    /** Turns the main looper until the condition holds; false when the time runs out first. */
    public static boolean runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Turns the main looper for a while, e.g. to let a request that should change nothing come back. */
    public static void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** The next activity the app asked to start, waiting for the ask; null when none came. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        return next[0];
    }

    /** Waits for the app to ask for an activity of the given class and starts it from that intent. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent next = nextStarted();
        assertNotNull("no activity was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Starts the activity the app asked for, then takes it to the background (home key) and back
     * before the main looper turns once, so the requests it sent at its start are still in flight
     * while it is stopped.
     */
    public static <T extends Activity> ActivityController<T> followLeavingAtOnce(Class<T> type) {
        Intent next = nextStarted();
        assertNotNull("no activity was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return leaveAndReturn(Robolectric.buildActivity(type, next).create().start().postCreate(null).resume());
    }

    /** Takes the screen to the background (home key) and back, with no turn of the main looper between. */
    public static <T extends Activity> ActivityController<T> leaveAndReturn(ActivityController<T> screen) {
        return screen.pause().stop().restart().resume().visible();
    }

    /** Starts the app as the launcher does (SplashAct) against the stub server, up to the home screen. */
    public static MainActivity startApp() {
        server();
        // As on a device, which Robolectric is not by itself: the device has an ANDROID_ID, and the
        // manifest's providers (Picasso's, which Picasso.get() needs) are installed at the start.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalnevik.com.squareup.picasso");
        Robolectric.buildActivity(SplashAct.class).setup();
        return follow(MainActivity.class);
    }

    /** The texts of the last toast the app showed (its custom view), empty when none. */
    public static List<String> lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? new ArrayList<>() : texts(toast.getView());
    }

    /** The texts of the visible text views under the root, in tree order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The clickable frame of the home screen's tile that shows the label. */
    public static View tile(MainActivity home, String label) {
        MyBox box = box(home.getWindow().getDecorView(), label);
        assertNotNull("no home tile " + label, box);
        return clickableFrame(box);
    }

    private static MyBox box(View view, String label) {
        if (view instanceof MyBox && texts(view).contains(label)) {
            return (MyBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MyBox found = box(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** MyBox may hold two inflated frames; only the newer one has the click listener. */
    private static View clickableFrame(View view) {
        if (view.getId() == R.id.fl && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableFrame(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown list dialog (material-dialogs) with items, the newest first; null when none. */
    public static MaterialDialog listDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof MaterialDialog && dialog.isShowing() && ((MaterialDialog) dialog).getItems() != null) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    /** Taps the row that shows the text in the list dialog. */
    public static void chooseItem(MaterialDialog dialog, String text) {
        tapRow(dialog.getRecyclerView(), text);
    }

    /** Taps the row of the list that shows the text, laying the list out first when it is not yet. */
    public static void tapRow(RecyclerView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        if (list.getChildCount() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 480, list.getMeasuredHeight());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " is not in the list: " + texts(list));
    }

    /**
     * Taps the visible text as a user would: clicks the nearest view, from the text view up, that
     * takes clicks. Fails when no visible text view under the root shows exactly that text.
     */
    public static void clickText(View root, String text) {
        View view = viewWithText(root, text);
        assertNotNull("\"" + text + "\" is not on the screen", view);
        while (!view.isClickable() && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Taps a list row (a touch down and up on its middle), for lists that listen to touches on the
     * list. The clock first moves on past the double-tap time, as between a user's taps.
     */
    public static void tapRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " is not shown", row);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first visible text view under the root that shows exactly this text; null when none. */
    public static TextView viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Scrolls the list to the row at position, as the user would, and returns the row's view; null
     * when it shows none. Scrolls again while the row is not shown, as rows above it may still grow
     * (a picture coming in) and push it out.
     */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        runUntil(() -> {
            if (list.findViewHolderForAdapterPosition(position) != null) {
                return true;
            }
            list.scrollToPosition(position);
            return false;
        }, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The texts of every row of the list, scrolling it from the first row to the last. */
    public static List<List<String>> rowTexts(RecyclerView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            rows.add(row == null ? new ArrayList<>() : texts(row));
        }
        return rows;
    }

    /** The colour of the ring drawn round a profile view's picture. */
    public static int ringColour(View profile) {
        View picture = profile.findViewById(R.id.profile_image);
        Canvas canvas = new Canvas(Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888));
        picture.draw(canvas);
        return shadowOf(canvas).getDrawnCircle(0).paint.getColor();
    }

    /** The server's news item with this id. */
    public static JsonObject news(String id) {
        for (JsonElement n : server().getData().getAsJsonArray("news"))
            if (n.getAsJsonObject().get("id").getAsString().equals(id)) return n.getAsJsonObject();
        throw new AssertionError("no news " + id);
    }

    /** The name of the server's category that holds this news item. */
    public static String category(JsonObject news) {
        for (JsonElement c : server().getData().getAsJsonArray("categories"))
            if (c.getAsJsonObject().get("id").getAsInt() == news.get("cat").getAsInt()) return c.getAsJsonObject().get("name").getAsString();
        throw new AssertionError("no category");
    }

    /** The first view with the id under root whose texts include text. */
    public static View withText(View root, int id, String text) {
        if (root.getId() == id && texts(root).contains(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) return found;
            }
        return null;
    }

    /** The controller that started the screen (e.g. the home screen of startApp), to leave and return or recreate it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controllerOf(T screen) {
        return (ActivityController<T>) org.robolectric.util.ReflectionHelpers.getField(shadowOf(screen), "controller");
    }
}
