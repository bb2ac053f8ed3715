/*
 * Static helpers for a local image folder. They save a bitmap as a PNG file unless a file of that
 * name already exists, build or test a file path, and open an HTTP GET stream for downloading
 * images.
 */
package com.welveza.skill.snd.Common;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ImageStorage {

	/**
	 * Returns "success" only when a new file was written, and null when the file already exists or
	 * writing failed. If writing fails after the stream was opened, the partial file is deleted.
	 */
	public static String saveToSdCard(Bitmap bitmap, String filename, File mediaStorageDir) {
		String stored = null;
		File file = null;
		FileOutputStream out = null;
		try {
			file = new File(mediaStorageDir, filename);
			if (file.exists()) return stored;
			Log.d("saveToSdCard","Downloded file-"+filename);
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			out = null;
			stored = "success";
		} catch (Exception e) {
			e.printStackTrace();
			if (out != null) {
				try { out.close(); } catch (IOException ignored) { }
				file.delete();
			}
		}
		return stored;
	}

	public static File getImage(File mediaStorageDir, String imagename) {

		File mediaImage = null;
		try {
			// The path is made by joining strings with no separator, so imagename must start with
			// one; for example, dir /a and name /x.png give /a/x.png. Nothing is checked on disk.
			mediaImage = new File(mediaStorageDir + imagename);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return mediaImage;
	}

	public static boolean checkifImageExists(File mediaStorageDir, String imagename) {

		File file = null;
		file = new File(mediaStorageDir, imagename);
		if (!file.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns a stream only for HTTP 200; any other code returns null, which callers must check.
	 * Connection failures are rethrown with the original cause attached.
	 */
	public static InputStream OpenHttpConnection(String urlString)throws IOException
	{
		InputStream in = null;
		int response = -1;
		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();
		// Non-HTTP URLs, such as file URLs, are rejected before any connection is made.
		if (!(conn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");

		try{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			response = httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		}
		catch (Exception ex)
		{
			throw new IOException("Error connecting ", ex);
		}
		return in;
	}
}
