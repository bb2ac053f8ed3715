/*
 * Handles incoming push messages. It reads four string keys from the data bundle, URL-decodes
 * "message" and posts a notification. The value of actionGCM decides what a tap on it opens: a web
 * view of requestUrl with the stored mobile number appended for VIEW_RESULT, and a dialog activity
 * carrying both message texts otherwise. For FORCE_LOGOUT, nothing is shown unless the app is
 * running. If it is, the login screen is started at once and the notification also points to it.
 * With multi-notification on, each message gets a random id so notifications pile up instead of
 * replacing each other.
 */
package com.welveza.skill.snd.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.resultpanel.ActivityWebview;
import com.welveza.skill.snd.resultpanel.LoginCombineActivity;
import com.welveza.skill.snd.resultpanel.NotificationDialogAct;
import com.wang.avi.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Random;

public class GCMListenerService extends GcmListenerService {
	/**
	 * Id used for every notification unless multi-notification is on, so each new notification
	 * replaces the last.
	 */
	public static int NOTIFICATION_ID = 1;
	private static final String TAG = "GCMListenerService";

	/**
	 * Called when message is received.
	 * 
	 * @param from
	 *            SenderID of the sender.
	 * @param data
	 *            Data bundle containing message data as key/value pairs. For
	 *            Set of keys use data.keySet().
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {

		String message = data.getString("message", "");
		String requestUrl = data.getString("requestUrl", "");
		String actionGcm = data.getString("actionGCM", "");
		String userMessage = data.getString("userMessage", "");
		// A missing or empty "message" key means no notification at all.
		if (!message.isEmpty()) {
			try {
				message = URLDecoder.decode(message, "UTF-8");
				sendNotification(userMessage, message, requestUrl, actionGcm);
			} catch (UnsupportedEncodingException e) {
				// If decoding fails, the notification is still sent with the undecoded message.
				try {
					sendNotification(userMessage, message, requestUrl, actionGcm);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
	}

	private void sendNotification(String userMessage, String data,
			String requestUrl, String actionGcm) {
		if (CommanVar.debugFlag)
			System.out.println("data is 1:" + data);

		int notificationId = NOTIFICATION_ID;
		PendingIntent pendingIntent;
		Intent intent = new Intent(getApplicationContext(),
				NotificationDialogAct.class);
		try {

			SharedPreferences settings = getBaseContext()
					.getSharedPreferences(CommanVar.PREFS_NAME, Context.MODE_PRIVATE);
			// Refreshes the mobile number from preferences for the VIEW_RESULT URL; when the key
			// is absent the previous value in CommanVar stays.
			if (settings.contains("user_mobile")) {
				CommanVar.mobileNumber = settings.getString("user_mobile", "");
			}

			// Matching is a case-insensitive substring test, and VIEW_RESULT is checked before
			// FORCE_LOGOUT.
			if (actionGcm.toUpperCase(Locale.US).contains("VIEW_RESULT")) {

				intent = new Intent(getApplicationContext(),
						ActivityWebview.class);
				Bundle bundle = new Bundle();
				bundle.putString("title",
						this.getResources().getString(R.string.app_name));
				// The number is joined with "&", so requestUrl "…?id=5" becomes "…?id=5&mobileno="
				// followed by the number.
				bundle.putString("url",
						requestUrl + "&mobileno=" + CommanVar.mobileNumber);
				intent.putExtras(bundle);
			} 
			
			else if (actionGcm.toUpperCase(Locale.US).contains(
					"FORCE_LOGOUT")) {
				
				boolean checkAppRunningForLogoFlag = CommanFunctions.isAppRunning(
						getApplicationContext(), "com.welveza.skill.snd.resultpanel");
				// When the app is not running, the method returns here and no notification is
				// posted.
				if (!checkAppRunningForLogoFlag ) {
					return;
				}

				intent = new Intent(getApplicationContext(),
						LoginCombineActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Login opens right away; execution then continues, so a notification targeting
				// the same screen is posted too.
				startActivity(intent);

			} else {
			
				// Default case: NotificationDialogAct gets the decoded message and the user
				// message as extras.
				Bundle bundle = new Bundle();
				bundle.putString("message", data);
				bundle.putString("userMessage", userMessage);
				intent.putExtras(bundle);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		// nextInt(8999) gives 0 to 8998, so ids fall in 1000 to 9998. The id is also the pending
		// intent's request code, which keeps each notification's intent distinct.
		if (CommanVar.isMultiNotification.equalsIgnoreCase("1")) {
			Random rand = new Random();
			notificationId = rand.nextInt(8999) + 1000;
		}
		// FLAG_ONE_SHOT lets this pending intent be sent only once; FLAG_UPDATE_CURRENT gives a reused
		// one this message's extras.
		pendingIntent = PendingIntent.getActivity(getApplicationContext(),
				notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUriNew = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notificationBuilder.setSmallIcon(com.welveza.skill.snd.resultpanel.R.mipmap.app_logo_title);

		} else {
			notificationBuilder.setSmallIcon(com.welveza.skill.snd.resultpanel.R.mipmap.app_logo_title);
		}

		// Body text is the decoded message, expanded in big-text style; tapping opens
		// pendingIntent and auto-cancel removes the notification.
		notificationBuilder
				.setContentTitle(getBaseContext()
						.getString(R.string.app_name))
				.setContentText(data)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(data))
				.setAutoCancel(true).setSound(defaultSoundUriNew)
				.setContentIntent(pendingIntent);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(notificationId, notificationBuilder.build());
	}

}
