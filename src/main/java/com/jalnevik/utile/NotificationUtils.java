package com.jalnevik.utile;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.jalnevik.application;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Shows the notifications of FMS: a plain one, or one with a big picture fetched from a URL; a
 * tap opens the given intent. Also plays the default notification sound for pushes that arrive
 * while the app is in front.
 */
public class NotificationUtils {

    private static final int NOTIFICATION_ID = 100;

    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /**
     * @return false while one of the app's activities is in the foreground
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public void playNotificationSound() {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * @param timeStamp not shown; FMS always passes "1212", so the notification carries the time
     *                  it is posted
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        notify(builder(title, message, intent));
    }

    /**
     * Fetches the image on a background thread and then posts a big-picture notification; when
     * the image cannot be fetched the plain notification is posted instead. It runs on the thread
     * pool, not the serial executor, so the audio service's long polling task does not hold it up.
     */
    public void showNotificationMessage(final String title, final String message, final String timeStamp,
                                        final Intent intent, final String imageUrl) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try (InputStream in = new URL(imageUrl).openConnection().getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                NotificationCompat.Builder builder = builder(title, message, intent);
                if (bitmap != null) {
                    builder.setLargeIcon(bitmap)
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .setBigContentTitle(title)
                                    .setSummaryText(message)
                                    .bigPicture(bitmap));
                }
                NotificationUtils.this.notify(builder);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private NotificationCompat.Builder builder(String title, String message, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(Constants.getInstance().getNotificationIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Sound follows the same setting as the app's other notifications (NotificationHandler).
        if (application.preferences.getBoolean("notifSound")) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        return builder;
    }

    private void notify(NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
