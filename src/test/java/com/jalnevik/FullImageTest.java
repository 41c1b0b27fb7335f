/*
 * Robolectric tests for the full-image screen, reached from the detail screen of news item "505"
 * by tapping either a gallery picture or the main picture. They check the pager's position and
 * page count, the title, the single image loaded from the test server, and the download flow
 * through DownloadManager. Each test starts the app through AppHost, and openDetail waits until
 * the server's heading is shown. The download helper taps download, confirms the alert and returns
 * the one new request. The LegacyStorageRequest shadow, installed for the class by @Config, lets
 * that request target a public folder with a custom name, so the test can check the images-folder
 * path.
 */
package com.jalnevik;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnevik.activities.NewsDetailAct;
import com.jalnevik.activities.fullImageViewAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullImageTest.LegacyStorageRequest.class)
public class FullImageTest {

    /** A picture news item with three gallery pictures. */
    private static final String NEWS = "505";

    @Test
    public void galleryPictureOpensInThePagerAndDownloadsIntoTheImagesFolder() {
        AppHost.startApp();
        // Granting the storage permission here lets the download go ahead; the third test leaves
        // it ungranted and expects the permission dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewsDetailAct detail = openDetail(NEWS);
        String heading = AppHost.news(NEWS).get("heading").getAsString();
        ViewGroup gallery = detail.findViewById(R.id.llGallery);
        // The gallery is filled only after the item has loaded, so the test waits up to 10000 ms
        // for all three pictures before tapping one.
        assertTrue(AppHost.runUntil(() -> gallery.getChildCount() == 3, 10000));

        // Tapping index 1, the second of three pictures, must open the pager on page 1.
        gallery.getChildAt(1).performClick();
        fullImageViewAct full = AppHost.follow(fullImageViewAct.class);
        ViewPager pager = full.findViewById(R.id.vpImages);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(heading, ((TextView) full.findViewById(R.id.tvTitle)).getText().toString());

        // The file is named after the heading plus ".jpg"; openDetail asserts the heading has no
        // "/", so it stays a single path part.
        DownloadManager.Request first = download(full, heading);
        assertEquals(galleryUrl("g505-2.jpg"), shadowOf(first).getUri().toString());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(imagesFolder()), heading + ".jpg"),
                new File(shadowOf(first).getDestination().getPath()));
        // The first download tells where to follow it.
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("روند دانلود فایل را در نوار اعلانات(نوتیفیکیشن) مشاهده نمایید."));

        // Paged on, the download takes the picture shown; later downloads only toast.
        pager.setCurrentItem(2);
        // After moving to page 2 the request points at g505-3.jpg, so the download follows the
        // page shown, not the picture first tapped.
        DownloadManager.Request second = download(full, heading);
        assertEquals(galleryUrl("g505-3.jpg"), shadowOf(second).getUri().toString());
        assertTrue(AppHost.lastToast().contains("درحال دانلود فایل"));

        // the indicator reads the page shown, then the count
        pager.setCurrentItem(0, false);
        // The indicator counts from one: page 0 of three reads "1/3".
        assertEquals("1/3", ((TextView) full.findViewById(R.id.tvIndicator)).getText().toString());
    }

    @Test
    public void mainPictureOpensAloneFromTheServer() {
        AppHost.startApp();
        NewsDetailAct detail = openDetail(NEWS);
        detail.findViewById(R.id.imgNewsPic).performClick();
        fullImageViewAct single = AppHost.follow(fullImageViewAct.class);
        // Opened from the main picture, the pager is hidden and the single image view is used; the
        // test takes the progress view pwSM turning GONE as the end of the load.
        assertEquals(View.GONE, single.findViewById(R.id.vpImages).getVisibility());
        assertTrue(AppHost.runUntil(() -> single.findViewById(R.id.pwSM).getVisibility() == View.GONE, 10000));
        assertNotNull(((ImageView) single.findViewById(R.id.tivSingleImage)).getDrawable());
        // The imgSrc extra is the server's "/pics/" address joined with the item's "picture"
        // field.
        assertEquals(AppHost.server().getBaseUrl() + "/pics/" + AppHost.news(NEWS).get("picture").getAsString(),
                single.getIntent().getStringExtra("imgSrc"));
    }

    @Test
    public void withoutStoragePermissionNothingIsDownloaded() {
        AppHost.startApp();
        NewsDetailAct detail = openDetail(NEWS);
        detail.findViewById(R.id.imgNewsPic).performClick();
        fullImageViewAct single = AppHost.follow(fullImageViewAct.class);
        // No permission is granted in this test, so tapping download must show the filePermission
        // text and hand no request to the DownloadManager.
        single.findViewById(R.id.fiDownload).performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(asked.getWindow().getDecorView()).contains(application.context.getString(R.string.filePermission)));
        assertEquals(0, shadowOf(downloads()).getRequestCount());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps download and confirms; returns the request handed to the DownloadManager. */
    private static DownloadManager.Request download(fullImageViewAct full, String title) {
        // Counting requests first lets the new one be read at index before; on the second call in
        // the first test, before is 1, the count must become 2 and request 1 is returned.
        int before = shadowOf(downloads()).getRequestCount();
        full.findViewById(R.id.fiDownload).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message must quote the title between « and ».
        assertTrue(shadowOf(confirm).getMessage().toString().contains("«" + title + "»"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running 200 ms lets the confirm click's work finish before the requests are counted.
        AppHost.run(200);
        assertEquals(before + 1, shadowOf(downloads()).getRequestCount());
        return shadowOf(downloads()).getRequest(before);
    }

    private static DownloadManager downloads() {
        return (DownloadManager) application.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static String imagesFolder() {
        // The folder is the app name and imagesPath joined by the file separator, taken below the
        // public external storage root.
        return application.context.getString(R.string.app_name) + File.separator + application.context.getString(R.string.imagesPath);
    }

    private static String galleryUrl(String file) {
        return AppHost.server().getBaseUrl() + "/gallery/" + file;
    }

    private static NewsDetailAct openDetail(String id) {
        NewsDetailAct detail = Robolectric.buildActivity(NewsDetailAct.class,
                new Intent(application.context, NewsDetailAct.class).setAction("fromList").putExtra("newsId", id)).setup().get();
        String heading = AppHost.news(id).get("heading").getAsString();
        assertTrue(AppHost.runUntil(() -> heading.contentEquals(((TextView) detail.findViewById(R.id.tvTitle)).getText()), 10000));
        // The heading doubles as a file name in the download check.
        assertFalse(heading.contains("/"));
        return detail;
    }

    /**
     * The device's part: the app targets API 25, so it keeps the legacy external storage, where
     * the platform makes a public folder of any name. Robolectric's request allows only the
     * standard folder names (Pictures, Download...) on every API 29+ device, as scoped storage does.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // The dirType is resolved against public external storage; a missing folder is
            // created, and if it can't be made an IllegalStateException names it.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IllegalStateException("Unable to create directory: " + dir);
            setDestinationFromBase(dir, subPath);
            // Returning the real request keeps the platform's builder-style chaining.
            return request;
        }
    }
}
