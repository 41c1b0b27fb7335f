/*
 * Receives Firebase Cloud Messaging messages. When a message has a data payload and a notification
 * part, both are handled, data first. The data path parses the first map value as JSON, logs an
 * Answers event, and posts a notification whose tap opens NewsDetailAct for the given news id,
 * with an image when a picture is given. The notification path only sends a local broadcast and
 * plays a sound, and only while the app is in the foreground.
 */
package com.jalnevik;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnevik.activities.NewsDetailAct;
import com.jalnevik.utile.NotificationUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FMS extends FirebaseMessagingService {
	private static final String PUSH_NOTIFICATION = "pushNotification";
	private static final String NEWS_ID_KEY = "";

	private NotificationUtils notificationUtils;

	@Override
	public void onMessageReceived(RemoteMessage message) {

		if (message.getData().size() > 0)
			handleDataMessage(message.getData());

		if (message.getNotification() != null)
			handleNotification(message.getNotification().getBody(), message.getNotification().getTitle());
	}

	private void handleNotification(String message, String title) {

		// When the app is in the background this method does nothing.
		if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
			// The body goes to local receivers registered for the pushNotification action under
			// the dr_message extra; the broadcast stays inside the process.
			Intent pushNotification = new Intent(PUSH_NOTIFICATION);
			pushNotification.putExtra("dr_message", message);
			LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
			NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
			notificationUtils.playNotificationSound();
		}
	}

	private void handleDataMessage(Map<String, String> stringStringMap) {
		Collection<String> strings = stringStringMap.values();
		Iterator<String> itr = strings.iterator();

		try {
			// The caller runs this only for a non-empty map, so next() has an element. Only the
			// value the iterator returns first is parsed; any other entries are ignored. Non-JSON
			// text or a missing key throws JSONException, which is caught below, and then no
			// notification is shown.
			JSONObject json = new JSONObject(itr.next());

			String newsId = json.getString(NEWS_ID_KEY);
			String newsTitle = json.getString("title");
			String pic = json.getString("picture");
			String text = json.getString("message");
			Answers.getInstance().logCustom(new CustomEvent("notify").putCustomAttribute("name", newsTitle));
			Intent resultIntent = new Intent(getApplicationContext(), NewsDetailAct.class);
			// The notification's tap target carries the news id in the newsId extra and the
			// fromList action.
			resultIntent.putExtra("newsId", newsId);
			resultIntent.setAction("fromList");
			// An empty picture string selects the plain notification; otherwise the picture value
			// is passed on as the image URL.
			if (TextUtils.isEmpty(pic))
				showNotificationMessage(getApplicationContext(), newsTitle, text, "1212", resultIntent);
			else
				showNotificationMessageWithBigImage(getApplicationContext(), newsTitle, text, "1212", resultIntent, pic);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
		// Each call replaces the notificationUtils field with a new instance.
		notificationUtils = new NotificationUtils(context);
		// The tapped notification starts its activity in a new task and clears any task already
		// holding it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
	}

	private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent,
	                                                 String imageUrl) {
		notificationUtils = new NotificationUtils(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
	}
}
