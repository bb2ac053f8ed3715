/*
 * Runs a ticket screen of ten 100-number blocks: the user marks blocks, fills quantities per block
 * through ActivityNumberFillLP, sees prices, and submits the sale to the active game's server
 * script. Selection lives in colorTagArr, noofselected and toggleAll. Picked numbers and
 * quantities live in rangeArr, qtyArr and baseQtyArr, which onActivityResult writes and resetText
 * clears. Writing any quantity field fires the TextWatcher, so updateTotalRs recomputes prices. A
 * purchase tap runs generateSaleUrl to rebuild urlParameters, then purchaseticket starts
 * getHttpTktData, which appends credentials, posts the request, parses the reply and resets the
 * screen.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.Connection.HttpConnection;
import com.welveza.skill.snd.resultpanel.ActivityAdvanceDraw;
import com.welveza.skill.snd.resultpanel.ActivityNumberFillLP;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FgmtNumberGameLuckyPlus extends Fragment implements ClickableFragment, OnClickListener {
	private Activity activity;
	private TextView tv_total,tv_selectall;
	private Button btn_reset,tv_purchase,advanceDraw, btn_CurrentDraw;
	/**
	 * One request code serves both the fill screen and the advance-draw screen; onActivityResult
	 * tells them apart by result code, 222 for advance draw and RESULT_OK for the fill screen.
	 */
	private final int REQUEST_CODE = 12;
	private View view = null;
	/**
	 * Rebuilt from scratch by generateSaleUrl on each purchase tap and then extended by getData,
	 * so it holds the full POST body of the latest attempt.
	 */
	String urlParameters="";
	private String Tag,pkManager;
	/**
	 * colorTagArr marks which of the ten blocks are selected; toggleAll is true only while
	 * select-all is active and is cleared when any single block is deselected.
	 */
	private boolean colorTagArr[] = new boolean[10], toggleAll;
	private TextView et_Qty[] = new TextView[10], tv_Range[] = new TextView[10], et_range[] = new TextView[10],tv_Rs[] = new TextView[10];
	/**
	 * Indexed [block][last two digits]; a non-empty rangeArr entry is a full number key, and
	 * qtyArr holds its quantity text at the same position.
	 */
	private String rangeArr[][], qtyArr[][];
	/**
	 * baseQtyArr holds the total quantity returned for each block; selectedRange is the 0-based
	 * block of the last tapped et_range field; noofselected counts true entries in colorTagArr and
	 * must change with every change to it.
	 */
	private int baseQtyArr[], selectedRange, noofselected;

	public FgmtNumberGameLuckyPlus() {
		for (int i = 0; i < 10; i++) {
			colorTagArr[i] = false;
		}
		// Every cell starts as an empty string rather than null, because generateSaleUrl and
		// resetText call equals and isEmpty on them.
		rangeArr = new String[10][100];
		qtyArr = new String[10][100];
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 100; j++) {
				rangeArr[i][j] = "";
				qtyArr[i][j] = "";
			}
		}
		baseQtyArr = new int[10];
		for (int i = 0; i < 10; i++) {
			baseQtyArr[i] = 0;
		}
		toggleAll = false;
		noofselected = 0;
		Tag = getClass().getName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		pkManager = activity.getPackageName();
	}

	/**
	 * Rebinds the ten block labels and their tap handlers, then clears all entries through
	 * resetText, so callers lose any filled quantities.
	 */
	public void initializeView(Boolean isscratchplus) {
		int id;
		String rangefordisplay = "00-" + CommanVar.numrange;
		
		for (int i = 1; i < 11; i++) {
			try {
				id = view.getResources().getIdentifier("tvRange" + i, "id",
						pkManager);
				tv_Range[i - 1] = (TextView) view.findViewById(id);
				// The label is numrange, the block digit and 00, a dash, then the same prefix,
				// digit and 99; for i = 3 it reads numrange + "200-" + numrange + "299".
				tv_Range[i - 1].setText(CommanVar.numrange + (i - 1)
						+ rangefordisplay + (i - 1) + "99");
				tv_Range[i - 1].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Block labels carry 1-based tags, so tag 1 maps to colorTagArr[0]; a tap
						// flips that block and moves noofselected by one.
						int index = Integer.parseInt(view.getTag().toString());
						if (colorTagArr[index - 1]) {
							if (toggleAll) {
								toggleAll = false;
								tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
							}
							view.setBackgroundResource(R.drawable.dark_blue_gradient);
							colorTagArr[index - 1] = false;
							--noofselected;
						} else {
							view.setBackgroundResource(R.drawable.dark_orange_gradient);
							colorTagArr[index - 1] = true;
							++noofselected;
						}
					}
				});
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		resetText(activity, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept in view for every findViewById and getIdentifier call; it
		// stays null until this runs, which onPageSelectFragmentlode checks.
		view = inflater.inflate(R.layout.page_numnormal, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run first: the listeners below touch tv_selectall, and the closing resetText clears
		// et_Qty, both bound there.
		getControlIds();
		String rangefordisplay = "00-" + CommanVar.numrange;
		// Same label setup as initializeView, done here for the first display.
		for (int i = 1; i < 11; i++) {
			try {
				int id = view.getResources().getIdentifier("tvRange" + i, "id",
						pkManager);
				tv_Range[i - 1] = (TextView) view.findViewById(id);
				tv_Range[i - 1].setText(CommanVar.numrange + (i - 1)
						+ rangefordisplay + (i - 1) + "99");
				tv_Range[i - 1].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						int index = Integer.parseInt(view.getTag().toString());
						if (colorTagArr[index - 1]) {
							if (toggleAll) {
								toggleAll = false;
								tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
							}
							view.setBackgroundResource(R.drawable.dark_blue_gradient);
							colorTagArr[index - 1] = false;
							--noofselected;
						} else {
							view.setBackgroundResource(R.drawable.dark_orange_gradient);
							colorTagArr[index - 1] = true;
							++noofselected;
						}
					}
				});
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		for (int i = 1; i < 11; i++) {
			int id = view.getResources().getIdentifier("et_range" + i, "id",
					pkManager);
			et_range[i - 1] = (TextView) view.findViewById(id);
			// Tapping a block's entry field opens the fill screen for that block, carrying its
			// current quantities, the draw date and the selected draw time.
			et_range[i - 1].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Unlike the labels, these tags are read as 0-based block indexes used
						// directly on colorTagArr and qtyArr.
						selectedRange = Integer.parseInt(view.getTag()
								.toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// The dialog appears only when the tapped block is unselected while other
					// blocks are selected; a tapped block that is itself selected opens the fill
					// screen directly, and its result is then applied to every selected block.
					if (!colorTagArr[selectedRange]) {
						if (noofselected != 0) {
							final Dialog dialog = new Dialog(activity);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.fragment_dialog);
							((TextView) dialog.findViewById(R.id.tv_title))
									.setText(getResources().getString(
											R.string.txt_msg));
							((TextView) dialog.findViewById(R.id.tv_content))
							.setText(getResources().getString(R.string.txt_range_out_of_selection));
							Button btn = (Button) dialog.findViewById(R.id.btn_ok);
							btn.setText(getResources().getString(R.string.txt_YES));
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Confirming clears every selection first, so the result that
									// comes back is applied to the tapped block alone.
									dialog.dismiss();
									tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
									for (int i = 0; i < 10; i++) {
										if (colorTagArr[i]) {
											tv_Range[i].setBackgroundResource(R.drawable.dark_blue_gradient);
											colorTagArr[i] = false;
											--noofselected;
										}
									}
									Intent intent = new Intent(activity,ActivityNumberFillLP.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									Bundle b = new Bundle();
									b.putInt("range", selectedRange);
									b.putStringArray("qtyValueArr",
											qtyArr[selectedRange]);
									b.putString("lotDrawDate",
											Fgmt_NumberMain.drawdate);
									b.putString(
											"lotDrawTime",
											CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(
													Fgmt_NumberMain.selectedDrawtimeindex));
									intent.putExtras(b);
									startActivityForResult(intent, REQUEST_CODE);
								}
							});
							Button btncan = (Button) dialog.findViewById(R.id.btn_cancel);
							btncan.setText(getResources().getString(R.string.txt_NO));
							btncan.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Declining keeps the selection and moves focus to the first
									// selected block's entry field.
									for (int i = 0; i < 10; i++) {
										if (colorTagArr[i]) {
											et_range[i].requestFocus();
											break;
										}
									}
								}
							});
							dialog.show();
							return;
						}
					}
					// Direct path: either nothing else is selected, or the tapped block is itself
					// selected.
					try {
						Intent intent = new Intent(activity,ActivityNumberFillLP.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle b = new Bundle();
						b.putInt("range", selectedRange);
						b.putStringArray("qtyValueArr",
								qtyArr[selectedRange]);
						b.putString("lotDrawDate",
								Fgmt_NumberMain.drawdate);
						b.putString(
								"lotDrawTime",
								CommanVar.numDrawTimeList.get(
										String.valueOf(CommanVar.activegame))
																.get(
										Fgmt_NumberMain.selectedDrawtimeindex));
						intent.putExtras(b);
						startActivityForResult(intent, REQUEST_CODE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// Row price fields are found by name, et_rs1 to et_rs10, matching rows 0 to 9.
		for (int i = 1; i < 11; i++) {
			int id = view.getResources().getIdentifier("et_rs" + i, "id",pkManager);
			tv_Rs[i - 1] = (TextView) view.findViewById(id);
		}
		tv_selectall.setOnClickListener(this);
		tv_purchase.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		advanceDraw = (Button) view.findViewById(R.id.btn_advancdraw);
		btn_CurrentDraw = (Button) view.findViewById(R.id.btn_CurrentDraw);
		CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw,
				activity);
		advanceDraw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entries are cleared before advance draws are chosen, but the false flag leaves
				// the advance-draw buttons as they are.
				resetText(activity, false);
				Intent intent2 = new Intent(activity,ActivityAdvanceDraw.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent2.putExtra("DRAW_DATE", DateTimeFormat.getDeviceDate());
				startActivityForResult(intent2, REQUEST_CODE);
			}
		});
		btn_CurrentDraw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the total and entries and restores the advance-draw buttons, returning
				// the screen to the current draw.
				tv_total.setText("");
				resetText(activity, true);
				CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw,
						activity);
			}
		});
		advanceDraw.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press only shows the chosen advance draw times; returning true keeps the
				// normal click from also firing.
				CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw, activity);
				return true;
			}
		});
		resetText(activity, true);

	}

	private void getControlIds() {
		btn_reset = (Button) view.findViewById(R.id.btn_reset);
		tv_total = (TextView) view.findViewById(R.id.et_total);
		tv_purchase = (Button) view.findViewById(R.id.tv_purchase);
		tv_selectall = (TextView) view.findViewById(R.id.tv_selectall);
		for (int i = 1; i < 11; i++) {
			int id = getResources().getIdentifier("et_qty" + i, "id",
					pkManager);
			et_Qty[i - 1] = (TextView) view.findViewById(id);
			// Each quantity field gets its own watcher, and any text change, including changes
			// made by code, recomputes all prices.
			et_Qty[i - 1].addTextChangedListener(new textChangeListner());
		}
	}

	@Override
	public void onPageSelectFragmentlode(Activity activity, String to) {
		// initializeView always ends with resetText, so selecting this page clears entries
		// whatever to holds, as long as the view exists.
		if (view != null) {
			initializeView(true);
			if (to.equalsIgnoreCase("RESET"))
				resetText(this.activity, true);
		}
	}

	@Override
	public void onClick(View v) {
		// Ids are compared by resolving resource names at runtime, which lets the three controls
		// share this one handler.
		if (v.getId() == view.getResources().getIdentifier("tv_purchase", "id",pkManager)) {
			// The button stays disabled until a later path turns it back on; each branch below
			// does so, including the confirmation dialog's NO and the async result.
			tv_purchase.setEnabled(false);
			if (CommanVar.debugFlag)
				System.out.println(" debugging:  f1 new lucky printing");
			// Return codes: 0 buy now, 1 nothing picked, 2 needs confirmation, 3 insufficient
			// balance.
			int response = generateSaleUrl();
			if (response==1) {
				CommanFunctions.showDialog("Please purchase atleast one lottery",
						activity, "Message", false);
				tv_purchase.setEnabled(true);
			} else 	if (response==2) {
				showConfirmMsg(getResources().getString(R.string.txt_ticketpurchase_confirmation,String.valueOf(CommanVar.ticketPurchaseConfirmationAmt),String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)),activity);
			}else if (response==3) {
				CommanFunctions.showDialog("Sorry! Insufficient balance to make this transaction",activity, "Message", false);
				tv_purchase.setEnabled(true);
			}else if (response==0) {
				purchaseticket();	
			}
		} else if (v.getId() == view.getResources().getIdentifier("btn_reset","id", pkManager)) {
			resetText(activity, true);
		} else if (v.getId() == view.getResources().getIdentifier(
				"tv_selectall", "id", pkManager)) {
			// The select-all control switches between selecting and clearing all ten blocks.
			if (toggleAll)
				unselectAllRange();
			else
				selectAllRange();
		}

	}
	private class getHttpTktData extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// The progress dialog shown here is dismissed in onPostExecute.
			dialog = CommanFunctions.getProgressDialog(activity, R.layout.transaction_dialog);
		}

		@Override
		protected String doInBackground(Void... param) {
			return getData();
		}

		@Override
		protected void onPostExecute(String result) {
			// Re-enabled first so the button recovers even if the parsing below throws, since
			// every exception in this method is caught and only printed.
			tv_purchase.setEnabled(true);
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Continues only when ErrorHandler.checkResponseError returns false.
				if (!ErrorHandler.checkResponseError(result, activity, "")) {
					if (CommanVar.activegame == 58) {
						// Game 58 answers with "!!"-separated fields: 0 status, 1 ticket text, 3
						// amount, 4 credit limit, 5 balance, 6 a value passed on to the ticket
						// dialog; field 2 is not read.
						String[] printData = result.split("!!");
						if (printData[0].equals("SUCCESS")) {
							CommanVar.crlimit = Float.parseFloat(printData[4]);
							CommanVar.currentbal = Float.parseFloat(printData[5]);
							MainActivity.showUpdatedBal(activity);
							result = printData[1];
							String winningprizecap = printData[6];
							String tramt = printData[3];
							// Only the part of the ticket text before the first dash is stored as
							// user_trno.
							CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName,"user_trno", result.split("-")[0]);
							CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName,"user_tramt", tramt);
							CommanFunctions.showTicketViewDialog(activity, result, tramt, winningprizecap, true);
							resetText(activity,true);
							((MainActivity) activity).getGamePref();
						}
					} else {
						// Other games answer in JSON with status, creditlimit, currentbal,
						// tableTransno, TotalMrp and printData; a reply whose status is not
						// SUCCESS ends here without a message.
						if (result == null || result.isEmpty()) {
							CommanFunctions.showDialog("Invalid response data from server.",
									activity, "Message", false);
						} else {
							JSONObject jObject = new JSONObject(result);
							if (jObject.getString("status").equalsIgnoreCase("SUCCESS")){
									CommanVar.crlimit = Float.parseFloat(jObject.getString("creditlimit"));
									CommanVar.currentbal = Float.parseFloat(jObject.getString("currentbal"));
									MainActivity.showUpdatedBal(activity);
									CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_trno",jObject.getString("tableTransno").split("-")[0]);
									CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_tramt", jObject.getString("TotalMrp"));
									CommanFunctions.showTicketViewDialog(activity, jObject.getString("tableTransno"), jObject.getString("TotalMrp"), jObject.getString("printData"), CommanVar.isoperator);
									resetText(activity, true);
									((MainActivity) activity).getGamePref();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected String getData() {
			// Stays empty if the request throws, since the exception is only printed.
			String response = new String();
			try {
				// The value from JNIClass.runJni, computed over retailercode followed by
				// customercode, is sent as param51 next to both codes.
				String hash=JNIClass.runJni(CommanVar.retailercode+CommanVar.customercode);
				urlParameters=urlParameters+"&param51="+hash+"&param1="+CommanVar.retailercode+"&param2="+CommanVar.customercode;
				urlParameters=urlParameters+"&userType="+CommanVar.loginType+"&mobileno="+CommanVar.mobileno;
				// The endpoint is connectionIP, then the active game's phpGamepath from
				// masterGameHashMap, then /cpos_ticketsale.php.
				response = new HttpConnection(activity)
						.OpenHttpConnection(
								CommanVar.connectionIP
										+ CommanVar.masterGameHashMap
												.get(String
														.valueOf(CommanVar.activegame)).phpGamepath
										+ "/cpos_ticketsale.php",
								urlParameters);
				if (CommanVar.debugFlag)
					System.out.println("Sale response: " + response);
			} catch (Exception e) {e.printStackTrace();	}
			return response;
		}
	}

	private void purchaseticket() {
		// Each exit that starts no request re-enables the purchase button, because otherwise only
		// the async task's onPostExecute would do it.
		if (!new ConnectionDetector(activity).isConnectingToInternet()) {
			CommanFunctions.showDialog("Please check internet connectivity",activity, "Message", false);
			tv_purchase.setEnabled(true);
		} else if (CommanFunctions.checkUserLocation(activity)){
			new getHttpTktData().execute();
		}else {
			tv_purchase.setEnabled(true);
		}
	}
	
	private int generateSaleUrl() {
		// Empty quantity fields add nothing; a non-numeric one is skipped after its exception is
		// printed.
		int totQty = 0;
		for (int i = 0; i < 10; i++) {
			try {
				if (!et_Qty[i].getText().toString().isEmpty())
					totQty += Integer.parseInt(et_Qty[i].getText().toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		String time24 = DateTimeFormat.time24hour(CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(Fgmt_NumberMain.selectedDrawtimeindex));
		// The base parameters use the MRP and 24-hour time of the selected current draw, and
		// transAmt is the total field's text as displayed.
		urlParameters = "devicedate=" + DateTimeFormat.getDeviceDate()
				+ "&totalqty=" + String.valueOf(totQty) + "&option=1&mrp="
				+ CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(time24) + "&drawtime=" + time24 + "&transAmt=" + tv_total.getText().toString();

		// Maps each picked number to its quantity text, e.g. block 3 digit 7 with quantity 2 gives
		// key numrange + "307" with value "2"; isblank stays true when no number was picked.
		JSONObject jsonObject = new JSONObject();
		boolean isblank = true;
		for (int j = 0; j < 10; j++) {
			for (int i = 0; i < 100; i++) {
				try {
					if (!rangeArr[j][i].equals("") || !rangeArr[j][i].isEmpty()) {
						jsonObject.put(rangeArr[j][i], qtyArr[j][i]);
						isblank = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		urlParameters += "&numberjson=" + jsonObject.toString();
		// With advance draws chosen, both lists lose their last character before being sent;
		// otherwise the current draw's lot code is sent, with drawtimelist as two quote
		// characters.
		if (!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
			String drawlist = ActivityAdvanceDraw.getAdvanceDrTimeList().substring(0, ActivityAdvanceDraw.getAdvanceDrTimeList().length() - 1);
			String lotlist = ActivityAdvanceDraw.getAdvanceLotList().substring(0, ActivityAdvanceDraw.getAdvanceLotList().length() - 1);
			urlParameters += "&drawtimelist=" + drawlist + "&lotcode="
					+ lotlist;
		} else {
			urlParameters += "&lotcode="
					+ CommanVar.mapLotcodeNumber.get(
							String.valueOf(CommanVar.activegame)).get(time24)
					+ "&drawtimelist=''";
		}
		// The draw date comes from a tv_drdate view in the host activity's layout, not in this
		// fragment's view, and is reformatted by format_yyyymmdd.
		TextView tv_drdate = (TextView) activity.findViewById(R.id.tv_drdate);
		urlParameters += "&drawdate="
				+ DateTimeFormat.format_yyyymmdd(tv_drdate.getText().toString());
		// Parameters are built even when nothing was picked, but code 1 stops the purchase before
		// they are sent.
		if (isblank) {
			return 1;
		}else {
			int response=0;
			Double purchaseamt=0.0;
			try {
				// An unparsable total leaves purchaseamt at 0.0 for both checks below.
				purchaseamt=Double.parseDouble(tv_total.getText().toString());
			} catch (NumberFormatException e) {e.printStackTrace();}
			// The confirmation check truncates the amount, so 99.50 is compared as 99.
			if(purchaseamt.intValue()>=CommanVar.ticketPurchaseConfirmationAmt)
				response= 2;
			// Checked after the threshold, so code 3 overrides code 2: a total of 150.00, a
			// threshold of 100 and an available balance of 120 give 3.
			if(purchaseamt>CommanFunctions.getAvalBal().floatValue())
				response=3;
			return response;
		}
	}

	private void showConfirmMsg(String message, Activity activity) {
		// The dialog cannot be closed by an outside touch or back, so only YES, which buys, or NO,
		// which re-enables the purchase button, closes it.
		final Dialog dialog = new Dialog(activity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_dialog);
		((TextView) dialog.findViewById(R.id.tv_title)).setText(getResources()
				.getString(R.string.txt_Purchase_Confirmation));
		((TextView) dialog.findViewById(R.id.tv_content)).setText(message);
		Button btn = (Button) dialog.findViewById(R.id.btn_ok);
		btn.setText(getResources().getString(R.string.txt_YES));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				purchaseticket();
			}
		});
		Button btncan = (Button) dialog.findViewById(R.id.btn_cancel);
		btncan.setText(getResources().getString(R.string.txt_NO));
		btncan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				tv_purchase.setEnabled(true);
			}
		});
		dialog.show();
	}

	/**
	 * Clears selection, entries, picked numbers and row prices; isupdate also restores the
	 * advance-draw buttons. Clearing each quantity field fires its watcher, so the total is
	 * recomputed over empty rows. The body sits in a try, so a call before the views are bound
	 * stops at the first null view with only a printed stack trace.
	 */
	private void resetText(Activity activity, boolean isupdate) {
		try {
			unselectAllRange();
			if (isupdate)
				CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw,
						this.activity);
			for (int i = 0; i < 10; i++) {

				et_range[i].setText("");
				et_Qty[i].setText("");
				baseQtyArr[i] = 0;
				for (int j = 0; j < 100; j++) {
					rangeArr[i][j] = "";
					qtyArr[i][j] = "";
				}
				tv_Range[i].setBackgroundResource(R.drawable.dark_blue_gradient);
				tv_Rs[i].setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void selectAllRange() {
		toggleAll = true;
		tv_selectall.setBackgroundResource(R.drawable.dark_orange_gradient);
		for (int i = 0; i < 10; i++) {

			tv_Range[i].setBackgroundResource(R.drawable.dark_orange_gradient);
			colorTagArr[i] = true;
		}
		// Set directly to 10 so later single deselections count down correctly.
		noofselected = 10;
	}

	private void unselectAllRange() {
		toggleAll = false;
		tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
		for (int i = 0; i < 10; i++) {
			tv_Range[i].setBackgroundResource(R.drawable.dark_blue_gradient);
			colorTagArr[i] = false;
		}
		// Zeroed to match the cleared flags.
		noofselected = 0;
	}

	/**
	 * Only afterTextChanged acts; it recomputes prices after any quantity edit.
	 */
	private class textChangeListner implements TextWatcher {
		@Override
		public void afterTextChanged(Editable arg0) {
			updateTotalRs();
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
	}

	/**
	 * Row price is quantity times the current draw's MRP. The total adds the same per row when no
	 * advance draw is chosen; otherwise it adds quantity times each advance draw time's MRP,
	 * looked up by that time string. For quantity 5, a current MRP of 2 and advance times priced 2
	 * and 3, the row shows 10.00 and the total gains 25.
	 */
	private void updateTotalRs() {
		try {
			String time24 = DateTimeFormat.time24hour(CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(Fgmt_NumberMain.selectedDrawtimeindex));
			double mrp = Double.parseDouble(CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(time24));
			double tot = 0;
			int t = 0;
			String[] adval = null;
			for (int i = 0; i < 10; i++) {
				if (!et_Qty[i].getText().toString().equals("")|| !et_Qty[i].getText().toString().isEmpty()) {
					// A non-numeric quantity throws here; the outer catch then ends the whole
					// update, leaving the previous total shown.
					t = Integer.parseInt(et_Qty[i].getText().toString());
					if (ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
						tot = tot + (t * mrp);
					} else { // Advance Draw flow
						adval = ActivityAdvanceDraw.getAdvanceDrTimeList().split(",");
						for (int j = 0; j < adval.length; j++) {
							Log.d("Mrp", adval[j]+ "     "+ CommanVar.mapMrpNumber.get(
															String.valueOf(CommanVar.activegame))
															.get(adval[j].toString()));
							tot = tot
									+ (t * Double.valueOf(CommanVar.mapMrpNumber
											.get(String
													.valueOf(CommanVar.activegame))
											.get(adval[j].toString())));
						}
					}
					tv_Rs[i].setText(String.format(Locale.ENGLISH, "%.2f",(float) (t * mrp)));
				}
			}
			tv_total.setText(String.format(Locale.ENGLISH, "%.2f", tot));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each block's returned total into its quantity field, which in turn recomputes prices;
	 * blocks with no quantity get both fields cleared.
	 */
	private void updateQtyRs() {
		for (int i = 0; i < 10; i++) {
			if (baseQtyArr[i] > 0) {
				et_Qty[i].setText(String.valueOf(baseQtyArr[i]));
			} else {
				et_Qty[i].setText("");
				tv_Rs[i].setText("");
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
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
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint() == false) {
			return;
		} else {
		}
	}

	@Override
	public void onClick(View v, Activity activity) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 222 && requestCode == REQUEST_CODE) { // advance Draw
			// A non-empty lot list switches the button to its selected look and enables returning
			// to the current draw; an empty one restores the defaults.
			if (!ActivityAdvanceDraw.getAdvanceLotList().trim().isEmpty()) {
				advanceDraw.setText(getResources().getString(R.string.str_advance_draw_selected));
				advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
				btn_CurrentDraw.setEnabled(true);
			} else {
				advanceDraw.setText(getResources().getString(R.string.txt_advanceDraw));
				advanceDraw.setBackgroundResource(R.drawable.blue_filled_button);
				btn_CurrentDraw.setEnabled(false);
			}
		} else if (resultCode == Activity.RESULT_OK&& requestCode == REQUEST_CODE) { // Normal Draw
			Log.d("Result Data:", "back to Normal");
			// Reads the fill screen's per-digit quantity array, read at indexes 0 to 99, and the
			// total quantity as text.
			String[] selectedQtyArr = data.getExtras().getStringArray("SelectedQtyArr");
			String totalSelected = data.getExtras().getString("qty");

			for (int k = 0; k < 10; k++) {
				try {
					// The result goes to the tapped block and to every block still selected; each
					// target's old numbers are wiped before the new ones are written.
					if (selectedRange == k || colorTagArr[k]) {
						if (Integer.parseInt(totalSelected) > 0)
							et_range[k].setText(getResources().getString(R.string.txt_selected));
						else
							et_range[k].setText("");
						baseQtyArr[k] = Integer.parseInt(totalSelected);
						for (int i = 0; i < 100; i++) {
							rangeArr[k][i] = "";
							qtyArr[k][i] = "";
							if (!selectedQtyArr[i].equals("") || !selectedQtyArr[i].isEmpty()) {
								// Only positive quantities produce a number; empty or zero entries
								// leave both cells empty.
								if (Integer.parseInt(selectedQtyArr[i]) > 0) {
									// Digits under 10 are zero-padded, so in block 3 digit 7
									// becomes numrange + "307" and digit 45 becomes numrange +
									// "345".
									if (i < 10)
										rangeArr[k][i] = CommanVar.numrange
												+ k + "0" + i;
									else
										rangeArr[k][i] = CommanVar.numrange
												+ k + i;
									qtyArr[k][i] = selectedQtyArr[i];
								}
							}
						}
					}
				} catch (NumberFormatException e) {
					// A non-numeric total or quantity skips the rest of that block, and the loop
					// moves on to the next.
					e.printStackTrace();
				}

			}
			// updateQtyRs refreshes the fields and prices, then the selection is cleared for the
			// next pick.
			updateQtyRs();
			unselectAllRange();
		}else if (resultCode == 323&& requestCode == 323) {
			// A 323/323 result starts a purchase with the current urlParameters, without
			// rebuilding them.
			purchaseticket();
		}
	}

}
