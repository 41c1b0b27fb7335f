/*
 * Sets up process-wide state when the app starts: the preferences wrapper, the static context,
 * night mode from the stored isNight flag, default font overrides, crash reporting and two push
 * libraries. It also starts and binds the audioManager service. The bound instance and a bound
 * flag are published through static fields that broadcastActions reads. onCreate has to run before
 * setAudioManager or any reader of context, because those statics are assigned there.
 */
package com.jalnevik;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.v7.app.AppCompatDelegate;

import co.ronash.pushe.Pushe;

import com.crashlytics.android.Crashlytics;
import com.jalnevik.services.audioManager;
import com.jalnevik.utile.FontsOverrides;
import com.jalnevik.utile.NotificationHandler;
import com.jalnevik.utile.appSharedPreferences;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

public class application extends Application {
	public static audioManager mService;
	public static boolean mBounded;
	public static Context context;
	public static appSharedPreferences preferences;
	/**
	 * onServiceConnected fills mService and sets mBounded. onServiceDisconnected clears only
	 * mBounded, so mService can still hold the old reference.
	 */
	private static ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			try {
				mService = ((audioManager.LocalBinder) service).getService();
				mBounded = true;
			} catch (Exception e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBounded = false;
		}
	};

	public static void setAudioManager() {
		try {
			Intent intent = new Intent(context, audioManager.class);
			// Starting before binding keeps the service running on its own after it is unbound;
			// with BIND_AUTO_CREATE alone it would exist only while bound.
			context.startService(intent);
			context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = new appSharedPreferences(this);
		// context must be assigned before setAudioManager runs below, because that method builds
		// its intent from it.
		context = this;
		// selectedId is reset to 0 on every process start.
		preferences.setString("selectedId", "0");
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Fabric.with(this, new Crashlytics());
		if (preferences.getBoolean("isNight"))
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		else
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

		FontsOverrides.setDefaultFont(this, "DEFAULT", "fonts/isLight.ttf");
		FontsOverrides.setDefaultFont(this, "DEFAULT_BOLD", "fonts/isMobile.ttf");
		FontsOverrides.setDefaultFont(this, "MONOSPACE", "fonts/isLight.ttf");
		FontsOverrides.setDefaultFont(this, "SERIF", "fonts/isLight.ttf");
		FontsOverrides.setDefaultFont(this, "SANS_SERIF", "fonts/isLight.ttf");
		setAudioManager();
		OneSignal.startInit(this)
				.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
				.unsubscribeWhenNotificationsAreDisabled(true)
				.init();

		Pushe.initialize(this, true);
		Pushe.setNotificationListener(json -> NotificationHandler.getInstance().parseJson(this, json));
	}

	@Override
	public void onLowMemory() {
		// Checking both values skips the call when the service is not yet connected or has been
		// disconnected.
		if (mBounded && mService != null)
			mService.stopAudio();
		super.onLowMemory();
	}

}
