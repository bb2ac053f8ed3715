/*
 * Shows the promo images named in CommanVar.promo as one HTML page in a WebView, first downloading
 * any that are missing from a local image folder. onActivityCreated sets up the WebView, creates
 * the folder, counts files already cached and starts a DownloadImageTask for each missing one.
 * Each finished task increments promoImageCounter and calls isLoadingcompleted, which builds the
 * page once the counter reaches the number of promo names. promoflag starts true and is cleared
 * when the page is built, so the page is loaded at most once.
 */
package com.welveza.skill.snd.Fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ImageStorage;
import com.welveza.skill.snd.resultpanel.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FgmtTaxCertificate extends Fragment {

  private Activity activity;
  private ProgressDialog dialog;
  private WebView webView;
  private String[] promo;
  private boolean promoflag = true;
  private File cacheDir;
  /**
   * Counts promo files that are cached or whose download has finished; the page is built when it
   * equals promo.length.
   */
  private int promoImageCounter = 0;
  private  String download="1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgmt_webview, container, false);
    }


	  @Override
	  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		  
		  super.onActivityCreated(savedInstanceState);
		  webView = (WebView) getActivity().findViewById(R.id.fgmtwebView);
		  WebSettings settings = webView.getSettings();
		  settings.setJavaScriptEnabled(false);
		  settings.setBuiltInZoomControls(true);
		  settings.setAllowFileAccess(true);
		  webView.getSettings().setLoadWithOverviewMode(true);
		  webView.getSettings().setUseWideViewPort(true);
		  
      // set WebViewClient to display the error page when an error occurred
      webView.setWebViewClient(new WebViewClient() {
          @Override
          public void onPageFinished(WebView view, String url) {
        	  if (dialog != null && dialog.isShowing())
				  dialog.dismiss();
          }

          @Override
          public void onReceivedError(WebView web, int errorCode, String Description, String failingUrl) {
              System.out.print(" Web View Error1");
              // Any load error replaces the page with the bundled error.html asset.
              web.loadUrl("file:///android_asset/error.html");
          }

          @Override
          @TargetApi(23)
          public void onReceivedError (WebView web, WebResourceRequest req, WebResourceError rerr) {
              // Redirect to deprecated method, so you can use it in all SDK versions
              if (!req.isForMainFrame()) return;
              onReceivedError(web, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
              System.out.print(" Web View Error2");
          }

      });

      promo = CommanVar.promo;


      String path = activity.getFilesDir().getPath() + "/" + CommanVar.localDiractoryImagePath;
      cacheDir = new File(path);

      // mkdir creates only the last folder level, so the parent files directory must already
      // exist.
      if (!cacheDir.exists() && !cacheDir.isDirectory()) {
          cacheDir.mkdir();
      }
      downloadImageProcess(promoflag);
      // This direct call covers the case where every image was already cached: no task will
      // finish, so the page must be built here.
      isLoadingcompleted();

        
		 
		  
	  
  }




    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        ProgressDialog dialog;
        String img;

        protected void onPreExecute() {
            dialog = CommanFunctions.getProgressDialog(
                    activity,
                    R.layout.custom_dialog
            );
        }

        public DownloadImageTask() {
        }

        @Override
        protected Bitmap doInBackground(String... imgName) {
            // The parameters are ordered URL first and file name second, and the file name is kept
            // for saving in onPostExecute.
            img = imgName[1];
            return DownloadImg(imgName[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (result != null) {
                ImageStorage.saveToSdCard(result, img, cacheDir);
            }

            // The counter advances even when the download failed and no file was saved, so the
            // page is still built, just without that image.
            promoImageCounter += 1;
            isLoadingcompleted();
        }
    }





    /**
     * Returns null when no stream is opened or an IOException occurs.
     */
    private Bitmap DownloadImg(String URL) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = ImageStorage.OpenHttpConnection(URL);
            if (in != null) {
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (IOException e1) {
            Log.d("NetworkingActivity", e1.getLocalizedMessage());
        }
        return bitmap;
    }


    private void isLoadingcompleted() {

        CommanFunctions.closeProgressDialog(dialog, activity);

        // With three promo names of which one is cached, the counter starts at 1 and reaches 3
        // after both downloads finish, and only then is the page built.
        if (!promoflag || promo.length == promoImageCounter) {

            if (promoflag) {
                promoflag = false;

                String htmlString = "<html><head></head><body>";

                for (int i = 0; i < promo.length; i++) {
                    File imgFile = new File(this.cacheDir, promo[i]);
                    // Only files whose names contain "promo" become img tags, so other entries in
                    // the promo array are downloaded but not shown.
                    if (imgFile.getName().contains("promo")) {
                        String a = "file://" + imgFile.getAbsolutePath();
                        if (a != null && imgFile != null)
                            htmlString += "<img src=\"" + a + "\">";
                    }
                }
                htmlString += "</body></html>";
                // The cache folder is the base URL, so the page resolves against the same folder
                // the images were saved to.
                webView.loadDataWithBaseURL("file://" + this.cacheDir.getAbsolutePath() + "/", htmlString, "text/html", "UTF-8", null);
            }
        }
    }


  
  private void downloadImageProcess(Boolean promoflag) {

      if (promoflag) {
          File cacheDir = this.cacheDir;

          for (int i = 0; i < promo.length; i++) {
              if (!ImageStorage.checkifImageExists(cacheDir, promo[i])) {
                  // Inside this branch promoflag is true, so every missing file is downloaded from
                  // the server's common images path.
                  if (promoflag || !promo[i].contains("promo_")) {
                      String urlp = CommanVar.connectionIP + "/androidpos/commonpos/images/" + promo[i];
                      new DownloadImageTask().execute(urlp, promo[i]);
                  }
              } else {
                  this.promoImageCounter++;
              }

          }

      }
  }

  




}
