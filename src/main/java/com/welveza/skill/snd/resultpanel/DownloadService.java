/*
 * A started service that downloads a list of files from one base URL into a folder on external
 * storage, and stops itself once the number of written files equals the number it queued.
 * onStartCommand reads the base URL and the file names from the intent and skips names already on
 * disk. It passes each missing name to downloadVideo, which queues a byte request on the
 * application's shared Volley queue; the response callback hands the bytes to writeToFile. The
 * counters count and done are reset on every start command and compared after each response.
 * onTaskRemoved hands the same URL and name list to a fresh instance.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.InputStreamVolleyRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadService extends Service {
    public ArrayList<String> videoName = new ArrayList<>();
    public String url;
    /**
     * Folder under the external storage root, used both by the existence check in onStartCommand
     * and by writeToFile, so both resolve to the same directory.
     */
    public static String folder = "piyango";
    Context context;
    private Timer timer;
    /**
     * count is the number of downloads queued by the latest start command, and done is the number
     * of responses written. The service stops when the two match.
     */
    int count = 0;
    int done = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        timer = new Timer();
        context = this;
        count = 0;
        done = 0;
        url = intent.getStringExtra("url");
        videoName = intent.getStringArrayListExtra("videoName");
        for (int i = 0; i < videoName.size(); i++) {
            Log.d("Video" + i, videoName.get(i));
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/" + folder + "/" + videoName.get(i));
            if (!file.exists()) {
                // The request URL is the base URL and the file name joined with nothing between
                // them, so the base must end with its own slash; the name alone becomes the saved
                // file name.
                String ar[] = {url + videoName.get(i), videoName.get(i)};
                Log.d("Video URL", ar[0]);
                // Only names missing on disk raise count; if every file already exists count stays
                // 0, no request is queued and no response ever stops the service.
                count++;
                downloadVideo(ar);
            } else {
                Toast.makeText(context, "File Exists", Toast.LENGTH_SHORT).show();
            }
        }
        // If the process is killed, the system restarts the service and redelivers this intent, so
        // the loop runs again and skips files already saved.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used through startService.
        return null;
    }

    private void doSomethingRepeatedly(final String vstr) {
        timer.scheduleAtFixedRate(new TimerTask() {
            private Handler updateUI = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);

                    Toast.makeText(context, "running " + vstr, Toast.LENGTH_SHORT).show();
                }
            };

            @Override
            public void run() {
                try {
                    updateUI.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 10000);
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        // The restart intent carries the same url and name list, so the new instance repeats the
        // loop and skips files already written.
        Intent restartService = new Intent(context,
                DownloadService.class);
        restartService.putExtra("url", url);
        restartService.putExtra("videoName", videoName);
        // The stop-then-start happens only while the system still lists this service class as
        // running.
        if (isMyServiceRunning(DownloadService.class)) {
            stopService(new Intent(context, DownloadService.class));
            startService(restartService);
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names against every running service the manager reports,
        // since MAX_VALUE puts no limit on the list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void downloadVideo(final String ar[]) {
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, ar[0],
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        try {
                            // A null body is logged and does not advance done.
                            if (response != null) {
                                writeToFile(response, ar[1]);
                                done++;
                            } else {
                                Log.d("Download", "not Complete");
                            }

                            // Checked after every response, so the service stops on the response
                            // whose write brings done up to count.
                            if (count == done) {
                                stopService(new Intent(getApplicationContext(), DownloadService.class));
                            }
                        } catch (Exception e) {
                            Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }, null);


        RequestQueue mRequestQueue = MyApplication.getInstance().getRequestQueue();
        mRequestQueue.add(request);

    }

    private void writeToFile(byte[] data, String fileName) {
        try {
            File direct = new File(Environment.getExternalStorageDirectory() + File.separator + folder);

            if (!direct.exists()) {
                File wallpaperDirectory = new File(direct.toString());
                wallpaperDirectory.mkdir();
            }
            File file = new File(direct + "/" + fileName);

            // Canonical paths resolve "..", so a name such as "../x" that would land outside the
            // folder is logged and not written. The caller still counts it as done.
            if (!file.getCanonicalPath().startsWith(direct.getCanonicalPath() + File.separator)) {
                Log.e("Exception", "File write failed: invalid file name " + fileName);
                return;
            }

            // FileOutputStream truncates an existing file, so a file left behind by an earlier
            // attempt is overwritten.
            if (!file.exists()) {
                file.createNewFile();
            }


            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(data);
            outputStream.close();

            Log.d("KEY_ERROR", "Download complete");
        } catch (Exception e) {
            // Failures are only logged; the method returns normally, so the caller still
            // increments done.
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
}
