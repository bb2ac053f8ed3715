package com.welveza.skill.snd.resultpanel;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.welveza.skill.snd.Common.CommanVar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's apk and hands it to the package installer, which asks the user to
 * install it. Started through UpdateService.Builder.create(url).build(context).
 *
 * The apk goes to the app's external files folder "update"; from Android 7 the installer gets it
 * through the "<package>.provider" FileProvider, whose paths must include that folder.
 */
public class UpdateService extends Service {

    private static final String TAG = "UPDATE_SERVICE";
    private static final String EXTRA_URL = "url";
    private static final String APK_FOLDER = "update";

    public static class Builder {
        private String url;

        private Builder(String url) {
            this.url = url;
        }

        public static Builder create(String url) {
            return new Builder(url);
        }

        /**
         * Starts the download service for this builder's url.
         */
        public Builder build(Context context) {
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra(EXTRA_URL, url);
            context.startService(intent);
            return this;
        }
    }

    private boolean isDownloading = false;
    private Handler handler;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        handler = new Handler(Looper.getMainLooper());
        // A second start while a download runs is ignored.
        if (intent == null || isDownloading) {
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra(EXTRA_URL);
        if (url == null || url.isEmpty()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        isDownloading = true;
        Toast.makeText(this, "Downloading new version...", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = download(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isDownloading = false;
                        if (apk != null) {
                            install(apk);
                        } else {
                            Toast.makeText(UpdateService.this, "Download of the new version failed.", Toast.LENGTH_LONG).show();
                        }
                        stopSelf();
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * @return the downloaded file, or null when the server did not answer 200 or writing failed
     */
    private File download(String apkUrl) {
        if (CommanVar.debugFlag) {
            System.out.println(TAG + " URL : " + apkUrl);
        }
        HttpURLConnection connection = null;
        try {
            File folder = new File(getExternalFilesDir(null), APK_FOLDER);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String name = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
            if (name.isEmpty()) {
                name = "update.apk";
            }
            File apk = new File(folder, name);

            connection = (HttpURLConnection) new URL(apkUrl).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(60000);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "Server answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return apk;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }
}
