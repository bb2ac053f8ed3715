/*
 * BaseAdapter for a ListView that renders each TicketListModel as a ticket row. getView reuses or
 * inflates a row, then sets a logo and a signature image. Each comes from a bundled drawable when
 * its tagged name ("<gl>" for logo, "<sn>" for signature) matches a known value, and otherwise
 * from a file in the app's internal storage read by decodeStoredFile. Text fields containing
 * "<nl>" markers are shown with those markers turned into line breaks.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveza.skill.snd.resultpanel.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CustomTicketAdapter extends BaseAdapter {

	private Activity activity;

	/**
	 * Created on the first getView call from the activity's layout inflater service.
	 */
	private LayoutInflater inflater = null;

	private ArrayList<TicketListModel> Alldata;

	public CustomTicketAdapter(Activity a, ArrayList<TicketListModel> data) {

		activity = a;
		Alldata = data;

	}

	@Override
	public int getCount() {
		Log.d("All Ticket List:", "Count " + Alldata.size());
		if (Alldata.size() <= 0) {
			return 0;
		}
		return Alldata.size();
	}

	@Override
	public Object getItem(int position) {

		return Alldata.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Uses the position as the id, so ids follow list order rather than the ticket.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup arg2) {
		View v = convertview;

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Reuses the recycled row when given one; inflating with a null parent ignores the root's
		// layout_ parameters.
		if (convertview == null) {
			v = inflater.inflate(R.layout.list_row, null);

		}

		if (getCount() == 0) {
			Log.d("Ticket List:", "Count " + getCount());
			return v;
		}

		ImageView govtImage = (ImageView) v
				.findViewById(R.id.img_govt);
		TextView rowText = (TextView) v
				.findViewById(R.id.row0);
		TextView rowText1 = (TextView) v
				.findViewById(R.id.row1);
		TextView rowText2 = (TextView) v
				.findViewById(R.id.row2);
		TextView rowText3 = (TextView) v
				.findViewById(R.id.row3);
		TextView rowText4 = (TextView) v
				.findViewById(R.id.row4);
		TextView rowText5 = (TextView) v
				.findViewById(R.id.row5);
		TextView rowText6 = (TextView) v
				.findViewById(R.id.row6);
		ImageView signImage = (ImageView) v
				.findViewById(R.id.img_sign);
		TicketListModel tt = Alldata.get(position);
		// Clears bitmaps left by a recycled row so a missing stored file shows no image instead of
		// the previous ticket's.
		govtImage.setImageBitmap(null);
		signImage.setImageBitmap(null);

		// Names are trimmed and compared case-insensitively; a match sets a bundled drawable as
		// the background.
		if (tt.getImageName().trim().equalsIgnoreCase("<gl>goa_sands_online_lottery.bmp"))
		{
			govtImage.setBackgroundResource(R.drawable.goa_sands_online_lottery);
			Log.d("Adapter", "Goa");
		}
		else if (tt.getImageName().trim().equalsIgnoreCase("<gl>arunachal_logo.jpg"))
		{
			govtImage.setBackgroundResource(R.drawable.arunachal_logo);
			Log.d("Adapter", "arunachal");
		}
		else if (tt.getImageName().trim().equalsIgnoreCase("<gl>sikkimlogo.bmp"))
		{
			govtImage.setBackgroundResource(R.drawable.govtofsikkim);
			Log.d("Adapter", "sikkim");
		}
		else if (tt.getImageName().trim().equalsIgnoreCase("<gl>govtmizoram.bmp"))
		{
			govtImage.setBackgroundResource(R.drawable.govtmizoram);
			Log.d("Adapter", "mizoram");
		}
		else if (tt.getImageName().trim().equalsIgnoreCase("<gl>nagaland_logo.jpg"))
		{
			govtImage.setBackgroundResource(R.drawable.nagaland_logo);
			Log.d("Adapter", "mizoram");
		}
		else{
			//check from storage
			String imgname = tt.getImageName().trim().split("<gl>")[1].trim();

			File filesDirectory = activity.getFilesDir();
			Bitmap bit = null;
			try
			{
				File f1 = new File(filesDirectory, imgname);
				// Only the last path segment is passed on, e.g. "a/b.png" becomes "b.png", because
				// openFileInput accepts plain names.
				bit = decodeStoredFile(f1.getName());
			}catch(NullPointerException e)
			{
				e.printStackTrace();
				Log.d("Print Activity", "Exception Img Stream not found");
			} catch (FileNotFoundException e) {
				Log.d("Print Activity", "Samsung Img Stream not found");
				e.printStackTrace();
			}
			// bit stays null when the file is missing or cannot be decoded, leaving the logo
			// empty.
			if (bit != null) {
				govtImage.setImageBitmap(bit);
			}

		}

		rowText.setText(tt.getLotString());

		String lotRow = tt.getLotRow();
		// "A<nl>B" becomes "A\nB"; split drops trailing empty parts, so "A<nl>" becomes "A".
		if(lotRow.contains("<nl>")){
			String[] splitNL = lotRow.split("<nl>");
			int size = splitNL.length;
			String rowTxt="";
			for(int index=0;index<size;index++){
				if(index==size-1){
					rowTxt+=splitNL[index];
				}
				else{
					rowTxt+=splitNL[index]+"\n";
				}
			}
			rowText1.setText(rowTxt);
		}else{
			rowText1.setText(lotRow);
		}


		rowText2.setText(tt.getLotHeads());

		// Each lot number goes on its own line; an empty array gives an empty text.
		String[] nums = tt.getLotNums();
		String numsStr = "";
		for(int k=0;k<nums.length;k++){
			if(k==nums.length-1){
				numsStr+=nums[k];
			}else{
				numsStr+=nums[k]+"\n";
			}

		}
		rowText3.setText(numsStr);

		// Same "<nl>" conversion as the lot row, applied to the price row.
		String temp = tt.getMrpRow();
		if(temp.contains("<nl>")){
			String[] splitNL = temp.split("<nl>");
			int size = splitNL.length;
			String rowTxt="";
			for(int index=0;index<size;index++){
				if(index==size-1){
					rowTxt+=splitNL[index];
				}
				else{
					rowTxt+=splitNL[index]+"\n";
				}
			}
			rowText4.setText(rowTxt);
		}else{
			rowText4.setText(temp);
		}

		// Same conversion again for the bottom row.
		temp = tt.getBottomRow();
		if(temp.contains("<nl>")){
			String[] splitNL = temp.split("<nl>");
			int size = splitNL.length;
			String rowTxt="";
			for(int index=0;index<size;index++){
				if(index==size-1){
					rowTxt+=splitNL[index];
				}
				else{
					rowTxt+=splitNL[index]+"\n";
				}
			}
			rowText5.setText(rowTxt);
		}else{
			rowText5.setText(temp);
		}
		rowText6.setText(tt.getBarCode());
		Log.d("Adapter", "arunachal sign="+tt.getSign());

		// Signature names are matched without trimming, unlike logo names.
		if(tt.getSign().equalsIgnoreCase("<sn>secretary_finance.jpg")){
			//sign for Goa Lottery
			signImage.setBackgroundResource(R.drawable.goasn);
		}else if(tt.getSign().equalsIgnoreCase("<sn>mizosign.bmp")){
			signImage.setBackgroundResource(R.drawable.mizoramsn2);
		}else if(tt.getSign().equalsIgnoreCase("<sn>nagalandsn.jpg")){
			signImage.setBackgroundResource(R.drawable.nagalandsn);
		}else if(tt.getSign().equalsIgnoreCase("<sn>arunachalsn.jpg")){
			Log.d("Adapter", "arunachal sign="+tt.getSign());
			signImage.setBackgroundResource(R.drawable.arunachalsn);
		}else{
			//check from storage
			String imgName = tt.getSign().trim().split("<sn>")[1].trim();

			File filesDir = activity.getFilesDir();
			Bitmap bitmap = null;
			try
			{
				File f1 = new File(filesDir, imgName);
				bitmap = decodeStoredFile(f1.getName());
			}
			catch(NullPointerException e)
			{
				e.printStackTrace();
				Log.d("Print Activity sn", "Exception Img Stream not found");
			} catch (FileNotFoundException e) {
				Log.d("Print Activity sn", "Samsung Img Stream not found");
				e.printStackTrace();
			}
			if (bitmap != null) {
				signImage.setImageBitmap(bitmap);
			}

		}
		return v;
	}

	/**
	 * Opens the named file in the app's private storage and decodes it; returns null when the
	 * content is not a readable image, throws FileNotFoundException when the file is absent, and
	 * closes the stream in every case.
	 */
	private Bitmap decodeStoredFile(String name) throws FileNotFoundException {
		InputStream in = activity.openFileInput(name);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
