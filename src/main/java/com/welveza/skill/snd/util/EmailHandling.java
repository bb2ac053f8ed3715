package com.welveza.skill.snd.util;

import android.app.Activity;

/**
 * Mail handling for the screen that created it. It keeps the activity it belongs to.
 */
public class EmailHandling {

	private Activity activity;

	public EmailHandling(Activity activity) {
		this.activity = activity;
	}
}
