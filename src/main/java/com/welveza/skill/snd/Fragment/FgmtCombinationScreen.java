/*
 * Lets the user pick up to 14 balls on a grid running from the game's configured minimum to
 * maximum number, expands the picks into every combination of the chosen size, and sells those
 * combinations as tickets. Each combination is kept as a text row in the shared static
 * combinationList: zero-padded numbers, then "X", then its quantity. The quantity field, the
 * lucky-pick dialog, the per-row edit dialog and calculateTotalQuantity all read or rewrite these
 * rows. Add to cart and Buy move the rows into SaleModel entries held by
 * SuperLottoMainFragment.saleHelper and reset the grid. Buy then fills hmSaleUrl in
 * generateSaleUrl, checks balance and asks for confirmation, and buyRequest posts the parameters
 * as a single JWT-encoded field through Volley.
 */
package com.welveza.skill.snd.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.resultpanel.AdvanceDrawDateWiseActivity;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.OnCartChangeListener;
import com.welveza.skill.snd.util.SaleModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Through ClickableFragment the pager resets this screen when its page is selected. Through
 * ScrollViewListener the combo dialog loads more rows as it is scrolled. Through
 * OnCartChangeListener cart edits made in the cart dialog flow back into the totals and the cart
 * button label.
 */
public class FgmtCombinationScreen extends Fragment implements ClickableFragment,ScrollViewListener,OnCartChangeListener{
	private View mainView;
	private GridLayout gridLayout;
	private TextView tv_totalqty, tv_total_rs, tv_screenLbl;
	private Activity activity;
	private Button btn_reset, btn_CurrentDraw,btn_advanceDraw,btn_option_more,btn_buy;
	private int numOfViews = 50;
	/**
	 * Face values of the balls currently picked, parsed from the button text (for example "07"
	 * becomes 7). SelectButton caps the list at 14 entries.
	 */
	private ArrayList<Integer> selectedButtonList = new ArrayList<Integer>();
	private LinearLayout linear_BtnMoreStrip,linear_layout_combo;
	/**
	 * Size of each combination to build from the picked balls. createComboSelectionDialog can
	 * change it, and the reset button restores initialNumberCombo.
	 */
	private int number = 6;
	private static final String TAG = "COMBINATION";
	private RadioGroup rgb_evenodd;
	/**
	 * Static, so every instance of this fragment shares one list, and the list outlives any single
	 * view. Each row looks like " 03 07 12X2": the numbers come before "X" and the quantity after
	 * it.
	 */
	private static ArrayList<String> combinationList = new ArrayList<String>();
	private TextView tv_total_qty;
	private CheckBox checkbox_luckypick;
	/**
	 * Inclusive bounds of the ball grid. They also bound the random draws in
	 * generateRandomNumbers.
	 */
	private int startNo, endNo;
	private EditText et_num_of_qty;
	private ProgressDialog dialog;
	/**
	 * Index of the next combinationList row that generateComboDialog will append to the dialog. It
	 * is reset to 0 each time the dialog opens.
	 */
	private int countScroll = 0;
	/**
	 * POST parameters for the next sale. generateSaleUrl rebuilds the map, and buyRequest's
	 * getParams reads it when Volley sends the request.
	 */
	private HashMap<String,String> hmSaleUrl = new HashMap<String, String>();
    /**
     * Grid buttons in creation order, so position i holds face value startNo + i. The even/odd
     * filter relies on this mapping.
     */
    private ArrayList<Button> btnList;
    /**
     * Pending edits from the combo dialog, keyed by the original row string and holding the edited
     * row. The edits are applied to combinationList only when that dialog's OK button is pressed.
     */
    private HashMap<String,String> hmTempComboList;
    
    private TextView tvMakeComboFor;
    private LinearLayout linearSelectCombination;
    private ProgressDialog progressDialog;
    
    private Button btnAddToCart, btnViewCart;
    private int pageIndex = 1;
    private CheckBox checkboxSingleQty;
    
    /**
     * Android recreates fragments through this no-arg constructor, so a recreated instance keeps
     * the defaults: number 6, pageIndex 1 and initialNumberCombo 0.
     */
    public FgmtCombinationScreen(){
    	
    }
    
    private int initialNumberCombo;
    
    @SuppressLint("ValidFragment")
	public FgmtCombinationScreen(int number,int pageIndex){
    	this.number = number;
    	this.initialNumberCombo = number;
    	this.pageIndex = pageIndex;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_combination_screen,
				container, false);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run first: every statement below uses the views and the activity reference that
		// getControlRef assigns.
		getControlRef();
		
		// Draw selection and the cart controls are shown only for games 5 and 9. Any other game
		// sells straight from the grid.
		if(CommanVar.activegame == 5 || CommanVar.activegame == 9 ){
			btn_CurrentDraw.setVisibility(View.VISIBLE);
			btn_advanceDraw.setVisibility(View.VISIBLE);
			btnAddToCart.setVisibility(View.VISIBLE);
			btnViewCart.setVisibility(View.VISIBLE);
    	}else{
    		btn_CurrentDraw.setVisibility(View.INVISIBLE);
			btn_advanceDraw.setVisibility(View.INVISIBLE);
			btnAddToCart.setVisibility(View.GONE);
			btnViewCart.setVisibility(View.GONE);
    	}
		
		// Non-operator users cannot choose draws or the single-quantity option, even in games 5
		// and 9.
		if(!CommanVar.isoperator){
			btn_CurrentDraw.setVisibility(View.INVISIBLE);
			btn_advanceDraw.setVisibility(View.INVISIBLE);
			checkboxSingleQty.setVisibility(View.GONE);
		}
		
		// If either bound is not numeric, both fall back to 0, so createLayout builds a single
		// ball "00".
		try{
			startNo=Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotMinNumber"));
			endNo=Integer.parseInt(CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("lotMaxNumber"));
		}catch(NumberFormatException nfe){
			startNo = 0;
			endNo = 0;
		}

		tvMakeComboFor.setText(String.valueOf(number));
		btnList = new ArrayList<Button>();
		
		// Needs startNo, endNo and a fresh btnList, so it has to come after the two steps above.
		createLayout();

		tv_screenLbl = (TextView) getActivity().findViewById(R.id.tv_screenLbl);

		// The combo dialog opens on the first touch-down. Returning false lets the touch go on to
		// the layout's other handlers.
		linear_layout_combo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(!et_num_of_qty.getText().toString().isEmpty() && Integer.parseInt(et_num_of_qty.getText().toString()) > 0){
						countScroll = 0;
						// Clears stale edits from an earlier dialog and restarts paging at row 0.
						hmTempComboList.clear();
						new ShowComboDialog().execute();	
					}else{
						Toast.makeText(activity, "Invalid Quantity", Toast.LENGTH_SHORT).show();
						et_num_of_qty.requestFocus();
					}
				}
				return false;
			}
		});

		et_num_of_qty.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			// Rewrites the quantity of every existing row to the new field text. For example, " 03
			// 07X1" becomes " 03 07X5" when the field reads 5. An empty field leaves rows such as
			// " 03 07X", which calculateTotalQuantity skips.
			@Override
			public void afterTextChanged(Editable s) {
				ArrayList<String> combinationTempList = new ArrayList<String>();
				combinationTempList.addAll(combinationList);
				combinationList.clear();
				for (int i = 0; i < combinationTempList.size(); i++) {
					String tempSplit[] = combinationTempList.get(i).split("X");
					combinationList.add(tempSplit[0] + "X" + et_num_of_qty.getText().toString());				
				}
				if (!et_num_of_qty.getText().toString().isEmpty())
					calculateTotalQuantity();
				else {
					tv_total_rs.setText("0");
					tv_total_qty.setText("0");
				}
			}
		});

		btn_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				number = initialNumberCombo;
				resetButtons(true, true);
			}
		});

		et_num_of_qty.setSelection(et_num_of_qty.getText().toString().length());//setting cursor position
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//hide android keyboard

		btn_option_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showmoreoptions();
			}
		});
		
		rgb_evenodd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each filter change first drops all picked balls and rows without resetting the
				// view, and then sets which balls are enabled.
				resetButtons(false,false);
				
				switch (checkedId) {
				
				case R.id.rb_all:
					for(int i =0 ;i<btnList.size();i++){
						btnList.get(i).setEnabled(true);
						btnList.get(i).setBackgroundResource(R.drawable.ic_green_circle);
					}
					break;
					
				case R.id.rb_even:
					// Parity follows the ball's face value. Position i in btnList holds
					// startNo + i.
					for (int i = 0; i < btnList.size(); i++) {
						// With startNo 1, i = 0 is ball 1, which is odd, so it is greyed out and
						// disabled under Even.
						if ((startNo + i) % 2 != 0) {
							btnList.get(i).setEnabled(false);
							btnList.get(i).setBackgroundResource(R.drawable.ic_grey_circle);	
						} else{
							btnList.get(i).setEnabled(true);
							btnList.get(i).setBackgroundResource(R.drawable.ic_green_circle);
						}
					}
					break;

				case R.id.rb_odd:
					for (int i = 0; i < btnList.size(); i++) {
						if ((startNo + i) % 2 == 0){
							btnList.get(i).setEnabled(false);
							btnList.get(i).setBackgroundResource(R.drawable.ic_grey_circle);
						} else{
							btnList.get(i).setEnabled(true);
							btnList.get(i).setBackgroundResource(R.drawable.ic_green_circle);
						}
					}
					break;
				}
			}
		});

		btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled until an outcome is known. Each early exit below, and each later
				// failure, response or cancel path, enables it again.
				btn_buy.setEnabled(false);
					
				// Grid checks apply only when the cart is empty. With items already in the cart, a
				// purchase can go ahead with no rows on the grid.
				if(SuperLottoMainFragment.saleHelper.getTotalQuantity() <= 0){
					if (combinationList.size() <= 0) {
						CommanFunctions.showDialog("Please buy atleast one lottery.",activity,"Lotto Center",false);
						btn_buy.setEnabled(true);
						return;
					}else if(et_num_of_qty.getText().toString().isEmpty()){
						CommanFunctions.showDialog("Please Enter Quantity.",activity,"Lotto Center",false);
						btn_buy.setEnabled(true);
						return;
					}
				}	
					
					// Moves the current rows into the cart and resets the grid. The sale request
					// below then carries the whole cart through getSaleParams.
					if(createSaleList()){
						btn_buy.setEnabled(true);
						return;
					}
					
					generateSaleUrl();
			}
		});

		btn_advanceDraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean isweekly = false;
				// Tells AdvanceDrawDateWiseActivity whether the current lottery runs weekly.
				if (CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("freq").equalsIgnoreCase("Weekly")){
					isweekly = true;
				}
				
				Intent advanceDrawDateActivity = new Intent(activity,AdvanceDrawDateWiseActivity.class);
				advanceDrawDateActivity.putExtra("ISWEEKLY", isweekly);
				// Request code 111 is matched, together with result 222, in onActivityResult.
				startActivityForResult(advanceDrawDateActivity, 111);
			}
		});

		btn_advanceDraw.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				CommanFunctions.getViewDrawTime(
						CommanVar.drawTimeListAdvDraw, activity);
				return true;
			}
		});

		btn_CurrentDraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops any advance draws that were picked. The total is then recomputed at the
				// single current-draw price.
				CommanFunctions.resetAdvanceDrawDates(activity,
						btn_advanceDraw, btn_CurrentDraw);
				calculateTotalQuantity();
			}
		});

		checkbox_luckypick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				 luckyPickOperation(isChecked);
			}
		});// End of luckypick

		linearSelectCombination.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createComboSelectionDialog();
			}
		});
		
		// Game 5 keeps the combination size it was created with.
		if(CommanVar.activegame == 5)linearSelectCombination.setVisibility(View.GONE);
		
		btnAddToCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (combinationList.size() <= 0) {
					CommanFunctions.showAlertMsgCtx("Please select atleast one lottery...", activity,"Notification");
					return;
				}else if(et_num_of_qty.getText().toString().isEmpty()){
					CommanFunctions.showAlertMsgCtx("Please Enter Quantity...",activity,"Notification");
					return;
				}
				createSaleList();
			}
		});
		
		btnViewCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SuperLottoMainFragment.saleHelper.getTotalQuantity() <= 0){
					Toast.makeText(activity, "Cart is Empty", Toast.LENGTH_SHORT).show();
					return;
				}
				// Passes this fragment as the listener, so cart edits come back through
				// cartChanged.
				SuperLottoMainFragment.saleHelper.showCart(activity,FgmtCombinationScreen.this);		
			}
		});
		
		// getString throws IllegalStateException when the fragment is no longer attached. The cart
		// label is then left as it was.
		try{
			btnViewCart.setText(getString(R.string.txt_lotto_view_cart,String.valueOf(SuperLottoMainFragment.saleHelper.getTotalSale())));		
		}catch(IllegalStateException e){
			Log.d(TAG,"IllegalStateException : "+e.getMessage());
		}
		
	}// End of onActivityCreated
	
	/**
	 * Lucky pick always starts from an empty selection and disables every ball, because the
	 * numbers come from generateRandomNumbers and not from the grid.
	 */
	public void luckyPickOperation(boolean isChecked) {
		resetButtons(false,false);
		
		for(int i = 0;i<btnList.size();i++){
			btnList.get(i).setBackgroundResource(R.drawable.ic_grey_circle);
			btnList.get(i).setEnabled(false);
		}
		
		if(isChecked){
			View localView = activity.getLayoutInflater().inflate(R.layout.dialog_lucky_pick, null);
			final Dialog localDialog = new Dialog(activity);
			localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			localDialog.setContentView(localView);
			localDialog.show();
			// Not cancellable, so the dialog closes only through Cancel, which also unticks the
			// checkbox, or through OK with a quantity.
			localDialog.setCancelable(false);
			
			final EditText et_lp_qty = (EditText) localView.findViewById(R.id.et_lp_qty);
			et_lp_qty.setText("1");
			Button btnCancel = (Button) localView.findViewById(R.id.btn_lp_cancel);
			Button btnOk = (Button) localView.findViewById(R.id.btn_lp_ok);
			final RadioButton rb_lp_same = (RadioButton)localView.findViewById(R.id.rb_lp_same);
			
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkbox_luckypick.setChecked(false);
					localDialog.dismiss();
				}
			});

			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(et_lp_qty.getText().toString().isEmpty()){
						CommanFunctions.showDialog("Please Enter atleast 1 quantity",activity,getString(R.string.txt_notification),false);
						return;
					}
					// The quantity field is set while combinationList is still empty after the
					// reset, so its watcher has no rows to rewrite. The generated rows are added
					// afterwards.
					et_num_of_qty.setText(et_lp_qty.getText().toString());
					generateRandomNumbers(Integer.parseInt(et_lp_qty.getText().toString()),rb_lp_same.isChecked());
					localDialog.dismiss();//close dialog
				}
			});
			
		}else{
			// Unticking lucky pick restores the default grid, but keeps any advance draws and the
			// cart.
			resetButtons(true, false);
		}
	}
	
	/**
	 * Draws `number` distinct values from startNo to endNo, the balls shown on the grid. The inner
	 * loop finishes only when number is at most the count of balls. In same-number mode a
	 * single row is built and its quantity is then set to the full quantity.
	 */
	public void generateRandomNumbers(int quantity, boolean sameNumber) {
		
		String result = "";
		
		Random ran = new Random();
		int loopStart  = 0, loopEnd = 0;
		
		// In same-number mode a single random row is built. Otherwise one row with quantity 1 is
		// built per requested ticket, for example 3 tickets gives 3 independent rows each ending
		// in "X1".
		if (sameNumber) {
			loopStart = 0;
			loopEnd = 1;
		} else {
			loopStart = 0;
			loopEnd = quantity;
		}
			
		for (int i = loopStart; i < loopEnd; i++) {
			int rangeSize = number;
			ArrayList<Integer> alreadyGenerated = new ArrayList<Integer>();
			String randomString = "";
			while (rangeSize > 0) {
				// Gives a value in startNo..endNo inclusive. Values already drawn are rejected, so
				// each row holds distinct numbers.
				int nextInt = startNo + ran.nextInt(endNo - startNo + 1);
				if (!alreadyGenerated.contains(nextInt)) {
					alreadyGenerated.add(nextInt);
					rangeSize--;
				}
			}
			Collections.sort(alreadyGenerated);
			for (int j = 0; j < alreadyGenerated.size(); j++) {
				// Pads single digits so rows keep a fixed width. For example 7, 12 and 30 give "
				// 07 12 30".
				randomString = alreadyGenerated.get(j) < 10 ? randomString+ " 0" + alreadyGenerated.get(j) : randomString + " " + alreadyGenerated.get(j);
			}
			
			result = randomString + "X1";
			combinationList.add(result);
		}
		
		// The single row's "X1" is replaced with the full quantity. For example " 07 12 30X1" with
		// quantity 4 becomes " 07 12 30X4".
		if(sameNumber){
			String splitString[] = result.split("X");
			String modifiedString = splitString[0] + "X" + quantity;
			combinationList.clear();
			combinationList.add(modifiedString);
		}
			
		// Sorts the rows as text. This matches numeric order because every number is padded to two
		// digits.
		Collections.sort(combinationList);
		calculateTotalQuantity();
	}
	
	/**
	 * Returns true when a check fails, after the dialog has been shown, and false when the sale
	 * may go ahead.
	 */
	public boolean validate(){
		if (combinationList.size() <= 0) {
			CommanFunctions.showDialog("Please buy atleast one lottery...", activity,getString(R.string.txt_notification), false);
			return true;
		}
		if (et_num_of_qty.getText().toString().isEmpty()) {
			CommanFunctions.showDialog("Please Enter Quantity...", activity,getString(R.string.txt_notification), false);
			return true;
		}
		return false;
	}

	public void generateSaleUrl(){
		// Cleared first so keys from an earlier sale do not leak into this one.
		hmSaleUrl.clear();
		String lotCode  = CommanVar.currentLtryCode;
		
		// Games 5 and 9 send a JSON drawList. It holds the advance draws that were picked or, when
		// none were, one entry for the current lottery's draw date and time.
		if(CommanVar.activegame == 5  || CommanVar.activegame == 9 ){
			JSONArray advance_drawdatearray = AdvanceDrawDateWiseActivity
					.getAdvanceDrawdateArray();
			if (advance_drawdatearray != null
					&& advance_drawdatearray.length() > 0) {
				hmSaleUrl.put("drawList",advance_drawdatearray.toString());	
			} else {
				// adding current lottery date and time if advance draw
				// date not selected
				JSONArray drawList = new JSONArray();
				JSONObject jobj = new JSONObject();
				try {
					
					jobj.put("lotcode", lotCode);
					jobj.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime"));
					jobj.put("drawdate", DateTimeFormat.format_yyyymmdd(SuperLottoMainFragment.getDrawdate()));
					drawList.put(0, jobj);
				} catch (JSONException e) {
					Log.d(TAG,"JSONException : "+e.getMessage());
				}
				hmSaleUrl.put("drawList",drawList.toString());
			}
		}else{
			// Other games send the draw as separate fields. The same keys are written again below
			// for every game.
			hmSaleUrl.put("lottxt1", lotCode);
			hmSaleUrl.put("drawtimelist" , "");
			hmSaleUrl.put("drawdate", DateTimeFormat.format_yyyymmdd(SuperLottoMainFragment.getDrawdate()));
			hmSaleUrl.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime"));
		}
		
		// Cart parameters are added here. The fixed keys written after this line replace any
		// same-named values that getSaleParams supplied.
		hmSaleUrl.putAll(SuperLottoMainFragment.saleHelper.getSaleParams());
		
		if (checkboxSingleQty.isChecked()) {
			hmSaleUrl.put("singleqty", "1");
		} else {
			hmSaleUrl.put("singleqty", "0");
		}
		hmSaleUrl.put("param1",CommanVar.retailercode);
		hmSaleUrl.put("param2",CommanVar.customercode);
		hmSaleUrl.put("mobileno", CommanVar.mobileNumber);
		hmSaleUrl.put("opt", "1" ); 
		hmSaleUrl.put("transAmt", tv_total_rs.getText().toString());
		// Written for every game, so games 5 and 9 also send these fields alongside drawList.
		hmSaleUrl.put("lottxt1", lotCode);
		hmSaleUrl.put("drawtimelist" , "");
		hmSaleUrl.put("mrp", String.valueOf(SuperLottoMainFragment.lotteryMrp));
		hmSaleUrl.put("drawdate",DateTimeFormat.format_yyyymmdd(SuperLottoMainFragment.getDrawdate()));
		hmSaleUrl.put("drawtime", CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(CommanVar.currentLtryCode).get("drawtime"));
		hmSaleUrl.put("brand",CommanVar.brandcode);
		hmSaleUrl.put("brandstate",CommanVar.brandState);
		hmSaleUrl.put("param7",CommanVar.sessionid);
		hmSaleUrl.put("param8",CommanVar.loginName);
		hmSaleUrl.put("phpnetwork",CommanVar.connection_type);
		hmSaleUrl.put("appversioncode",CommanVar.appVersionCode);
		hmSaleUrl.put("appversionname",CommanVar.appVersionName);
		hmSaleUrl.put("devicedate",DateTimeFormat.getDeviceDate());
		hmSaleUrl.put("devicetime",DateTimeFormat.getDeviceTime());
		hmSaleUrl.put("userType", CommanVar.loginType);
		
		String rDATA =  CommanVar.retailercode+CommanVar.customercode;
		String str = JNIClass.runJni(rDATA);
	   	hmSaleUrl.put("param51", str);
		
		// tv_total_rs already reflects only the cart at this point, because createSaleList reset
		// the grid and calculateTotalQuantity added the cart quantity. If its text cannot be
		// parsed, the amount stays 0.0 and both checks below pass.
		Double pay_amount = 0.0;
		try{
			pay_amount = Double.parseDouble(tv_total_rs.getText().toString());
		}catch(NumberFormatException nfe){
			nfe.printStackTrace();
		}	
		
		//checkingAgentBalance
		if(pay_amount > CommanFunctions.getAvalBal() && CommanVar.isoperator){
			// The balance check applies to operators only. The Buy button is enabled again so the
			// user can retry.
			CommanFunctions.showDialog(getResources().getString(R.string.txt_insufficient_bal),activity,getResources().getString(R.string.txt_msg),false);
			btn_buy.setEnabled(true);
			return;
		}
		
		//CHECK CUSTOMER PAYMENT CONFIRMATION ALERT DIALOG
		if(pay_amount.intValue() >= CommanVar.ticketPurchaseConfirmationAmt && CommanVar.isoperator){
			showConfirmMsg(getResources()
					.getString(R.string.txt_ticketpurchase_confirmation,
							String.valueOf(CommanVar.ticketPurchaseConfirmationAmt),
							String.valueOf(CommanVar.ticketPurchaseConfirmationAmt)),
					activity);
			return;
		}else{
			buyRequest();
		}
		
	}
	
	/**
	 * A modal yes/no dialog. YES sends the sale, and NO enables the Buy button again without
	 * sending anything.
	 */
	private void showConfirmMsg(String message,Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_dialog);

		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.txt_Purchase_Confirmation));
		TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		tv_content.setText(message);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_ok.setText(getResources().getString(R.string.txt_YES));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buyRequest();
			}
		});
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
	 * Turns space-separated numbers into a colon-wrapped, zero-padded string. For example "3 12"
	 * gives ":03:12:".
	 */
	private String rowQuantity(String rowQuantity){
		String qty[] = rowQuantity.split(" ");
		rowQuantity = ":";
		for(String quantity : qty){
			if(quantity.length()<2){
				quantity = "0"+quantity;
			}
			rowQuantity +=quantity+":";
		}
		return rowQuantity;
	}

	private void buyRequest() {
		
		// When the location check fails, nothing is sent.
		if(!CommanFunctions.checkUserLocation(activity)){
			btn_buy.setEnabled(true);
			return;
		}
		
		String URL = "";
		// The advance-draw script serves games 5 and 9. The other games post to the standard sale
		// script under the same game path.
		if(CommanVar.activegame == 5 || CommanVar.activegame == 9){
			URL = CommanVar.connectionIP+ CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/" +"cpos_ticketsale_advance_draw.php";
		}else{
			URL = CommanVar.connectionIP+ CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/" +"cpos_ticketsale_new.php";
		}
		
		if(CommanVar.debugFlag) System.out.println("Super Fast Url" + URL);

		// Kept in the dialog field so that both the response listener and the error listener can
		// close it.
		dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
				
		StringRequest stringRequest = new StringRequest(Request.Method.POST,URL,

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						btn_buy.setEnabled(true);
						if(CommanVar.debugFlag) System.out.println("Super Fast Response " + response);
						CommanFunctions.closeProgressDialog(dialog, activity);

						// checkResponseError handles error responses itself. Only other replies
						// are decoded as a JWT payload.
						if (ErrorHandler.checkResponseError(response, activity,"")) {
							return;
						} else {
							// A non-operator sale only shows the ticket. Balance and stored
							// last-transaction data are updated only for operators.
							if (!CommanVar.isoperator) {
								try {
									String tokenValue = JWT.JWTDecode(response);
									String strpublish = JWT.toJSON(tokenValue).toString();
									JSONObject obj11 = new JSONObject(strpublish);
									// Replies whose status is anything other than SUCCESS leave
									// the screen unchanged: no ticket, no reset.
									if (obj11.getString("status").equalsIgnoreCase("SUCCESS")) {
										
										CommanFunctions.showTicketViewDialog(activity,obj11.getString("transNo"),obj11.getString("qty"),"",false);	
											
										resetButtons(true,true);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}


							} else {

								try {

									String tokenValue = JWT.JWTDecode(response);
									String strpublish = JWT.toJSON(tokenValue).toString();
									JSONObject obj11 = new JSONObject(strpublish);
									if (obj11.getString("status").equalsIgnoreCase("SUCCESS")) {
										// The parsed credit limit and balance go into shared state
										// before MainActivity redraws the balance display.
										CommanVar.crlimit = Float.parseFloat(obj11.getString("creditlimit"));
										CommanVar.currentbal = Float.parseFloat(obj11.getString("currentbal"));
										MainActivity.showUpdatedBal(activity);
										
											// Stores the last transaction number, which is the
											// part of tableTransno before the first "-", together
											// with its amount in the game preferences.
											CommanFunctions.saveGamePrefAll(
													activity,
													CommanVar.gamePreferenceName,
													"user_trno",
													obj11.getString("tableTransno").split("-")[0]);
											CommanFunctions.saveGamePrefAll(
													activity,
													CommanVar.gamePreferenceName,
													"user_tramt",
													obj11.getString("TotalMrp"));
								
										CommanFunctions.showTicketViewDialog(activity,obj11.getString("tableTransno"),obj11.getString("TotalMrp"),obj11.getString("printData"),CommanVar.isoperator);
										//reset buttons and quantity for next purchase
										resetButtons(true,true);
										((MainActivity) activity).getGamePref();

									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (NumberFormatException ne) {
									ne.printStackTrace();
								}
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request also clears the grid, the advance draws and the cart,
						// so the next attempt starts from nothing.
						btn_buy.setEnabled(true);
						resetButtons(true,
								true);
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						ErrorHandler.checkVolleyError(error, activity);
					}
				}
		)
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Copies hmSaleUrl into a fresh map and sends it JWT-encoded as the single
				// parameter "paramList". Because this runs when Volley sends the request, it uses
				// whatever hmSaleUrl holds at that moment.
				HashMap<String , String > params  = hmSaleUrl;
				HashMap<String,String> newParams = new HashMap<String, String>();
	            for (Map.Entry<String, String> entry : params.entrySet()) {
	                    newParams.put((String) entry.getKey().toString(), entry.getValue());
	            }
				String jwtvalue = JWT.JWTEncode(newParams);
				params = new HashMap<String, String>();
				params.put("paramList",jwtvalue);
				if(CommanVar.debugFlag) System.out.println("SUPER/FAST: parameters "+params);
				return params;
			}
			
		};

		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		// A 10-second timeout with 0 retries, so Volley never resends a sale request on its own.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(stringRequest);
	}
	
	/**
	 * Slides the extra-options strip in or out and swaps the arrow icon to match.
	 */
	public void showmoreoptions() {
		if (linear_BtnMoreStrip.getVisibility() == View.GONE) {
			Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.anim_bottom_to_up);
			linear_BtnMoreStrip.startAnimation(slideUp);
			slideUp.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Made visible when the slide-in starts, so the strip shows during its
					// animation.
					linear_BtnMoreStrip.setVisibility(View.VISIBLE);
					btn_option_more.setBackgroundResource(R.drawable.ic_down_arrow);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		} else{
			Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.anim_top_to_bottom);
			linear_BtnMoreStrip.startAnimation(slideUp);
			slideUp.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					btn_option_more.setBackgroundResource(R.drawable.ic_up_arrow);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Hidden only when the slide-out ends, so the strip stays visible while it
					// animates away.
					linear_BtnMoreStrip.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * setDefaultView also restores the options strip, the filters, lucky pick and every ball.
	 * reset_draw also clears the advance draws, the cart and lpSaleModel.
	 */
	public void resetButtons(boolean setDefaultView, Boolean reset_draw) {

		selectedButtonList.clear();
		// combinationList is cleared before the quantity text is set to "1", so the quantity
		// watcher finds no rows to rewrite.
		combinationList.clear();
		tv_total_rs.setText("0.00");
		tv_total_qty.setText("0");
		et_num_of_qty.setText("1");
		
		tvMakeComboFor.setText(String.valueOf(number));
		hmTempComboList.clear();
		selectedButtonList.clear();
		
		if (setDefaultView) {
			btn_option_more.setBackgroundResource(R.drawable.ic_up_arrow);
			linear_BtnMoreStrip.setVisibility(View.GONE);
			rgb_evenodd.clearCheck();
			checkbox_luckypick.setChecked(false);

			for (int i = 0; i < btnList.size(); i++) {
				btnList.get(i).setBackgroundResource(R.drawable.ic_green_circle);
				btnList.get(i).setEnabled(true);
			}
		}
		// Unticked on every reset. createSaleList ticks it again when it was set before.
		if(checkboxSingleQty.isChecked()) checkboxSingleQty.setChecked(false);

		// Runs after the filters may have been cleared, so the options highlight matches the new
		// state.
		checkSpecialCases();
		if (reset_draw) {
			CommanFunctions.resetAdvanceDrawDates(activity, btn_advanceDraw,
					btn_CurrentDraw);
			SuperLottoMainFragment.saleHelper.clearAll();
			SuperLottoMainFragment.lpSaleModel = new SaleModel();
		}

		// Recomputes the totals, which now come from the cart alone. The getString call can throw
		// when the fragment is detached, and then this step is skipped.
		try{
			btnViewCart.setText(getString(R.string.txt_lotto_view_cart,String.valueOf(SuperLottoMainFragment.saleHelper.getTotalSale())));
			calculateTotalQuantity();
		}catch(IllegalStateException e){
			Log.d(TAG,"IllegalStateException : "+e.getMessage());
		}	
	}

	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y,int oldx, int oldy) {

		// We take the last son in the scrollview
		View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);


		// diff is the distance in pixels from the visible bottom to the content's last child. For
		// example, a bottom of 2000, a view height of 800 and a scroll offset of 1195 give diff =
		// 5.
		int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

		// load more rows when the bottom is nearly reached
		if (diff <= 10) {
			// Within 10 pixels of the end the next 20 rows are appended. countScroll keeps
			// repeated calls from adding the same rows twice.
			generateComboDialog(view);
		}
		
	}

	/**
	 * Watches one quantity box in the combo dialog and records its current value against the row's
	 * original text.
	 */
	class ChangedQty implements TextWatcher {
		String tv_combination;
		EditText et_qty;
		String originalCombo;
		ChangedQty(String tv_combination, EditText et_qty, String originalCombo) {
			this.tv_combination = tv_combination;
			this.et_qty = et_qty;
			this.originalCombo = originalCombo;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
		@Override
		public void afterTextChanged(Editable s) {

			{
				// Empty input gives a value such as " 03 07X", which the dialog's OK handler
				// treats as a row to remove.
				String data = tv_combination + "X" + et_qty.getText().toString();
				hmTempComboList.put(originalCombo, data);

			}
		}
	};

	/**
	 * doInBackground does no work. The progress dialog is shown before and the combo dialog is
	 * built on the UI thread afterwards.
	 */
	private class ShowComboDialog extends AsyncTask<Void, Void, String> {

		private Dialog dialog;
		private Button btn_back,btn_ok;
		private ScrollViewExt scrollView;
		private View view;


		@Override
		protected void onPreExecute() {
			progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

			view = activity.getLayoutInflater().inflate(R.layout.layout_combo, null);
		}

		@Override
		protected String doInBackground(Void... voids) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Called twice before the dialog shows, so the dialog opens with up to 40 rows: 0–19,
			// then 20–39.
			generateComboDialog(view);

				dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(view);

				scrollView = (ScrollViewExt) view.findViewById(com.payumoney.core.R.id.scrollView);
				scrollView.setScrollViewListener(FgmtCombinationScreen.this);
				btn_back = (Button) view.findViewById(R.id.btn_back);
				btn_ok = (Button)view.findViewById(R.id.btn_ok);

				generateComboDialog(view);

				dialog.show();

				if (progressDialog != null && progressDialog.isShowing())progressDialog.dismiss();

			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// With no edits pending, OK just closes the dialog and leaves the rows as they
					// are.
					if(hmTempComboList.isEmpty()) {
						dialog.dismiss();
						return;
					}
					
					for(Map.Entry<String, String> singleComboData: hmTempComboList.entrySet()){
						
						// Only rows still present are updated. An edit is matched by its original
						// row text.
						if(combinationList.contains(singleComboData.getKey())){
							int indexOnMainComboList = combinationList.indexOf(singleComboData.getKey());
							String splitData[] = singleComboData.getValue().toString().split("X"); 
							String separateQty = "";
							try{
								// split drops trailing empty strings, so " 03 07X" yields one
								// element, and that row is removed.
								separateQty = splitData[1];				
							}catch(ArrayIndexOutOfBoundsException e){
								combinationList.remove(indexOnMainComboList);
								continue;
							}
							// A quantity that is empty or below 1 removes the row. Any other value
							// replaces the row with the edited text.
							if(separateQty.isEmpty() || Integer.parseInt(separateQty) < 1)
								combinationList.remove(indexOnMainComboList);
							else
								combinationList.set(indexOnMainComboList, singleComboData.getValue().toString());
						}// if combi contain
						
					}// for loop
					
					calculateTotalQuantity();
					dialog.dismiss();
					
				}
			});

		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Called when this page is selected. The grid and filters are reset but advance draws and the
	 * cart are kept, then the advance-draw button is refreshed.
	 */
	@Override
	public void onPageSelectFragmentlode(Activity activity,String gameid) {
		resetButtons(true, false);
		checkAdvanceDraw();
	}

	/**
	 * Also creates hmTempComboList, which resetButtons and the combo dialog need before they run.
	 */
	public void getControlRef() {
		activity = getActivity();
		gridLayout = (GridLayout) mainView.findViewById(R.id.gridLayout);
		tv_totalqty = (TextView) mainView.findViewById(R.id.tv_totalqty);
		et_num_of_qty = (EditText) mainView.findViewById(R.id.et_num_of_qty);
		tv_total_rs = (TextView) mainView.findViewById(R.id.tv_total_rs);
		hmTempComboList = new HashMap<String, String>();
		btn_reset = (Button) mainView.findViewById(R.id.btn_reset);
		btn_option_more = (Button) mainView.findViewById(R.id.btn_option_more);
		linear_BtnMoreStrip = (LinearLayout) mainView.findViewById(R.id.BtnMoreStrip);
		rgb_evenodd = (RadioGroup) mainView.findViewById(R.id.rgb_evenodd);
		linear_layout_combo = (LinearLayout) mainView.findViewById(R.id.linear_layout_combo);
		btn_advanceDraw = (Button) mainView.findViewById(R.id.btn_advancdraw);
		btn_CurrentDraw = (Button) mainView.findViewById(R.id.btn_CurrentDraw);
		checkbox_luckypick = (CheckBox) mainView.findViewById(R.id.checkbox_luckypick);
		btn_buy = (Button) mainView.findViewById(R.id.btn_buy);
		tv_total_qty = (TextView) mainView.findViewById(R.id.tv_total_qty);
		
		tvMakeComboFor = (TextView) mainView.findViewById(R.id.tvMakeComboFor);
		linearSelectCombination = (LinearLayout) mainView.findViewById(R.id.linearSelectCombination);
		
		btnAddToCart = (Button) mainView.findViewById(R.id.btnAddToCart);
		btnViewCart = (Button) mainView.findViewById(R.id.btnViewCart);
		checkboxSingleQty = (CheckBox) mainView.findViewById(R.id.checkbox_singleqty);
	}
	
	public void createLayout() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int margin = (int) activity.getResources().getDimension(com.payumoney.core.R.dimen.activity_vertical_margin);
		int buttonWidth = (int)  activity.getResources().getDimension(R.dimen.fastlotto_ball_width);
		// Seven balls per row.
		gridLayout.setColumnCount(7);

		// Inclusive range, so startNo 1 and endNo 49 give 49 buttons, with btnList index 0 holding
		// ball 1.
		for (int i = startNo; i < endNo + 1; i++) {
			Button button = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, gridLayout, false);

			GridLayout.LayoutParams param = new GridLayout.LayoutParams();
			param.setMargins(margin, margin, margin, margin);
			param.width = buttonWidth;
			param.height = buttonWidth;
			param.setGravity(Gravity.CENTER);
			button.setLayoutParams(param);
			button.setTextColor(Color.BLACK);
			button.setTypeface(Typeface.DEFAULT_BOLD);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			button.setBackgroundResource(R.drawable.ic_green_circle);
			button.setTextColor(Color.WHITE);
			
			// The text is zero-padded, and SelectButton later parses it back to the face value.
			if (i < 10)
				button.setText("0" + i);
			else
				button.setText(String.valueOf(i));

			gridLayout.addView(button);

			button.setOnClickListener(new SelectButton());//adding each number click listener
			
			btnList.add(button);
		}
		
	}

	/**
	 * Toggles one ball in or out of selectedButtonList, then rebuilds all combinations from the
	 * new selection.
	 */
	private class SelectButton implements View.OnClickListener {
		SelectButton() {
		}

		@Override
		public void onClick(View v) {
			Button button = (Button)v;
			button.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_scale));
			if (selectedButtonList.contains(Integer.parseInt(button.getText().toString()))) {
				button.setBackgroundResource(R.drawable.ic_green_circle);
				int index = selectedButtonList.indexOf(Integer.parseInt(button.getText().toString()));
				selectedButtonList.remove(index);
			} else {
				// Adding a 15th ball is refused. Removing a ball is never limited.
				if (selectedButtonList.size() >= 14) {
					Toast.makeText(activity,"Atmost 14 numbers can be selected...", Toast.LENGTH_SHORT).show();
					return;
				}
				button.setBackgroundResource(R.drawable.ic_red_glossy_circle);
				selectedButtonList.add(Integer.parseInt(button.getText().toString()));
			}
			
			// With the quantity field empty, the ball toggles but the rows are not rebuilt.
			if(et_num_of_qty.getText().toString().isEmpty()) return;
				
			// Rebuilds every row from scratch, so any per-row quantity edits are replaced by the
			// current field value.
			findCombination(selectedButtonList, number);
			calculateTotalQuantity();
		}
	}

	/**
	 * The more-options area is highlighted while Even, Odd or lucky pick is active.
	 */
	public void checkSpecialCases() {

		RadioButton rbEven, rbOdd;
		LinearLayout solidLinear;
		rbEven = (RadioButton) mainView.findViewById(R.id.rb_even);
		rbOdd = (RadioButton) mainView.findViewById(R.id.rb_odd);
		solidLinear = (LinearLayout) mainView.findViewById(R.id.moreOptionLayout);

		if(rbEven.isChecked() || rbOdd.isChecked() || checkbox_luckypick.isChecked()){
			solidLinear.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
		}
		else{
			solidLinear.setBackgroundResource(R.drawable.blue_filled_button);
		}

	}

	/**
	 * tv_totalqty shows the number of rows. tv_total_qty and tv_total_rs show the ticket count and
	 * amount, and these also include the cart and multiply by the advance draws picked.
	 */
	public void calculateTotalQuantity() {
		
		double totalMrp = 0;
		tv_totalqty.setText(String.valueOf(combinationList.size()));

		int quantity = 0;
			for (int i = 0; i < combinationList.size(); i++) {
				try{
					// Rows without a numeric quantity after "X" are logged and counted as 0.
					quantity += Integer.parseInt(combinationList.get(i).split("X")[1]);
				}catch(NumberFormatException nfe){
					Log.d(TAG,"NumberFormatException : "+nfe.getMessage());
				}catch(ArrayIndexOutOfBoundsException e){
					Log.d(TAG,"ArrayIndexOutOfBoundsException : "+e.getMessage());
				}catch(NullPointerException e){
					Log.d(TAG,"NullPointerException : "+e.getMessage());
				}
				
			}
			// Items already in the cart count toward the total alongside the unsent rows.
			quantity += SuperLottoMainFragment.saleHelper.getTotalQuantity();
			JSONArray sundayAdAvanceDrawdateArray = AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray();
			
			Log.d(TAG, "AdvanceDrawdateArray : "+sundayAdAvanceDrawdateArray);
			
			// Each advance draw is priced at its own lottery's mrp. For example, rows of 2 and 3
			// plus 5 in the cart give 10; draws priced 10 and 12 then give 220.00 for 20 tickets.
			if(sundayAdAvanceDrawdateArray !=null && sundayAdAvanceDrawdateArray.length() > 0){
				int size = sundayAdAvanceDrawdateArray.length();
				double drawMrpSum = 0;
				for(int i=0; i<size; i++){
					try {
						
						JSONObject jsonObject = sundayAdAvanceDrawdateArray.getJSONObject(i);
						String lotcode = jsonObject.getString("lotcode");
						// A draw whose price cannot be read is logged and adds nothing to
						// drawMrpSum, but it still multiplies the quantity below.
						double drawMrp =Double.parseDouble( CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(lotcode).get("mrp").toString());
						drawMrpSum = drawMrpSum + drawMrp;	
						Log.d(TAG,"Lotcode : "+lotcode+" LotMrp : "+drawMrp+" drawMrpSum : "+drawMrpSum);
					} catch (JSONException e) {
						Log.d(TAG,"JSONException : "+e.getMessage());
					} catch(NumberFormatException nfe){
						Log.d(TAG,"NumberFormatException : "+nfe.getMessage());
					} catch(NullPointerException e){
						Log.d(TAG,"NullPointerException : "+e.getMessage());
					}
				}
				Log.d(TAG,"drawMrpSum : "+drawMrpSum);
				totalMrp = drawMrpSum * quantity;
				quantity = size * quantity;
			}else{
				// With no advance draws, each ticket is priced at the current lottery's mrp.
				totalMrp = quantity * SuperLottoMainFragment.lotteryMrp;
			}
	
			// Formatted with Locale.ENGLISH, so generateSaleUrl can parse tv_total_rs back with
			// Double.parseDouble.
			if (quantity > 0) {
				tv_total_rs.setText(String.format(Locale.ENGLISH,"%.2f",totalMrp));
				tv_total_qty.setText(String.valueOf(quantity));
			}
			else {
				tv_total_rs.setText("0.00");
				tv_total_qty.setText("0");
			}
		
	}

	/**
	 * Replaces combinationList with every n-size combination of the picked balls. For example,
	 * picks 3, 7 and 12 with n = 2 give " 03 07", " 03 12" and " 07 12", each with the field
	 * quantity.
	 */
	private void findCombination(ArrayList<Integer> arr, int n) {
		combinationList.clear();
		int data[] = new int[n];
		Integer[] input = arr.toArray(new Integer[arr.size()]);
		// Sorting the input makes each row, and the order of rows, ascending. With fewer picks
		// than n, no rows are produced.
		Arrays.sort(input);
		combinationUtil(input, arr.size(), n, 0, data, 0);
	}
	// arr[] --> Ip Array // n --> Input array size // r --> Size of a
	// combination to be formed // index --> Current index in data array //
	// data[] -> Temporary array to store all combinations
	private void combinationUtil(Integer[] arr, int n, int r, int index,
			int[] data, int i) {
		// Current combination is ready
		if (index == r) {
			// Each complete combination takes the quantity field's text at the moment it is built.
			String combinationWithQuantity = sortCombination(data) + "X" + et_num_of_qty.getText().toString();
			combinationList.add(combinationWithQuantity);
			return;
		}
		// When no more elements are there to put in data[]
		if (i >= n)
			return;
		// current is included, put next at next location
		data[index] = arr[i];
		
		// Including arr[i] is tried before excluding it. That yields rows in lexicographic order,
		// and C(n, r) rows in total, for example C(14, 6) = 3003.
		combinationUtil(arr, n, r, index + 1, data, i + 1);
		// current is excluded, replace it with next (Note that i+1 is passed,
		// but index is not changed)
		combinationUtil(arr, n, r, index, data, i + 1);
	}

	/**
	 * Formats values in their given order, each with a leading space, zero-padding values 0–9. For
	 * example {3, 12} gives " 03 12".
	 */
	public String sortCombination(int[] data) {

		StringBuilder builder = new StringBuilder();
		for (int number : data) {
			builder.append(" " + ((number >= 0 && number < 10) ? "0" + number : String.valueOf(number)));	}
		return builder.toString();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result of 222 from the request sent with code 111 refreshes the draw state. A
		// result of 321 sends a sale whatever the request code.
		if (resultCode == 222 && requestCode == 111){
			checkAdvanceDraw();
			calculateTotalQuantity();
		}else if(resultCode==321){
			generateSaleUrl();
		}
	}
	
	/**
	 * Shows the advance-draw button as selected and enables Current Draw while any advance draw is
	 * picked. Otherwise it shows the plain button and disables Current Draw.
	 */
	private void checkAdvanceDraw(){
		
		if(AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray() != null && AdvanceDrawDateWiseActivity.getAdvanceDrawdateArray().length() > 0){
			// if there are any draw's selected for advance draw then user can reset he's selection from current draw
			btn_advanceDraw.setText(getResources().getString(R.string.str_advance_draw_selected));
			
			btn_advanceDraw.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
			btn_CurrentDraw.setEnabled(true);
			
		}else{
			btn_advanceDraw.setText(getResources().getString(R.string.txt_advanceDraw));
			
			btn_advanceDraw.setBackgroundResource(R.drawable.blue_filled_button);
			btn_CurrentDraw.setEnabled(false);
		}
		
	}

	private void createComboSelectionDialog(){
		// The choosable combination sizes run from numberBoxCount to numberBoxCount1 inclusive.
		int from = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).numberBoxCount;
		int to = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).numberBoxCount1;
		
		final Dialog comboSelectionDialog = new Dialog(activity);
		comboSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		comboSelectionDialog.setCancelable(false);
		
		View v = activity.getLayoutInflater().inflate(R.layout.layout_keno_buttons_small, null);
		Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);
		Button btnOk = (Button) v.findViewById(R.id.btn_ok);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comboSelectionDialog.dismiss();
				
			}
		});
		
		btnOk.setVisibility(View.GONE);
		
		TextView tvHeading = (TextView) v.findViewById(R.id.tv_heading);
		tvHeading.setText(getString(R.string.txt_select_series));
		
		//Build combo layout dynamically using GridLayout
		
		GridLayout layout = (GridLayout) v.findViewById(R.id.gridLayout);
		
		for(int i = from; i<= to; i++){
			Button numberView = (Button) activity.getLayoutInflater().inflate(R.layout.layout_roundview_number, layout, false);
			
			String quantity = i < 10 ? "0" + i : String.valueOf(i);
			// The current size is marked so the user can see what is active.
			if(number == i){
				numberView.setBackgroundResource(R.drawable.ic_red_glossy_circle);
			}
			numberView.setText(quantity);
			layout.addView(numberView);
			
			numberView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Button button = (Button)v;
					String numberText = button.getText().toString().trim();
					number = Integer.parseInt(numberText);
					
					// Changing the size resets the grid and rows, because the existing rows were
					// built for the old size.
					resetButtons(true,false);
					
					comboSelectionDialog.dismiss();
				}
			});
			
		}
	
		comboSelectionDialog.setContentView(v);
		comboSelectionDialog.show();
	}// End of private void createComboSelectionDialog
	
	/**
	 * Appends the next batch of rows to the dialog, each with an editable quantity box. It stops
	 * at 20 rows or at the end of combinationList.
	 */
	private void generateComboDialog(View view){
		int startValue = countScroll;

		LinearLayout layout = (LinearLayout) view.findViewById(R.id.comboLayout);

		// The bound is startValue + 20 and not countScroll + 20, because countScroll grows inside
		// the loop.
		for (int i = countScroll; i < (startValue + 20)
				&& countScroll < combinationList.size(); i++) {
			LinearLayout ll = new LinearLayout(activity);
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.setLayoutParams(llParams);

			String splitStr[] = combinationList.get(i).split("X");
			
			TextView tv_combi = new TextView(activity);
			tv_combi.setText(splitStr[0]);
			tv_combi.setLayoutParams(llParams);

			EditText et_quantity = new EditText(activity);
			et_quantity.setText(splitStr[1]);
			et_quantity.setLayoutParams(llParams);
			et_quantity.setInputType(InputType.TYPE_CLASS_NUMBER);

			// The original row string is the key, so later edits can find this row in
			// combinationList.
			et_quantity.addTextChangedListener(new ChangedQty(tv_combi.getText().toString(),et_quantity, combinationList.get(i)));
			// Quantities are limited to two digits, at most 99 per row.
			et_quantity.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2)});

			if(i == 0)et_quantity.setSelection(et_quantity.getText().toString().length());//setting cursor position

			ll.addView(tv_combi);

			ll.addView(et_quantity);

			layout.addView(ll);
			countScroll++;
		}
	}// End of private void generateComboDialog()
	/**
	 * Reused buffer for the rows sent to the cart, cleared at the start of createSaleList.
	 */
	private ArrayList<SaleModel> saleModels = new ArrayList<SaleModel>();
	@Override
	public void onClick(View v,Activity activity) {
		
	}

	/**
	 * The cart dialog reports its new contents here. The shared cart is replaced, then the label
	 * and totals are refreshed.
	 */
	@Override
	public void cartChanged(TreeMap<Integer, ArrayList<SaleModel>> saleData) {
		SuperLottoMainFragment.saleHelper.saleData = saleData;
		try{
			btnViewCart.setText(getString(R.string.txt_lotto_view_cart,String.valueOf(SuperLottoMainFragment.saleHelper.getTotalSale())));
			calculateTotalQuantity();
		}catch(IllegalStateException e){
			Log.d(TAG,"IllegalStateException : "+e.getMessage());
		}	
	}
	
	/**
	 * Rows whose part after "X" is missing or not above 0 are skipped. The rest become SaleModel
	 * entries added to the cart.
	 */
	private boolean createSaleList(){
		saleModels.clear();
		SaleModel saleModel;
		for (int i = 0; i < combinationList.size(); i++) {
			
			String tempSplit[] = combinationList.get(i).split("X");
			
			// Rows with no quantity, or quantity 0 or less, are left out of the cart.
			if(tempSplit.length > 1 && Integer.parseInt(tempSplit[1]) > 0){
				saleModel  = new SaleModel();
				// Trimming removes the row's leading space, so getNumberList gets "03 07" and no
				// empty first token.
				saleModel.setNumbers(getNumberList(tempSplit[0].replaceAll("^\\s+|\\s+$", "")));
				saleModel.setQuantity(Integer.parseInt(tempSplit[1]));
				// Records the page the item came from and the combination size it was built with.
				saleModel.setPageIndex(SuperLottoMainFragment.mSelectedFragment);
				saleModel.setSelectionQuantity(number);
				
				saleModels.add(saleModel);
			}	
		}
		
		SuperLottoMainFragment.addSale(saleModels);
		
		// resetButtons unticks single quantity, so its state is saved first and restored
		// afterwards.
		Boolean isSingle = checkboxSingleQty.isChecked(); //Save current checkbox state
		resetButtons(true, false);
		if(isSingle)checkboxSingleQty.setChecked(true);

		// Returns false in every path shown. The Buy handler therefore goes on to generateSaleUrl.
		return false;
	}
	
	/**
	 * Parses space-separated numbers into integers. The zero-padding does not change the parsed
	 * value; for example "03 07" gives [3, 7].
	 */
	private ArrayList<Integer> getNumberList(String selectedNumbers){
		String tempSplit[] = selectedNumbers.split(" ");
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		for(String number : tempSplit){
			if(number.length() < 2) number = "0"+number;
			numbers.add(Integer.parseInt(number));
		}
		
		return numbers;
	}
}// End of class
