/*
 * A betting form over ten numbered rows lets the user mark rows, open a fill screen to set
 * quantities per sub-range, see row and total amounts, and send a ticket sale to the server.
 * onActivityCreated looks up the views and wires the listeners. A tap on a row's range field opens
 * ActivityNumFillNormal. onActivityResult writes the returned quantities into rangeArr, qtyArr,
 * spnType and baseQtyArr for the tapped row and every selected row. Text watchers on the quantity
 * fields recompute the amounts. On purchase, generateSaleUrl builds urlParameters and returns a
 * status code, then getHttpTktData appends user fields to it, posts it, and on success updates the
 * balance and clears the form.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.welveza.skill.snd.resultpanel.ActivityNumFillNormal;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ClickableFragment callbacks let other code reload this page, and View.OnClickListener
 * handles the purchase, reset and select-all controls.
 */
public class FgmtNumberGameNormal extends Fragment implements ClickableFragment,
		View.OnClickListener

{
	/**
	 * Set in onCreate and used for dialogs, intents, preferences and the connectivity and location
	 * checks.
	 */
	private Activity activity;
	/**
	 * Package name passed to getIdentifier to resolve the numbered ids such as "tvRange1" to
	 * "tvRange10".
	 */
	private String pkManager;
	/**
	 * Both the fill screen and the advance-draw screen use this code; onActivityResult tells them
	 * apart by result code, 222 for advance draw and RESULT_OK for the fill screen.
	 */
	private final int REQUEST_CODE = 11;
	private Button advanceDraw, btn_CurrentDraw, btn_reset, tv_purchase;
	private TextView tv_selectall, tv_total,tvnormal,tvlkyno,tvlkyplus;
	/**
	 * generateSaleUrl rebuilds this from scratch and getData then appends user fields to it, so a
	 * sale must go through generateSaleUrl before the task runs.
	 */
	String urlParameters = "";
	/**
	 * Index 0 to 9 of each array holds the view whose id ends in 1 to 10.
	 */
	private TextView[] et_Qty, tv_Range, et_range, tv_Rs;
	private View view = null;
	/**
	 * Row index read from the tapped range field's tag; onActivityResult reads it again when the
	 * fill screen returns.
	 */
	private int selectedRange;
	/**
	 * spnType per row picks which final digits are sent (0 all ten, 1 even, 2 odd); baseQtyArr
	 * holds the row's base quantity from the fill screen.
	 */
	private int[] spnType,baseQtyArr;
	/**
	 * rangeArr[i][j] holds a "from-to" string for sub-range j of row i, or "" when unused;
	 * qtyArr[i][j] holds that sub-range's quantity as text.
	 */
	private String[][] rangeArr,qtyArr;
	/**
	 * colorTagArr marks the selected (orange) rows; toggleAll records whether select-all is
	 * active.
	 */
	private boolean colorTagArr[], toggleAll;
	/**
	 * Count of true entries in colorTagArr, kept in step by the label taps, the select-all and
	 * unselect-all methods, and the dialog that clears the selection.
	 */
	private int noofselected;

	private String Tag = null;

	/**
	 * Only plain arrays are set up here; the view arrays stay empty until onActivityCreated runs.
	 */
	public FgmtNumberGameNormal() {
		colorTagArr = new boolean[10];
		et_Qty = new TextView[10];
		tv_Range = new TextView[10];
		et_range = new TextView[10];
		tv_Rs = new TextView[10];

		for (int i = 0; i < 10; i++)
			colorTagArr[i] = false;

		// Entries must start as "" rather than null, because generateSaleUrl calls equals on each
		// entry.
		rangeArr = new String[10][10];
		qtyArr = new String[10][10];
		for (int i = 0; i < 10; i++) {
			for (int j=0; j<10; j++) {
				rangeArr[i][j]="";
				qtyArr[i][j]="";
			}
		}

		baseQtyArr = new int[10];
		for (int i = 0; i < 10; i++)
			baseQtyArr[i]=0;

		spnType = new int[10];
		for (int i = 0; i < 10; i++)
			spnType[i] = 0;
		toggleAll = false;
		noofselected = 0;
		Tag = getClass().getName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView and onActivityCreated, so pkManager is ready for their
		// getIdentifier lookups.
		activity = getActivity();
		pkManager = activity.getPackageName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is kept so later methods can find its children; attachToRoot is false because
		// the fragment manager adds the view.
		view = inflater.inflate(R.layout.page_numnormal, container, false);

		return view;
	}

	/*
	 * Method to initialize Controls in view
	 */
	public void initializeView(Boolean resetText) {
		// Re-binds the ten range labels and their toggle listeners the same way onActivityCreated
		// does, then clears every row through resetText.
		int id = 0;

		String rangestr1;
		// Label for row i joins numrange, the row digit, "00-", numrange, the row digit and "99";
		// if numrange were "1", row index 2 would read "1200-1299".
		rangestr1 = "00-" + CommanVar.numrange;

		for (int i = 1; i < 11; i++) {
			id = view.getResources().getIdentifier("tvRange" + i, "id", pkManager);
			tv_Range[i - 1] = (TextView) view.findViewById(id);
			tv_Range[i - 1].setText(CommanVar.numrange + (i - 1) + rangestr1+ (i - 1) + "99");

			tv_Range[i - 1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Label tags are 1-based, hence num-1 as the array index.
					Integer num = Integer.parseInt(view.getTag().toString());
					if (colorTagArr[(num-1)])
					{
						// Removing one row while select-all is on turns off the select-all
						// highlight, since not every row is selected any more.
						if(toggleAll)
						{
							toggleAll=false;
							tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
						}
						view.setBackgroundResource(R.drawable.dark_blue_gradient);
						colorTagArr[(num-1)] = false;
						noofselected--;
					}
					else
					{
						view.setBackgroundResource(R.drawable.dark_orange_gradient);
						colorTagArr[(num-1)] = true;
						noofselected++;
					}
				}
			});
		}
		resetText(activity, true);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getControlIds must run first: the listeners below and the closing resetText use
		// tv_selectall, et_Qty and the other controls it looks up.
		super.onActivityCreated(savedInstanceState);
		int id = 0;
		getControlIds();

		String rangestr1;
		rangestr1 = "00-" + CommanVar.numrange;

		for (int i = 1; i < 11; i++) {
			id = view.getResources().getIdentifier("tvRange" + i, "id", pkManager);
			tv_Range[i - 1] = (TextView) view.findViewById(id);
			tv_Range[i - 1].setText(CommanVar.numrange + (i - 1) + rangestr1+ (i - 1) + "99");

			tv_Range[i - 1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Integer num = Integer.parseInt(view.getTag().toString());
					if (colorTagArr[(num-1)])
					{
						if(toggleAll)
						{
							toggleAll=false;
							tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
						}
						view.setBackgroundResource(R.drawable.dark_blue_gradient);
						colorTagArr[(num-1)] = false;
						noofselected--;
					}
					else
					{
						view.setBackgroundResource(R.drawable.dark_orange_gradient);
						colorTagArr[(num-1)] = true;
						noofselected++;
					}
				}
			});
		}


		// Range-field tags are used directly as 0-based row indexes.
		for (int i = 1; i < 11; i++) {
			id = view.getResources().getIdentifier("et_range" + i, "id", pkManager);
			et_range[i - 1] = (TextView) view.findViewById(id);
			et_range[i - 1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					selectedRange = Integer.parseInt((view.getTag().toString()));
					// When some rows are selected but the tapped row is not, the user is asked
					// first. YES clears the whole selection, so the result applies to the tapped
					// row alone. NO closes the dialog and focuses the first selected row.
					// Otherwise the fill screen opens at once, and its result goes to the tapped
					// row plus every selected row.
					if(!colorTagArr[selectedRange] && noofselected!=0)
					{
						final Dialog dialog = new Dialog(activity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.fragment_dialog);
						((TextView) dialog.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.txt_msg));
						((TextView) dialog.findViewById(R.id.tv_content)).setText(getResources().getString(R.string.txt_range_out_of_selection));
						Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
						btn_ok.setText(getResources().getString(R.string.txt_YES));
						btn_ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
								tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
								// noofselected drops once per cleared row, so it ends at zero
								// together with colorTagArr.
								for(int i=0;i<10;i++) {
									if (colorTagArr[i]) {
										tv_Range[i].setBackgroundResource(R.drawable.dark_blue_gradient);
										colorTagArr[i] = false;
										noofselected--;
									}
								}
								Intent goToNextActivity=new Intent(activity,ActivityNumFillNormal.class);
								goToNextActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								Bundle bundle=new Bundle();
								bundle.putInt("range",selectedRange);
								bundle.putInt("type",spnType[selectedRange]);
								// Draw date and time come from Fgmt_NumberMain's static fields;
								// the time is looked up by active game and selected draw index.
								bundle.putString("lotDrawDate", Fgmt_NumberMain.drawdate);
								bundle.putString("lotDrawTime",CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame))
										.get(Fgmt_NumberMain.selectedDrawtimeindex));
								// Sends the row's current sub-range quantities so the fill screen
								// can start from them.
								bundle.putStringArray("qtyArr",qtyArr[selectedRange]);
								goToNextActivity.putExtras(bundle);
								startActivityForResult(goToNextActivity, REQUEST_CODE);
							}
						});

						Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
						btn_cancel.setText(getResources().getString(R.string.txt_NO));
						btn_cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
								for(int i=0;i<10;i++) {
									if (colorTagArr[i]) {
										et_range[i].requestFocus();
										break;
									}
								}
							}
						});
						dialog.show();
					}
					else
					{
						// This path also adds FLAG_ACTIVITY_CLEAR_TOP, which the dialog path does
						// not.
						Intent goToNextActivity=new Intent(activity,ActivityNumFillNormal.class);
						goToNextActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle=new Bundle();
						bundle.putInt("range",selectedRange);
						bundle.putInt("type",spnType[selectedRange]);
						bundle.putString("lotDrawDate", Fgmt_NumberMain.drawdate);
						bundle.putString("lotDrawTime",CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame))
								.get(Fgmt_NumberMain.selectedDrawtimeindex));
						bundle.putStringArray("qtyArr",qtyArr[selectedRange]);
						goToNextActivity.putExtras(bundle);
						startActivityForResult(goToNextActivity, REQUEST_CODE);
					}

				}
			});
		}




		// Row amount fields, written by updateTotalRs and cleared by updateQtyRs and resetText.
		for (int i = 1; i < 11; i++) {
			id = view.getResources().getIdentifier("et_rs" + i, "id", pkManager);
			tv_Rs[i - 1] = (TextView) view.findViewById(id);
		}

		tv_selectall.setOnClickListener(this);
		tv_purchase.setOnClickListener(this);
		btn_reset.setOnClickListener(this);

		advanceDraw = (Button) view.findViewById(R.id.btn_advancdraw);
		btn_CurrentDraw = (Button) view.findViewById(R.id.btn_CurrentDraw);
		CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw, activity);
		advanceDraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the entries but keeps the advance-draw button state (resetAd false), then
				// opens the advance-draw screen with the device date; it returns with result code
				// 222.
				resetText(activity, false);
				Intent advanceDrawAct = new Intent(activity,
						ActivityAdvanceDraw.class);
				advanceDrawAct.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				advanceDrawAct.putExtra("DRAW_DATE",
						DateTimeFormat.getDeviceDate());
				startActivityForResult(advanceDrawAct, REQUEST_CODE);
			}
		});

		btn_CurrentDraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back to the current draw clears the total and every row, including the
				// advance-draw state.
				tv_total.setText("");
				resetText(activity, true);
				CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw,activity);
			}
		});

		// A long press shows the advance draw times through CommanFunctions without opening the
		// screen.
		advanceDraw.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw,activity);
				return true;
			}
		});

		// Leaves all ten rows empty and unselected on first display.
		resetText(activity, true);
	}

	/**
	 * @Purpose : get control ids.
	 */
	private void getControlIds() {
		// Also adds a watcher to each quantity field, so every change, including the setText calls
		// in resetText and updateQtyRs, runs updateTotalRs.
		int id;

		btn_reset = (Button) view.findViewById(R.id.btn_reset);
		tv_total = (TextView) view.findViewById(R.id.et_total);
		tv_purchase = (Button) view.findViewById(R.id.tv_purchase);
		tv_selectall = (TextView) view.findViewById(R.id.tv_selectall);

		for(int i=1; i<11; i++)
		{
			id = getResources().getIdentifier("et_qty" + i, "id", pkManager);
			et_Qty[i - 1] = (TextView) view.findViewById(id);
			et_Qty[i - 1].addTextChangedListener(new textChangeListner());
		}
	}

	@Override
	public void onPageSelectFragmentlode(Activity activity, String selected) {
		// A "RESET" value (any case) clears the form first; initializeView then clears it again in
		// any case.
		Log.d("Normal", "Normal fragment Loaded");

		if (selected.equalsIgnoreCase("RESET"))
			resetText(this.activity, true);


		initializeView(true);

		tv_purchase.setText(getResources().getString(R.string.txt_buyNow));
	}

	@Override
	public void onClick(View view, Activity activity) {
		int id = view.getId();
	}

	@Override
	public void onClick(View view) {
		// Ids are compared with names resolved at run time through getIdentifier rather than with
		// R.id constants.
		int id = view.getId();

		if (id == this.view.getResources().getIdentifier("tv_purchase","id", pkManager)) {
			// The button stays disabled during the sale so repeated taps cannot start more
			// requests; each branch that stops short of the network enables it again, and
			// onPostExecute does the same.
			tv_purchase.setEnabled(false);
			if (CommanVar.debugFlag)
				System.out.println(" debugging:  f1 printing");

			// Codes: 0 sell now, 1 nothing entered, 2 total at or over the confirmation amount, 3
			// balance too low. Code 3 replaces 2 in generateSaleUrl, so a low balance is reported
			// even when confirmation would apply.
			int saleTkt = generateSaleUrl();

			if (saleTkt == 1) {
				CommanFunctions.showDialog(
						"Please purchase atleast one lottery", activity,
						"Message", false);
				tv_purchase.setEnabled(true);
			}
			else if (saleTkt == 2) {
				showConfirmMsg(
						getResources().getString(R.string.txt_ticketpurchase_confirmation,
								String.valueOf(CommanVar.ticketPurchaseConfirmationAmt),
								String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)),
						activity);
			}
			else if (saleTkt == 3) {
				CommanFunctions
						.showDialog(
								"Sorry! Insufficient balance to make this transaction",
								activity,
								"Message",
								false);
				tv_purchase.setEnabled(true);
			}
			else if (saleTkt == 0)
			{
				purchaseticket();
			}

		} else if (id == this.view.getResources().getIdentifier("btn_reset", "id", pkManager)) {
			resetText(activity, true);
		}
		else if (id == this.view.getResources().getIdentifier("tv_selectall","id", pkManager))
		{
			// The select-all control toggles between selecting and clearing all ten rows.
			if(toggleAll)
			{
				unselectAllRange();
			}
			else
			{
				selectAllRange();
			}
		}
	}

	private void purchaseticket() {
		// The request starts only when the device is online and the location check passes; either
		// failure enables the button again.
		ConnectionDetector cd = new ConnectionDetector(activity);

		if (!cd.isConnectingToInternet()) {
			CommanFunctions.showDialog(
					"Please check internet connectivity", activity,
					"Message", false);
			tv_purchase.setEnabled(true);
		} else {
			if (!CommanFunctions.checkUserLocation(activity)) {
				tv_purchase.setEnabled(true);
			} else {
				new getHttpTktData().execute();
			}
		}
	}

	/*
     * method to generate url for each range to send in server.
     * Returns 0 to purchase, 1 if nothing is selected, 2 if confirmation
     * is needed and 3 if the balance is insufficient.
     */
	private int generateSaleUrl() {
		// Adds up the ten quantity fields; a non-numeric field stops the loop and keeps the sum so
		// far.
		int totaldigit = 0;

		for (int i = 0; i < 10; i++) {
			try {
				if (et_Qty[i].getText().toString().isEmpty() == false) {
					int k = Integer.parseInt(et_Qty[i].getText().toString());
					totaldigit += k;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				break;
			}
		}

		String mrp;

		// Converts the selected draw time to 24-hour form, which is the key used for the MRP and
		// lot-code lookups.
		String selectedDrawTime = DateTimeFormat.time24hour(CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame))
				.get(Fgmt_NumberMain.selectedDrawtimeindex));
		mrp = CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(selectedDrawTime);

		// transAmt is the total exactly as updateTotalRs formatted it, for example "25.00".
		urlParameters = "devicedate=" + DateTimeFormat.getDeviceDate()
				+ "&totalqty=" + String.valueOf(totaldigit) + "&option=0&mrp="
				+ mrp + "&drawtime=" + selectedDrawTime + "&transAmt="
				+ tv_total.getText().toString();

		JSONObject jsonObj1 = new JSONObject();
		// b starts at 1 (nothing to buy) and becomes 0 once any non-empty sub-range is encoded.
		int b = 1;
		for (int i = 0; i < 10; i++) {
			for (int j=0; j<10; j++) {
				try {
					if (rangeArr[i][j].equals("") || rangeArr[i][j].isEmpty()) {

					} else {
						// Example: "1230-1239" gives 1230/10 = 123; type 0 writes keys "1230" to
						// "1239", type 1 "1230", "1232" up to "1238", and type 2 "1231" up to
						// "1239", each with qtyArr[i][j] as the value.
						String[] rangeExpArr = rangeArr[i][j].split("-");
						int range = (Integer.parseInt(rangeExpArr[0]) / 10);

						String firstpart = String.valueOf(range);

						// Restores leading zeros lost by parseInt: "0120" gives 12, padded to
						// "012" so the keys run "0120" to "0129".
						while (firstpart.length() < rangeExpArr[0].length() - 1)
							firstpart = "0" + firstpart;

						String result = new String();
						if (spnType[i] == 0) {
							for (int k = 0; k < 10; k++) {
								jsonObj1.put(firstpart + k,
										qtyArr[i][j]);
							}
						}
						else if (spnType[i] == 1) {
							for (int k = 0; k < 10; k += 2) {
								jsonObj1.put(firstpart + k,
										qtyArr[i][j]);
							}
						}
						else if (spnType[i] == 2) {
							for (int k = 1; k < 10; k += 2) {
								jsonObj1.put(firstpart + k,
										qtyArr[i][j]);
							}
						}
						// A spnType outside 0 to 2 still sets b to 0 but adds no keys.
						b = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
		}

		urlParameters += "&numberjson=" + jsonObj1.toString();
		// With advance draws chosen, both lists are sent with their last character removed.
		if (!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
			String advanceDrTimeList = ActivityAdvanceDraw
					.getAdvanceDrTimeList().substring(0,
							ActivityAdvanceDraw.getAdvanceDrTimeList().length() - 1);
			String advLotList = ActivityAdvanceDraw.getAdvanceLotList()
					.substring(0, ActivityAdvanceDraw.getAdvanceLotList().length() - 1);
			urlParameters += "&drawtimelist="+ advanceDrTimeList + "&lotcode="+ advLotList;

		} else {
			// Without advance draws, the lot code is looked up by game and draw time, and
			// "&drawtimelist" is sent with no value.
			urlParameters += "&lotcode="+ CommanVar.mapLotcodeNumber.get(String.valueOf(CommanVar.activegame)).get(selectedDrawTime) + "&drawtimelist";

		}

		// Nothing entered, so the amount checks are skipped.
		if (b == 1) {
			return b;
		}

		// If the total text does not parse, b stays 0 and the sale goes ahead without the amount
		// checks.
		try {
			Double d = Double.parseDouble(tv_total.getText().toString());
			// Only the integer part is compared: 99.99 against a threshold of 100 needs no
			// confirmation.
			if (d.intValue() >= CommanVar.ticketPurchaseConfirmationAmt) {
				b = 2;
			}
			Log.d("1111. isGuest", "" + CommanVar.isGuest);
			if (d > CommanFunctions.getAvalBal()) {
				b = 3;
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return b;
	}

	/*
     * Custom Alert :: asks the user to confirm the ticket purchase
     */
	private void showConfirmMsg(String msg, final Activity activity) {
		// The dialog cannot be cancelled by back or an outside touch, so the user must pick YES,
		// which runs purchaseticket, or NO, which enables the purchase button again.
		final Dialog dialog = new Dialog(this.activity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_dialog);
		((TextView) dialog.findViewById(R.id.tv_title)).setText(getResources()
				.getString(R.string.txt_Purchase_Confirmation));
		((TextView) dialog.findViewById(R.id.tv_content)).setText(msg);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_ok.setText(getResources().getString(R.string.txt_YES));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				purchaseticket();
			}
		});

		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btn_cancel.setText(getResources().getString(R.string.txt_NO));
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				tv_purchase.setEnabled(true);
			}
		});
		dialog.show();
	}

	private void resetText(Activity activity, boolean resetAd) {
		// resetAd also resets the advance-draw buttons. Clearing each quantity field fires
		// updateTotalRs, which ends with a total of "0.00"; tv_Rs is cleared here because
		// updateTotalRs leaves empty rows' amounts untouched.
		try {
			if (resetAd)
				CommanFunctions.resetAdvanceDraw(advanceDraw, btn_CurrentDraw,
						this.activity);

			unselectAllRange();
			noofselected = 0;

			for (int i = 0; i < 10; i++) {
				et_range[i].setText("");
				et_Qty[i].setText("");
				baseQtyArr[i] = 0;
				spnType[i] = 0;
				for (int j=0; j<10; j++) {
					rangeArr[i][j] = "";
					qtyArr[i][j] = "";
				}
				tv_Range[i].setBackgroundResource(R.drawable.dark_blue_gradient);
				tv_Rs[i].setText("");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only afterTextChanged is used; it recomputes every amount from all ten fields.
	 */
	private class textChangeListner implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable arg0) {
			updateTotalRs();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}

	/**
	 * Marks every row and sets the count to 10, so the range-field handler treats every row as
	 * selected.
	 */
	private void selectAllRange() {
		toggleAll = true;
		tv_selectall.setBackgroundResource(R.drawable.dark_orange_gradient);
		for(int i =0; i<10; i++)
		{
			tv_Range[i].setBackgroundResource(R.drawable.dark_orange_gradient);
			colorTagArr[i] = true;
		}
		noofselected = 10;
	}

	/**
	 * Also called by resetText and after each fill result, so a result applies once and the
	 * selection is then gone.
	 */
	private void unselectAllRange() {
		toggleAll = false;
		tv_selectall.setBackgroundResource(R.drawable.dark_blue_gradient);
		for(int i =0; i<10; i++)
		{
			tv_Range[i].setBackgroundResource(R.drawable.dark_blue_gradient);
			colorTagArr[i] = false;
		}
		noofselected = 0;
	}

	/**
	 * Shows a progress dialog, runs getData off the UI thread, then parses the reply on the UI
	 * thread.
	 */
	private class getHttpTktData extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog,"Your Transaction In Process Please Wait");
		}

		@Override
		protected String doInBackground(Void... params) {
			return getData();
		}

		@Override
		protected void onPostExecute(String result) {
			// Enabled again first, so the button works after any reply, including a failed one.
			tv_purchase.setEnabled(true);

			try {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();

				// When the handler returns true the reply is not processed further.
				boolean jsonException = ErrorHandler.checkResponseError(result, activity, "");
				if (jsonException)
					return;
				else {
					// Game 58 replies with "!!"-separated text: field 0 status, 1 transaction
					// number, 3 amount, 4 credit limit, 5 balance, 6 print data.
					if(CommanVar.activegame==58)
					{
						String responsedata[] = result.split("!!");
						if(responsedata[0].equals("SUCCESS")) {
							CommanVar.crlimit = Float
									.parseFloat(responsedata[4]);
							CommanVar.currentbal = Float
									.parseFloat(responsedata[5]);

							MainActivity.showUpdatedBal(activity);

							String user_trno = responsedata[1];
							String printdata = responsedata[6];
							// Only the part of the transaction number before its first "-" is
							// saved in the preferences.
							String tether = user_trno.split("-")[0];
							String user_tramt = responsedata[3];

							CommanFunctions.saveGamePrefAll(activity,
									CommanVar.gamePreferenceName, "user_trno",
									tether);
							CommanFunctions.saveGamePrefAll(activity,
									CommanVar.gamePreferenceName, "user_tramt",
									user_tramt);
							CommanFunctions.showTicketViewDialog(activity,
									user_trno, user_tramt, printdata,true);

							resetText(activity, true);

							((MainActivity) activity).getGamePref();
						}
					}
					else
					{
					// Other games reply with JSON holding status, creditlimit, currentbal,
					// tableTransno, TotalMrp and printData.
					if (result == null
							|| result.isEmpty()) {
						CommanFunctions.showDialog(
								"Invalid response data from server.",
								activity, "Message", false);
					} else {
						JSONObject jsobj = new JSONObject(result);

						if (jsobj.getString("status").equalsIgnoreCase("SUCCESS")) {
							CommanVar.crlimit = Float
									.parseFloat(jsobj.getString("creditlimit"));
							CommanVar.currentbal = Float
									.parseFloat(jsobj.getString("currentbal"));

							MainActivity.showUpdatedBal(activity);

							String user_trno = jsobj
									.getString("tableTransno");
							String tether = user_trno.split("-")[0];
							String user_tramt = jsobj.getString("TotalMrp");
							CommanFunctions.saveGamePrefAll(activity,
									CommanVar.gamePreferenceName, "user_trno",
									tether);
							CommanFunctions.saveGamePrefAll(activity,
									CommanVar.gamePreferenceName, "user_tramt",
									user_tramt);
							CommanFunctions.showTicketViewDialog(activity,
									jsobj.getString("tableTransno"),
									jsobj.getString("TotalMrp"),
									jsobj.getString("printData"),
									CommanVar.isoperator);

							resetText(activity, true);

							((MainActivity) activity).getGamePref();
						}
					}
					}
				}
			} catch (Exception e) {
				// Any parse, index or JSON error is logged only, so the form keeps its entries and
				// the balance is not updated.
				e.printStackTrace();

			}

		}

		protected String getData() {
			// Adds the user fields, the JNIClass result for retailer code plus customer code, the
			// login type and the draw date from the host's tv_drdate in yyyymmdd form, then posts
			// to the game's cpos_ticketsale.php. On an exception it returns an empty string, which
			// the JSON branch reports as invalid.
			String responseStr = new String();
			try {
				HttpConnection httpConnection = new HttpConnection(activity);
				String encpt = JNIClass.runJni(CommanVar.retailercode
						+ CommanVar.customercode);
				urlParameters = urlParameters
						+ "&param51="
						+ encpt
						+ "&param1="
						+ CommanVar.retailercode
						+ "&param2="
						+ CommanVar.customercode
						+ "&mobileno="
						+ CommanVar.mobileno;
				urlParameters = urlParameters + "&userType="
						+ CommanVar.loginType;

				TextView tv_drawDate = (TextView) activity
						.findViewById(R.id.tv_drdate);

				urlParameters = urlParameters
						+ "&drawdate="
						+ DateTimeFormat.format_yyyymmdd(tv_drawDate.getText()
								.toString());

				responseStr = httpConnection.OpenHttpConnection(CommanVar.connectionIP +
						CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame))
								.phpGamepath+"/cpos_ticketsale.php",urlParameters);
				if (CommanVar.debugFlag)
					System.out.println("Sale response: " + responseStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseStr;
		}

	}

	private void updateTotalRs() {
		// Row amount = quantity times the MRP of the selected draw. With advance draws, the total
		// instead adds quantity times the MRP of each comma-separated advance draw time; for
		// example, quantity 5 with MRPs 2 and 3 adds 25 while the row still shows 10.00. A
		// NumberFormatException stops the whole update and leaves the earlier display.
		try {
			String selectedDrawTime = DateTimeFormat.time24hour(CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame))
					.get(Fgmt_NumberMain.selectedDrawtimeindex));
			double basemrp = Double.parseDouble(CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(selectedDrawTime));
			double total = 0;
			int sum;
			for (int i = 0; i < 10; i++) {
				if (et_Qty[i].getText().toString().equals("") || et_Qty[i].getText().toString().isEmpty()) {
				} else {
					sum = Integer.parseInt(et_Qty[i].getText().toString());
					if (!ActivityAdvanceDraw.getAdvanceDrTimeList().isEmpty()) {
						String[] time = ActivityAdvanceDraw.getAdvanceDrTimeList().split(",");
						for (int p = 0; p < time.length; p++) {
							total += sum * Double.valueOf(Double.parseDouble(CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(time[p].toString())));
						}
					} else {
						total += (sum * basemrp);
					}
					float curRs = (float) (sum * basemrp);
					tv_Rs[i].setText(String.format(Locale.ENGLISH, "%.2f", curRs));
				}
			}
			tv_total.setText(String.format(Locale.ENGLISH, "%.2f", total));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private void updateQtyRs(){
		// Shows the base quantity for the rows that just took a fill result, which fires the
		// watcher; a zero base clears both the quantity and its amount.
		for(int i =0; i<10; i++){
			if (i == selectedRange || colorTagArr[i]) {
				if(baseQtyArr[i]>0)
					et_Qty[i].setText(String.valueOf(baseQtyArr[i]));
				else
				{
					et_Qty[i].setText("");
					tv_Rs[i].setText("");
				}
			}
		}
	}

	/* onActivityResult is called after return from other activity */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent Result) {
		super.onActivityResult(requestCode, resultCode, Result);
		Log.d("Result:", "come back fgmt normal " + requestCode + "=>" + resultCode);

		// Advance-draw return: a non-empty lot list marks the button as selected and enables the
		// current-draw button; an empty one restores both buttons.
		if (resultCode == 222 && requestCode==REQUEST_CODE) // Advance date activity
		{
			if (!ActivityAdvanceDraw.getAdvanceLotList().trim().isEmpty()) {
				advanceDraw.setText(getResources().getString(R.string.str_advance_draw_selected));
				advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
				btn_CurrentDraw.setEnabled(true);
			} else {
				advanceDraw.setText(getResources().getString(R.string.txt_advanceDraw));
				advanceDraw.setBackgroundResource(R.drawable.blue_filled_button);
				btn_CurrentDraw.setEnabled(false);
			}
		} else if (resultCode==Activity.RESULT_OK && requestCode == REQUEST_CODE) { // range fill activity
			Log.d("Result Data:", "back to Normal");
			// RangeValArr carries ten quantity strings, one per sub-range j; qty is the base
			// quantity and pos the digit type.
			String[] setRange = Result.getExtras().getStringArray("RangeValArr");
			String qty = Result.getExtras().getString("qty");
			int type = Result.getExtras().getInt("pos");
			String temp = new String();

			for(int i=0; i<10; i++) {
				try {
					if (i == selectedRange || colorTagArr[i]) {
						if(Integer.parseInt(qty)>0)
							et_range[i].setText(getResources().getString(R.string.txt_selected));
						else
							et_range[i].setText("");

						spnType[i] = type;
						baseQtyArr[i] = Integer.parseInt(qty); // base qty
						for (int j = 0; j < 10; j++) {
							rangeArr[i][j] = "";
							qtyArr[i][j] = "";
							if(!setRange[j].equals("") || !setRange[j].isEmpty()) {
								if(Integer.parseInt(setRange[j])>0) {
									temp = j + "0-";
									// For row 2 and sub-range 3 this builds
									// numrange+"230-"+numrange+"239"; generateSaleUrl later
									// expands it into single numbers.
									rangeArr[i][j] = CommanVar.numrange + i + temp + CommanVar.numrange + i + j + "9";
									qtyArr[i][j] = setRange[j];
								}
							}
						}
					}
				} catch (NumberFormatException e) {
					// A non-numeric qty or entry leaves the rest of that row unprocessed; the
					// other rows still update.
					e.printStackTrace();
				}
			}
			updateQtyRs();
			unselectAllRange();
		}
		else if (resultCode == 321 && requestCode == 123) {
			purchaseticket();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Log.d("Fragment 1", FgmtNumberGameNormal.class.getName()+ "onAttach");
	}

	/**
	 * These lifecycle overrides call the superclass and log the event; onResume returns early when
	 * the page is not visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.d("Fragment 1", FgmtNumberGameNormal.class.getName() + " onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!getUserVisibleHint())
			return;

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("Fragment 1", FgmtNumberGameNormal.class.getName() + " onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("Fragment 1", FgmtNumberGameNormal.class.getName() + " onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("Fragment 1", FgmtNumberGameNormal.class.getName()
				+ " onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Fragment 1", FgmtNumberGameNormal.class.getName() + " onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("Fragment 1", FgmtNumberGameNormal.class.getName() + " onDetach");
	}
}
