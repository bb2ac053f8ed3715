package com.welveza.skill.snd.Common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.welveza.skill.snd.Fragment.FgmtNumberGameLuckyPlus;
import com.welveza.skill.snd.Fragment.FgmtNumberGameLuckyPlusOnline;
import com.welveza.skill.snd.Fragment.FgmtNumberGameNormal;
import com.welveza.skill.snd.Fragment.FgmtNumberGameNormalOnline;
import com.welveza.skill.snd.resultpanel.ActivityAdvanceDraw;
import com.welveza.skill.snd.resultpanel.AdvanceDrawDateWiseActivity;
import com.welveza.skill.snd.resultpanel.LoginCombineActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.resultpanel.TicketView;
import com.welveza.skill.snd.util.GCMTokenRegistrationIntentService;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommanFunctions {
	private static final String TAG = "CommanFunctions";

	/*
	 * Checks application is running or not
	 */
	public static boolean isAppRunning(final Context context, final String packageName) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The platform may limit this list to the caller's own processes. The match is on the
		// exact process name, so processes named "package:suffix" do not count.
		final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		if (procInfos != null)
		{
			for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
				if (processInfo.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isEmulator() {
		// Heuristic only: any single matching build property is enough to report an emulator.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);
	}
  /*Checking Application in developer or debug mode*/
  public static boolean checkDebuggable(Context context) {
    // True when the installed build was marked debuggable.
    return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)
        != 0;
  }

	public static String getServerConnectionIP(){
		return CommanVar.connectionIP;
	}

	public static String getSHA256(String input)
	{

		// Static getInstance method is called with hashing SHA
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
			// digest() method called
			// to calculate message digest of an input
			// and return array of byte
			byte[] messageDigest = md.digest(input.getBytes());
			StringBuilder hexString = new StringBuilder();

			for (int i = 0; i < messageDigest.length; i++) {
				// two hex digits per byte, keeping the leading zero
				hexString.append(Integer.toString((messageDigest[i] & 0xff) + 256, 16).substring(1));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Callers get null, not an empty string, when SHA-256 is unavailable.
			return null;
		}


	}

	public static boolean checkLocationPermissions(Activity activity) {
    int fineLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
		int coarseLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
		List<String> permissions = new ArrayList<>();
    if (fineLocation != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }
		if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		// Only the missing permissions are requested, with request code 101. The answer arrives
		// later in the activity's permission callback, so false here means "not yet granted", not
		// "denied".
		if (!permissions.isEmpty()) {
      ActivityCompat.requestPermissions(activity,
					permissions.toArray(new String[permissions.size()]), 101);
			return false;
    }
		return true;
	}

    public static void requestPermission(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED  ||
				ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED  ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED  ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED  ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED  ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED  ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED  ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ) {
			// When any rationale is due, only a toast is shown and no request is made on this
			// call. The numeric suffix on the toast shows which permission triggered it.
			if ((ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE))) {
				Toast.makeText(activity, activity.getResources().getString(R.string.txt_please_allow_to_add_functionality)+".1", Toast.LENGTH_LONG).show();
			} else if ((ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE))) {
				Toast.makeText(activity, activity.getResources().getString(R.string.txt_please_allow_to_add_functionality)+".2", Toast.LENGTH_LONG).show();
			}
			else if ((ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.PROCESS_OUTGOING_CALLS))) {
				Toast.makeText(activity, activity.getResources().getString(R.string.txt_please_allow_to_add_functionality)+".3", Toast.LENGTH_LONG).show();
			}
			else if ((ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_SMS))) {
				Toast.makeText(activity, activity.getResources().getString(R.string.txt_sms_permission)+" "+activity.getResources().getString(R.string.txt_please_allow_to_add_functionality) , Toast.LENGTH_LONG).show();
			}
			else if ((ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE))) {
				Toast.makeText(activity, activity.getResources().getString(R.string.txt_please_allow_to_add_functionality)+".4", Toast.LENGTH_LONG).show();
			}
			else if ((ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
				Toast.makeText(activity, activity.getResources().getString(R.string.txt_please_allow_to_add_functionality)+".5", Toast.LENGTH_LONG).show();
			}
			else if ((ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))) {
				Toast.makeText(activity, activity.getResources().getString(R.string.txt_please_allow_to_add_functionality)+".6", Toast.LENGTH_LONG).show();
			}
			else {
				// Request code 1 distinguishes this batch from the location-only request in the
				// activity's result callback.
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, 1);
			}
		}
    }


	public static ProgressDialog getProgressDialog(Context activity, int layout, String message)
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View confirmView = inflater.inflate(layout, null);
		TextView txt=(TextView)confirmView.findViewById(R.id.tv_loading);
		txt.setText(message);
		ProgressDialog progressDialog = new ProgressDialog(activity);
		try
		{
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Set after show() so the custom view replaces the default progress layout created
			// with the dialog. The layout must contain a TextView with id tv_loading, or
			// txt.setText above throws before this point.
			progressDialog.setContentView(confirmView);
		}
		catch(Exception e)
		{e.printStackTrace();
		}

		return progressDialog;
	}

	public static ProgressDialog getProgressDialog(Context activity, int layout)
	{
		ProgressDialog progressDialog = new ProgressDialog(activity);
		try
		{
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(layout);
		}
		catch(Exception e)
		{e.printStackTrace();
		}

		return progressDialog;
	}

	public static void closeProgressDialog(ProgressDialog progressDialog,Activity act)
	{
		// Dismissing while the activity is finishing is skipped. The dialog then goes away with
		// the activity's window.
		if(act!=null && !act.isFinishing())
		{
			if(progressDialog != null && progressDialog.isShowing())
			{progressDialog.dismiss();}
		}
	}

	/*Get current application version code*/
	public static int getAppVersionCode(Context context) {
		try {
			// Returns 0 when the package lookup fails.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return 0;
	}	/*Get current application version name*/
	public static String getAppVersionName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			}
		return null;
	}


  /*Alert Message to Show with Context parameter */
  public static void showAlertMsgCtx(String msg,Context activity,String title){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);


			alertDialogBuilder.setTitle(title);

	  alertDialogBuilder.setMessage(msg);
			alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
	}
  public static void showAlertMsgCtx(String msg, Context activity, String title,
								 boolean isActivityFinish) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);


			alertDialogBuilder.setTitle(title);

      alertDialogBuilder.setMessage(msg);

			alertDialogBuilder
			.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
							// When isActivityFinish is true, the context passed in must be an
							// Activity, or the cast throws on click.
							if(isActivityFinish)
							{
								((Activity) activity).finish();
							}
						}
					});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	public static String getRegistrationId(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(CommanVar.PREFS_NAME+"_USER",
				Context.MODE_PRIVATE);

		// An empty string means the caller must register again.
		String registrationId = prefs.getString("regId", "");
		if (registrationId.isEmpty())
		{
					  Log.d(TAG, "Registration not found.");
			return "";
		}
		// MIN_VALUE as the default never equals a real version code, or the 0 returned when lookup
		// fails. A missing stored version therefore always forces re-registration, as does any app
		// update.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersionCode(context);
		if (registeredVersion != currentVersion)
		{
			   Log.d(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}
	public static boolean checkPlayServices(Activity activity)
	{
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(activity);
		if (result != ConnectionResult.SUCCESS)
		{
			// 9000 is the request code for the resolution dialog. False is returned whether or not
			// the user can resolve the problem.
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(activity, result,
						GCMTokenRegistrationIntentService.PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else
			{
				Log.i("Play service", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

  @SuppressLint("SimpleDateFormat")
  public static TreeMap<Date, String> getTimeMapDate(Map<String, HashMap<String, String>> ltryDataHashMap){
		SimpleDateFormat sdf,sdf2;
		Date dateFormat = new Date();
		TreeMap<Date, String> map = new TreeMap<Date, String>();
		try {
			sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
			sdf2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
			if(ltryDataHashMap.size() > 0)
			{
				// The loop writes back into the caller's map: a passed draw gets its "drawdate"
				// moved forward and may get a new "name". A missing "freq", "drawdate" or
				// "drawtime", or an unparsable date, throws to the outer catch. That ends the loop
				// and returns only the entries mapped so far.
				for (Map.Entry<String, HashMap<String, String>> entry : ltryDataHashMap.entrySet()) {
					if(ltryDataHashMap.get(entry.getKey()).get("freq").equalsIgnoreCase("Weekly")){
						dateFormat = sdf.parse(ltryDataHashMap.get(entry.getKey()).get("drawdate"));
					} else {
						dateFormat = new Date();
					}
					String drawDateTime=sdf.format(dateFormat)+" "+ltryDataHashMap.get(entry.getKey()).get("drawtime");
					Date d1=sdf2.parse(DateTimeFormat.getDeviceDateTime());
					Date d2=sdf2.parse(drawDateTime);
					long diff=d2.getTime()-d1.getTime();

					String addedDate =null;
					Date newDate = null;
					// A draw time at or before the device time counts as passed. It is rolled
					// forward 7 days for weekly lots and 1 day for all others. Example: a daily
					// draw at 20-05-2024 18:00:00 checked at 19:00 becomes 21-05-2024 18:00:00.
					if(diff <=0)
					{

						try {
							if (ltryDataHashMap.get(entry.getKey()).get("freq").equalsIgnoreCase("Weekly")) {
								newDate =DateTimeFormat.addDays(sdf2.parse(drawDateTime), 7);

							} else {
								newDate = DateTimeFormat.addDays(sdf2.parse(drawDateTime), 1);

							}
							addedDate = getLotSufficxName(newDate, ltryDataHashMap.get(entry.getKey()).get("sufname")).trim();
							if (!addedDate.isEmpty())
								ltryDataHashMap.get(entry.getKey()).put("name", addedDate);

							ltryDataHashMap.get(entry.getKey()).put("drawdate", sdf.format(newDate));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					/* map the next draw date-time to its lot code */

					if(newDate!=null)
					{
						map.put(newDate,ltryDataHashMap.get(entry.getKey()).get("lotcode"));
					}
					else
					{
						map.put(sdf2.parse(drawDateTime),ltryDataHashMap.get(entry.getKey()).get("lotcode"));
					}
				}
			}
		}
		catch (Exception e) {
			Log.d("CommonFunction", "GetChiledTagAndValue Exception :" + e);
		}return  map;

	}

	  /*Creating Dynamic Button*/
  public static void createDialogNumberGame(final Activity context,final int tab,final Object myObject,final TextView txtNumberselected,final String numberRangeLotwise)
  {
	  final AlertDialog dialog = new AlertDialog.Builder(context)
			  .create();

  	LinearLayout layout = new LinearLayout(context);
  	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
  			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  	layout.setOrientation(LinearLayout.VERTICAL);

  	layout.setLayoutParams(lp);
  	layout.setGravity(Gravity.CENTER);
  	layout.setBackgroundResource(R.color.bg_color_light);
  	int length, d;
  	length = numberRangeLotwise.length();
  	// i only advances when a button is added, so the inner loop both fills a row and drives the
  	// outer loop. Each row holds up to two buttons: "0123" gives rows [0,1] and [2,3], and "012"
  	// gives [0,1] and [2].
  	for (int i = 0; i < length;) {
  		LinearLayout row = new LinearLayout(context);
  		LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(
  				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  		row.setOrientation(LinearLayout.HORIZONTAL);
  		row.setLayoutParams(rowParam);
  		rowParam.setMargins(20, 5, 5, 5);
  		d = i;
  		for (int j = 0; (j < 2); j++) {
  			if (d < length) {
  				final Button btnSelectedNumber = new Button(context);

  				// Each character must be a single digit. The digit becomes the button id and is
  				// read back as the selected range on click. Any other character throws
  				// NumberFormatException here.
  				btnSelectedNumber.setId(Integer.parseInt(""	+ numberRangeLotwise.charAt(d)));
  				btnSelectedNumber.setTextColor(Color.WHITE);
  				final LinearLayout.LayoutParams lprowParam = new LinearLayout.LayoutParams(
  						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  				lprowParam.setMargins(10, 0, 0, 0);
  				btnSelectedNumber.setLayoutParams(lprowParam);
  				
  				
  				if(CommanVar.activegame==58  || CommanVar.activegame==10 ||CommanVar.activegame==30)
  				{
  					// For digit 3 the label reads "3000-3999". CommanVar.numrange must hold an
  					// integer string, or the comparison below throws.
  					btnSelectedNumber.setText(numberRangeLotwise.charAt(d)+"000-"+numberRangeLotwise.charAt(d)+"999");
  					
  					if(Integer.parseInt(CommanVar.numrange) == Integer.parseInt(""+numberRangeLotwise.charAt(d)))
  					{btnSelectedNumber.setBackgroundResource(R.drawable.dark_orange_gradient); }
  					else
  					{btnSelectedNumber.setBackgroundResource(R.drawable.dark_blue_gradient); }
  				}
  				
  				btnSelectedNumber
  						.setOnClickListener(new OnClickListener() {
  							@Override
  							public void onClick(View v) {
                  CommanVar.numrange = "" + btnSelectedNumber.getId();
                  txtNumberselected.setText(btnSelectedNumber.getText().toString());
                  if(CommanVar.activegame==58  || CommanVar.activegame==10 ||CommanVar.activegame==30)
                  {
                  	// Only tab 0 re-initialises the fragment. For other tabs the selection is
                  	// stored and the dialog just closes.
                  	if(tab == 0)
							{
								if(myObject instanceof FgmtNumberGameNormalOnline) {
									((FgmtNumberGameNormalOnline) myObject).initializeView(true);
								}else if(myObject instanceof FgmtNumberGameLuckyPlusOnline) {
									((FgmtNumberGameLuckyPlusOnline) myObject).initializeView(true);
								}else if(myObject instanceof FgmtNumberGameNormal) {
									((FgmtNumberGameNormal) myObject).initializeView(true);
								}else if(myObject instanceof FgmtNumberGameLuckyPlus) {
									((FgmtNumberGameLuckyPlus) myObject).initializeView(true);
								}else{
                  System.out.println("hello"+tab);


                }
							}

  					}
  					dialog.dismiss();
  							}
  						});
  				row.addView(btnSelectedNumber);
  				
  				
  				i++;
  				d = i;
  			}
  		}
  		
  		layout.addView(row);
  	}
		  dialog.setTitle(context.getResources().getString(R.string.txt_select_range));
		  dialog.setView(layout);
  	dialog.show();

  	// More than five ranges means three or more rows, so the dialog is widened to full width. This
  	// is applied after show() so it acts on the displayed window.
  	if(numberRangeLotwise.length() >5)
  	{
  		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
  				LayoutParams.WRAP_CONTENT);
  	}
  }
  /*Dialog Box With Number List*/
  public static void createDialogNumber(final Activity context,final int tab,final Object myObject) {
		  final AlertDialog dialog = new AlertDialog.Builder(context)
				  .create();


  	LinearLayout layout = new LinearLayout(context);
  	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
  			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  	layout.setOrientation(LinearLayout.VERTICAL);

  	layout.setLayoutParams(lp);
  	layout.setGravity(Gravity.CENTER);
  	layout.setBackgroundResource(R.color.bg_color_light);

  	// Same layout rules as createDialogNumberGame, but the digits come from
  	// CommanVar.appBlcoknumrange. Labels and refresh apply to games 58 and 10 only, and no
  	// TextView is updated.
  	String appBlockNumberRangeLotwise= CommanVar.appBlcoknumrange;
  	int length, d;
  	length = appBlockNumberRangeLotwise.length();
  	for (int i = 0; i < length;) {
  		LinearLayout row = new LinearLayout(context);
  		LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(
  				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  		row.setOrientation(LinearLayout.HORIZONTAL);
  		row.setLayoutParams(rowParam);
  		rowParam.setMargins(20, 5, 5, 5);
  		d = i;
  		for (int j = 0; (j < 2); j++) {
  			if (d < length) 
  			{  	
  				final Button btnSelectedNumber = new Button(context);
  				btnSelectedNumber.setId(Integer.parseInt(""	+ appBlockNumberRangeLotwise.charAt(d)));
  				btnSelectedNumber.setTextColor(Color.WHITE);
  				final LinearLayout.LayoutParams lprowParam = new LinearLayout.LayoutParams(
  						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  				lprowParam.setMargins(10, 0, 0, 0);
  				btnSelectedNumber.setLayoutParams(lprowParam);
  				
  				
  				if(CommanVar.activegame==58  || CommanVar.activegame==10)
  				{
  					btnSelectedNumber.setText(appBlockNumberRangeLotwise.charAt(d)+"000-"+appBlockNumberRangeLotwise.charAt(d)+"999");
  					
  					if(Integer.parseInt(CommanVar.numrange) == Integer.parseInt(""+appBlockNumberRangeLotwise.charAt(d)))
  					{btnSelectedNumber.setBackgroundResource(R.drawable.dark_orange_gradient); }
  					else
  					{btnSelectedNumber.setBackgroundResource(R.drawable.dark_blue_gradient); }
  				}
  				
  				btnSelectedNumber.setOnClickListener(new OnClickListener() {
  					@Override
  					public void onClick(View v) {
  						
  						CommanVar.numrange = ""+ btnSelectedNumber.getId();
  						if(CommanVar.activegame==58 || CommanVar.activegame==10)
  						{
  							if(tab == 0)
							{
								if(myObject instanceof FgmtNumberGameNormalOnline) {
									((FgmtNumberGameNormalOnline) myObject).initializeView(true);
								}else if(myObject instanceof FgmtNumberGameLuckyPlusOnline) {
									((FgmtNumberGameLuckyPlusOnline) myObject).initializeView(true);
								}else if(myObject instanceof FgmtNumberGameNormal) {
									((FgmtNumberGameNormal) myObject).initializeView(true);
								}else if(myObject instanceof FgmtNumberGameLuckyPlus) {
									((FgmtNumberGameLuckyPlus) myObject).initializeView(true);
								}else{
                  System.out.println("hello"+tab);

                }
							}

  						}
  						dialog.dismiss();
  							}
  						});
  				row.addView(btnSelectedNumber);

  				i++;
  				d = i;
  			}
  		}

  		layout.addView(row);
  	}
		  dialog.setTitle(context.getResources().getString(R.string.txt_more_number));
		  dialog.setView(layout);
  	dialog.show();
  	
  	if(appBlockNumberRangeLotwise.length() >5)
  	{
  		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  	}
  }
  /*reset of Advanec Draw*/
  public static void resetAdvanceDraw(Button btnAdvanceDraw,Button btnselect, Activity act)
  {
  	btnAdvanceDraw.setText(act.getResources().getString(R.string.txt_advanceDraw));
  	// Clears the advance-draw selections held statically and disables the select button until a
  	// new draw is chosen.
  	AdvanceDrawDateWiseActivity.setAdvanceDrawdateArray(new JSONArray());
  	ActivityAdvanceDraw.setAdvanceLotList("");
  	ActivityAdvanceDraw.setAdvanceDrTimeList("");
  	btnAdvanceDraw.setBackgroundResource(R.drawable.blue_filled_button);
  	btnselect.setEnabled(false);
  }
  public static void getViewDrawTime(String drawTime,Activity act)
	{
			if(drawTime.isEmpty()) {return;}
			String selDrawtimeLotwise= drawTime;
		String[] splDT = selDrawtimeLotwise.split(",");

		String dt="";
	int count=0;
		// Times arrive comma-separated and are laid out four per line. Five times give one line of
		// four, a blank line, and then the fifth time.
		for(int i=0;i <splDT.length;i++){
			count++;
			dt=dt+"&nbsp;&nbsp;&nbsp;"	+ DateTimeFormat.timeAmPm(splDT[i]);
			if(count ==4)
			{
				dt= dt+"<br><br>";
				count=0;
			}
		}
		AlertDialog.Builder builder1  = new AlertDialog.Builder(act);
		// The count of times is appended to the title string, followed by a closing ")".
		builder1.setTitle(act.getResources().getString(R.string.txt_selected_drawtime)+splDT.length+" )");

		LinearLayout.LayoutParams rowParam1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rowParam1.gravity=Gravity.CENTER;
	LinearLayout layout1=new LinearLayout(act);

		layout1.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		layout1.setLayoutParams(rowParam1);
		layout1.setGravity(Gravity.CENTER);

		TextView txtview=new TextView(act);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
			txtview.setText(Html.fromHtml(dt+"<br>",Html.FROM_HTML_MODE_COMPACT));
		} else {
			txtview.setText(Html.fromHtml(dt+"<br>")
			);
		}
		layout1.addView(txtview, rowParam1);
		builder1.setView(layout1);
		builder1.show();
	}

  public static void showTicketViewDialog(final Activity context,final String transNo,final String transAmt ,final String dataStr,final Boolean isAmtMoretThanOneK) {
	  final Dialog dialog = new Dialog(context);
	  // inflate the custom layout
	  LayoutInflater inflater = context.getLayoutInflater();
  	View dialogLayout = null;
  	// The layout choice follows the flag, not transAmt. The preview branch below decides on the
  	// parsed amount instead.
  	if(isAmtMoretThanOneK)
	{
		dialogLayout = inflater.inflate(R.layout.sale_success_screen2, null);
	}
  	else
	{
		dialogLayout = inflater.inflate(R.layout.sale_success_screen, null);
	}
	  // don't show dialog title
	  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  dialog.setContentView(dialogLayout);
	  dialog.show();
	  
	  final TextView txtTransNo = (TextView)dialogLayout.findViewById(R.id.tv_transNo);
	  final TextView txtTransAmt = (TextView)dialogLayout.findViewById(R.id.tv_transAmt);
	  txtTransNo.setText(transNo);
	  txtTransAmt.setText(transAmt);
	  final Button btnOk = (Button)dialogLayout.findViewById(R.id.btn_ok);
	  final Button btnPreview = (Button)dialogLayout.findViewById(R.id.btn_preview);
		String tempDrawdate="";
	  // The draw date stays empty unless a current lottery code is set and the active game has
	  // lottery data.
	  if(CommanVar.currentLtryCode != null && ! CommanVar.masterGameHashMap.get(""+ CommanVar.activegame).ltryData.isEmpty())
	  {tempDrawdate=CommanVar.masterGameHashMap.get(""+ CommanVar.activegame).ltryData.get(CommanVar.currentLtryCode).get("drawdate");}

       final String drawdate=tempDrawdate;
        btnOk.setOnClickListener(new OnClickListener() {
		  @Override
		  public void onClick(View v) {
				dialog.dismiss();
		  }
	  });

	  btnPreview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					Intent ticketView =new Intent(context, TicketView.class);
					ticketView.putExtra("transno", transNo);
					ticketView.putExtra("drawdate", drawdate);
					// transAmt must parse as a float, or the preview click throws. Up to 1000 the
					// ticket data travels in the intent as "Dialog". Above that only the
					// transaction number and date are passed, as "Normal".
					if( Float.parseFloat(transAmt)<=1000){
						ticketView.putExtra("CallingLoc", "Dialog");
						ticketView.putExtra("data", dataStr);
					}
					else{
						ticketView.putExtra("CallingLoc", "Normal");
					}
						
					context.startActivity(ticketView);
				}
			});
  }

	public static Float getAvalBal() {
		// Available balance is credit limit minus current balance. Example: limit 5000 and balance
		// 1200 leave 3800.
		return CommanVar.crlimit - CommanVar.currentbal;
	}

	public static void showToast(Context context,String message,int duration,int gravity) {
		Toast toast = Toast.makeText(context,
				message, duration);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}
	
	public static void saveGamePrefAll(Context context,String key,String type,String vlaue)
	{
		// key names the preferences file and type is the entry within it. apply() writes to disk
		// asynchronously.
		SharedPreferences settings =  context.getSharedPreferences(key,Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(type, vlaue);
		editor.apply();
	}		
	public static void showLogoutAlert(final Activity act, String msg) {

		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);

		// set title
		alertDialogBuilder.setTitle("Logout");

		// set dialog message
               alertDialogBuilder.setMessage(msg);		
			
		// Not cancelable, so OK is the only way out, and it always leads to the login screen.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
							
								Intent intent = new Intent(act,LoginCombineActivity.class);
								// CLEAR_TOP reuses an existing login activity in the task and
								// finishes everything above it.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								act.startActivity(intent);
					            act.finish();
					            dialog.cancel();
							}
						});
		

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
		
	}
	
	public static void showDialog(String msg,final Activity activity,String title,boolean isCancelNeed) {
		if(activity==null){
			return;
		}
		final Dialog dialog = new Dialog(activity);
		// don't show dialog title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_dialog);

		final TextView dialogContent = (TextView)dialog.findViewById(R.id.tv_content);
		final TextView tvTitle = (TextView)dialog.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		dialogContent.setText(msg);
		final Button btnOk = (Button)dialog.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
					dialog.dismiss();
			}
		});
		final Button btnNo = (Button)dialog.findViewById(R.id.btn_cancel);
		// Hidden unless isCancelNeed. When shown, its click only raises a toast and does not close
		// the dialog.
		btnNo.setVisibility(View.GONE);
		if(isCancelNeed)
		{	btnNo.setVisibility(View.VISIBLE);}
		
		btnNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(activity, "Click Ok",Toast.LENGTH_SHORT).show();
			}
		});
		dialog.show();
	}
	/*get SuffixName By Date*/
	public static String getLotSufficxName(Date currentTime, String lotSuffixName){
		String suffix="";
		int day;
		day = DateTimeFormat.getDayOfWeek(currentTime);
		try {
			String[] suffName = lotSuffixName.split(":");

			// The day value picks an entry from a colon-separated list: 2 picks index 1, 7 picks
			// index 6, and 1 wraps to index 7. Index 0 is never read, so the list needs at least
			// eight entries. A shorter list hits the catch below and returns an empty suffix.
			if (day == 1) {
				suffix = suffName[7];
			} else {
				suffix = suffName[day - 1];
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return suffix;
	}

	public static boolean hasGPSDevice(Context context)
	{
		final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if ( mgr == null ){
			return false;
		}
		// This reports whether the hardware has a GPS provider at all. CheckLocationProvider
		// reports whether it is switched on.
		final List<String> providers = mgr.getAllProviders();
		if ( providers == null ){
			return false;
		}
		return providers.contains(LocationManager.GPS_PROVIDER);
	}

	public static Map<String, String> jsonToMap(JSONObject json) throws JSONException {
		Map<String, String> retMap = new HashMap<String, String>();

		// JSONObject.NULL is a singleton, so identity comparison detects a JSON null. In that case
		// an empty map is returned.
		if(json != JSONObject.NULL) {
			retMap = toMap(json);
		}
		return retMap;
	}

	public static Map<String, String> toMap(JSONObject object) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();

		Iterator keysItr = object.keys();
		while(keysItr.hasNext()) {
			String key = (String) keysItr.next();
			Object value = object.get(key);

			if(value instanceof org.json.JSONArray) {
				value = toList((org.json.JSONArray) value);
			}

			else if(value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			// Nested values are flattened to their toString text. {"a":[1,2]} stores "a" as "[1,
			// 2]", a nested object becomes "{k=v}", and a JSON null becomes "null".
			map.put(key, value.toString());
		}
		return map;
	}

	public static List<String> toList(JSONArray array) throws JSONException {
		List<String> list = new ArrayList<String>();
		for(int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if(value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}

			else if(value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			list.add(value.toString());
		}
		return list;
	}
	public static String getGameNameFromResources(Context context,int gameCode,String lotGameName)
	{
		// Unknown game codes return lotGameName unchanged, so the caller's value acts as the
		// fallback.
		if(gameCode ==58)
		{lotGameName = context.getResources().getString(R.string.menu_optionNumber);
		}else if(gameCode ==17)
		{lotGameName = context.getResources().getString(R.string.txt_btn_goa);
		}else if(gameCode ==16)
		{lotGameName = context.getResources().getString(R.string.txt_btn_Maharashtra);
		}else if(gameCode ==9)
		{lotGameName = context.getResources().getString(R.string.txt_btn_keno);
		}else if(gameCode ==6)
		{lotGameName = context.getResources().getString(R.string.txt_btn_super_lotto);
		}else if(gameCode ==5)
		{lotGameName = context.getResources().getString(R.string.txt_btn_fast_lotto);
		}else if(gameCode ==10)
		{lotGameName = context.getResources().getString(R.string.txt_magic_4);
		}else if(gameCode ==11)
		{lotGameName = context.getResources().getString(R.string.txt_bonanza);
		}else if(gameCode ==12)
		{lotGameName = context.getResources().getString(R.string.txt_screen1_thunder);
		}else if(gameCode ==14)
		{lotGameName = context.getResources().getString(R.string.txt_magicstar);
		}else if(gameCode ==28)
		{lotGameName = context.getResources().getString(R.string.txt_bonus_ball);
		}else if(gameCode ==18)
		{lotGameName = context.getResources().getString(R.string.txt_thunder_five);
		}		else if(gameCode ==19)
		{
			lotGameName = context.getResources().getString(R.string.txt_five_lotto);
		}
		else if(gameCode ==101)
		{
			lotGameName = context.getResources().getString(R.string.txt_bunch_lotto);
		}
		else if(gameCode ==29)
		{
			lotGameName = context.getResources().getString(R.string.txt_fortune_four);
		}
		else if(gameCode ==30)
		{
			lotGameName = context.getResources().getString(R.string.txt_lucky_four);
		}

    return lotGameName;

	}

  /*reset of Advanec Draw*/
  public static void resetAdvanceDrawDates(Activity act, Button btnAdvanceDraw, Button btnselect)
  {
    btnAdvanceDraw.setText(act.getResources().getString(R.string.txt_advanceDraw));
    AdvanceDrawDateWiseActivity.setAdvanceDrawdateArray(new JSONArray());
    ActivityAdvanceDraw.setAdvanceLotList("");
    ActivityAdvanceDraw.setAdvanceDrTimeList("");
    btnAdvanceDraw.setBackgroundResource(R.drawable.blue_filled_button);
    btnselect.setEnabled(false);
  }

	public static boolean checkUserLocation(Activity activity)
	{
			// The GPS-off check runs first, so a disabled provider shows the settings prompt
			// rather than the invalid-location message.
			if(!CheckLocationProvider()){
				CommanFunctions.showLocationDialog(activity.getResources().getString(R.string.txt_gps_not_enable), activity, activity.getString(R.string.txt_notification), false);
				return false;
			}
			 if((!CommanFunctions.CheckLocation())){
				CommanFunctions.showLocationDialog(activity.getResources().getString(R.string.txt_location_not_valid), activity, activity.getString(R.string.txt_notification), true);
				 return false;
			 }
			return true;
	}

	public static boolean CheckLocation(){
	  // Passes when the allowed state is "all", the emulator flag is set, or the current state was
	  // marked valid.
	  return (CommanVar.state.equalsIgnoreCase("all")|| CommanVar.isEmulator || CommanVar.isValidState);
	}
	public static boolean CheckLocationProvider() {
		boolean gpsSt =false;
		// Uses the application context so it works without an Activity.
		LocationManager lm = (LocationManager)MyApplication .getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		gpsSt = lm. isProviderEnabled(LocationManager.GPS_PROVIDER);
		return gpsSt;
	}

	public static void setImageByName(ImageView logo,String mh_LogImageName,Activity context) {
		if(mh_LogImageName==null || mh_LogImageName.equals(""))
		{return;}
		// Everything from the first dot on is dropped, so "logo.v2.png" looks up "logo".
		mh_LogImageName = mh_LogImageName.split("\\.")[0];
		int resId = context.getResources().getIdentifier(mh_LogImageName, "drawable", context.getPackageName());
		Log.d("LOGO_ID",resId+" -- "+mh_LogImageName);
		// A bundled drawable wins. Otherwise a .png and then a .jpg with that name in the app's
		// files directory are tried, and if neither exists the view is left unchanged.
		if (resId != 0 && ContextCompat.getDrawable(context,resId) != null) {
			logo.setImageResource(resId);
			logo.setVisibility(View.VISIBLE);
		}else {
			Bitmap bmLogo;
			try {
				File file = new File(context.getFilesDir(), mh_LogImageName + ".png");
				if (!file.exists())
					file = new File(context.getFilesDir(), mh_LogImageName + ".jpg");
				if (!file.exists())
					return;
				BitmapFactory.Options options = new BitmapFactory.Options();
				bmLogo = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			}catch (NullPointerException ne)
			{
				return;
			}
			if (bmLogo == null) return;
			// File images are scaled to the fixed logo dimensions, while a bundled drawable is
			// used at its own size.
			bmLogo = Bitmap.createScaledBitmap(bmLogo, (int)context.getResources().getDimension(R.dimen.mh_logoWidth), (int)context.getResources().getDimension(R.dimen.mh_logoHeight), true);
			logo.setImageBitmap(bmLogo);
			logo.setVisibility(View.VISIBLE);
		}
	}

	public static void showLocationDialog(String msg, final Activity activity, String title, Boolean isInvalidLoc) {
		if(activity==null){ return; }

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable by back or an outside touch, so the user must press OK or open settings.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.layout_location_alert);

		final TextView dialogContent = (TextView)dialog.findViewById(R.id.tv_content);
		ImageView img_gps = (ImageView) dialog.findViewById( R.id.img_gps);
		ImageView img_alert= (ImageView) dialog.findViewById( R.id.img_alert);
		Button btnOk = (Button)dialog.findViewById(R.id.btn_ok);
		TextView settings = (TextView)dialog.findViewById(R.id.txt_settings);
		Button btnReadMore= (Button)dialog.findViewById(R.id.btnReadMore);

		btnOk.setVisibility(View.VISIBLE);
		dialogContent.setText(msg);
			// For an invalid location the settings link and GPS icon are hidden. For GPS off the
			// alert icon is hidden instead.
			if(isInvalidLoc) {
				settings.setVisibility(View.GONE);
				img_gps.setVisibility(View.GONE);
			} else{
				img_alert.setVisibility(View.GONE);
			}
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivity(intent);
			}
		});
		btnReadMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try
				{
					String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder
							+ "/LocationProblem.php";


					// connectionIP may be stored without a scheme. Without one, Uri.parse would
					// not yield a web URL a browser can open.
					if (!url.startsWith("http://") && !url.startsWith("https://"))
						url = "http://" + url;
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(browserIntent);
				}
				catch (ActivityNotFoundException e)
				{
					Toast.makeText(activity, "No application can handle this request. Please install a web browser",Toast.LENGTH_LONG).show();
					if(CommanVar.debugFlag) {
						e.printStackTrace();
					}
				}
			}
		});
		dialog.show();
	}

	public static Bitmap decodeBase64StringToBitmap(String base64Image)
	{
			Bitmap bitmap=null;
		try
		{
			// Malformed Base64 throws and returns null. Bytes that are not an image also give
			// null, because decodeByteArray returns null.
			byte [] encodeByte=Base64.decode(base64Image, Base64.DEFAULT);
			  bitmap=BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
		}
		catch(Exception e)
		{
			e.getMessage();
			return null;
		}
		return bitmap;
	}
  	/*Method To get the Drawable image ID for game*/
	public static int getDrawableIdForGame(int gameCode)
	{
		// Unknown game codes return 0. This is not a valid resource id, so callers must check for
		// it before setting an image.
		int gameImageId=0;

		if(gameCode ==58)
		{
			gameImageId=R.drawable.image_logo_online;
		}
		else if(gameCode ==16)
		{
			gameImageId=R.drawable.image_logo_maharashtra;
		}
		else if(gameCode==17)
		{
			gameImageId=R.drawable.image_logo_goa;
		}
		else if(gameCode==11)
		{
			gameImageId=R.drawable.image_logo_zizo;
		}
		else if(gameCode==5)
		{
			gameImageId=R.drawable.ticket_header_fastlotto;
		}
		else if(gameCode==6)
		{
			gameImageId=R.drawable.img_rajshree_lotto;
		}
		else if(gameCode==9)
		{
			gameImageId=R.drawable.image_logo_keno;
		}
		else if(gameCode==18)
		{
			gameImageId=R.drawable.image_logo_powerball;
		}
		else if(gameCode ==28)
		{
			gameImageId=R.drawable.image_logo_bonusball;
		}
		else if(gameCode ==19)
		{
			gameImageId=R.drawable.image_gamelogo_fivelotto_c;
		}
		else if(gameCode ==101)
		{
			gameImageId=R.drawable.image_logo_bunchlotto;
		}
		return  gameImageId;
	}


}
