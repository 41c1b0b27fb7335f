/*
 * Dispatches actions by comparing the intent action with string resources: add a news item to
 * favourites, stop audio, toggle play/pause, or cancel the player notification for any other
 * action. The audio actions reach the service only while application.mBounded is true. Nothing
 * runs until application.context has been set.
 */
package com.jalnevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalnevik.utile.favNews;
import com.jalnevik.widgets.fiTextView;

public class broadcastActions extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (application.context != null && intent.getAction() != null) {
			if (intent.getAction().equals(context.getString(R.string.favNews))) {
				Toast.makeText(context, "خبر به قسمت علاقه‌مندی ها افزوده گردید", Toast.LENGTH_SHORT).show();
				// The news item comes from the newsModel parcelable extra, and favNews.init
				// receives a new fiTextView.
				new favNews().init(context, new fiTextView(context), intent.getParcelableExtra("newsModel"));
			} else if (intent.getAction().equals(context.getString(R.string.stopAudio))) {
				if (application.mBounded) application.mService.stopAudio();
			} else if (intent.getAction().equals(context.getString(R.string.playPauseAudio))) {
				if (application.mBounded) application.mService.playPause();
			} else if (application.mBounded) {
				application.mService.cancelNotifPlayer();
			}
		}
	}
}
