/*
 * Renders each ticket entry of a list as a RecyclerView row made of up to four images, a column of
 * styled text lines and, for operators, a barcode. Every bind re-runs the holder's findViews so
 * the adapter's shared view fields point at the row being bound, and all later steps write through
 * those fields. Each image string names a file after a marker such as <gl>, optionally preceded by
 * a <size=w,h> tag; the file's base name is tried as a drawable resource first and, failing that,
 * decoded from a folder under the app's files directory. Text lines are HTML carrying inline
 * control tags (<head>, <winner_details>, <ts=..>, <center>, <sj=..>) that choose the target view,
 * text size, alignment or a row of number balls, and are cut out before rendering. The flag
 * CommanVar.isoperator decides whether the barcode image and its text are shown.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.resultpanel.R;

import java.io.File;
import java.util.ArrayList;

public class CustomListAdapterNew extends RecyclerView.Adapter<CustomListAdapterNew.MyViewHolder> {

    /**
     * Rebuilt on every bind from the files directory plus CommanVar.localDiractoryImagePath;
     * images that are not bundled drawables are read from this folder.
     */
    private String storagepath = "";
    /**
     * These view fields belong to the adapter, not to a holder, so only one row's views are
     * reachable at a time; findViews overwrites them and every write in onBindViewHolder goes
     * through them.
     */
    public ImageView imggovt;
    private TextView row6;
    private LinearLayout linearLayout;
    private ImageView imgsign,img_barcode, img_winnerlogo,img_appLogo;
    private Activity activity;
    /**
     * Kept by reference, so a position indexes straight into the caller's list and getItemCount
     * reports its current size.
     */
    private ArrayList<TicketListModel> Alldata;
    private TextView tv_head,tv_total_winner1,tv_total_winner2,tv_total_winner3;
    private LinearLayout layout_winner_details;

    public CustomListAdapterNew(Activity activity, ArrayList<TicketListModel> list) {
        this.activity = activity;
        this.Alldata = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Binding appends child views to the row's layout and flips visibilities without undoing
        // them, so a reused holder would carry over the previous entry's content; marking it
        // non-recyclable keeps each bound holder out of the reuse pool.
        holder.setIsRecyclable(false);
        // Points the shared adapter fields at this holder's views; without it they would still
        // refer to the most recently created row.
        holder.findViews(holder.itemView);
        TicketListModel list = Alldata.get(position);
        // Only ArrayIndexOutOfBoundsException is caught here: an image string without its marker
        // throws when indexing [1], which skips every later image step and the row6 text, while
        // the text lines below still render.
        try {
            Bitmap bitmap;
            Bitmap bd;

            storagepath = activity.getFilesDir().getPath() + "/" + CommanVar.localDiractoryImagePath;

            File folder = new File(storagepath);
            int resID = 0;
            // Example: "<size=300,80><gl>state.png" gives "state.png" after the marker and "state"
            // before the dot; getIdentifier returns 0 when no drawable has that name.
            if(list.getImageName() != null && !list.getImageName().trim().isEmpty()){
               String govtLogo = list.getImageName().trim().split("<gl>")[1].trim().split("\\.")[0];
                Log.d("Imagename","govtLogo :"+govtLogo);
                resID = activity.getResources().getIdentifier(govtLogo, "drawable",activity.getPackageName());
            }

            // A bundled drawable wins over a file of the same name.
            if(resID != 0 && ContextCompat.getDrawable(activity, resID) != null) {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), resID);
            }else if(list.getImageName() != null && !list.getImageName().isEmpty()) {
                String govtLogo = list.getImageName().trim().split("<gl>")[1].trim();
                try {
                    File file = new File(folder, govtLogo);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            }else {
                bitmap = null;
            }
            if (bitmap != null) {
                // Only the part before the marker is searched for the size tag. For
                // "<size=300,80>" the '=' split gives "300,80>", dropping the last character
                // leaves "300,80", so the image is scaled to 300 by 80 pixels.
                if (list.getImageName().contains("<size")) {
                    try {
                        String tagString = getTagString(list.getImageName().trim().split("<gl>")[0].trim(), "<size");
                        String[] split = tagString.split("=");
                        String substring = split[1].substring(0, split[1].length() - 1);
                        String[] widthHeight = substring.split(",");
                        int width = Integer.parseInt(widthHeight[0]);
                        int height = Integer.parseInt(widthHeight[1]);

                        Log.d("TagCheck", "tagString :"+tagString+" width : "+width+" height :"+height);
                        bd = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        imggovt.setImageBitmap(bd);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        bd = Bitmap.createScaledBitmap(bitmap, 800, 150, true);
                        imggovt.setImageBitmap(bd);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        bd = Bitmap.createScaledBitmap(bitmap, 800, 150, true);
                        imggovt.setImageBitmap(bd);
                    }
                } else {
                    // Without a size tag the decoded bitmap keeps its own dimensions.
                    imggovt.setImageBitmap(bitmap);
                }
            } else {
                // Nothing in this method sets the view visible again.
                imggovt.setVisibility(View.GONE);
            }

            // Reset so the previous image's resource id is not reused when the signature string is
            // empty.
            resID = 0;
            if(list.getSign() != null && !list.getSign().isEmpty()){
                 String signature = list.getSign().trim().split("<sn>")[1].trim().split("\\.")[0];
                Log.d("Imagename","signature :"+signature);
                resID = activity.getResources().getIdentifier(signature, "drawable",activity.getPackageName());

            }


            if(resID != 0 && ContextCompat.getDrawable(activity, resID) != null) {
                 bitmap = BitmapFactory.decodeResource(activity.getResources(), resID);
            }else if(list.getSign() != null && list.getSign().contains("<sn>")) {
                String signature = list.getSign().trim().split("<sn>")[1].trim();
                try {
                    File file = new File(folder, signature);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            }else {
                bitmap = null;
            }

            // There is no else branch, so without a bitmap the signature view keeps whatever
            // visibility the row layout gives it.
            if(bitmap != null) {
                if (list.getSign().contains("<size")) {
                    try {
                        String tagString = getTagString(list.getSign().trim().split("<sn>")[0].trim(), "<size");
                        String[] split = tagString.split("=");
                        String substring = split[1].substring(0, split[1].length() - 1);
                        String[] widthHeight = substring.split(",");
                        int width = Integer.parseInt(widthHeight[0]);
                        int height = Integer.parseInt(widthHeight[1]);

                        Log.d("TagCheck", "tagString :" + tagString + " width : " + width + " height :" + height);
                        bd = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        imgsign.setImageBitmap(bd);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        bd = Bitmap.createScaledBitmap(bitmap, 800, 150, true);
                        imgsign.setImageBitmap(bd);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        bd = Bitmap.createScaledBitmap(bitmap, 800, 150, true);
                        imgsign.setImageBitmap(bd);
                    }
                } else {
                    imgsign.setImageBitmap(bitmap);
                }
            }

            resID = 0;
            if(list.getAppLogo() != null && !list.getAppLogo().isEmpty()){
                // Same lookup as the first image, keyed by the "<appLogo>" marker.
                String Logo = list.getAppLogo().trim().split("<appLogo>")[1].trim().split("\\.")[0];
                Log.d("Imagename","Logo :"+Logo);
                resID = activity.getResources().getIdentifier(Logo, "drawable",activity.getPackageName());
            }
 Log.d("Imagename","Logo ID:"+resID);
            if(resID != 0 && ContextCompat.getDrawable(activity, resID) != null) {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), resID);
            }else if(list.getAppLogo() != null && !list.getAppLogo().isEmpty()) {
                String logo = list.getAppLogo().trim().split("<appLogo>")[1].trim();
                try {
                    File file = new File(folder, logo);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            }else {
                bitmap = null;
            }

            // This is the only image whose visibility is set explicitly both ways.
            if(bitmap != null) {
                if (list.getAppLogo().contains("<size")) {
                    try {
                        String tagString = getTagString(list.getAppLogo().trim().split("<appLogo>")[0].trim(), "<size");
                        String[] split = tagString.split("=");
                        String substring = split[1].substring(0, split[1].length() - 1);
                        String[] widthHeight = substring.split(",");
                        int width = Integer.parseInt(widthHeight[0]);
                        int height = Integer.parseInt(widthHeight[1]);

                        Log.d("TagCheck", "tagString :" + tagString + " width : " + width + " height :" + height);
                        bd = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        img_appLogo.setImageBitmap(bd);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        bd = Bitmap.createScaledBitmap(bitmap, 800, 150, true);
                        img_appLogo.setImageBitmap(bd);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        bd = Bitmap.createScaledBitmap(bitmap, 800, 150, true);
                        img_appLogo.setImageBitmap(bd);
                    }
                } else {
                    img_appLogo.setImageBitmap(bitmap);
                }
                img_appLogo.setVisibility(View.VISIBLE);
            }else{
                img_appLogo.setVisibility(View.GONE);
            }


            resID = 0;
            if(list.getWinnerLogo() != null && !list.getWinnerLogo().isEmpty()){
                // Same lookup, keyed by "<wl>"; as with the signature, the view is not hidden when
                // no bitmap results.
                String winnerLogo = list.getWinnerLogo().trim().split("<wl>")[1].trim().split("\\.")[0];
                Log.d("Imagename","signature :"+winnerLogo);
                resID = activity.getResources().getIdentifier(winnerLogo, "drawable",activity.getPackageName());

            }


            if(resID != 0 && ContextCompat.getDrawable(activity, resID) != null) {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), resID);
            }else if(list.getWinnerLogo() != null && list.getWinnerLogo().contains("<wl>")) {
                String winnerLogo = list.getWinnerLogo().trim().split("<wl>")[1].trim();
                try {
                    File file = new File(folder, winnerLogo);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            }else {
                bitmap = null;
            }

            if(bitmap != null) {
                if (list.getWinnerLogo().contains("<size")) {
                    try {
                        String tagString = getTagString(list.getWinnerLogo().trim().split("<wl>")[0].trim(), "<size");
                        String[] split = tagString.split("=");
                        String substring = split[1].substring(0, split[1].length() - 1);
                        String[] widthHeight = substring.split(",");
                        int width = Integer.parseInt(widthHeight[0]);
                        int height = Integer.parseInt(widthHeight[1]);

                        Log.d("TagCheck", "tagString :" + tagString + " width : " + width + " height :" + height);
                        bd = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        img_winnerlogo.setImageBitmap(bd);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        bd = Bitmap.createScaledBitmap(bitmap, 800, 150, true);
                        img_winnerlogo.setImageBitmap(bd);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        bd = Bitmap.createScaledBitmap(bitmap, 800, 150, true);
                        img_winnerlogo.setImageBitmap(bd);
                    }
                } else {
                    img_winnerlogo.setImageBitmap(bitmap);
                }
            }
            // Reached only when every image step above finished; the text is set again further
            // down for operators.
            row6.setText(list.getBarCode());
        }catch (ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
        }

        // Lines are rendered in list order; the list must not be null.
        ArrayList<String> stringArray = list.getNormalData();
        for (int i = 0; i < stringArray.size(); i++) {
            String normalText = stringArray.get(i);
            // A fresh full-width view is made for every line, but it is attached to the layout
            // only for plain lines.
            TextView textview=new TextView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textview.setLayoutParams(layoutParams);
            // A head line drops the fresh view and writes into the fixed tv_head view instead; the
            // tag itself is removed from the text.
            if (normalText.contains("<head>")) {
                normalText = removeTag(normalText, "<head>");
                textview = tv_head;
                tv_head.setVisibility(View.VISIBLE);
            } else if(normalText.contains("<winner_details>")) {
                if(normalText.contains("<box_head>")) {
                    textview = tv_total_winner1;
                    layout_winner_details.setVisibility(View.VISIBLE);
                }else if(normalText.contains("<box_body>")){
                    textview = tv_total_winner2;
                    layout_winner_details.setVisibility(View.VISIBLE);
                }else if(normalText.contains("<box_bottom>")){
                    textview = tv_total_winner3;
                    layout_winner_details.setVisibility(View.VISIBLE);
                }
            }else{
                // Plain lines are appended to the row's layout in list order.
                linearLayout.addView(textview);
            }
                // Example: "<ts=18>Draw" gives tag text "<ts=18>", the '=' split leaves "18>", and
                // dropping the last character gives 18 sp; the tag is cut from the text before
                // parsing, so a bad number still leaves it removed.
                try{
                    if(normalText.contains("<ts")){
                        String tagString = getTagString(normalText, "<ts");
                        normalText = removeTag(normalText, "<ts");
                        String[] split = tagString.split("=");
                        String substring = split[1];
                        textview.setTextSize( TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(substring.substring(0, substring.length() - 1)));
                    }}catch (NumberFormatException nfe){
                        nfe.printStackTrace();
                    }
                // The tags are checked in fixed order: target view, then size, then centring, then
                // the ball row.
                if (normalText.contains("<center>")) {
                    normalText = removeTag(normalText, "<center>");
                    textview.setGravity(Gravity.CENTER);
                }

                try {
                    // Example: "<sj=20>5 12 33" gives size 20 and three balls, "5" and "12" at 20
                    // sp and "33" bold in the highlighted style at 30 sp.
                    if (normalText.contains("<sj")) {
                        String tagString = getTagString(normalText, "<sj");
                        normalText = removeTag(normalText, "<sj");
                        String[] split = tagString.split("=");
                        String substring = split[1];
                        int size = Integer.parseInt(substring.substring(0, substring.length() - 1));
                        LinearLayout ballLayout = new LinearLayout(activity);
                        ballLayout.setLayoutParams(layoutParams);
                        ballLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The text is rendered through Html first so markup is stripped before
                            // the words are split out.
                            textview.setText(Html.fromHtml(normalText,Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            textview.setText(Html.fromHtml(normalText));
                        }
                        // An empty rendered text still yields one empty word, giving a single
                        // highlighted ball with no number.
                        String[] words = textview.getText().toString().trim().split("\\s+"); // split the words by spaces.

                        for(int j=0;j<words.length;j++){
                            TextView number_view = new TextView(activity);
                            LinearLayout.LayoutParams ball_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // getDimension returns pixels; the cast drops the fraction.
                            int text_ball_margin = (int) activity.getResources().getDimension(R.dimen.text_ball_margin);
                            ball_layoutParams.setMargins(text_ball_margin,text_ball_margin,text_ball_margin,text_ball_margin);

                            number_view.setLayoutParams(ball_layoutParams);
                            number_view.setBackgroundResource(R.drawable.round_number_normal);
                            number_view.setTextColor(Color.parseColor("#051881"));
                            number_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                            // the last number is shown as the highlighted ball
                            if(j==words.length-1){
                                number_view.setBackgroundResource(R.drawable.round_number_thunder);
                                number_view.setTextColor(Color.parseColor("#930b0b"));
                                number_view.setTypeface(null, Typeface.BOLD);
                                number_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size+10);
                            }
                            number_view.setGravity(Gravity.CENTER);
                            number_view.setText(words[j]);
                            ballLayout.addView(number_view);
                        }

                        // The text view served only to extract the words; the ball row takes its
                        // place at the end of the layout.
                        linearLayout.removeView(textview);
                        linearLayout.addView(ballLayout);
                    } else {
                        // FROM_HTML_MODE_COMPACT exists from Android N on; older versions use the
                        // single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            textview.setText(Html.fromHtml(normalText,Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            textview.setText(Html.fromHtml(normalText));
                        }
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }

        // Operators see the generated barcode and its text; for everyone else both views are
        // hidden.
        if(CommanVar.isoperator){
            setBarcodeImage(list.getBarcodeImageData());
            row6.setText(list.getBarCode());
        }else{
            img_barcode.setVisibility(View.GONE);
            row6.setVisibility(View.GONE);
        }
    }

    /**
     * The tag must be present, since callers check contains first; the span from the tag start
     * through the next '>' is cut out. String.replace removes every occurrence of that exact span,
     * e.g. "<ts=18><b>x</b>" becomes "<b>x</b>".
     */
    private String removeTag(String normalText, String tag) {

        String tagText;
        int indexOf = normalText.indexOf(tag);
        tagText = normalText.substring(indexOf, normalText.indexOf(">", indexOf) + 1);
        return normalText.replace(tagText, "");
    }

    /**
     * Returns the same span removeTag cuts, including the closing '>', so callers read a tag's
     * value before removing it.
     */
    private String getTagString(String normalText, String tag) {

        int indexOf = normalText.indexOf(tag);
        return normalText.substring(indexOf, normalText.indexOf(">", indexOf) + 1);
    }

    /**
     * The data is URI-encoded before being encoded as CODE_128. The whole matrix, at least 180x40
     * pixels, is copied into the bitmap.
     */
    public void setBarcodeImage(String barcodetextdata) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        String encodeHref = Uri.encode(barcodetextdata, "utf-8");
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(encodeHref, BarcodeFormat.CODE_128, 180, 40);
            Bitmap bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
            // Each module of the matrix becomes one pixel, black where the bit is set and white
            // elsewhere.
            for (int i = 0; i < bitMatrix.getWidth(); i++) {
                for (int j = 0; j < bitMatrix.getHeight(); j++) {
                    bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            if (bitmap != null) {
                img_barcode.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            img_barcode.setImageResource(R.drawable.barcode);
        }
    }

    @Override
    public int getItemCount() {
        // One row per list entry.
        return Alldata.size();
    }


    /**
     * An inner, non-static class, so findViews can write the adapter's view fields directly.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        /**
         * The found views are stored in adapter fields, not holder fields. onBindViewHolder looks
         * them up again from the bound holder's view, so it fills the row being bound.
         */
        public MyViewHolder(View v) {
            super(v);
            findViews(v);
        }

        /**
         * Every view that onBindViewHolder touches is looked up here in the given row view, so an
         * id absent from the row layout leaves its field null.
         */
        private void findViews(View v) {

            imggovt = (ImageView) v.findViewById(R.id.img_govt);
            row6 = (TextView) v.findViewById(R.id.row6);
            imgsign = (ImageView) v.findViewById(R.id.img_sign);
            img_winnerlogo = (ImageView) v.findViewById(R.id.img_winnerlogo);
            img_barcode = (ImageView) v.findViewById(R.id.img_barcode);
            linearLayout = (LinearLayout) v.findViewById(R.id.listViewLinear);
            img_appLogo = (ImageView) v.findViewById(R.id.img_appLogo);
            tv_head = (TextView) v.findViewById(R.id.tv_head);
            tv_total_winner1 = (TextView) v.findViewById(R.id.tv_total_winner1);
            tv_total_winner2 = (TextView) v.findViewById(R.id.tv_total_winner2);
            tv_total_winner3 = (TextView) v.findViewById(R.id.tv_total_winner3);
            layout_winner_details = (LinearLayout) v.findViewById(R.id.layout_winner_details);

        }
    }
}
