/*
 * Lets the user type or shake up a lucky ticket number with the current game's digit count, then
 * buys it online. onPageSelectFragmentlode reads the digit count into the shared static
 * Fgmt_NumberMainOnline.numberDigit and caps the input length. The shake listener fills in a
 * random number of that length. The buy button checks the length, then purchaseticket checks
 * connectivity and location before getHttpTktData posts the sale in the background. Draw time, lot
 * code and price all come from static CommanVar maps keyed by the active game and the draw time
 * selected in Fgmt_NumberMainOnline. onActivityCreated must run before the page callback, onResume
 * or onPause, because they use the views and sensor fields it sets.
 */
package com.welveza.skill.snd.Fragment;

import android.Manifest;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;

import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Common.ShakeDetector;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.Connection.HttpConnection;
import com.welveza.skill.snd.resultpanel.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FgmtNumberGameLkyNoOnline extends Fragment implements ClickableFragment,View.OnClickListener {
  private Activity activity;
  

  private Button btn_buy,btn_reset;
  private EditText et_transno;
  private ShakeDetector mShakeDetector;
  private Sensor mAccelerometer;
  private SensorManager mSensorManager;
  /**
   * The manufacturer string is read once when the fragment is built; onResume uses it to decide
   * whether shake entry is offered.
   */
  private String str_transno,manufacturer=Build.MANUFACTURER;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (CommanVar.debugFlag)
      System.out.println("debugging:  method-oncreate class-" + this.getClass().getName());
    


    // The activity is cached here and used everywhere else, so callbacks keep working against the
    // host activity rather than calling getActivity each time.
    activity=getActivity();
    
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    if (CommanVar.debugFlag)
      System.out.println("debugging:  method-onCreateView class-" + this.getClass().getName());

    return inflater.inflate(R.layout.lucky_number, container, false);
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The views are looked up through the activity's view tree, not the inflated fragment view, so
    // these ids must be unique within the host activity.
    et_transno = (EditText) activity.findViewById(R.id.et_NtransNumber);
    btn_buy = (Button) activity.findViewById(R.id.btn_buy_ln);
    btn_reset = (Button) activity.findViewById(R.id.btn_reset_ln);

    
    
    btn_buy.setOnClickListener(this);
    btn_reset.setOnClickListener(this);
    
    if (CommanVar.debugFlag)
      System.out.println("debugging:  method-onActivityCreated class-" + this.getClass().getName());
    // The number field starts empty each time the activity is created.
    resetText(activity);


    // ShakeDetector initialization
    mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    mAccelerometer = mSensorManager
        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    mShakeDetector = new ShakeDetector();
    mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

      @Override
      public void onShake(int count) {
        // fill in a random ticket number of the current digit count
        Random random = new Random();
        // For one digit or fewer the loop does not run and the range stays 1 to 9.
        int min = 1, max = 9, numberDigit = Fgmt_NumberMainOnline.numberDigit;
        String minBuilder = "1", maxBuilder = "9";
        // Each extra digit appends a 0 to the minimum and a 9 to the maximum, so numberDigit 3
        // gives 100 and 999.
        for (int i = 1; i < numberDigit; i++) {
          minBuilder = minBuilder + "0";
          maxBuilder = maxBuilder + "9";
        }

        min = Integer.parseInt(minBuilder);
        max = Integer.parseInt(maxBuilder);

        // nextInt(max - min + 1) yields 0..899 for the 3-digit case, and adding min shifts it to
        // 100..999, so the number never has a leading zero and always fills the length filter
        // exactly.
        int ticketNumber = random.nextInt(max - min + 1) + min;
        et_transno.setText(String.valueOf(ticketNumber));
        
        // Feedback vibration happens only when the permission is granted and the device reports
        // vibrator hardware; otherwise the number is filled in silently.
        if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.VIBRATE)) == PackageManager.PERMISSION_GRANTED) {
          Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
          // Vibrate for 200 milliseconds
          if (v.hasVibrator()) {
            v.vibrate(200);
          }
        }   
      
      }
    });

  
  }

  @Override
  public void onPageSelectFragmentlode(Activity activity, String action) {
    // On RESET the field is cleared before the digit count is re-read, so a number sized for the
    // previous game does not remain.
    if(action.equalsIgnoreCase("RESET")){
      resetText(this.activity);
    }
    
    try {
      // The digit count is read from the "lotdigit" entry of the current lottery code under master
      // game key "58". A missing entry or a non-numeric value is caught below, leaving the
      // previous count and filter in place.
      Fgmt_NumberMainOnline.numberDigit = Integer.parseInt(CommanVar.masterGameHashMap.get("58").ltryData.get(CommanVar.currentLtryCode).get("lotdigit"));
      // Together with the length check in onClick, this filter means only exactly numberDigit
      // characters can reach the purchase.
      et_transno.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Fgmt_NumberMainOnline.numberDigit) });
    } catch (Exception e) {
      e.printStackTrace();
    }

    

  }

  @Override
  public void onDetach() {
    super.onDetach();

  }

  @Override
  public void onResume() {
    super.onResume();

    // The accelerometer listener is registered only when the manufacturer differs from the literal
    // checked here, and the hint mentions shaking only in that case.
    if (!manufacturer.equalsIgnoreCase("motorola")) {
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
    // Unregistering on every pause stops shake events while the fragment is not visible. It pairs
    // with the registration in onResume.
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
  public void onClick(View v, Activity act) {
      v.getId();
  }



  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_buy_ln) {

      if (CommanVar.debugFlag)
        System.out.println(" debugging:  f5 luckyno ticket");
      str_transno = et_transno.getText().toString();

      
      // Input shorter than the digit count is rejected with a dialog and focus is returned to the
      // field; longer input cannot occur because of the length filter.
      if(str_transno.length()<Fgmt_NumberMainOnline.numberDigit)
      {
        CommanFunctions.showDialog("Please enter Ticket Number",activity,"Purchase Message", false);
        et_transno.requestFocus();
      }
      else{
        // generateSaleUrl returns 0 on every path, so this branch runs whenever the length check
        // passes. The draw time and price lookups must still succeed, because a missing map entry
        // throws before purchaseticket is reached.
        if(generateSaleUrl()==0){

          int timeIndex = Fgmt_NumberMainOnline.selectedDrawtimeindex;
          String stdrawtime = CommanVar.numDrawTimeList
              .get(String.valueOf(CommanVar.activegame)).get(timeIndex);
          stdrawtime = DateTimeFormat.time24hour(stdrawtime);

          Double purchaseprize = Double.valueOf(CommanVar.mapMrpNumber
              .get(String.valueOf(CommanVar.activegame)).get(stdrawtime));

          purchaseticket();
        }


      }
    }

    else if (v.getId() == R.id.btn_reset_ln) {

      resetText(activity);

    }
  }
  
  public void purchaseticket(){
    // ------------- check internet coonectivity----------//
    ConnectionDetector cd = new ConnectionDetector(activity);

    // Without connectivity only a dialog is shown and no request is made.
    if (!cd.isConnectingToInternet()) {
      CommanFunctions.showDialog("Please check internet connectivity", activity,"Message", false);
    } else {

      /********* Check user location ********/
      if (CommanFunctions.checkUserLocation(activity)) {

        /******** if user in the valid area then go for purchase *********/
        new getHttpTktData().execute();

      } else {
        // When the location check fails, the buy button is set enabled again and no sale is sent.
        btn_buy.setEnabled(true);
      }
    }
    
    
  }
  
  private int generateSaleUrl() {
    
    int timeIndex = Fgmt_NumberMainOnline.selectedDrawtimeindex;
    

    // The selected draw time index picks the draw time for the active game, and time24hour
    // converts it into the key used by the price and lot code maps.
    String stdrawtime = CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(timeIndex);
    stdrawtime = DateTimeFormat.time24hour(stdrawtime);
    JSONObject obj = new JSONObject();
    try{
  	  // The ticket number becomes the single key of a JSON object with value "1", the same shape
  	  // getData sends.
  	  obj.put(str_transno, "1");  
    }catch(JSONException e){
  	  e.printStackTrace();
    }
    
    

    Double purchaseprize = Double.valueOf(CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(stdrawtime));

    return 0;
  }
  
 
 

  public void resetText(Activity act) {
    
  et_transno.setText("");

  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // When the returned result code and request code match the constants checked here, the
    // purchase is run again through the same connectivity and location checks.
    if(resultCode==322)
    {
      switch (requestCode) {

        case 223:

        purchaseticket();
         break;
      }
    }

  }
  
	/**
	 * Runs the sale request off the main thread. A progress dialog is shown before the request and
	 * closed when the response is handled.
	 */
	private class getHttpTktData extends AsyncTask<Void, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = CommanFunctions.getProgressDialog(activity, R.layout.transaction_dialog);
		}

		@Override
		protected String doInBackground(Void... params) {
			return getData();
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				// When ErrorHandler reports an error, handling stops here, so the entered number
				// stays in the field.
				if (ErrorHandler.checkResponseError(response,activity,"")) {
					return;
				}

				// A success response is split on "!!". Fields 1, 2 and 6 are passed to the ticket
				// dialog, so a response with fewer than seven fields throws and is caught below
				// without resetting the field.
				String[] elements = response.split("!!");

				if(elements[0].equals("SUCCESS")){
				  CommanFunctions.showTicketViewDialog(activity,elements[1],elements[2],elements[6],false);
				  resetText(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		protected String getData() {
			// The result stays empty if anything below throws, and onPostExecute then receives the
			// empty string.
			String result = new String();

			try {
	              HttpConnection con = new HttpConnection(activity);
	              
	              
	              //-------------ticket purchase---------------//
	                int timeIndex = Fgmt_NumberMainOnline.selectedDrawtimeindex;
	                String stdrawtime = CommanVar.numDrawTimeList.get(String.valueOf(CommanVar.activegame)).get(timeIndex);
	                stdrawtime = DateTimeFormat.time24hour(stdrawtime);
	                JSONObject obj = new JSONObject();
	                try{
	                  // For ticket 123 this produces numberjson={"123":"1"}, one unit of that
	                  // number, which matches totalqty=1.
	                  obj.put(str_transno, "1");  
	                }catch(JSONException e){
	                  e.printStackTrace();
	                }  
	                
	                // param51 carries the value JNIClass.runJni returns for the retailer code
	                // joined directly with the customer code.
	                String jnivalue=JNIClass.runJni(CommanVar.retailercode+CommanVar.customercode);
	                
	                // The lot code and mrp are looked up with the same active game and 24-hour
	                // draw time key used in onClick.
	                String requestBody = "totalqty=1&option=3&lotcode="+CommanVar.mapLotcodeNumber.get(String.valueOf(CommanVar.activegame)).get(stdrawtime)+"&mrp="+CommanVar.mapMrpNumber.get(String.valueOf(CommanVar.activegame)).get(stdrawtime)
	                    +"&devicedate="+DateTimeFormat.getDeviceDate()+"&drawtime="+stdrawtime+"&numberjson="+obj.toString()+"&param1="+CommanVar.retailercode+"&param2="+CommanVar.customercode+"&param51="+jnivalue
	                    +"&userType="+CommanVar.loginType+"&mobile="+CommanVar.mobileNumber;
	                
	                result = con.OpenHttpConnection1(CommanVar.connectionIP+CommanVar.phpMainPath+"/online/cpos_ticketsale.php", requestBody);
	                if (CommanVar.debugFlag)
	                  System.out.println("Sale response: " + result);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

	}
}
