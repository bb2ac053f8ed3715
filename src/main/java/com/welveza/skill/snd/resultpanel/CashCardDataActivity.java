/*
 * Lists the cash cards linked to the signed-in mobile number, fetched from the server and drawn as
 * one row per card. onCreate fires getCustomerInfoRequest, and its JSON reply is rendered by
 * createAccountLayout. Tapping a row copies that card's codes into the shared CommanVar state and
 * then calls updateSession. A row's remove button asks for confirmation first and calls
 * removeCardRequest, which drops the row when the server reports success. New-card and recharge
 * results come back through onActivityResult and reload the list. All three requests use the
 * app-wide Volley queue with a 20-second timeout and no retries, and show a progress dialog until
 * a reply or error arrives.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Common.AESEncrypt;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.DownLoadGamesData;
import com.welveza.skill.snd.Common.ErrorHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashCardDataActivity extends AppCompatActivity {
	/**
	 * Request codes passed to startActivityForResult so that onActivityResult can tell the
	 * buy-new-card flow from the recharge flow.
	 */
	private static final int REQUEST_RECHARGE_CARD 	= 1002;
	private static final int REQUEST_NEW_CARD 		= 1003;
	private FloatingActionsMenu expandMenu;
	private RelativeLayout mainLayout;
	/**
	 * Created by RemoveClickListener on each remove click and dismissed by the removeCardRequest
	 * reply, so only the most recent confirmation dialog is held here.
	 */
	private Dialog confirmDialog;
	/**
	 * Set in onCreate and used by onActivityResult as the host for the payment result dialog.
	 */
	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashcard_data);
		
		activity=CashCardDataActivity.this;
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
		ImageView btn_backbtn=(ImageView)findViewById(R.id.img_backbtn);
		expandMenu=(FloatingActionsMenu)findViewById(R.id.expand_menu);
		mainLayout=(RelativeLayout)findViewById(R.id.main_layout);
		
		FloatingActionButton add=(FloatingActionButton) findViewById(R.id.fab_add);
		FloatingActionButton new_card=(FloatingActionButton) findViewById(R.id.fab_new);
		FloatingActionButton recharge=(FloatingActionButton) findViewById(R.id.fab_recharge);
		FloatingActionButton withdrawal=(FloatingActionButton) findViewById(R.id.fab_withdrawal);
		
		// Only the add button stays visible from this code; the other three are hidden, though
		// their listeners are still attached below.
		new_card.setVisibility(View.GONE);
		recharge.setVisibility(View.GONE);
		withdrawal.setVisibility(View.GONE);
		
		
		btn_backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow goes through Logout, which returns to the buy-ticket menu and
				// finishes this screen.
				Logout();
			}
		});
		// Volley delivers the reply on the main thread after onCreate returns, so firing the
		// request before the listeners are attached does not race with them.
		getCustomerInfoRequest();
		
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CashCardDataActivity.this,ActivityCashcardLogin.class);
				startActivity(intent);
				// Finishing here means leaving the login screen does not come back to this list.
				finish();
			}
		});
		new_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title=getResources().getString(R.string.txt_buy_cashcard);
				Intent intent=new Intent(CashCardDataActivity.this,ActivityWalletAddCash.class);
				intent.putExtra("title", title);
				// The "action" extra tells ActivityWalletAddCash which payment to run, and the
				// REQUEST_NEW_CARD code below routes its result to the reload in onActivityResult.
				intent.putExtra("action", "NEW_CASHCARD_PAYMENT");
				
				startActivityForResult(intent, REQUEST_NEW_CARD);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title=getResources().getString(R.string.txt_recharge_cashcard);
				Intent intent=new Intent(CashCardDataActivity.this,ActivityWalletAddCash.class);
				intent.putExtra("title", title);
				intent.putExtra("action", "CASHCARD_RECHARGE_PAYMENT");
				startActivityForResult(intent, REQUEST_RECHARGE_CARD);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				
			}
		});
		
		withdrawal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Withdrawal needs a profile whose firstName is non-empty. A null profileJson or a
				// profile with "firstName":"" sends the user to ActivityProfile instead.
				if(!(CommanVar.profileJson != null && !CommanVar.profileJson.optString("firstName","").isEmpty())){
					Intent intent = new Intent(CashCardDataActivity.this, ActivityProfile.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(CashCardDataActivity.this, ActivityWithdrawAmount.class);
					intent.putExtra("action", "CARD");
					startActivity(intent);
				}
			}
		});

		this.expandMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
			@Override
			public void onMenuExpanded() {
				// While the menu is expanded, any touch on the main layout collapses it and
				// returns true, so the touch is consumed. onMenuCollapsed removes the listener so
				// touches reach the layout normally again.
				mainLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						expandMenu.collapse();
						return true;
					}
				});
			}

			@Override
			public void onMenuCollapsed() {
				mainLayout.setOnTouchListener(null);
			}
	   });
	}
	/**
	 * Posts the mobile number, brand and brand state and hands the raw reply, expected to be a
	 * JSON array of cards, to createAccountLayout. If checkResponseError reports a problem, the
	 * method returns early and the rows already on screen are left untouched.
	 */
	public void getCustomerInfoRequest(){
		//POST URL
		String POST_URL = CommanVar.connectionIP + CommanVar.phpMainPath + "getCahcardInfoCombine.php";
		
		// The progress dialog is closed in both the success and the error callbacks, so it never
		// outlives the request.
		final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(this, R.layout.custom_dialog);
		
		if (CommanVar.debugFlag) {
			System.out.println("CustomerInfo URL : " + POST_URL + " Login Type: " + CommanVar.loginType);
		}
		
		StringRequest postBalance = new StringRequest(Method.POST, POST_URL,
				new Listener < String > () {@Override
					public void onResponse(String response) {
						if (CommanVar.debugFlag) {
							System.out.println("CustomerInfo Response " + response);
						}
						CommanFunctions.closeProgressDialog(progressDialog,CashCardDataActivity.this);
						// A true result means the error has already been reported to the user, so
						// the reply must not be parsed as card data.
						if(ErrorHandler.checkResponseError(response, CashCardDataActivity.this, "")){
							return;
						}
						createAccountLayout( response );
					}
				}, new Response.ErrorListener() {@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						ErrorHandler.checkVolleyError(error,CashCardDataActivity.this);
					}
				}) {
			@Override
				protected Map < String, String > getParams() throws AuthFailureError {
					Map < String, String > params = new HashMap < String, String > ();
					params.put("mobileno", CommanVar.mobileno);
					params.put("brand", CommanVar.brandcode);
					params.put("brandstate", CommanVar.brandState);
					Log.d("CUSTOMER_INFO",params.toString());
					return params;
				}
		};
		// The app's shared request queue serves all calls.
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		// A 20000 ms timeout with 0 retries means a slow POST is never sent a second time by
		// Volley.
		postBalance.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(postBalance);
	}
	/**
	 * Called after a card row is tapped, once AccountClickListner has loaded that card into
	 * CommanVar. The reply is decrypted with AESEncrypt.decryptCFB8 and passed to
	 * DownLoadGamesData.skipLogin with "Cashcard". A failure in either step is only printed, and
	 * the user stays on this screen.
	 */
	public void updateSession() {
		final String POST_URL = CommanVar.connectionIP + CommanVar.phpMainPath + "updateSession.php";

		final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(this, R.layout.custom_dialog);

		if (CommanVar.debugFlag) {
			System.out.println("CustomerInfo URL : " + POST_URL + " Login Type: " + CommanVar.loginType);
		}

		StringRequest postBalance = new StringRequest(Method.POST, POST_URL,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (CommanVar.debugFlag) {
							System.out.println("CustomerInfo Response " + response);
						}
						CommanFunctions.closeProgressDialog(progressDialog, CashCardDataActivity.this);
						if (ErrorHandler.checkResponseError(response, CashCardDataActivity.this, "")) {
							return;
						}
						try {
							String resposeString = AESEncrypt.decryptCFB8(response);
							DownLoadGamesData obj = new DownLoadGamesData(CashCardDataActivity.this,false);
							obj.skipLogin(resposeString, "Cashcard");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						ErrorHandler.checkVolleyError(error, CashCardDataActivity.this);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// The shared commonParameters map is copied first, so the puts below change only
				// this request's body. Where a key repeats, such as brand or param8, the value put
				// here wins over the copied one.
				Map<String, String> params = new HashMap<String, String>(CommanVar.commonParameters);
				params.put("param8", CommanVar.loginName);
				params.put("brand", CommanVar.brandcode);
				params.put("brandstate", CommanVar.brandState);
				params.put("param2", CommanVar.customercode);
				params.put("param1", CommanVar.retailercode);
				params.put("param5", "1");
				params.put("userType", CommanVar.loginType);
				params.put("phpnetwork", CommanVar.connection_type);
				params.put("appversioncode", CommanVar.appVersionCode);
				params.put("appversionname", CommanVar.appVersionName);
				// Device date and time are read when Volley calls getParams to build the body, not
				// when updateSession is called.
				params.put("devicedate", DateTimeFormat.getDeviceDate());
				params.put("devicetime", DateTimeFormat.getDeviceTime());
				params.put("device_id", CommanVar.deviceID);
				Log.d("CUSTOMER_INFO", params.toString());
				return params;
			}

		};
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		postBalance.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(postBalance);
	}
	/**
	 * The card to remove is identified by the arguments taken from its row, not by the card
	 * selected in CommanVar, so any listed card can be removed. Only the mobile number comes from
	 * shared state.
	 */
	private void removeCardRequest(final String userName, final String retailerCode, final String customerCode,
			final String brand, final String brandstate, final View viewToRemove) {
		//POST URL
		String POST_URL = CommanVar.connectionIP + CommanVar.phpMainPath + "RemoveCashcardLink.php";
		final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(this, R.layout.custom_dialog);
		
		if (CommanVar.debugFlag) {
			System.out.println("CardRemove URL : " + POST_URL + " Login Type: " + CommanVar.loginType);
		}
		
		StringRequest postBalance = new StringRequest(Method.POST, POST_URL,
				new Listener < String > () {@Override
					public void onResponse(String response) {
						if (CommanVar.debugFlag) {
							System.out.println("CardRemove Response " + response);
						}
						CommanFunctions.closeProgressDialog(progressDialog, CashCardDataActivity.this);
						// The confirmation dialog is closed on any server reply, before the reply
						// is checked for errors.
						if (confirmDialog != null && confirmDialog.isShowing()) {
							confirmDialog.dismiss();
						}
						if(ErrorHandler.checkResponseError(response, CashCardDataActivity.this, "")){
							return;
						}
						try {
							JSONObject jobj =new JSONObject(response);
							// The row is removed only when status equals "SUCCESS", ignoring case.
							// Any other status, or a reply that fails to parse as JSON, leaves the
							// row on screen.
							if(jobj.getString("status").equalsIgnoreCase("SUCCESS")){
								LinearLayout linearAccountLayout = (LinearLayout)findViewById(R.id.linearAccountLayout); 
								linearAccountLayout.removeView(viewToRemove);
							}
						} catch (JSONException e) {
							
						}
					}
				}, new Response.ErrorListener() {@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						ErrorHandler.checkVolleyError(error,CashCardDataActivity.this);
					}
				}) {
			@Override
				protected Map < String, String > getParams() throws AuthFailureError {
					Map < String, String > params = new HashMap < String, String > ();
					params.put("mobileno", CommanVar.mobileno);
					params.put("brand", brand);
					params.put("brandstate", brandstate);
					params.put("card", userName);
					params.put("retcode", retailerCode);
					params.put("custcode", customerCode);
					params.put("action", "REMOVE_CARD");
					Log.d("CardRemove", "Params  :" +params.toString());
					return params;
				}
		};
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		postBalance.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(postBalance);
	}
	/**
	 * Brings the existing buy-ticket menu forward and clears the activities above it, then
	 * finishes this screen. The exit animation is set after finish so that it plays for this
	 * transition.
	 */
	public void Logout() {
		Intent intent=new Intent(CashCardDataActivity.this,ActivityBuyTicketMenu.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	/**
	 * Maps brand codes to state codes and back, ignoring case: "CL", "PS", "SL" and "T3" give "S1"
	 * to "S4", and "S1" to "S4" give the codes back, for example "ps" gives "S2" and "S2" gives
	 * "PS". Any other input returns an empty string.
	 */
	public String getBrandName(String brand) {
		String brandstate="";
		if(brand.equalsIgnoreCase("CL")) {
			brandstate="S1";
		} else if(brand.equalsIgnoreCase("PS")) {
			brandstate="S2";
		} else if(brand.equalsIgnoreCase("SL")) {
			brandstate="S3";
		} else if(brand.equalsIgnoreCase("T3")) {
			brandstate="S4";
		}else if(brand.equalsIgnoreCase("S1")) {
			brandstate="CL";
		} else if(brand.equalsIgnoreCase("S2")) {
			brandstate="PS";
		} else if(brand.equalsIgnoreCase("S3")) {
			brandstate="SL";
		} else if(brand.equalsIgnoreCase("S4")) {
			brandstate="T3";
		}
		return brandstate;
	}
	
	/* Start Create Account Layout */
	
	private void createAccountLayout(String result){
		// Empties the container before adding rows, so a reload after a payment replaces the old
		// rows instead of adding to them.
		final TextView tvMsg = (TextView)findViewById( R.id.tvMsg );
		LinearLayout linearAccountLayout = (LinearLayout)findViewById(R.id.linearAccountLayout); 
		linearAccountLayout.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		
		try
		{
			JSONArray jArray=new JSONArray(result);
			
		    for(int index=0;index<jArray.length();index++)
		    {
		    	String jsonString=jArray.get(index).toString();
		    	
		    	JSONObject jobj=new JSONObject(jsonString);
				
				final View rView;
				
				// Available balance is creditlimit minus curbal. For example, "500" and "120.5"
				// give 379.5, which is shown as "379.50". Locale.ENGLISH keeps the decimal point
				// regardless of the device locale.
				float balance = Float.parseFloat(jobj.getString("creditlimit"))-Float.parseFloat(jobj.getString("curbal"));
				String balanceStr = String.format(Locale.ENGLISH,"%.2f", balance);
				rView = inflater.inflate(R.layout.customer_account_info, linearAccountLayout, false);
				// Rows alternate backgrounds: index 0, 2, 4 and so on are blue, and odd indexes
				// are red.
				if(index%2 ==0) {
					rView.setBackgroundResource(R.drawable.login_rounded_filled_bluegrd);
				}else {
					rView.setBackgroundResource(R.drawable.login_rounded_filled_redgrd);
				}
				final TextView tv_textAgentName = (TextView)rView.findViewById( R.id.tv_textAgentName );
				tv_textAgentName.setVisibility(View.GONE);
				TextView tvBrand = (TextView)rView.findViewById( R.id.tvBrand );
				final TextView tvAgentName = (TextView)rView.findViewById( R.id.tvAgentName );
				tvAgentName.setVisibility(View.GONE);
				final TextView tvCustomerName = (TextView)rView.findViewById( R.id.tvCustomerName );
				final TextView tvRetailerCode = (TextView)rView.findViewById( R.id.tvRetailerCode );
				final TextView tvCreditLimit = (TextView)rView.findViewById( R.id.tvCreditLimit );
				final TextView tvCustomerText = (TextView)rView.findViewById( R.id.tvCustomerText );
				
				final TextView tvTextExpiryDate = (TextView)rView.findViewById( R.id.tvTextExpiryDate );
				tvTextExpiryDate.setVisibility(View.VISIBLE);
				final TextView tvExpiryDate = (TextView)rView.findViewById( R.id.tvExpiryDate );
				tvExpiryDate.setVisibility(View.VISIBLE);
				Button btn_remove_card=(Button)rView.findViewById(R.id.btn_remove_card);
				btn_remove_card.setVisibility(View.VISIBLE);
				
				String brand=jobj.getString("brand");
				String brandstate=jobj.getString("brandstate");
				String retailerCode=jobj.getString("retcode");
				String customerCode=jobj.getString("custcode");
				String userName=jobj.getString("username");
				
				// Each remove listener keeps a reference to its own row view, so a successful
				// removal deletes exactly that row.
				btn_remove_card.setOnClickListener(new RemoveClickListener(brand,
						brandstate, retailerCode, customerCode, userName, rView));
				tvCustomerText.setText("My Rajshree Cash Card No.");
				// tvBrand shows the row's 1-based position, so the first card shows "1".
				tvBrand.setText(String.valueOf(index+1));
				tvAgentName.setText( jobj.getString("retname") );
				tvCustomerName.setText( jobj.getString("username") );
				tvRetailerCode.setText( jobj.getString("retcode") );
				tvExpiryDate.setText(jobj.getString("expire_date"));
				
				tvCreditLimit.setText( balanceStr );
				linearAccountLayout.addView(rView);
				
				String clickBrand=jobj.getString("brand");
				String clickBrandState=jobj.getString("brandstate");
				String clickRetailerCode=jobj.getString("retcode");
				String clickCustomerCode=jobj.getString("custcode");
				String clickUserName=jobj.getString("username");
				String clickCurrBalance=jobj.getString("curbal");
				String clickCreditLimit=jobj.getString("creditlimit");
				// Tapping anywhere on the row selects this card: the listener stores the raw
				// curbal and creditlimit strings, which are parsed to float only when the row is
				// clicked.
				rView.setOnClickListener(new AccountClickListner(clickBrand,clickBrandState,
						clickRetailerCode,clickCustomerCode,clickUserName,clickCurrBalance,clickCreditLimit));
				Button btn_recharge=(Button)rView.findViewById(R.id.btnRecharge);
				// The per-row recharge button is hidden, but its listener is still set and would
				// pass this card's number as "cardno".
				btn_recharge.setVisibility(View.GONE);
				final String cardNo=jobj.getString("username");
				btn_recharge.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String title=getResources().getString(R.string.txt_recharge_cashcard);
						Intent intent =new Intent(CashCardDataActivity.this, ActivityWalletAddCash.class);
						intent.putExtra("title", title);
						intent.putExtra("action", "CASHCARD_RECHARGE_PAYMENT");
						 intent.putExtra("cardno", cardNo);
						startActivityForResult(intent, REQUEST_RECHARGE_CARD);
						overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
				});
		    }
		    
		    // The message is shown only for an empty array. A non-empty reply does not change
		    // tvMsg.
		    if( jArray.length() <= 0 ){
		    	tvMsg.setText("There is no account associated with this number. Please contact nearest retailer for new account.");
		    	tvMsg.setVisibility(View.VISIBLE);
		    }
		} 
		catch (JSONException e) 
		{
			// A missing key throws a JSONException, which ends the loop. Rows added before the bad
			// entry stay on screen.
			e.printStackTrace();
		}
	
	}
	/**
	 * Holds one card's values as strings. onClick writes them into the CommanVar globals and then
	 * calls updateSession, which reads those globals when it builds its parameters, so the
	 * assignments must come first.
	 */
	private class AccountClickListner implements View.OnClickListener {
		String brand,brandstate,retailerCode,customerCode,userName,currBalance,crLimit;
		AccountClickListner(String brand, String brandstate, String retailerCode, String customerCode, String userName,
						String currBalance, String crLimit) {
			this.brand=brand;
			this.brandstate=brandstate;
			this.retailerCode=retailerCode;
			this.customerCode=customerCode;
			this.crLimit=crLimit;
			this.currBalance=currBalance;
			this.userName=userName;
		}
		@Override
		public void onClick(View v) {
			CommanVar.brandcode=this.brand;
			CommanVar.brandState=this.brandstate;
			CommanVar.retailercode=this.retailerCode;
			CommanVar.customercode=this.customerCode;
			CommanVar.crlimit=Float.parseFloat(this.crLimit);
			CommanVar.currentbal=Float.parseFloat(this.currBalance);
			CommanVar.loginName=this.userName;
			// Updating commonParameters makes later requests that copy this map, including
			// updateSession, send the newly selected card.
			CommanVar.commonParameters.put("brand", CommanVar.brandcode);
			CommanVar.commonParameters.put("brandstate", CommanVar.brandState);
			CommanVar.commonParameters.put("param8", CommanVar.loginName);
			CommanVar.commonParameters.put("param2", CommanVar.customercode);
			CommanVar.commonParameters.put("param1", CommanVar.retailercode);
			CommanVar.commonParameters.put("mobileno", CommanVar.mobileno);
			updateSession();
		}
		
	}
	/**
	 * Holds one row's card identity and view, and shows a Yes/No confirmation before any removal
	 * request is sent.
	 */
	private class RemoveClickListener implements View.OnClickListener {
		private String brand;
		private String brandstate;
		private String retailerCode;
		private String customerCode;
		private String userName;
		private View viewToRemove;
		
		RemoveClickListener(String brand, String brandstate, String retailerCode, String customerCode, 
				String userName, View viewToRemove) {
			this.brand=brand;
			this.brandstate=brandstate;
			this.retailerCode=retailerCode;
			this.customerCode=customerCode;
			this.userName=userName;
			this.viewToRemove=viewToRemove;
		}
		@Override
		public void onClick(View v) {
			// A new dialog is built on each click and stored in the field, so removeCardRequest's
			// reply can close it. Because the dialog is not cancelable, it closes only through No
			// or a server reply.
			confirmDialog = new Dialog(CashCardDataActivity.this);
			confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			confirmDialog.setContentView(R.layout.fragment_dialog);
			confirmDialog.setCancelable(false);
			TextView textView=(TextView)confirmDialog.findViewById(R.id.tv_title);
			textView.setText(getResources().getString(R.string.txt_warning));
			
			TextView tv_content=(TextView)confirmDialog.findViewById(R.id.tv_content);
			tv_content.setText(getResources().getString(R.string.txt_sure_to_remove_account));
			
			Button btn_ok=(Button)confirmDialog.findViewById(R.id.btn_ok);
			btn_ok.setText(getResources().getString(R.string.txt_YES));
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Yes does not dismiss the dialog here; it stays open until the server
					// answers.
					removeCardRequest(userName, retailerCode, customerCode, brand,brandstate,viewToRemove);
				}
			});
			Button btn_cancel=(Button)confirmDialog.findViewById(R.id.btn_cancel);
			btn_cancel.setText(getResources().getString(R.string.txt_NO));
			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
			
			confirmDialog.show();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String message = "";
		// A new-card result always reloads the list, whatever the result code; a recharge result
		// reloads only for PAYMENT_SUCCESS_RESULT_CODE. The dialog appears only when extras exist,
		// with a default text if "message" is absent.
		if(requestCode == REQUEST_NEW_CARD || (requestCode == REQUEST_RECHARGE_CARD && resultCode == ActivityWalletAddCash.PAYMENT_SUCCESS_RESULT_CODE)) {
				if(data!=null && data.getExtras()!=null ) {
					Bundle extra = data.getExtras(); 
					message = extra.getString("message", "Your Payment was successful.");
					// The message dialog is shown before the reload request starts, so its
					// progress dialog appears alongside the result message.
					CommanFunctions.showDialog(message, activity, "Message", false);
				}
			getCustomerInfoRequest();
		}
	}

	/**
	 * The system Back press does nothing, so this screen is left only through the back arrow or
	 * the add button.
	 */
	@Override
	public void onBackPressed() {

	}
	
}
