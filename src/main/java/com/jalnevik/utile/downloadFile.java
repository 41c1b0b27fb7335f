/*
 * Asks the user to confirm a download in a dialog and, if confirmed, hands the file to the system
 * DownloadManager. The constructor derives a display title from the text after the last slash and
 * a public folder from the app name plus a per-type subfolder, then shows the dialog; the positive
 * button builds and enqueues the request. The first confirmed download shows a one-time note
 * recorded by the "showedDownloadMessage" flag, later ones a short toast, and any exception while
 * enqueuing shows an error toast.
 */
package com.jalnevik.utile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.jalnevik.R;
import com.jalnevik.widgets.mToast;

import java.io.File;

public class downloadFile{
    private DownloadManager downloadManager;
    private Activity activity;

    public downloadFile(final Activity mtdActivity, String contentType, String title, final String src) {

        activity = mtdActivity;
        // Strips everything up to and including the last slash, e.g. "media/x/song" becomes
        // "song"; a title without a slash stays unchanged.
        String finalTitle = title.replace(title.substring(0, title.lastIndexOf("/") + 1), "");
        String filePath = activity.getString(R.string.app_name)+File.separator;

        // Any other content type keeps just the app-name folder.
        switch (contentType) {
            case "image":
                filePath += activity.getString(R.string.imagesPath);
                break;
            case "video":
                filePath += activity.getString(R.string.videosPath);
                break;
            case "audio":
                filePath += activity.getString(R.string.audiosPath);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle("دانلود فایل");
        builder.setMessage(String.format("%s «%s» %s",
                activity.getString(R.string.downloadText1),finalTitle, activity.getString(R.string.downloadText2)));

        // Copied into an effectively final local so the click listener can capture it.
        String finalFilePath = filePath;
        builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(src);
                    DownloadManager.Request request = new DownloadManager.Request(uri);

                    request.setDescription(activity.getString(R.string.downloading));
                    request.setTitle(activity.getString(R.string.app_name) + " : " + finalTitle);
                    // The file name is the title plus the source's extension from its last dot,
                    // e.g. title "song" and a src ending in "track.mp3" give "song.mp3", placed in
                    // that folder of public external storage.
                    request.setDestinationInExternalPublicDir(finalFilePath, finalTitle + src.substring(src.lastIndexOf(".")));
                    request.setVisibleInDownloadsUi(true);
                    // Both Wi-Fi and mobile data are allowed, and the notification stays visible
                    // during and after the download.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    downloadManager.enqueue(request);
                    if (!new appSharedPreferences(mtdActivity).getBoolean("showedDownloadMessage")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setCancelable(true);
                        builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setMessage("روند دانلود فایل را در نوار اعلانات(نوتیفیکیشن) مشاهده نمایید.");
                        builder.create().show();
                        // The flag is set right after the note is shown, so later downloads get
                        // the toast instead.
                        new appSharedPreferences(mtdActivity).setBoolean("showedDownloadMessage", true);
                    } else {
                        new mToast().showToast("درحال دانلود فایل", null, 2000);
                    }
                } catch (Exception ignored) {
                    new mToast().showToast("متاسفانه خطایی رخ داده است", "error", 2000);
                }
            }
        }).setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();

    }
}
