/*
 * A bound service that streams one audio track at a time with MediaPlayer and reports its state to
 * the UI through local broadcasts and to a custom notification. Clients bind through LocalBinder,
 * call init with a details map read for the keys "src", "title" and "pic", then drive playback
 * with playPause and stopAudio. init starts asynchronous preparation, draws the notification and
 * launches a poller that once a second broadcasts position and time and repaints the
 * notification's progress and play/pause icon. The notification, its two RemoteViews and
 * notifyManager are shared fields that showNotification creates and the poller later updates.
 */
package com.jalnevik.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalnevik.R;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.application;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;

import java.io.IOException;
import java.util.Map;

public class audioManager extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {
    /**
     * Progress as a percentage of the track, not milliseconds: 30000 ms into a 120000 ms track
     * gives 25.
     */
    int currentPosition=0;
    /**
     * Set by stopAudio and cleared by onPrepared; the poller checks it so that after a stop it
     * stops repainting the play icon.
     */
    boolean playerStopped;
    Notification notification;
    RemoteViews smallView, bigView;
    private final IBinder mBinder = new LocalBinder();
    public NotificationManager notifyManager;
    /**
     * The same id is used for notify and cancel, so each new track replaces the one notification
     * instead of adding another.
     */
    private int notificationId = 0;
    /**
     * Kept after stopAudio nulls the player so playPause can rebuild the same track;
     * showNotification reads its title and picture.
     */
    Map<String, String> soundDetails;

    public MediaPlayer player;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    /**
     * Each call releases the previous player and builds a new one, so only one track plays.
     * Playback itself starts only in onPrepared.
     */
    public void init(Map<String, String> details) throws IOException {
        soundDetails = details;
        if (player != null) player.release();
        player= new MediaPlayer();
        player.setOnPreparedListener(this);
        // The data source must be set before prepareAsync.
        player.setDataSource(details.get("src"));
        player.setOnBufferingUpdateListener(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // prepareAsync returns at once; playback starts later in onPrepared, so right after init
        // isPlaying is still false.
        player.prepareAsync();
        player.setOnCompletionListener(this);
        // The total time is sent as an empty string.
        LocalBroadcastManager.getInstance(application.context).sendBroadcast(new Intent("audioInfo").putExtra("audioPic",soundDetails.get("pic")).putExtra("audioTitle",soundDetails.get("title")).putExtra("audioTotalTime",""));
        // Reset so the new notification's progress bar starts at zero.
        currentPosition=0;
        if (application.context!=null)showNotification();else cancelNotifPlayer();
        // The loop compares the field against this captured player, so replacing or nulling the
        // field ends this poller.
        final MediaPlayer polled = player;
        try {
            // Polls the player once a second to update listeners and the notification, on the
            // thread pool, so the serial executor is not held for the whole track.
            new AsyncTask<Void, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Void... objects) {
                    // The loop runs for the whole track, until stopAudio releases this player or
                    // the next init replaces it.
                    while (player == polled) {
                        try {
                            Thread.sleep(1000);
                            // isPlaying is false while preparing or paused, which routes those
                            // states to the play-icon branch.
                            if (player != null && player.isPlaying()) {
                                // Float division avoids integer truncation to 0: 45000 of 180000
                                // ms gives 0.25, times 100 is 25.
                                currentPosition = (int) (((float) player.getCurrentPosition() / (float) player.getDuration()) * 100);
                                LocalBroadcastManager.getInstance(application.context).sendBroadcast(new Intent("currentPlayerPos(seekBar and time)")
                                        .putExtra("currentPos",currentPosition)
                                        .putExtra("currentTime",getTimeString(player.getCurrentPosition())));
                                publishProgress(currentPosition);
                            }else if (notifyManager!=null && !playerStopped){
                                bigView.setImageViewResource(R.id.notifyPlayPause, R.drawable.exomedia_ic_play_arrow_white);
                                smallView.setImageViewResource(R.id.notifyPlayPause, R.drawable.exomedia_ic_play_arrow_white);
                                notifyManager.notify(notificationId, notification);
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    // Receivers must read the extra under the key spelled "isPaying".
                    LocalBroadcastManager.getInstance(application.context).sendBroadcast(new Intent("playerState").putExtra("isPaying", isPlaying()));
                    if (isPlaying()) {
                        bigView.setImageViewResource(R.id.notifyPlayPause, R.drawable.exomedia_ic_pause_white);
                        smallView.setImageViewResource(R.id.notifyPlayPause, R.drawable.exomedia_ic_pause_white);
                    }
                    // The bar's maximum is 99 while the value is the percentage from the poller.
                    bigView.setProgressBar(R.id.prbNotif, 99, values[0], false);
                    bigView.setTextViewText(R.id.tvCurrentTime, "" + getTimeString(player.getCurrentPosition()));
                    try {
                        notifyManager.notify(notificationId, notification);
                    } catch (Exception e) {
                    }
                    super.onProgressUpdate(values);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
        }
    }
    private String getTimeString(int duration) {
        // duration / 1000 is integer division, so partial seconds are dropped before ceil: 125999
        // ms gives 125 s, shown as "02:05".
        int seconds = (int) Math.ceil(duration / 1000);
        // Minutes are not wrapped into hours: 3725000 ms shows as "62:05".
        int minutes = seconds/60;
        seconds = seconds%60;
        return (minutes>9 ? "" + minutes : "0" + minutes) + ":" + (seconds>9 ? "" + seconds : "0" + seconds);
    }

    /**
     * With no player, it rebuilds one from the last track details; if init was never called,
     * there is no track and nothing plays.
     */
    public void playPause(){
        // With a player this only toggles; it never re-prepares, so a player still preparing is
        // started directly.
        if (player!=null) {
            if (player.isPlaying()) {
                player.pause();
            } else player.start();
        }else if (soundDetails != null) {
            try {
                init(soundDetails);
            } catch (IOException e){}
        }
        // After a rebuild through init this reports false, since preparation has not finished.
        if (application.context!=null)  LocalBroadcastManager.getInstance(application.context).sendBroadcast(new Intent("playerState").putExtra("isPaying",isPlaying()));
    }
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Starts the field's player, which init has just assigned to the one being prepared.
        player.start();
        LocalBroadcastManager.getInstance(application.context).sendBroadcast(new Intent("playerState").putExtra("isPaying", isPlaying()));
        LocalBroadcastManager.getInstance(application.context).sendBroadcast(new Intent("audioInfo").putExtra("audioPic",soundDetails.get("pic")).putExtra("audioTitle",soundDetails.get("title")).putExtra("audioTotalTime",""));
        // Cleared here so the poller again shows the play icon when the user pauses.
        playerStopped=false;
    }

    public boolean isPlaying(){
        return player!=null && player.isPlaying();
    }
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // Forwards the stream's buffered percentage for a secondary progress display.
        LocalBroadcastManager.getInstance(application.context).sendBroadcast(new Intent("bufferedPercent").putExtra("bufferPercent",percent));

    }


    public class LocalBinder extends Binder {
        public audioManager getService() {
            // Return this instance so clients can call public methods
            return audioManager.this;
        } }
    public void cancelNotifPlayer(){
            if (notifyManager!=null)notifyManager.cancel(notificationId);
    }
    public void stopAudio(){
        // Setting the field to null also ends the poller loop of the released player.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        cancelNotifPlayer();
        // The stopped state is sent under the "state" extra, not the boolean extra used elsewhere.
        if (application.context!=null) LocalBroadcastManager.getInstance(application.context).sendBroadcast(new Intent("playerState").putExtra("state", "stopped"));
        playerStopped=true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification() {
        // The views are rebuilt on each call, while the Notification object itself is created once
        // and reused.
        smallView = new RemoteViews(application.context.getPackageName(), R.layout.player_notify);
        bigView = new RemoteViews(application.context.getPackageName(), R.layout.player_notify_expanded);
        smallView.setTextViewText(R.id.notifyTitle, soundDetails.get("title"));
        bigView.setTextViewText(R.id.notifyTitle,soundDetails.get("title"));
        bigView.setProgressBar(R.id.prbNotif, 99, currentPosition, false);
        bigView.setTextViewText(R.id.tvCurrentTime,""+getTimeString(player.getCurrentPosition()));
        // Both buttons use request code 123 but different actions, so they yield distinct
        // PendingIntents; FLAG_UPDATE_CURRENT refreshes their extras.
        PendingIntent btnPlayAction = PendingIntent.getBroadcast(application.context, 123, new Intent().setAction(application.context.getResources().getString(R.string.playPauseAudio)),PendingIntent.FLAG_UPDATE_CURRENT);
        smallView.setOnClickPendingIntent(R.id.notifyPlayPause, btnPlayAction);
        bigView.setOnClickPendingIntent(R.id.notifyPlayPause, btnPlayAction);
        PendingIntent btnStopAction = PendingIntent.getBroadcast(application.context, 123, new Intent().setAction(application.context.getResources().getString(R.string.stopAudio)),PendingIntent.FLAG_UPDATE_CURRENT);
        smallView.setOnClickPendingIntent(R.id.notifyStop, btnStopAction);
        bigView.setOnClickPendingIntent(R.id.notifyStop, btnStopAction);
        // Later fields are assigned directly on this reused object rather than through the
        // builder.
        if (notification==null)
            notification = new Notification.Builder(application.context).setSmallIcon(Constants.getInstance().getNotificationIcon()).build();
        notification.priority = Notification.PRIORITY_MAX;
        notification.contentView = smallView;
        notification.bigContentView= bigView;
        notification.flags|= Notification.FLAG_AUTO_CANCEL;
        notification.icon = Constants.getInstance().getNotificationIcon();
        // Tapping the notification opens MainActivity with appAction "openPlayer", under its
        // declared parent stack.
        Intent resultIntent = new Intent(application.context, MainActivity.class);
        resultIntent.putExtra("appAction","openPlayer");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(application.context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = resultPendingIntent;
        // Glide loads the picture asynchronously, so it lands in the views after the notify below
        // and appears only on the poller's next notify.
        if (soundDetails!=null)Glide.with(application.context).load(soundDetails.get("pic")).apply(new RequestOptions().placeholder(Constants.day_night_square())).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                smallView.setImageViewBitmap(R.id.soundPic, Magic.drawableToBitmap(resource));
                bigView.setImageViewBitmap(R.id.soundPic,Magic.drawableToBitmap(resource));
            }
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                smallView.setImageViewBitmap(R.id.soundPic, BitmapFactory.decodeResource(application.context.getResources(), Constants.day_night_square()));
                bigView.setImageViewBitmap(R.id.soundPic, BitmapFactory.decodeResource(application.context.getResources(), Constants.day_night_square()));
            }
        });
        notification.flags|=Notification.FLAG_AUTO_CANCEL;
        // notifyManager is first assigned here, so cancelNotifPlayer does nothing before the first
        // notification.
        notifyManager = (NotificationManager) application.context.getSystemService(NOTIFICATION_SERVICE);
        notifyManager.notify(notificationId, notification);
    }

    @Override
    public void onLowMemory() {
        // Releasing the player here frees its resources and ends the poller.
        stopAudio();
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app away from recents stops playback and removes the notification.
        stopAudio();
    }
}
