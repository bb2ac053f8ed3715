/*
 * Obtains and registers a push token. It reuses the token cached in the "_USER" preferences only
 * when it was saved under the current app version code. Otherwise it asks InstanceID for a new
 * token and caches it with that version code. It then unsubscribes the token from "global_opr" and
 * subscribes it to each entry in TOPICS. Success or failure is recorded under SENT_TOKEN_TO_SERVER
 * in the default preferences, and REGISTRATION_COMPLETE is broadcast locally on both paths so
 * listeners can react.
 */
package com.welveza.skill.snd.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;

import java.io.IOException;

public class GCMTokenRegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	/**
	 * Each entry is subscribed as "/topics/" plus its name.
	 */
	private static final String[] TOPICS = { "global" };
	public static final String gcm_SenderId = "YOUR_GCM_SENDER_ID";
	public static final String REGISTRATION_COMPLETE = "registrationComplete";
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

	/**
	 * Static copy of the last token obtained; it is logged before being refreshed, so the first
	 * log line can show null.
	 */
	public static String regIdToken;
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static final String REG_ID = "regId";
	public static final String APP_VERSION = "appVersion";

	public GCMTokenRegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "GCM Registration Token: 00" + regIdToken);

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		try {
			regIdToken = getRegistrationId(getBaseContext());
			Log.i(TAG, "GCM Registration Token: 11" + regIdToken);

			// An empty result means no token was saved, or it was saved under another version
			// code.
			if (regIdToken.equalsIgnoreCase("")) {
				InstanceID instanceID = InstanceID.getInstance(GCMTokenRegistrationIntentService.this);

				regIdToken = instanceID.getToken(gcm_SenderId,
						GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

				if (regIdToken != "") {
					storeRegistrationId(getBaseContext(), regIdToken);
				}

			}

			Log.i(TAG, "GCM Registration Token: 22" + regIdToken + "\n");

			// Topics are subscribed even when the token came from the cache.
			subscribeTopics(regIdToken);

			sharedPreferences.edit()
					.putBoolean(SENT_TOKEN_TO_SERVER, true).apply();

		} catch (Exception e) {

			// Any failure, whether from getToken or from subscribing, marks the token as not sent.
			Log.d(TAG, "Failed to complete token refresh", e);
			sharedPreferences.edit()
					.putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
		}

		Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				registrationComplete);
	}

   /**
    * Returns "" when no token is stored or the stored version code differs from the current one. A
    * missing stored version defaults to Integer.MIN_VALUE.
    */
   private String getRegistrationId(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(
		   			CommanVar.PREFS_NAME+"_USER", Context.MODE_PRIVATE);
		String registrationId = prefs.getString(REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.d(TAG, "Registration not found.");
			return "";
		}

		// check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = CommanFunctions.getAppVersionCode(context);
		if (registeredVersion != currentVersion) {
			Log.d(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Saves the token together with the current version code, which getRegistrationId later
	 * compares; apply() writes asynchronously.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = context.getSharedPreferences(
						CommanVar.PREFS_NAME+"_USER", Context.MODE_PRIVATE);
		int appVersion = CommanFunctions.getAppVersionCode(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REG_ID, regId);
		editor.putInt(APP_VERSION, appVersion);
		editor.apply();
	}
	/**
	 * A failed unsubscribe is only logged so subscribing still runs, while an IOException from
	 * subscribe reaches onHandleIntent's catch.
	 */
	private void subscribeTopics(String token) throws IOException {
		GcmPubSub pubSub = GcmPubSub.getInstance(this);
		try {
			pubSub.unsubscribe(token, "/topics/global_opr");
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (String topic : TOPICS) {
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}
}
