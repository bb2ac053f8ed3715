/*
 * Public static, non-final string fields that any code can read or reassign; four start as
 * "unknown" and FILES_PATH starts as null.
 */
package com.welveza.skill.snd.util;

public class G {

	public static String URL = "";
	public static String PHONE_MODEL = "unknown";
	public static String ANDROID_VERSION = "unknown";
	public static String APP_PACKAGE = "unknown";
	public static String APP_VERSION = "unknown";
	public static String TraceVersion = "0.3.0";
	public static String FILES_PATH;
	
}
