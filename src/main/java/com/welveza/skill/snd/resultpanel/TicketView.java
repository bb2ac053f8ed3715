/*
 * Shows a ticket's panels in a list and can save each panel as a PNG image on external storage.
 * onCreate reads the transaction number, unique code and draw date from the intent extras, then
 * either parses ticket data passed in directly or fetches it with GetTicketInfo, whose success
 * body also goes through parseData. parseData builds one TicketListModel per panel into the static
 * list and the barcode list, then sets the adapter. The save button, once the storage write
 * permission is held, starts StoreImage, which off the UI thread renders every adapter item to a
 * bitmap and writes each one with saveBitmap into a folder named after the transaction number.
 */
package com.welveza.skill.snd.resultpanel;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welveza.skill.snd.R;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Connection.HttpConnection;
import com.welveza.skill.snd.util.CustomListAdapterNew;
import com.welveza.skill.snd.util.EmailHandling;
import com.welveza.skill.snd.util.TicketListModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TicketView extends Activity {

    private RecyclerView listView;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView tv_header;
    private ImageView img_back;
    /**
     * Static, so it is shared by every instance; the constructor replaces it and parseData clears
     * and refills it, and the adapter is built over this same list.
     */
    public static ArrayList<TicketListModel> CustomListViewValuesArr;
    private CustomListAdapterNew adapter;
    /**
     * Barcodes in panel order, appended by parseData for each "<cfc>" field; for operators, item i
     * is saved under bcodelist.get(i), so each panel needs a barcode at its own index.
     */
    private ArrayList<String> bcodelist;
    private Button btnImg_printtkt;
    private Activity activity;
    private TextView tv_transNo;
    private final int MY_PERMISSIONS_REQUEST_CODE = 1;

    private Bitmap captureBitmap = null;

    private String trno = null;
    private String uniquesCode = "";
    private String drawdate = "";
    /**
     * True at the start of a capture run so saveBitmap empties the transaction folder before the
     * first image; getWholeListViewItemsToBitmap sets it back to true when the run ends.
     */
    private boolean isFirstTime = true;
    /**
     * Progress dialog shown while StoreImage runs; StoreImage.onPostExecute dismisses it.
     */
    private ProgressDialog newDialog = null;

    /**
     * Runs before onCreate, so each new screen starts with an empty shared list; activity is set
     * again in getViewsId.
     */
    public TicketView() {
        CustomListViewValuesArr = new ArrayList<>();
        activity = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fgmt_translist);
        getViewsId();
        Bundle extras = getIntent().getExtras();
        // The extras bundle is expected to be present; getString without a default gives null for
        // a missing key.
        uniquesCode = extras.getString("uniqueCode");
        trno = extras.getString("transno");
        drawdate = extras.getString("drawdate", "");

        String callingLoc = extras.getString("CallingLoc");

        mLayoutManager = new LinearLayoutManager(activity);
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        tv_transNo = (TextView) this.findViewById(R.id.tv_transNo);
        TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
        // Operators see the transaction number; other users get the unique-code title and value
        // instead.
        if (CommanVar.isoperator) {
            tv_transNo.setText(getResources().getString(R.string.txt_Transaction_no) + trno);
        } else {
            tv_title.setText(getResources().getString(R.string.txt_unique_code_details));
            tv_transNo.setText(getResources().getString(R.string.txt_unique_code_colen) + uniquesCode);
        }
        bcodelist = new ArrayList<String>();
        // CallingLoc must be in the extras; "Dialog" means the ticket text came with the intent
        // under "data", any other value fetches it from the server by transaction number.
        if (callingLoc.equalsIgnoreCase("Dialog")) {
            parseData(extras.getString("data"));
        } else {
            new GetTicketInfo().execute(trno);
        }
        img_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        btnImg_printtkt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission already granted the save starts here; otherwise
                // requestPermission asks for it and onRequestPermissionsResult starts the same
                // save on a grant.
                if (ContextCompat.checkSelfPermission(TicketView.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    newDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
                    new StoreImage().execute();
                    // Disabling the button keeps a second StoreImage from being started while one
                    // is writing files.
                    btnImg_printtkt.setEnabled(false);
                } else {
                    requestPermission();
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the storage request from requestPermission is handled; on a grant the save runs
            // exactly as from the button.
            case MY_PERMISSIONS_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    newDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
                    new StoreImage().execute();
                    btnImg_printtkt.setEnabled(false);
                } else {
                    // On denial nothing is saved and the user is told the permission is required.
                    CommanFunctions.showDialog("Required Permission is must to save ticket", this, getString(R.string.txt_User_Message), false);
                }
                break;
            }

        }
    }

    /**
     * Panels are separated by "<NP>" and fields within a panel by "#"; each field goes to the
     * first setter whose marker it contains, checked in the order <gl>, <cfc>, <sn>, <appLogo>,
     * <wl>, and a field with none of them becomes normal data.
     */
    public void parseData(String data) {

        String[] mainDatasArr = data.split("<NP>");
        int totalPanels = mainDatasArr.length;

        // A transaction number without "-" gets a "-" suffix, a zero for each panel count below 4,
        // then the panel count: "1234" with 1 panel gives "1234-0001", with 2 gives "1234-002",
        // with 4 or more (say 5) gives "1234-5".
        if (!trno.contains("-")) {
            String transSeries = "-";
            for (int j = totalPanels; j < 4; j++) {
                transSeries = transSeries + "0";
            }
            trno = trno + transSeries + totalPanels;
        }

        // Clearing first makes a repeated parse replace the panels instead of appending to them.
        CustomListViewValuesArr.clear();

        for (int i = 0; i < totalPanels; i++) {
            final String[] dataArr = mainDatasArr[i].split("#");
            TicketListModel sched = new TicketListModel();
            for (int j = 0; j < dataArr.length; j++) {
                System.out.println("1111. TicketData: " + dataArr[j]);
                if (dataArr[j].contains("<gl>")) {

                    sched.setImageName(dataArr[j]);
                } else if (dataArr[j].contains("<cfc>")) {


                    // Element 1 is the text after the first "<cfc>"; a field that ends with the
                    // marker has no element 1 and the index throws.
                    final String[] barcodeImgArr = dataArr[j].split("<cfc>");
                    bcodelist.add(barcodeImgArr[1]);
                    sched.setBarcodeImageData(barcodeImgArr[1]);
                    char[] codesChars = barcodeImgArr[1].toCharArray();
                    String barcodeStr = "";

                    // Each character is followed by two spaces for display, so "AB1" becomes "A  B
                    // 1  " while the raw code is kept as barcode image data.
                    for (char a : codesChars) {
                        barcodeStr += a + "  ";
                    }
                    sched.setBarCode(barcodeStr);

                } else if (dataArr[j].contains("<sn>")) {
                    sched.setSign(dataArr[j]);
                } else if (dataArr[j].contains("<appLogo>")) {
                    sched.setAppLogo(dataArr[j]);
                } else if (dataArr[j].contains("<wl>")) {
                    sched.setWinnerLogo(dataArr[j]);
                } else {
                    sched.setNormalData(dataArr[j]);
                }
            }
            CustomListViewValuesArr.add(sched);
        }

        // A new adapter is made on each parse, over the shared static list.
        adapter = new CustomListAdapterNew(activity, CustomListViewValuesArr);
        listView.setAdapter(adapter);
    }

    /**
     * Posts the transaction number, retailer and customer codes, printer flag and draw date to the
     * active game's ticketInfo.php, and hands the raw reply to onPostExecute.
     */
    private class GetTicketInfo extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        }

        @Override
        protected String doInBackground(String... arg0) {
            publishProgress();
            String transNo = arg0[0];
            String result = new String();

            String url = "ticketInfo.php";

            try {
                HttpConnection httpConn = new HttpConnection(activity);
                String request = "transno=" + transNo + "&param1=" + CommanVar.retailercode + "&param2=" + CommanVar.customercode + "&printer=1" + "&drawdate=" + drawdate;

                // param51 is the JNIClass.runJni result over the retailer code joined with the
                // transaction number.
                request = request + "&param51=" + JNIClass.runJni(CommanVar.retailercode + transNo);
                // Any failure here is only printed, so onPostExecute then receives the empty
                // string.
                result = httpConn.OpenHttpConnection(CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/" + url, request);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // When the error handler returns true it has dealt with the reply and nothing more
                // is done here.
                if (ErrorHandler.checkResponseError(result, activity, ""))
                    return;

                // The ticket text is whatever follows the first "Success##": "Success##A<NP>B"
                // parses "A<NP>B"; any reply without the marker is shown as a toast.
                if (result.trim().contains("Success##")) {
                    String[] resultAndBody = result.trim().split("Success##");
                    parseData(resultAndBody[1]);
                } else {
                    Toast.makeText(TicketView.this, result, Toast.LENGTH_LONG).show();
                }
            } catch (IndexOutOfBoundsException index) {
                index.printStackTrace();
            }

        }
    }


    /*****************
     * Requesting Permisson to save ticket Bitmap
     *****************/

    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

        } else {
            // The answer arrives in onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_CODE.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * The root view's drawing cache is turned on for the capture and off again once every item has
     * been saved.
     */
    private void captureBitmapView() {
        View v = findViewById(R.id.fgmt_list).getRootView();
        v.setDrawingCacheEnabled(true);
        getWholeListViewItemsToBitmap();
        v.setDrawingCacheEnabled(false);
    }


    /**
     * Every adapter position gets a fresh view holder that is bound, measured, laid out and drawn
     * into its own bitmap, so all panels are captured, not only those on screen.
     */
    public void getWholeListViewItemsToBitmap() {
        RecyclerView listview = (RecyclerView) findViewById(R.id.fgmt_list);
        RecyclerView.Adapter adapter = listview.getAdapter();

        if (adapter != null) {

            int itemcount = adapter.getItemCount();

            Paint paint = new Paint();

            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // 1/8th of the available memory
            final int cacheSize = maxMemory / 8;

            LruCache<String, Bitmap> viewCache = new LruCache<String, Bitmap>(cacheSize);

            // LOOP THROUGH ALL THE ITEMS
            for (int i = 0; i < itemcount; i++) {

                // CREATE A VIEW, FROM THE ADAPTER, FOR A SPECIFIC POSITION
                RecyclerView.ViewHolder holder = adapter.createViewHolder(listview, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);

                // MEASURE AND LAYOUT THE VIEW (WITHOUT THIS, THE VIEW WOULDNT HAVE A SIZE)
                int measuredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                holder.itemView.measure(measuredWidth, measuredHeight);
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());

                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();

                // DRAW THE VIEW INTO A BITMAP
                Bitmap bmp = Bitmap.createBitmap(holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmp);
                holder.itemView.draw(c);
                holder.itemView.destroyDrawingCache();

                holder.itemView.setDrawingCacheEnabled(false);

                // SAVE EACH LIST ITEM AS ITS OWN IMAGE
                if (bmp != null) {
                    if (CommanVar.isoperator)
                        saveBitmap(bmp, bcodelist.get(i));
                    else
                        saveBitmap(bmp, String.valueOf(i));
                } else {
                    Log.w("View", "View child's drawing cache is null");
                    // A missing bitmap stops the loop, so later items are not saved.
                    break;
                }
            }

        }
        // Resetting the flag makes the next run empty the folder again before its first image.
        isFirstTime = true;
    }

    /**
     * Writes the bitmap as External/Tickets/<trno>/<code>.png, creating both folders as needed,
     * and asks the media scanner to index it.
     */
    private void saveBitmap(Bitmap bitmap, String code) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // This runs on StoreImage's background thread, which has no looper to show a toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TicketView.this, getResources().getString(R.string.txt_ticket_not_saved), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        String fileName = code + ".png";

        boolean success = true;
        // success holds the result of the most recent mkdirs call; when it is false no file is
        // written.
        File folderCreateOrNot = new File(Environment.getExternalStorageDirectory() + File.separator + "Tickets");
        if (!folderCreateOrNot.exists()) {
            success = folderCreateOrNot.mkdirs();
        }


        File createTransNofile = new File(Environment.getExternalStorageDirectory() + File.separator + "Tickets" + File.separator + trno);
        if (!createTransNofile.exists()) {
            success = createTransNofile.mkdirs();
        }

        // Done only for the first image of a run and after the folder exists, so images from an
        // earlier save of the same ticket are removed before the new ones are written.
        if (isFirstTime) {
            System.out.println("1111 isFirstTime= true;");
            deleteTransFolder(createTransNofile);
            isFirstTime = false;
        }
        File file = null;
        if (success) {
            file = new File(createTransNofile, fileName);
        }
        if (file != null) {

            FileOutputStream fileOutputStream;
            try {
                fileOutputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();

            } catch (FileNotFoundException e) {
                Log.d("Capture View", e.getMessage(), e);
            } catch (IOException e) {
                Log.d("Capture View", e.getMessage(), e);
            }

            // Scanning the file lets gallery apps list the new image.
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, new String[]{
                    "image/png"
            }, null);
        }

        EmailHandling emailHandling = new EmailHandling(activity);
    }

    private void getViewsId() {
        listView = (RecyclerView) this.findViewById(R.id.fgmt_list);
        tv_header = (TextView) this.findViewById(R.id.tv_title);
        img_back = (ImageView) this.findViewById(R.id.img_backbtn);
        btnImg_printtkt = (Button) this.findViewById(R.id.btn_printtkt);
        activity = TicketView.this;
    }

    /**
     * Deletes only the entries directly inside the folder; File.delete fails on a subfolder that
     * is not empty, and the folder itself is kept.
     */
    public void deleteTransFolder(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }

    }

    /**
     * Saves the ticket items as images in the background, then shows a toast when storage is
     * mounted and closes the progress dialog.
     */
    private class StoreImage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

            Log.d("StoreImage", "Start");
        }

        @Override
        protected String doInBackground(String... params) {

            // The capture and every file write run here on the background thread, which is why
            // saveBitmap posts its toast through runOnUiThread.
            captureBitmapView();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // With storage not mounted nothing was saved, and saveBitmap has already said so.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                CommanFunctions.showToast(activity, "Ticket is saved. You check your Gallary to it.", Toast.LENGTH_SHORT, Gravity.CENTER);
            if (newDialog != null && newDialog.isShowing()) {
                newDialog.dismiss();
            }
            Log.d("StoreImage", "Finish");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
