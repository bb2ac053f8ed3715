/*
 * Runs a screen for buying one numbered ticket. The number is typed, or filled in at random on a
 * shake, and must be exactly the current digit count long. The Buy click picks a path through
 * generateSaleUrl: refuse for low balance, ask for confirmation, or buy at once. purchaseticket
 * then checks connectivity and location and starts an AsyncTask, which posts the sale and parses
 * the "!!"-separated reply to update the balance and show the ticket. State is shared through
 * CommanVar statics and the Fgmt_NumberMain digit count and draw-time index. Views are bound in
 * onActivityCreated, which must run before onResume and onPause use the sensor fields.
 */
package com.welveza.skill.snd.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.ShakeDetector;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.Connection.HttpConnection;
import com.welveza.skill.snd.resultpanel.LoginCombineActivity;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onPageSelectFragmentlode comes from ClickableFragment, while the two-argument onClick does
 * nothing.
 */
public class FgmtNumberGameLkyNo extends Fragment implements ClickableFragment, View.OnClickListener {

	/**
	 * Read once when the fragment is built; onResume compares it to decide whether shake entry is
	 * offered.
	 */
	private String manufacturer = Build.MANUFACTURER;
	private Activity activity;

	private Button btn_buy, btn_reset;
	private EditText et_transno;
	/**
	 * Set on each Buy click and read later by getData on the background thread, so the sale uses
	 * the number as it stood at that click.
	 */
	private String str_transno;

	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private ShakeDetector mShakeDetector;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (CommanVar.debugFlag) {
			System.out.println("debugging:  method-oncreate class-"
					+ this.getClass().getName());
		}
		// Cached here because every later view lookup, dialog and system-service call goes through
		// this field.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (CommanVar.debugFlag) {
			System.out.println("debugging:  method-onCreateView class-"
					+ this.getClass().getName());
		}
		View rootView = inflater.inflate(R.layout.lucky_number, container,
				false);
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are found through the activity rather than rootView; by onActivityCreated the
		// inflated layout is attached, so the ids resolve.
		et_transno = (EditText) activity.findViewById(R.id.et_NtransNumber);

		btn_buy = (Button) activity.findViewById(R.id.btn_buy_ln);
		btn_reset = (Button) activity.findViewById(R.id.btn_reset_ln);

		btn_buy.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		if (CommanVar.debugFlag) {
			System.out.println("debugging:  method-onActivityCreated class-"
					+ this.getClass().getName());
		}
		resetText(activity);

		mSensorManager = (SensorManager) activity
				.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The detector is only created here; it receives sensor events only between onResume and
		// onPause.
		mShakeDetector = new ShakeDetector();
		mShakeDetector
				.setOnShakeListener(new ShakeDetector.OnShakeListener() {

					@Override
					public void onShake(int count) {

						// Fill in a random ticket number with the current digit count
						Random r = new Random();
						// The digit count is read at shake time, so it follows the latest value
						// set by onPageSelectFragmentlode.
						int diditit = Fgmt_NumberMain.numberDigit;

						String min_val = "1";
						String max_val = "9";

						// Builds the bounds by appending one digit per extra place: 3 digits gives
						// min "100" and max "999", and 1 digit gives 1 to 9. The bounds fit an int
						// only up to 9 digits.
						while (diditit > 1) {
							min_val = min_val + "0";
							max_val = max_val + "9";
							diditit--;
						}
						int min = Integer.parseInt(min_val);
						int max = Integer.parseInt(max_val);

						// nextInt(max - min + 1) yields 0 to 899 for 3 digits, and adding min
						// moves this to 100 to 999. The result therefore always has numberDigit
						// digits and no leading zero.
						int number = r.nextInt(max - min + 1);
						number = number + min;
						et_transno.setText(String.valueOf(number));
						// Vibrates for 200 ms only when the permission is granted and the device
						// has a vibrator; the number is filled in either way.
						if (ContextCompat.checkSelfPermission(activity,
								Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
							Vibrator v = (Vibrator) activity
									.getSystemService(Context.VIBRATOR_SERVICE);
							if (v.hasVibrator()) {
								v.vibrate(200);
							}
						}
					}
				});
	}

	@Override
	public void onPageSelectFragmentlode(Activity activity, String msg) {
		// Only "RESET" clears the field, but every call still refreshes the digit count below.
		if (msg.equalsIgnoreCase("RESET")) {
			resetText(this.activity);
		}

		// A missing map entry or a non-numeric value throws and is caught here, leaving
		// numberDigit and the input filter as they were.
		try {
			String extra_data = CommanVar.masterGameHashMap.get("58").ltryData
					.get(CommanVar.currentLtryCode).get(
							"lotdigit");
			Fgmt_NumberMain.numberDigit = Integer.parseInt(extra_data);
			// The length filter caps typing at numberDigit, and Buy rejects anything shorter, so
			// an accepted entry has exactly that length.
			et_transno.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					Fgmt_NumberMain.numberDigit) });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {

		super.onResume();
		// The listener is registered for every manufacturer except the one named here, and the
		// hint only mentions shaking when it is registered.
		if (!(manufacturer.equalsIgnoreCase("motorola"))) {
			/* Shake ShakeDetector is used here for registering listner */
			mSensorManager.registerListener(mShakeDetector, mAccelerometer,
					SensorManager.SENSOR_DELAY_UI);
			et_transno.setHint("Enter ticket number or shake");
		} else {
			et_transno.setHint("Enter ticket number");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		/* ShakeDetector is unregistered here */
		mSensorManager.unregisterListener(mShakeDetector);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View view, Activity activity) {
		view.getId();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_buy_ln) {
			// Buy is disabled to block double submits; the validation, balance-refusal,
			// dialog-cancel, purchaseticket-guard and onPostExecute paths each turn it back on.
			btn_buy.setEnabled(false);
			if (CommanVar.debugFlag) {
				System.out.println(" debugging:  f5 luckyno ticket");
			}

			str_transno = et_transno.getText().toString();

			// Shorter entries are rejected here, and longer ones cannot be typed past the length
			// filter.
			if (str_transno.length() < Fgmt_NumberMain.numberDigit) {
				CommanFunctions.showDialog(
						"Please enter valid Ticket Number", activity,
						"Purchase Message", false);
				et_transno.requestFocus();
				btn_buy.setEnabled(true);
				return;
			}

			// 1 means refuse for balance, 2 means confirm first, and 0 means buy now.
			int returnCase = generateSaleUrl();
			if (returnCase == 1) {
				CommanFunctions
						.showDialog(
								"Sorry! Insufficient balance to make this transaction",
								activity, "Message", false);
				btn_buy.setEnabled(true);
			} else if (returnCase == 2) {
				String msg = getResources().getString(
						R.string.txt_ticketpurchase_confirmation,
						String.valueOf(CommanVar.ticketPurchaseConfirmationAmt),
						String.valueOf(CommanVar.ticketPurchaseConfirmationAmt));
				showConfirmMsg(msg, activity);
			} else if (returnCase == 0) {
				String drawTimeString = CommanVar.numDrawTimeList.get(
						String.valueOf(CommanVar.activegame)).get(
						Fgmt_NumberMain.selectedDrawtimeindex);
				drawTimeString = DateTimeFormat.time24hour(drawTimeString);
				Double mrpNumber = Double
						.parseDouble(CommanVar.mapMrpNumber.get(String
								.valueOf(CommanVar.activegame)).get(
								drawTimeString));
				// A guest whose available balance is below the ticket MRP is sent to
				// LoginCombineActivity, with this fragment's name as an extra, and the current
				// activity is finished.
				if (CommanVar.isGuest) {
					if ((mrpNumber > CommanFunctions.getAvalBal().floatValue())) {
						Intent intent = new Intent(activity,
								LoginCombineActivity.class);
						intent.putExtra("fragment", "FgmtNumberGameLkyNo");
						startActivity(intent);
						activity.finish();
					} else
						purchaseticket();
				} else
					purchaseticket();
			}
		} else if (view.getId() == R.id.btn_reset_ln) {
			resetText(activity);
		}

	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch, so Buy is re-enabled only
	 * through NO or after a purchase attempt through YES.
	 */
	private void showConfirmMsg(String msg, Activity activity) {
		// Creating dialog box
		final Dialog dialog = new Dialog(activity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_dialog);
		((TextView) dialog.findViewById(R.id.tv_title))
				.setText(getResources().getString(
						R.string.txt_Purchase_Confirmation));
		((TextView) dialog.findViewById(R.id.tv_content)).setText(msg);

		// Ok button
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_ok.setText(getResources().getString(R.string.txt_YES));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				purchaseticket();
			}
		});

		// Cancel button
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btn_cancel.setText(getResources().getString(R.string.txt_NO));
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				btn_buy.setEnabled(true);
			}
		});

		dialog.show();
	}

	/**
	 * Stops before any network work if there is no connection or checkUserLocation returns false,
	 * and re-enables Buy in both cases.
	 */
	public void purchaseticket() {
		ConnectionDetector cd;
		cd = new ConnectionDetector(activity);
		if (!cd.isConnectingToInternet()) {
			CommanFunctions.showDialog("Please check internet connectivity",
					activity, "Message", false);
			btn_buy.setEnabled(true);
			return;
		} else if (CommanFunctions.checkUserLocation(activity) == false) {
			btn_buy.setEnabled(true);
			return;
		}

		new getHttpTktData().execute();
	}

	/**
	 * The progress dialog is shown on the UI thread, getData runs off it, and the reply is handled
	 * back on the UI thread.
	 */
	private class getHttpTktData extends AsyncTask<Void, Void, String> {

		private ProgressDialog dialog;

		protected void onPreExecute() {
			dialog = CommanFunctions.getProgressDialog(activity,
					R.layout.transaction_dialog);
		}

		protected String doInBackground(Void... voids) {
			return getData();
		}

		protected void onPostExecute(String result) {
			// Re-enabled first so the button is usable on every return below, including the error
			// and exception paths.
			btn_buy.setEnabled(true);
			try {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				if (ErrorHandler.checkResponseError(result, activity, ""))
					return;

				// Reply fields are split on "!!": 0 is the status, 1 the ticket number, 3 the
				// amount, 4 the credit limit, 5 the balance and 6 the validity. A status other
				// than SUCCESS changes nothing, and a reply with too few fields throws and is
				// caught.
				String res[] = result.split("!!");
				if (res[0].equals("SUCCESS")) {
					// set crrent credit limit
					CommanVar.crlimit = Float.parseFloat(res[4]);
					// set current Balnce
					CommanVar.currentbal = Float.parseFloat(res[5]);

					// show bal
					MainActivity.showUpdatedBal(activity);

					String tktno = res[1];
					String tickvalidity = res[6];
					String tktamt = res[3];
					// Keeps only the text before the first "-", so "1234-5" is saved as "1234".
					CommanFunctions.saveGamePrefAll(activity,
							CommanVar.gamePreferenceName, "user_trno",
							tktno.split("-")[0]);
					CommanFunctions.saveGamePrefAll(activity,
							CommanVar.gamePreferenceName, "user_tramt", tktamt);

					CommanFunctions.showTicketViewDialog(activity, tktno,
							tktamt, tickvalidity,true);
					resetText(activity);
					((MainActivity) activity).getGamePref();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected String getData() {
			// Starts empty, so any exception below returns "" to onPostExecute.
			String retString = new String();
			try {

				HttpConnection httpConn = new HttpConnection(activity);

				String drawTimeString = CommanVar.numDrawTimeList.get(
						String.valueOf(CommanVar.activegame)).get(
						Fgmt_NumberMain.selectedDrawtimeindex);
				drawTimeString = DateTimeFormat.time24hour(drawTimeString);

				StringBuilder urlParameters;
				JSONObject obj_final = new JSONObject();
				try {
					// The entered number becomes the key with "1" as its value; for example,
					// "4821" gives {"4821":"1"}.
					obj_final.put(str_transno, "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Built from the retailer and customer codes and passed through JNIClass.runJni
				// before it is sent.
				String param51 = CommanVar.retailercode + CommanVar.customercode;
				param51 = JNIClass.runJni(param51);
				urlParameters = new StringBuilder();
				// transAmt and mrp both take the same MRP entry for the selected draw time, and
				// totalqty is fixed at 1 ticket.
				urlParameters.append("transAmt=")
						.append(CommanVar.mapMrpNumber.get(
								String.valueOf(CommanVar.activegame)).get(
								drawTimeString)).append("&totalqty=")
						.append(1) // default one
						.append("&option=")
						.append(3)
						.append("&lotcode=")
						.append(CommanVar.mapLotcodeNumber.get(
								String.valueOf(CommanVar.activegame)).get(
								drawTimeString)).append("&mrp=")
						.append(CommanVar.mapMrpNumber.get(
								String.valueOf(CommanVar.activegame)).get(
								drawTimeString)).append("&devicedate=")
						.append(DateTimeFormat.getDeviceDate())
						.append("&drawtime=")
						.append(drawTimeString).append("&numberjson=")
						.append(obj_final.toString())
						.append("&param1=")
						.append(CommanVar.retailercode)
						.append("&param2=")
						.append(CommanVar.customercode)
						.append("&param51=")
						.append(param51)
						.append("&userType=")
						.append(CommanVar.loginType)
						.append("&mobileno=")
						.append(CommanVar.mobileNumber);

				// The endpoint is the connection IP, then the active game's path, then the sale
				// script.
				retString = httpConn.OpenHttpConnection(
						CommanVar.connectionIP
								+ CommanVar.masterGameHashMap.get(
										String.valueOf(CommanVar.activegame)).phpGamepath
								+ "/cpos_ticketsale.php",
						urlParameters.toString());
				if (CommanVar.debugFlag) {
					System.out.println("Sale response: " + retString);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return retString;
		}
	}

	/**
	 * The balance test runs first, so an operator short of balance gets 1 and never sees the
	 * confirmation. For example, with MRP 50, balance 30 and threshold 40, an operator gets 1 and
	 * any other user gets 2; with MRP 20 a non-operator gets 0.
	 */
	private int generateSaleUrl() {
		String drawTimeString = CommanVar.numDrawTimeList.get(
				String.valueOf(CommanVar.activegame)).get(
				Fgmt_NumberMain.selectedDrawtimeindex);
		drawTimeString = DateTimeFormat.time24hour(drawTimeString);

		JSONObject obj_final = new JSONObject();
		try {
			obj_final.put(str_transno, "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Double mrpNumber = Double.parseDouble(CommanVar.mapMrpNumber.get(
				String.valueOf(CommanVar.activegame)).get(drawTimeString));
		if ((mrpNumber > CommanFunctions.getAvalBal().floatValue())
				&& CommanVar.isoperator)
			return 1;

		if (mrpNumber >= CommanVar.ticketPurchaseConfirmationAmt)
			return 2;

		return 0;
	}

	public void resetText(Activity activity) {
		et_transno.setText("");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase runs again only for request code 223 with result code 322.
		if (resultCode == 322 && requestCode == 223)
			purchaseticket();
	}
}
