package com.welveza.skill.snd.util;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Captures logcat into files under LogCatDir in the app's internal files directory. Files from
 * earlier captures are uploaded, then deleted.
 */
public class LogCatHandler {
    private Activity activity;
    File internalPath,dir;
    /**
     * Static, so one logcat process is shared by all instances. Each new capture destroys the
     * previous process first.
     */
    public static Process process;

    public LogCatHandler(Activity activity) {

        this.activity=activity;
        internalPath = this.activity.getFilesDir();
        dir = new File(internalPath.getAbsolutePath() + "/LogCatDir");

    }

    public void saveLogcatToFile(String fileType) {
        // Earlier capture files are read, uploaded and deleted before the new capture starts. Each
        // upload therefore holds logs from before this call.
        clearFiles(fileType);

        Date date=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        if(CommanVar.debugFlag)
        System.out.println("Log Date "+sdf.format(date)+"_"+date.getTime());

        // The name is "logcat_<fileType>_<yyyy-MM-dd>_<epoch millis>". The millis keep names
        // distinct within one day.
        String fileName = "logcat_"+fileType+"_"+sdf.format(date)+"_"+date.getTime();
        try
        {
            if(!dir.exists())
                dir.mkdir();
            File outputFile = new File(dir, fileName);
            if(process!=null){
                process.destroy();
                process=null;
            }
            // logcat -f keeps writing to the file until the process is destroyed.
            process=Runtime.getRuntime().exec("logcat -f " + outputFile.getAbsolutePath());
        }
        catch (Exception e)
        {
            if(CommanVar.debugFlag)
            System.out.println("ERROR LOG "+e);
        }
    }

    public void clearFiles(String fileType) {
        if(process!=null)
            process.destroy();
        if (dir.exists()) {

            // Every file is uploaded with the current fileType, not the type it was saved under.
            for (File child : new File(dir.getAbsolutePath()).listFiles()) {
                readCrashFile(child,fileType);
                // Deletion happens right after the upload is queued. The request is asynchronous,
                // so the file is gone whether or not the upload succeeds.
                child.delete();
            }
        }
    }

    public void readCrashFile(File incomingFile,String fileType){
        try {
            BufferedReader br = new BufferedReader(new FileReader(incomingFile));
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = br.readLine()) != null) {

                sb.append(line);
                sb.append('\n');
            }

            br.close();

            // If reading fails, nothing is uploaded, but the caller still deletes the file.
            uploadFile(sb.toString(),fileType);
        } catch (IOException e) {
        }
    }

    private void uploadFile(final String data,final String fileType) {
        String url = CommanVar.connectionIP + "/androidpos/"+CommanVar.mainFolder+"/LogcatReporting.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Copies the common parameters so the per-request entries leave the shared map
                // unchanged.
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);

                params.put("data", data);
                params.put("fileType",fileType);
                params.put("mobile", CommanVar.mobileno);
                params.put("appVersionCode", CommanVar.appVersionCode);
                params.put("appVersionName",  CommanVar.appVersionName);
                params.put("deviceID", CommanVar.deviceID);

                return params;
            }
        };

        // 30-second timeout with zero retries and no caching. A failed upload is dropped.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        postRequest.setShouldCache(false);
        MyApplication.getInstance().getRequestQueue().add(postRequest);
    }
}
