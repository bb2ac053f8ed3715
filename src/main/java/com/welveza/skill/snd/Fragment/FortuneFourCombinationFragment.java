/*
 * Lets the user pick main numbers and an optional fixed set of "fortune" numbers in grid dialogs,
 * expands the main numbers into combinations on a background task, shows them as HTML and keeps
 * the quantity and amount labels current. Selections live in selectedNoMap and thunderNoMap, the
 * combinations in permutationListFinal, and reset clears all three together. Add to Cart and Buy
 * both turn each combination into a SaleModel for SuperLottoMainFragment. Buy then builds
 * urlParamsMap from the cart, may ask an operator to confirm, and posts a JWT-encoded request
 * through Volley. onActivityCreated must run getControlIds before any other step, because every
 * later step reads the views and maps it creates.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.Combination;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.resultpanel.AdvanceDrawDateWiseActivity;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.OnCartChangeListener;
import com.welveza.skill.snd.util.SaleModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the callbacks, onClick(View, Activity) does nothing, onPageSelectFragmentlode reacts only to
 * "RESET", and cartChanged refreshes the totals after the cart dialog edits the sale data.
 */
public class FortuneFourCombinationFragment extends Fragment implements
		ClickableFragment, OnClickListener, OnCartChangeListener {
	private static final String TAG = "FORTUNE_COMBINATION";
	private Activity activity;
	private View mainView;
	private Button advanceDraw, btn_CurrentDraw, btn_reset, btn_buy,btnAddToCart,btnViewCart;

	private CheckBox checkboxSingleQty;
	/**
	 * onActivityResult acts only when this request code comes back together with result code 222.
	 */
	private final int REQUEST_CODE = 21;
	/**
	 * Sent unchanged as the "series" parameter of every purchase.
	 */
	private final String seriesOption = "Any Series";

	/**
	 * Each entry joins two-character numbers, such as "03071219" for four picks. Its size
	 * multiplies the typed quantity in updateTotalRs and createSaleList.
	 */
	private ArrayList<String> permutationListFinal;
	/**
	 * Keyed by the view id of the main-number slot. The values are zero-padded strings such as
	 * "07".
	 */
	private HashMap<Integer, String> selectedNoMap;
	
	/**
	 * numberTextArr holds the ten layout slots tv_no1 to tv_no10, and thunderTextArr holds the
	 * fortune balls created in getThunderNumberView.
	 */
	private TextView[] numberTextArr,thunderTextArr;
	/**
	 * Filled by generateSaleUrlCart but read only later, inside getParams, when Volley builds the
	 * request body.
	 */
	private HashMap<String, String> urlParamsMap;

	private Animation animationScale;
	private TextView tv_totalQty, tv_totalMrp,txt_number_combinations;
	private EditText et_qty;
	private Dialog dialog;
	private LinearLayout layoutThunderList;
	/**
	 * Keyed by the Integer tag (the slot index) set on each fortune ball.
	 */
	private HashMap<Object, String> thunderNoMap;

	/**
	 * Keeps a second selection dialog from opening while one is up. The OK handler clears it
	 * before validating, and the dialog is modal, so no other slot can be tapped meanwhile.
	 */
	private Boolean isdialogActive = false;
	/**
	 * Passed to Combination.getCombination. Here it is only ever set to 0.
	 */
	private int repeatValue = 0;

	@SuppressWarnings("unused")
	private boolean isPrinterOn = false;
	/**
	 * Reused buffer that createSaleList clears before filling it with one model per combination.
	 */
	private ArrayList<SaleModel> saleModels = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored once and used for every dialog, resource lookup and toast in this class.
		activity = getActivity();
	}

	/**
	 * Reads mainView, so it must run after onCreateView. It creates fresh maps and arrays, so a
	 * recreated view starts with no selection. numberTextArr has 10 entries to match the ten tv_no
	 * slots, while the fortune array takes its size from thunderSelectionCnt.
	 */
	private void getControlIds() {
		selectedNoMap = new HashMap<Integer, String>();
		thunderNoMap = new HashMap<Object, String>();
		txt_number_combinations = (TextView) mainView.findViewById(R.id.tv_number_combinations);
		btn_reset = (Button) mainView.findViewById(R.id.btn_reset);
		tv_totalQty = (TextView) mainView.findViewById(R.id.tv_total_qty);
		tv_totalMrp = (TextView) mainView.findViewById(R.id.tv_total_mrp);

		advanceDraw = (Button) mainView.findViewById(R.id.btn_advancdraw);
		btn_CurrentDraw = (Button) mainView.findViewById(R.id.btn_CurrentDraw);
		btn_buy = (Button) mainView.findViewById(R.id.btn_buy);
		et_qty = (EditText) mainView.findViewById(R.id.et_qty);
		checkboxSingleQty = (CheckBox) mainView.findViewById(R.id.checkbox_singleqty);

		permutationListFinal = new ArrayList<String>();
		urlParamsMap = new HashMap<String, String>();
		
		btnAddToCart = (Button) mainView.findViewById(R.id.btnAddToCart);
		btnViewCart = (Button) mainView.findViewById(R.id.btnViewCart);
		
		layoutThunderList = (LinearLayout) mainView.findViewById(R.id.layoutThunderList);
		numberTextArr = new TextView[10];
		thunderTextArr = new TextView[FgmtThunderBallMain.thunderSelectionCnt];

		animationScale = AnimationUtils.loadAnimation(activity,
				R.anim.anim_scale);
	}

	/**
	 * Only inflates the layout. All wiring waits for onActivityCreated, when activity and the
	 * views are both available.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(
				R.layout.layout_fragment_fortune_four_combination, container,
				false);
		return mainView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getControlIds();
		int digitNo = FgmtThunderBallMain.numSelectionCnt;
		int thunderNo = FgmtThunderBallMain.thunderSelectionCnt;
		// Builds one fortune ball for each allowed fortune pick and adds it to layoutThunderList.
		for(int val=0;val<FgmtThunderBallMain.thunderSelectionCnt;val++) {
			getThunderNumberView(val);		
		}		
		advanceDraw.setOnClickListener(this);
		btn_CurrentDraw.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		btn_buy.setOnClickListener(this);
		
		checkboxSingleQty.setVisibility(View.VISIBLE);
		// Non-operators lose both draw buttons and the single-quantity checkbox. Because reset
		// unchecks the box, they always send singleqty "0".
		if(!CommanVar.isoperator) {
			advanceDraw.setVisibility(View.INVISIBLE);
			btn_CurrentDraw.setVisibility(View.INVISIBLE);
			checkboxSingleQty.setVisibility(View.GONE);	
		}
		btnAddToCart.setVisibility(View.VISIBLE);
		btnViewCart.setVisibility(View.VISIBLE);
		// Returning true consumes the long press, so the normal advance-draw click does not also
		// fire.
		advanceDraw.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				CommanFunctions.getViewDrawTime(CommanVar.drawTimeListAdvDraw, activity);
				return true;
			}
		});	
		// reset finds the ten slots by resource name itself, so it can run before numberTextArr is
		// filled by the loop below.
		reset(false);
		// Slot ids are resolved by name at run time. A slot that cannot be found throws inside the
		// try block, is logged, and leaves its array entry null.
		for(int val=1; val<11;val++){
			try {
				String viewid = "tv_no"+val;
				int id = activity.getResources().getIdentifier(viewid, "id", activity.getPackageName());
				TextView btn = (TextView) mainView.findViewById(id);
				numberTextArr[val-1] = btn;
				btn.setText("");
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						createNumberSeletionDialog((TextView) view, false);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		// Every edit to the quantity recalculates the totals, including the setText("1") inside
		// reset.
		et_qty.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				updateTotalRs();
			}
		});
		// The cart opens only when it holds a positive quantity. Passing this fragment as the
		// listener makes cart edits come back through cartChanged.
		btnViewCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SuperLottoMainFragment.saleHelper.getTotalQuantity() <= 0) {
					Toast.makeText(activity, "Cart is Empty", Toast.LENGTH_SHORT).show();
				} else {
					SuperLottoMainFragment.saleHelper.showCart(activity, FortuneFourCombinationFragment.this);
				}
			}
		});
		int totalSale = SuperLottoMainFragment.saleHelper.getTotalQuantity();
		// getString needs the fragment to be attached, so an IllegalStateException is caught and
		// logged instead of crashing setup. Note that the Add to Cart listener is skipped if the
		// label fails.
		try
		{
			btnViewCart.setText(getString(R.string.txt_lotto_view_cart,String.valueOf(totalSale)));
			btnAddToCart.setOnClickListener(this);
		}catch (IllegalStateException e)
		{
			Log.d(TAG, "IllegalStateException : " + e.getMessage());
			if (CommanVar.debugFlag) e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v, Activity activity) {

	}

	@Override
	public void onPageSelectFragmentlode(Activity activity, String from) {
		// Only a case-insensitive "RESET" acts. reset(false) keeps the cart and the advance dates.
		if(from.equalsIgnoreCase("RESET")) {
			reset(false);
			checkAdvanceDraw();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Needs at least one combination. The status that createSaleList returns is not checked
		// here.
		case R.id.btnAddToCart:
			if (permutationListFinal.size() > 0)
			{
				createSaleList();
			}
			else CommanFunctions.showDialog("Please select atleast one lottery...", activity, "Message", false);
			break;
		case R.id.btn_CurrentDraw:
			// Clears the picks and the advance-draw dates so that the sale goes back to the
			// current draw.
			reset(false);
			CommanFunctions.resetAdvanceDrawDates(activity,advanceDraw, btn_CurrentDraw);
			break;
		case R.id.btn_advancdraw:
			// The flag comes from the current lottery's "freq" entry. The chosen dates come back
			// through onActivityResult.
			boolean isWeekly = false;
			if(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode)
					.get("freq").equalsIgnoreCase("Weekly")) {
				isWeekly = true;
			}
			Intent advanceDrawIntent = new Intent(activity,AdvanceDrawDateWiseActivity.class);
			advanceDrawIntent.putExtra("ISWEEKLY", isWeekly);
			startActivityForResult(advanceDrawIntent, REQUEST_CODE);
			break;
		case R.id.btn_buy:
			// Disabled first so a double tap cannot start two purchases. Every path that stops
			// early turns it back on: the status 1 and 4 branches here, NO in the confirmation
			// dialog, the checks in purchaseticket, and both Volley callbacks.
			btn_buy.setEnabled(false);
			// createSaleList first moves the current combinations into the cart, so the purchase
			// sends the cart's contents. Status 1 means there is nothing to sell, and status 4
			// means only part of the fortune set was picked.
			int status = createSaleList();
			if(status == 1){
				CommanFunctions.showDialog("Please select atleast one number", activity, "Message", false);
				btn_buy.setEnabled(true);
			}
			else if(status == 4){
				CommanFunctions.showDialog("Please select "+FgmtThunderBallMain.thunderSelectionCnt+" fortune numbers or 0.", activity, "Message", false);
				btn_buy.setEnabled(true);
			}
			else generateSaleUrlCart();
			break;
		case R.id.btn_reset:
			reset(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a square ball sized from the dimension resources. Its tag is the slot index val,
	 * which becomes its key in thunderNoMap. A tap opens the selection dialog in fortune mode.
	 */
	private void getThunderNumberView(int val){
		int textBallMargin = (int) getResources().getDimension(R.dimen.text_ball_margin);
		int fastlottoWidth = (int) getResources().getDimension(R.dimen.fastlotto_ball_width);
		LinearLayout.LayoutParams paramsBtnNumber = new LinearLayout.LayoutParams(fastlottoWidth, fastlottoWidth);
		TextView btn = new TextView(getActivity());
		thunderTextArr[val] = btn;
		paramsBtnNumber.setMargins(textBallMargin, textBallMargin, 0, 0);
		paramsBtnNumber.gravity = Gravity.CENTER_HORIZONTAL;
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		btn.setLayoutParams(paramsBtnNumber);
		btn.setGravity(Gravity.CENTER);
		btn.setBackgroundResource(R.drawable.orange_ball_selector);
		btn.setTextColor(Color.RED);
		btn.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		btn.setTag(val);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				createNumberSeletionDialog((TextView) view, true);
			}
		});
		layoutThunderList.addView(btn);	
	}
	
	/**
	 * With isresetsale true, it also clears the advance-draw dates, empties the cart and replaces
	 * lpSaleModel. With false, the cart is kept. The final updateTotalRs is the one that reflects
	 * the cleared list, because setText("1") has already fired the watcher while the old
	 * combinations were still present.
	 */
	private void reset(boolean isresetsale) {
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		if (checkboxSingleQty.isChecked()) {
			checkboxSingleQty.setChecked(false);
		}
		et_qty.setText("1");

		urlParamsMap.clear();
		btn_buy.setEnabled(true);
		isdialogActive = false;
		repeatValue = 0;
		selectedNoMap.clear();
		thunderNoMap.clear();
		permutationListFinal.clear();
		txt_number_combinations.setText("");
		// Main slots go back to the grey background.
		for(int val=1; val<11;val++){
			try {
				String viewid = "tv_no"+val;
				int id = activity.getResources().getIdentifier(viewid, "id", activity.getPackageName());
				TextView btn = (TextView) mainView.findViewById(id);
				btn.setText("");
				btn.setBackgroundResource(R.drawable.grey_selecter);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		// The null check skips any fortune slot that was never built.
		for(TextView textView : thunderTextArr){
			if(textView != null)
				textView.setText("");
		}
		if(isresetsale) {
			CommanFunctions.resetAdvanceDrawDates(activity,advanceDraw, btn_CurrentDraw);
			SuperLottoMainFragment.saleHelper.clearAll();
			SuperLottoMainFragment.lpSaleModel = new SaleModel();
		}
		checkAdvanceDraw();
		updateTotalRs();
	}

	/**
	 * The shown quantity is combinations times the typed quantity, such as 5 × 2 = 10. A blank or
	 * non-numeric entry counts as 0. The amount also adds the cart quantity: with 6 items in the
	 * cart and an mrp of 2.00, it is (10 + 6) × 2.00 = 32.00.
	 */
	private void updateTotalRs() {
		try {
			String qtyStr = et_qty.getText().toString().trim();
			int playQty = 0;
			if (!qtyStr.isEmpty()) {
				try {
					playQty = Integer.parseInt(qtyStr);
				} catch (NumberFormatException e) {
					playQty = 0;
				}
			}

			int cartQty = 0;
			cartQty = cartQty + SuperLottoMainFragment.saleHelper.getTotalQuantity();

			try
			{
				// The cart label here uses getTotalSale, while onActivityCreated fills it from
				// getTotalQuantity.
				btnViewCart.setText(getString(R.string.txt_lotto_view_cart,String.valueOf(SuperLottoMainFragment.saleHelper.getTotalSale())));

				playQty  = permutationListFinal.size() * playQty;
				double TotalRs = getTotalMRP(playQty,cartQty);

				tv_totalQty.setText(String.valueOf(playQty));
				tv_totalMrp.setText(String.format(Locale.ENGLISH, "%.2f", TotalRs));
			}catch (IllegalStateException e)
			{
				Log.d(TAG, "IllegalStateException : " + e.getMessage());
				if (CommanVar.debugFlag) e.printStackTrace();
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Grid taps edit only the working list selectedNumberList, seeded from the current map. The
	 * map changes only when OK is accepted. The dialog cannot be cancelled, and btn_ok is hidden,
	 * so btn_cancel, relabelled OK, is the one way out.
	 */
	private void createNumberSeletionDialog(final TextView txtnumber_View, final boolean isThunderBall) {
		if(isdialogActive)
			return;
		else
			isdialogActive = true;
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		final ArrayList<String> selectedNumberList = new ArrayList<String>();
		if(!isThunderBall){
			if(selectedNoMap != null && selectedNoMap.size() > 0){
				selectedNumberList.addAll(selectedNoMap.values());
			}
		}else{
			if(thunderNoMap != null && thunderNoMap.size() > 0){
				selectedNumberList.addAll(thunderNoMap.values());
			}
		}
		View dialog_view = activity.getLayoutInflater().inflate(R.layout.layout_keno_buttons, null);

		Button btn_cancel = (Button) dialog_view.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog_view.findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.GONE);
		btn_cancel.setText(activity.getResources().getString(R.string.txt_ok));
		// Fortune picks must number 0 or exactly thunderSelectionCnt. Main picks must number 0 or
		// at least numSelectionCnt, so with a minimum of 4, three picks are refused and zero
		// clears the slots. After a refusal the dialog stays open with the picks intact. An
		// accepted set always triggers a recalculation of the combinations, so a fortune change
		// also redraws the HTML.
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isdialogActive = false;
				if(isThunderBall){
					if(selectedNumberList.size() > 0 && selectedNumberList.size() != FgmtThunderBallMain.thunderSelectionCnt){
						CommanFunctions.showDialog("Please select "+FgmtThunderBallMain.thunderSelectionCnt+" fortune numbers or 0.", activity, "Message", false);
						return;
					}else{
						setSelectedNumbers(thunderTextArr, selectedNumberList, isThunderBall);
					}
				}else{
					if(selectedNumberList.size() > 0 && selectedNumberList.size() < FgmtThunderBallMain.numSelectionCnt){
						CommanFunctions.showDialog("Please select atleast "+FgmtThunderBallMain.numSelectionCnt+" numbers.", activity, "Message", false);
						return;
					}else{
						setSelectedNumbers(numberTextArr, selectedNumberList, isThunderBall);
					}
				}					
				getPermutationsAndShow();				
				dialog.dismiss();
			}
		});
		
		TextView heading = (TextView) dialog_view.findViewById(R.id.tv_heading);
		if(isThunderBall){
			heading.setText("Select "+FgmtThunderBallMain.thunderSelectionCnt+" numbers");
		}
		else {
			heading.setText("Select numbers");
		}
		GridLayout mGrid = (GridLayout) dialog_view.findViewById(R.id.gridLayout);
		// Labels are zero-padded to two characters. This makes them match the stored strings and
		// the two-character slicing used when combinations are displayed and sold.
		mGrid.setColumnCount(6);
		int minvalue = FgmtThunderBallMain.MinNumber;
		int maxvalue = FgmtThunderBallMain.MaxNumber;
		if(isThunderBall){
			minvalue = FgmtThunderBallMain.MinNumberThunderBall;
			maxvalue = FgmtThunderBallMain.MaxNumberThunderBall;
		}
	
		for (int val=minvalue; val<=maxvalue;val++) {
			Button button =(Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, mGrid, false);
			String numStr = String.valueOf(val);
			if(val<10){
				button.setText("0"+ numStr);
			}
			else{
				button.setText(numStr);
			}
			// Numbers that are already chosen start red. The match is by padded string.
			if (selectedNumberList.contains(button.getText().toString().trim())) {
				button.setBackgroundResource(R.drawable.ic_red_glossy_circle);
			} else {
				button.setBackgroundResource(R.drawable.ic_green_circle);
			}
			mGrid.addView(button);

			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Button btnNumber = (Button) v;
					String numberTextSelected = btnNumber.getText().toString().trim();
					// Tapping a chosen number removes it without any limit check.
					if (selectedNumberList.contains(numberTextSelected)) {
						// remove selected number
						btnNumber.startAnimation(animationScale);
						btnNumber.setBackgroundResource(R.drawable.ic_green_circle);
						selectedNumberList.remove(numberTextSelected);
						return;
					}
					else {
						// add selected number
						if(selectedNumberList != null){
							// Fortune picks are capped at thunderSelectionCnt and main picks at
							// 10, the number of slots. At the cap the message shows the current
							// size, which equals the cap.
							if(isThunderBall && selectedNumberList.size() >= FgmtThunderBallMain.thunderSelectionCnt){
								CommanFunctions.showDialog("Maximum "+selectedNumberList.size()+" numbers can be selected", activity, "Message", false);
								return;
							}else if(!isThunderBall && selectedNumberList.size() >= 10){
								CommanFunctions.showDialog("Maximum "+selectedNumberList.size()+" numbers can be selected", activity, "Message", false);
								return;
							}
						}
						btnNumber.startAnimation(animationScale);
						btnNumber.setBackgroundResource(R.drawable.ic_red_glossy_circle);
						selectedNumberList.add(numberTextSelected);							
						return;						
					}
				}
			});
		}

		dialog.setContentView(dialog_view);
		dialog.show();
	}

	/**
	 * Clears the target map, sorts the dialog's list in place, fills the slots in order and blanks
	 * the rest. A string sort gives numeric order here because every label is two zero-padded
	 * digits. Main slots are keyed by view id and fortune slots by their tag.
	 */
	private void setSelectedNumbers(TextView[] textViews,
			ArrayList<String> numberList, Boolean isThunderBall) {
		if (isThunderBall)
			thunderNoMap.clear();
		else
			selectedNoMap.clear();
		Collections.sort(numberList);
		int size = numberList.size();
		int val=0;
		for (TextView textView : textViews) {			
			if (val < size) {
				String number = numberList.get(val);
				textView.setText(number);
				if (isThunderBall)
					thunderNoMap.put(textView.getTag(), number);
				else
					//<Btn_ID, number>
					selectedNoMap.put(textView.getId(), number);
			}
			else {
				textView.setText("");
			}
			val++;
		}
	}

	/**
	 * With fewer main numbers than numSelectionCnt, including none, the combinations are emptied
	 * and the totals refreshed without starting a task. Otherwise the values are parsed to int,
	 * duplicates are dropped, and the list goes to the background task.
	 */
	private void getPermutationsAndShow() {
		txt_number_combinations.setText("");
		Boolean tooFewNumbers = selectedNoMap.size() < FgmtThunderBallMain.numSelectionCnt;
		if(tooFewNumbers){
			permutationListFinal.clear();
			updateTotalRs();
			return;
		}
		ArrayList<Integer> listPermutationInput = new ArrayList<Integer>();
		for(Entry<Integer,String> entry : selectedNoMap.entrySet()){
			if(!listPermutationInput.contains(Integer.parseInt(entry.getValue())))
				listPermutationInput.add(Integer.parseInt(entry.getValue()));
		}	
		// A new task instance is needed on each call, because an AsyncTask can be executed only
		// once.
		new getCombination().execute(listPermutationInput);
	}

	/**
	 * Shows a progress dialog that cannot be cancelled, computes combinations of size
	 * numSelectionCnt off the UI thread, then replaces permutationListFinal and renders the result
	 * on the UI thread.
	 */
	private class getCombination extends
			AsyncTask<ArrayList<Integer>, Void, ArrayList<String>> {
		private ProgressDialog pd;
		Combination combinationObj;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(activity);
			combinationObj = new Combination();
			pd.setMessage("Generating permutations ..");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected ArrayList<String> doInBackground(
				ArrayList<Integer>... arrayLists) {
			// Runs on a worker thread and reads only its argument, repeatValue and a static count.
			return combinationObj.getCombination(
					arrayLists[0], FgmtThunderBallMain.numSelectionCnt, repeatValue, true);
		}

		@Override
		protected void onPostExecute(ArrayList<String> lstres) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}	
			permutationListFinal.clear();
			if(lstres != null && !lstres.isEmpty()){		
				permutationListFinal.addAll(lstres);
				// combinations shown per line
				int k = (FgmtThunderBallMain.numSelectionCnt + FgmtThunderBallMain.thunderSelectionCnt) == 4 ? 3 : FgmtThunderBallMain.numSelectionCnt > 2? 2:4;
				int strlen = 0, itr = 0;
				StringBuilder html_combination = new StringBuilder("");
				String compString = "";
				for (String result : lstres) {
					// A blank line starts a new group whenever the first number changes. Otherwise
					// there is a line break after every k items. With k = 3 and 010203, 010204,
					// 010205, 010206, the first three share a line and the fourth starts the next
					// one.
					if((!compString.equals(result.substring(0, 2)) && itr != 0)){
						html_combination.append("<br><br>");
						strlen = 0;
					}
					else if(strlen%k == 0 && itr != 0){
						html_combination.append("<br>");
						strlen = 0;
					}
					// Splits the result into two-character numbers separated by spaces.
					for (int ikk = 0; ikk < result.length(); ikk+=2) {
						html_combination.append(result.substring(ikk, ikk+2)+" ");
					}
					strlen++;
					// Adds four non-breaking spaces between items, except after the item that
					// fills a line.
					String spaces = strlen%k == 0 && itr !=0 ?"" : "&nbsp;&nbsp;&nbsp;&nbsp;";
					// The sorted fortune numbers are appended in red after every combination,
					// because they belong to each ticket.
					if(thunderNoMap.size() > 0){
						ArrayList<String> thunderNumberList = new ArrayList<String>();
						thunderNumberList.addAll(thunderNoMap.values());
						Collections.sort(thunderNumberList);
						html_combination.append("<font color='red'> ");
						StringBuilder strThunderChars = new StringBuilder("");
						for(String strNum : thunderNumberList){
							strThunderChars.append(strNum+" ");
						}
						html_combination.append(strThunderChars.toString().trim());
						html_combination.append("</font>"+spaces);
					}else{
						html_combination.append(spaces);
					}

					compString = result.substring(0, 2);
					++itr;
				}
				// FROM_HTML_MODE_COMPACT needs API 24 or later. Older devices use the one-argument
				// form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					txt_number_combinations.setText(Html.fromHtml(html_combination.toString(), Html.FROM_HTML_MODE_COMPACT));
				} else {
					txt_number_combinations.setText(Html.fromHtml(html_combination.toString()));
				}
			}
			// Runs even when the result is empty, so the totals drop to the cart-only amount.
			updateTotalRs();
		}
	}
	

	/**
	 * YES dismisses the dialog and buys, and NO re-enables Buy. This local dialog is separate from
	 * the field, so reset does not dismiss it.
	 */
	private void showConfirmMsg(String msg,Activity mact){
		final Dialog dialog = new Dialog(mact);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_dialog);

		TextView title = (TextView) dialog.findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.txt_Purchase_Confirmation));
		TextView content = (TextView) dialog.findViewById(R.id.tv_content);
		content.setText(msg);
		Button bt_ok = (Button) dialog.findViewById(R.id.btn_ok);
		bt_ok.setText(getResources().getString(R.string.txt_YES));
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				purchaseticket();
			}
		});

		Button bt_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		bt_cancel.setText(getResources().getString(R.string.txt_NO));
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				btn_buy.setEnabled(true);
			}
		});
		dialog.show();
	}

	/**
	 * Connectivity and the location check each stop the purchase and re-enable Buy. The request
	 * goes to the active game's path plus cpos_ticketsale.php.
	 */
	private void purchaseticket() {
		// check Internet
		ConnectionDetector cd = new ConnectionDetector(activity);
		if(!cd.isConnectingToInternet()){
			CommanFunctions.showDialog("Please check internet connectivity", activity, "Message", false);
			btn_buy.setEnabled(true);
			return;
		}
		// check location before purchase
		if(!CommanFunctions.checkUserLocation(activity)) {
			btn_buy.setEnabled(true);
			return;
		}

		// purchase
		String urlMain = CommanVar.connectionIP+CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath+"/cpos_ticketsale.php";
		if(CommanVar.debugFlag){
			System.out.println("Fortune  Url :"+urlMain);
		}
		final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
		StringRequest sr = new StringRequest(Request.Method.POST,urlMain, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// reset(true) runs before the response is checked. Selections, the cart and the
				// advance dates are therefore cleared even when the server reports an error.
				btn_buy.setEnabled(true);
				try {
					reset(true);
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					if(CommanVar.debugFlag){
						System.out.println("Fortune Response :"+response);
					}
					// A true result from checkResponseError ends handling. Otherwise the body is
					// JWT-decoded to JSON, and only status "SUCCESS" shows a ticket.
					if(ErrorHandler.checkResponseError(response, activity, "")) return;
					String jwtResult = JWT.JWTDecode(response);
					String res_data = JWT.toJSON(jwtResult).toString();
					if (res_data == null || res_data.isEmpty()) {
						CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
						return;
					}
					JSONObject jObject = new JSONObject(res_data);
					if (jObject.getString("status").equalsIgnoreCase("SUCCESS")) {
						// Non-operators see transNo and qty. Operators get their credit limit and
						// balance updated, the transaction number and amount saved as preferences,
						// the ticket shown with printData, and game preferences reloaded through
						// MainActivity.
						if(!CommanVar.isoperator){
							CommanFunctions.showTicketViewDialog(activity, jObject.getString("transNo"),jObject.getString("qty"),"",false);
						}else{
							// A number that cannot be parsed is caught below, and the steps after
							// it are skipped.
							CommanVar.crlimit = Float.parseFloat(jObject.getString("creditlimit"));
							CommanVar.currentbal = Float.parseFloat(jObject.getString("currentbal"));
							MainActivity.showUpdatedBal(activity);
							CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_trno", 
									jObject.getString("tableTransno").split("-")[0]);
							CommanFunctions.saveGamePrefAll(activity, CommanVar.gamePreferenceName, "user_tramt", jObject.getString("TotalMrp"));

							CommanFunctions.showTicketViewDialog(activity, jObject.getString("tableTransno"), 
									jObject.getString("TotalMrp"), jObject.getString("printData"),CommanVar.isoperator);
							((MainActivity) activity).getGamePref();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request also calls reset(true), which empties the cart.
				reset(true);
				btn_buy.setEnabled(true);
				if(dialog != null && dialog.isShowing())dialog.dismiss();
				ErrorHandler.checkVolleyError(error, activity);
			}		
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> param = new HashMap<String, String>(CommanVar.commonParameters);	
				urlParamsMap.put("agentcode", CommanVar.retailercode);
				urlParamsMap.put("userType", CommanVar.loginType);
				param.putAll(urlParamsMap);
				HashMap<String, Object> data_obj =  new HashMap<String, Object>();
				for (Map.Entry<String, String> entry : param.entrySet())
				{
					data_obj.put(entry.getKey().toString(),entry.getValue());
				}
				String jwtToken = JWT.JWTEncode(data_obj);
				Map<String, String> params = new HashMap<String, String>();
				params.put("paramList", jwtToken);
				if(CommanVar.debugFlag){
					System.out.println("Fortune parameters "+jwtToken);
				}
				return params;
			}
		};
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		// Timeout of 20 seconds with zero retries, so Volley never re-sends a sale POST that timed
		// out.
		sr.setRetryPolicy(new DefaultRetryPolicy(
				20000, 
				0, 
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(sr);
	}

	


	




	// startActivtyForResult for Advance draw
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	// Result 222 together with this request code means dates were chosen. The button label and the
	// totals are then refreshed.
	if (resultCode == 222 && requestCode == REQUEST_CODE)
	{
		checkAdvanceDraw();
		updateTotalRs();
	}
    }

    /**
     * A non-empty date array gives the selected label, a red background and both buttons enabled.
     * An empty array restores the default label and disables only Current Draw.
     */
    private void checkAdvanceDraw() {
		if (AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray() != null
				&& AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray().length() > 0) {
			advanceDraw.setText(activity.getResources().getString(R.string.str_advance_draw_selected));
			advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
			advanceDraw.setEnabled(true);
			btn_CurrentDraw.setEnabled(true);
		}
		else {
			advanceDraw.setText(activity.getResources().getString(R.string.txt_advanceDraw));
			advanceDraw.setBackgroundResource(R.drawable.blue_filled_button);
			btn_CurrentDraw.setEnabled(false);
		}
    }

    /**
     * With advance dates, it adds (playQty + cartQty) × mrp for each date's lotcode. For quantity
     * 3 and two dates priced 10 and 20, that is 30 + 60 = 90. A date whose lookup fails is logged
     * and adds nothing. Without dates, the current lottery's mrp is used, and an mrp that cannot
     * be parsed gives 0.
     */
    private Double getTotalMRP(int playQty,int cartQty) {
		Double TotalRs = 0.00;
		try{
			if(AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray() != null && AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray().length() > 0) {
				JSONArray jsonArray = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();
				int length = jsonArray.length();
				for (int val = 0; val < length; val++) {
					try {
						JSONObject object = jsonArray.getJSONObject(val);
						String lotCode = object.getString("lotcode");
						double mrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame))
								.ltryData.get(lotCode).get("mrp").toString());
						Double dTotalrs = (playQty+cartQty) * mrp;
						TotalRs += dTotalrs;
						Log.d(TAG, "Lotcode : " + lotCode + " LotMrp : " + mrp + " totalRs : " + TotalRs);
					} catch (JSONException e) {
						Log.d(TAG, "JSONException : " + e.getMessage());
					} catch (NumberFormatException e) {
						Log.d(TAG, "NumberFormatException : " + e.getMessage());
					} catch (NullPointerException e) {
						Log.d(TAG, "NullPointerException : " + e.getMessage());
					}
					Log.d(TAG, "totalRs : " + TotalRs);
				}
			}
			else{
				double mrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
				TotalRs = (playQty + cartQty) * mrp;
			}
		} catch (NumberFormatException e) {
			TotalRs = 0.00;
		}
		return TotalRs;
	}

    /**
     * Returns 1 when there are no combinations and the cart is empty, 4 when only part of the
     * fortune set is picked, and 0 otherwise. With no combinations but a non-empty cart, nothing
     * is added, so Buy goes ahead with the cart alone.
     */
    private int createSaleList() {
		saleModels.clear();
		String qtyStr = et_qty.getText().toString().trim();
		int playQty = 0;
		if (!qtyStr.isEmpty()) {
			try {
				playQty = Integer.parseInt(qtyStr);
			} catch (NumberFormatException e) {
				playQty = 0;
			}
		}

		playQty  = permutationListFinal.size() * playQty;
		int cartQty = SuperLottoMainFragment.saleHelper.getTotalQuantity();
		if (playQty < 1 && cartQty <= 0) {
			return 1;
		}
		if (thunderNoMap.size() > 0 && thunderNoMap.size() != FgmtThunderBallMain.thunderSelectionCnt){
			return 4;
		}

		for (int i = 0; i < permutationListFinal.size(); i++)
		{
			ArrayList<Integer> listSaleNumber = new ArrayList<Integer>();
			String permutation = permutationListFinal.get(i);
			// Rebuilds the numbers by reading the combination two characters at a time, so
			// "030712" becomes [3, 7, 12].
			for(int pos = 0; pos < permutation.length(); pos += 2) {
				listSaleNumber.add(Integer.parseInt(permutation.substring(pos, pos + 2)));
			}
			// add bonus number if selected
			if (thunderNoMap.size() > 0) {
				ArrayList<String> bonusList = new ArrayList<String>();
				bonusList.addAll(thunderNoMap.values());
				for (String result : bonusList)
				{
					try
					{
						listSaleNumber.add(Integer.parseInt(result));
					} catch (NumberFormatException e)
					{
						Log.d(TAG, "NumberFormatException : " + e.getMessage());
					}
				}
			}
			SaleModel sale = new SaleModel();
			sale.setNumbers(listSaleNumber);
			Log.d("List" ,listSaleNumber.toString());
			// The quantity is the typed value per combination, not the multiplied playQty.
			sale.setQuantity(Integer.valueOf(qtyStr));
			sale.setSelectionQuantity(FgmtThunderBallMain.numSelectionCnt + FgmtThunderBallMain.thunderSelectionCnt);
			sale.setPageIndex(SuperLottoMainFragment.mSelectedFragment);
			saleModels.add(sale);
		}
		// The whole batch goes to the cart in one call. reset(false) then clears the picks but
		// keeps the cart.
		SuperLottoMainFragment.addSale(saleModels);
		// Saved because reset unchecks the box, so the user's choice can be restored afterwards.
		Boolean checked = checkboxSingleQty.isChecked();
		reset(false);
		if(checked){
			checkboxSingleQty.setChecked(checked);
		}
		return 0;
	}

    /**
     * drawList is either the chosen advance dates or a one-element array with the current lottery
     * code, its draw time and the draw date in yyyymmdd form. The cart's parameters are merged
     * last, so they override any key of the same name. An amount label that cannot be parsed
     * counts as 0.
     */
    private void generateSaleUrlCart() {
		urlParamsMap.clear();
		if(checkboxSingleQty.isChecked())
			urlParamsMap.put("singleqty", "1");
		else
			urlParamsMap.put("singleqty", "0");
		urlParamsMap.put("series", seriesOption);
		urlParamsMap.put("param1", CommanVar.retailercode);
		urlParamsMap.put("param2", CommanVar.customercode);
		urlParamsMap.put("opt", "1");
		urlParamsMap.put("transAmt", tv_totalMrp.getText().toString());
		double mrp = Double.parseDouble(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("mrp"));
		urlParamsMap.put("mrp", ""+mrp);

		String jniStr = CommanVar.retailercode + CommanVar.customercode;
		// param51 is whatever JNIClass.runJni returns for the retailer code followed by the
		// customer code.
		String param51Value = JNIClass.runJni(jniStr);
		urlParamsMap.put("param51", param51Value);

		JSONArray advanceDraw = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();
		if(advanceDraw != null && advanceDraw.length() > 0) {
			urlParamsMap.put("drawList",advanceDraw.toString());
		} else {
			JSONObject jRObj;
			JSONArray jArrDraw = new JSONArray();
			jRObj = new JSONObject();
			try {
				jRObj.put("lotcode", CommanVar.currentLtryCode);
				jRObj.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData
						.get(CommanVar.currentLtryCode).get("drawtime"));
				jRObj.put("drawdate",DateTimeFormat.format_yyyymmdd(SuperLottoMainFragment.getDrawdate()));
				jArrDraw.put(0,jRObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			urlParamsMap.put("drawList",jArrDraw.toString());
		}
		urlParamsMap.put("transAmt", tv_totalMrp.getText().toString());
		urlParamsMap.putAll(SuperLottoMainFragment.saleHelper.getSaleParams());
		Log.d("Params", SuperLottoMainFragment.saleHelper.getSaleParams().toString());
		Double amtRs = 0.00;
		try {
			amtRs = Double.parseDouble(tv_totalMrp.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The confirmation check truncates, e.g. 99.99 compares as 99. Only operators see the
		// confirmation or the balance check.
		if (amtRs.intValue() >= CommanVar.ticketPurchaseConfirmationAmt && CommanVar.isoperator) {
			// On YES, the confirmation dialog calls purchaseticket directly. The balance
			// comparison below runs only when this branch is not taken.
			showConfirmMsg(getResources().getString(R.string.txt_ticketpurchase_confirmation, 
					String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)
					, String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)),activity);
			return;
		}else if (amtRs > CommanFunctions.getAvalBal() && CommanVar.isoperator) {
			CommanFunctions.showDialog("Insufficient balance to make this transaction", activity, "Message", false);
			btn_buy.setEnabled(true);
			return;
		}
		purchaseticket();
	}

	@Override
	public void cartChanged(TreeMap<Integer, ArrayList<SaleModel>> saleData) {
		// Takes the map the cart dialog hands back as the cart's new data, then refreshes the
		// quantity, amount and cart label.
		SuperLottoMainFragment.saleHelper.saleData = saleData;
		updateTotalRs();
	}
}
