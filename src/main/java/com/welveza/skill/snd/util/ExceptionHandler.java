/*
 * Saves uncaught exceptions as trace files in the app's files directory and uploads them on a
 * later call to register. register fills the static fields of G that both the upload and the
 * saving handler read, so it must run before either of them. It then posts each leftover
 * .stacktrace file through Volley and places a TraceSaver in front of whatever default handler was
 * already installed. Text written to ALL_PRINT_WRITER is appended to every saved trace.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Crash reporting. register() records the app and device details in G, uploads the crash traces
 * saved by earlier runs to G.URL, and installs a handler that saves the trace of an uncaught
 * exception to a ".stacktrace" file in G.FILES_PATH before the default handler ends the app.
 * Traces printed through ALL_PRINT_WRITER are collected and saved with the next crash.
 */
public class ExceptionHandler {

	private static final String TAG = "ExceptionHandler";
	/**
	 * The same suffix names the files when they are saved and picks them out when they are
	 * uploaded.
	 */
	private static final String TRACE_SUFFIX = ".stacktrace";

	private static final StringWriter ALL_TRACES = new StringWriter();
	/**
	 * Autoflush pushes each println into ALL_TRACES at once, so its text is current when a crash
	 * is saved.
	 */
	public static final PrintWriter ALL_PRINT_WRITER = new PrintWriter(ALL_TRACES, true);

	public static void register(Activity activity, String url) {
		G.URL = url;
		G.FILES_PATH = activity.getFilesDir().getAbsolutePath();
		G.PHONE_MODEL = Build.MODEL;
		G.ANDROID_VERSION = Build.VERSION.RELEASE;
		G.APP_PACKAGE = activity.getPackageName();
		// If the package lookup fails, G.APP_VERSION keeps its previous value.
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			G.APP_VERSION = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		submitStackTraces();

		// The instanceof check stops a second register call from wrapping a TraceSaver in another
		// TraceSaver, which would save each crash twice.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof TraceSaver)) {
			Thread.setDefaultUncaughtExceptionHandler(new TraceSaver(current));
		}
	}

	/**
	 * Uploads every saved trace file. A file is deleted once the server has answered.
	 */
	private static void submitStackTraces() {
		File dir = new File(G.FILES_PATH);
		File[] files = dir.listFiles();
		// listFiles returns null when the path is not a readable directory, and then nothing is
		// sent.
		if (files == null) {
			return;
		}
		for (final File file : files) {
			if (!file.getName().endsWith(TRACE_SUFFIX)) {
				continue;
			}
			final String trace;
			try {
				StringBuilder sb = new StringBuilder();
				// Every line is appended with '\n', so Windows-style line endings in the file
				// reach the server as plain '\n'.
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line).append('\n');
				}
				br.close();
				trace = sb.toString();
			} catch (IOException e) {
				Log.d(TAG, "Could not read " + file.getName());
				continue;
			}

			StringRequest postRequest = new StringRequest(Request.Method.POST, G.URL, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Any server reply deletes the file. On an error the file stays and is sent
					// again at the next register.
					file.delete();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d(TAG, "Crash report not sent: " + error);
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
					params.put("package_name", G.APP_PACKAGE);
					params.put("package_version", G.APP_VERSION);
					params.put("phone_model", G.PHONE_MODEL);
					params.put("android_version", G.ANDROID_VERSION);
					params.put("trace_version", G.TraceVersion);
					params.put("stacktrace", trace);
					return params;
				}
			};
			// Caching is off because each trace is posted exactly once per attempt.
			postRequest.setShouldCache(false);
			MyApplication.getInstance().getRequestQueue().add(postRequest);
		}
	}

	private static class TraceSaver implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler defaultHandler;

		TraceSaver(Thread.UncaughtExceptionHandler defaultHandler) {
			this.defaultHandler = defaultHandler;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			StringWriter result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);
			printWriter.flush();
			try {
				// The name is the app version, a dash, the current time in milliseconds and the
				// suffix, so repeated crashes get separate files.
				File file = new File(G.FILES_PATH, G.APP_VERSION + "-" + System.currentTimeMillis() + TRACE_SUFFIX);
				FileWriter writer = new FileWriter(file);
				writer.write(result.toString());
				writer.write(ALL_TRACES.toString());
				writer.close();
			} catch (IOException e) {
				Log.d(TAG, "Could not save the crash trace");
			}
			// Chaining to the previous handler lets it end the app as usual; with no previous
			// handler, the method just returns.
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
		}
	}
}
