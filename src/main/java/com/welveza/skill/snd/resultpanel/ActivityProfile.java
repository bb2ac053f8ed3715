/*
 * Shows and edits a wallet user's profile and KYC details: names, gender, date of birth, an
 * address whose state, city and area come from server lists and a pincode lookup, bank details, an
 * Aadhaar number, and Aadhaar front, Aadhaar back and cheque images picked from storage. onCreate
 * wires every view and listener, then requests the state-to-cities map and the saved profile. A
 * saved profile fills the form and sets the verify flags, which lock the verified field groups.
 * Submitting runs validateInputs and asks for confirmation. updateProfileDetails then posts the
 * form, plus any image whose group is not yet verified, as Base64 JPEG. The profile picture is
 * cropped and kept in an app-private Profile folder.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.CustomSpinner;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Common.VolleyJwtRequestHandler;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.util.LogCatHandler;
import com.welveza.skill.snd.util.PincodeModel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityProfile extends AppCompatActivity {

    /**
     * Log tag used by the catch blocks of getAdressByPincode; the other network handlers log under
     * their own literal tags.
     */
    private static final String TAG = "PROFILE";
    private ImageView profilePic;
    private EditText etDOB,etAadhaar,etPincode,etAddress,etMobile,etBankName,etAccNumber,etIFSC,etEmail,etFirstname,etLastname;
    private Button btnSubmit,btnAttachAdhar,btnViewAadhaar,btnViewCheque;
    private TextView tvAdhaarImage;
    private RadioGroup rgbGender;
    /**
     * Profile folder under the app's internal files directory, set by initiallizeProfilePath.
     * readProfileData, writeProfileData, saveProfilePic and setImage all resolve their files
     * inside it, so it must be set before any of them runs; onCreate sets it before calling
     * setImage.
     */
    private File dir;
    /**
     * Request codes handed to startActivityForResult and matched in onActivityResult. The five
     * values 1 to 5 must stay distinct, or two pickers would land in the same branch.
     */
    public final int PIC_AADHAAR_BACK=5;
    private final int PIC_CHOOSE = 1;
    private final int PIC_CROP = 2;
    private final int PIC_AADHAAR = 3;
    private final int PIC_CHEQUE = 4;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. calculateFileSize stops counting at this limit, and
     * onActivityResult rejects any image whose size is greater than or equal to it, so a file of
     * exactly 5,242,880 bytes is refused.
     */
    private final long MAX_FILE_SIZE=5 * 1024*1024;//5MB
    public static final String profileDirName = "Profile";
    private CustomSpinner areaSpinner,spinCity,spinState;
    private ArrayAdapter<String> areaSpinnerAdapter;
    /**
     * Result of the latest network pincode lookup. The state spinner's listener compares its state
     * with the chosen state whenever the state selection changes.
     */
    private PincodeModel pincodeModel;
    private File internalPath;
    /**
     * Backs the area spinner. It is cleared in place rather than replaced, so each adapter built
     * over it sees the new contents after notifyDataSetChanged.
     */
    private ArrayList<String> areaList;
    /**
     * Cache of lookup results keyed by the 6-digit pincode text. Retyping a cached pincode refills
     * the areas without a network call, and validateInputs needs the typed pincode to be present
     * here before it accepts the form.
     */
    private HashMap<String,PincodeModel> pinCodeModelMap;
    private Activity activity;
    /**
     * Uris of the last picked images. They are kept even when the image is rejected for size; only
     * the matching bitmap is cleared.
     */
    private Uri aadhaarUri,chequeUri,aadhaarBackUri;
    /**
     * Scratch value for the most recently measured image; each picker branch overwrites it before
     * comparing it with MAX_FILE_SIZE.
     */
    private long imageSize;
    /**
     * Set from the server profile, each true only when its accno_verify, aadhaar_verify or
     * address_verify value equals 1. A true flag locks that field group and keeps its images out
     * of the upload.
     */
    boolean isAccVerfiy = false,isAadharVerfiy = false,isAddressVerfiy = false;
    private Button btnAttachCheque;
    private TextView tvChequeImage;
    /**
     * gender starts as M, matching the default that setExistingUserDetails uses.
     * adhaarImageMimeType is reported for all three uploaded images, which encodedBitmapString
     * encodes as JPEG.
     */
    private String gender="M",adhaarImageMimeType="image/jpeg";
    /**
     * isKyc turns true when the server profile has every required value. isUpdateEnable is true
     * when KYC exists but not all three groups are verified; it selects the ALTER_PROFILE action
     * and waives the image attachments in validateInputs.
     */
    private boolean isKyc = false,isUpdateEnable = false;//KYC check
    /**
     * Result code set on a successful profile update just before this screen finishes.
     */
    public static int CHECK_KYC_SUCCESS_CODE = 1001;
    private Button btnAttachAdharBack,btnViewAadhaarBack;
    private TextView tvAdhaarImageBack;
    /**
     * Filled either from a picked file in onActivityResult or from a server download in
     * getAttachedImageData; a null value means there is nothing to show or upload.
     */
    public Bitmap aadhaarBitmap,chequeBitmap,aadhaarBitmapBack;
    /**
     * Saved city, state and area from the server profile, empty until it arrives. They are used to
     * preselect the spinners once the state, city and area lists load.
     */
    private String city="",state="",pincodeArea="";
    HashMap<String,String> params;
    List<String> stateList;
    /**
     * State name mapped to its cities, parsed from the state info response. It is assigned before
     * stateList receives its keys, so the state spinner cannot select an item before this map
     * exists.
     */
    private Map<String,ArrayList<String>> stateMap;
    ArrayAdapter<String> stateAdapter;
    ArrayAdapter<String> cityAdapter;
    List<String> cityList;
    /**
     * existingStateCheck stays true until the first pincode lookup that returns areas, which alone
     * restores the saved area and resets state and city on a mismatch. existingAreaCheck makes the
     * next area selection event show the prompt instead of the auto-selected first area.
     */
    private boolean existingStateCheck=true,existingAreaCheck=false;
    /**
     * Labels that mirror the spinner choices. Validation, the mismatch checks and the upload read
     * these labels rather than the spinners, so a spinner change counts only once its listener has
     * updated the label.
     */
    private TextView tvSpinState,tvspinCity,tvSpinArea;

    /**
     * The order of steps matters here. getControlRef must run first, because every later step uses
     * its views and collections. The adapters must exist before getStateInfo and
     * getUserProfileDetails start, since their responses call notifyDataSetChanged and getPosition
     * on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        activity = this;
        /*Set the App bar*/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_profile));

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        getControlRef();
        // Must come before setImage, which reads the saved picture from the folder set here.
        initiallizeProfilePath(activity);
        // The mobile number comes from CommanVar and is locked, so the mobileno sent with each
        // request cannot be edited on this screen.
        etMobile.setText(CommanVar.mobileno);
        etMobile.setEnabled(false);
        etMobile.setClickable(false);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, MessageActivity.class);
                startActivity(intent);
            }
        });

        // A default picture is shown first; setImage replaces it further down when a saved picture
        // exists.
        Bitmap defImage=BitmapFactory.decodeResource(getResources(),R.drawable.ic_default_pic);
        makeRoundView(defImage);
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               chooseprofilePic();
            }
        });
        btnAttachAdhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAadhaarPic();
            }
        });
        btnAttachAdharBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAadhaarBackPic();
            }
        });
        btnAttachCheque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseChequePic();
            }
        });

        // Once KYC exists, the attachments live on the server, so viewing one downloads it first.
        // Before that, the locally picked bitmap is shown, or showAttachment reports that nothing
        // is attached.
        btnViewAadhaar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isKyc){
                    getAttachedImageData("aadhar");
                }else{
                    showAttachment(aadhaarBitmap,
                            activity.getResources().getString(R.string.txt_aadhaar_attachment));
                }
            }
        });

        btnViewCheque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isKyc){
                    getAttachedImageData("cheque");
                }else{
                    showAttachment(chequeBitmap,
                            activity.getResources().getString(R.string.txt_cheque_attachment));
                }
            }
        });
        btnViewAadhaarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isKyc){
                    getAttachedImageData("aadhar_back");
                }else{
                    showAttachment(aadhaarBitmapBack,
                            activity.getResources().getString(R.string.txt_aadhaar_back_attachment));
                }
            }
        });

        // The label sits over the area spinner, and tapping it opens the spinner's list.
        tvSpinArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaSpinner.performClick();
            }
        });

        etDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, but its latest selectable day is today minus
                // 18 years; if today is day D of year Y, no day after D in year Y−18 can be
                // chosen. setMaxDate is applied after show().
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                final Calendar maxCalender = Calendar.getInstance();
                maxCalender.add(Calendar.YEAR,-18);
                long maxDate = maxCalender.getTime().getTime();

                DatePickerDialog datePickerDialog =  new DatePickerDialog(activity,new mDateSetListener(),year, month, day);
                // On Lollipop and later a themed dialog replaces the first one, which is discarded
                // without ever being shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    datePickerDialog = new DatePickerDialog(activity,R.style.DateDialogTheme, new mDateSetListener(), year, month, day);
                }

                datePickerDialog.show();

                datePickerDialog.getDatePicker().setMaxDate(maxDate);
            }
        });
        // Submitting validates the inputs, then asks for confirmation; only the Yes button in
        // showConfirmationDialog sends the update.
        btnSubmit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(validateInputs()){
                    showConfirmationDialog(getString(R.string.txt_update_profile_confirm));
                }

            }
        });
        // Only the two known radio ids change gender; any other checked id leaves the previous
        // value.
        rgbGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rbFemale:
                        gender = "F";
                        break;
                    case R.id.rbMale:
                        gender = "M";
                        break;
                }
            }
        });

        etPincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the address is verified for a KYC profile, pincode edits start no lookup
                // and leave the area list as it is.
                if(isKyc){
                    if(isAddressVerfiy){
                        return;
                    }
                }
                // Only a full 6-character entry triggers a lookup. The field is disabled
                // meanwhile, so the pincode cannot change while its areas load; each outcome of
                // the lookup enables it again.
                if (s.length() == 6) {
                    etPincode.setEnabled(false);
                    // An uncached pincode goes to the network, while a cached one refills areaList
                    // from its stored model.
                    if(!pinCodeModelMap.containsKey(s.toString())) {
                        /*request for adrress*/
                        getAdressByPincode();
                    }else{
                            // Removing index 0 until the list is empty clears the same list object
                            // that the current adapter wraps.
                            while (areaList.size() > 0)
                                areaList.remove(0);
                            areaList.addAll(pinCodeModelMap.get(s.toString()).area);
                            // On a state mismatch, clearing the pincode fires this watcher again
                            // with length 0, which runs the else branch and resets the area list
                            // before the remaining lines here continue.
                            if(!tvSpinState.getText().toString().equalsIgnoreCase(pinCodeModelMap.get(s.toString()).state.trim())){
                                CommanFunctions.showDialog("Pincode "+etPincode.getText()+" does not match the state. Please Re-Enter it."
                                ,activity,getResources().getString(R.string.app_name),false);
                                etPincode.setText("");
                            }
                            areaSpinnerAdapter.notifyDataSetChanged();
                            areaSpinner.setClickable(true);
                            etPincode.setEnabled(true);
                        }
                }else{
                    /*clear area spinner*/
                    while(areaList.size()>0)
                        areaList.remove(0);
                    // A single blank entry keeps the spinner non-empty, and it cannot be clicked
                    // until a full pincode is entered.
                    areaList.add("");
                    areaSpinnerAdapter.notifyDataSetChanged();
                    areaSpinner.setClickable(false);
                }

            }
        });

        // The blank first entry lets the spinner be built before any pincode is known.
        areaList.add("");
        areaSpinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, areaList);
        areaSpinnerAdapter.setDropDownViewResource(R.layout.simple_list_item_new);
        areaSpinner.setAdapter(areaSpinnerAdapter);

        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {


                // existingAreaCheck is consumed by exactly one selection event, which shows the
                // prompt instead of the spinner's automatic first choice.
                if(existingAreaCheck){
                    tvSpinArea.setText(activity.getResources().getString(R.string.txt_select_area));
                    existingAreaCheck = false;
                }else{
                    tvSpinArea.setText(areaSpinner.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setImage();

        stateList = new ArrayList<>();
        cityList = new ArrayList<>();

        stateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, stateList);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinState.setAdapter(stateAdapter);
        cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinCity.setAdapter(cityAdapter);
        spinState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Updates the state label, then swaps the city list for the chosen state's cities.
                tvSpinState.setText(spinState.getSelectedItem().toString());
                cityList.clear();
                String itemStr = adapterView.getItemAtPosition(i).toString();
                // Load the cities of the selected state into the city spinner
                cityList.addAll(stateMap.get(itemStr));
                cityAdapter.notifyDataSetChanged();
                System.out.println("**cityadapter_count_inlist-->"+cityAdapter.getCount());
                // This only runs when a saved city exists from the server profile. The city label
                // then shows the saved city, or the state's first city when the state lacks it. An
                // empty list throws, and the catch shows the city prompt instead.
                if(!city.isEmpty()){
                    int spinnerPosition = cityAdapter.getPosition(city);
                    if(spinnerPosition>=0)
                        spinCity.setSelection(spinnerPosition);
                    try {
                        if(!tvSpinState.getText().toString().equalsIgnoreCase("Select State"))
                        tvspinCity.setText(cityList.get(Math.max(spinnerPosition, 0)));
                    } catch (Exception e) {
                        tvspinCity
                                .setText(activity.getResources().getString(R.string.txt_select_city));
                    }
                }

                // Changing the state re-checks an entered 6-digit pincode against the last lookup,
                // and clears the pincode when its state differs.
                if(pincodeModel!=null){
                    if((etPincode.getText().toString().length() == 6) && !tvSpinState.getText().toString().equalsIgnoreCase(pincodeModel.state.trim())){
                        CommanFunctions.showDialog("Pincode "+etPincode.getText()+" does not match the state. Please Re-Enter it."
                                ,activity,getResources().getString(R.string.app_name),false);
                        etPincode.setText("");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The city label follows the spinner only once a real state label is showing.
                if(!tvSpinState.getText().toString().equalsIgnoreCase("Select State")){
                    tvspinCity.setText(spinCity.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Both requests run at the same time. If the profile arrives first, its state preselection
        // finds an empty list, and the state info response then applies the saved state kept in
        // the state field.
        getStateInfo();
        getUserProfileDetails();

    }
    /**
     * Sends GET_STATE_INFO through VolleyJwtRequestHandler with the common parameters. A SUCCESS
     * reply that carries stateData fills stateMap and stateList and reselects the saved state.
     * Errors only close the progress dialog and print when debugFlag is on.
     */
    private void getStateInfo() {
        String Url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder+"/StateInformationHandler.php";
        if(CommanVar.logTrace)
            System.out.println("PROFILE VIEW_URL : "+Url);

        HashMap<String,String> map = new HashMap<>();
        map.putAll(CommanVar.commonParameters);
        map.put("action","GET_STATE_INFO");

        if(CommanVar.logTrace)
            System.out.println("PROFILE VIEW_PARAMS : "+map);
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity,map,Url,progressDialog){

            @Override
            public void onResponse(String response){

                if(CommanVar.logTrace)
                    System.out.println("JWT_REQUEST VIEW_RESPONSE 1 : "+response);

                if(CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST RESPONSE : "+response);



                if(CommanVar.logTrace){
                    LogCatHandler logCatHandler = new LogCatHandler(activity);
                    logCatHandler.saveLogcatToFile("state-info");
                }

                CommanFunctions.closeProgressDialog(progressDialog,activity);

                // A reply containing the text ERROR in any letter case is skipped with no message
                // to the user.
                if (!response.toUpperCase().contains("ERROR")) {
                try {
                    // The reply is a JWT; JWT.JWTDecode and JWT.toJSON turn it into the JSON text
                    // that is parsed next.
                    String jwtResponse = JWT.toJSON(JWT.JWTDecode(response)).toString();

                    if (jwtResponse != null && !jwtResponse.isEmpty()) {
                        JSONObject object = new JSONObject(jwtResponse);
                        if (!object.isNull("status")) {

                            if (object.getString("status").equalsIgnoreCase("SUCCESS")) {
                                if (!object.isNull("stateData")) {

                                    JSONObject stateObject = object.getJSONObject("stateData");
                                    // Gson reads stateData as state to list of cities; for example
                                    // {"A":["X","Y"]} gives key A with the two cities X and Y.
                                    stateMap = new Gson().fromJson(stateObject.toString(),new TypeToken<HashMap<String, ArrayList<String>>>(){}.getType());

                                    // Keys are added in HashMap iteration order, not sorted. The
                                    // saved state is upper-cased before the lookup, so it matches
                                    // only a key written in upper case.
                                    stateList.addAll(stateMap.keySet());
                                    stateAdapter.notifyDataSetChanged();
                                    if(!state.isEmpty()) {
                                        int spinStateSelection = stateAdapter.getPosition(state.toUpperCase());
                                        if (spinStateSelection >= 0)
                                            spinState.setSelection(spinStateSelection);
                                    }

                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged, leaving the state spinner empty.
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                } catch (NullPointerException npex) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + npex.getMessage());
                }
            }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog,activity);
                if(CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST VOLLEY ERROR : "+error.getMessage());
            }
        };
}

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Looks up every view and creates areaList, pinCodeModelMap and params; it must run before any
     * listener or adapter uses them.
     */
    private void getControlRef() {
        profilePic = (ImageView) findViewById(R.id.imgProfile);
        etDOB = (EditText)findViewById(R.id.etDOB);
        etAadhaar = (EditText)findViewById(R.id.etAadhaar);
        btnAttachAdhar = (Button) findViewById(R.id.btnAttachAdhar);
        btnViewAadhaar = (Button)findViewById(R.id.btnViewAadhaar);
        btnViewCheque = (Button)findViewById(R.id.btnViewCheque);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        etFirstname = (EditText)findViewById(R.id.etFirstname);
        etLastname = (EditText)findViewById(R.id.etLastname);
        etPincode = (EditText)findViewById(R.id.etPincode);
        etAddress = (EditText)findViewById(R.id.etAddress);
        spinCity = (CustomSpinner) findViewById(R.id.spinCity);
        spinState = (CustomSpinner) findViewById(R.id.spinState);
        etMobile = (EditText)findViewById(R.id.etMobile);
        etBankName = (EditText)findViewById(R.id.etBankName);
        etAccNumber = (EditText)findViewById(R.id.etAccNumber);
        etIFSC = (EditText)findViewById(R.id.etIFSC);
        etEmail = (EditText)findViewById(R.id.etEmail);
        tvAdhaarImage = (TextView) findViewById(R.id.tvAdhaarImage);
        rgbGender = (RadioGroup)findViewById(R.id.rgbGender);
        areaSpinner = (CustomSpinner) findViewById(R.id.areaSpinner);
        areaList = new ArrayList<>();
        pinCodeModelMap = new HashMap<>();
        params = new HashMap<>();
        tvChequeImage = (TextView) findViewById(R.id.tvChequeImage);
        btnAttachCheque = (Button) findViewById(R.id.btnAttachCheque);
        btnAttachAdharBack = (Button)findViewById(R.id.btnAttachAdharBack);
        tvAdhaarImageBack = (TextView) findViewById(R.id.tvAdhaarImageBack);
        btnViewAadhaarBack = (Button)findViewById(R.id.btnViewAadhaarBack);
        tvSpinState = (TextView)findViewById(R.id.tv_spin_state);
        tvspinCity = (TextView)findViewById(R.id.tv_spin_city);
        tvSpinArea = (TextView)findViewById(R.id.tv_spin_area);

    }

    /**
     * Asks an external activity to crop the picked image to a 1:1 square of 128 by 128 pixels and
     * return the bitmap in the result extras under data; the result arrives as PIC_CROP.
     */
    private void performCrop(Uri picUri) {
        try {

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.putExtra("crop", true);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 128);
            cropIntent.putExtra("outputY", 128);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, PIC_CROP);

        }

        catch (ActivityNotFoundException anfe) {
            // When no activity handles the crop action, only this toast appears and the picked
            // image is dropped.
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Dispatches picker results by request code. A result without data, such as a cancelled
     * picker, returns at once, so the earlier image and label stay. The profile picture goes pick,
     * crop, then show and save; the three document pickers measure, decode and label the picked
     * file.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (data == null) {
            return;
        }
        Bitmap thePic =null;
        String fileName=null;
        // setCompoundDrawables draws with the bounds already set, so the warning icon needs its
        // intrinsic size set here to be visible.
        Drawable dr= activity.getResources().getDrawable(R.drawable.ic_warning);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        switch (request) {
            case PIC_CHOOSE:
                Uri filePath = data.getData();
                Log.d("filePath",""+filePath);
                if (filePath != null) {
                    try {
                        performCrop(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // The cropped bitmap from the extras is shown as a round picture and written to the
            // Profile folder, so setImage shows it on the next visit.
            case PIC_CROP:
                //get the returned data
                Bundle extras = data.getExtras();
                //get the cropped bitmap
                thePic = extras.getParcelable("data");
                //display the returned cropped image
                makeRoundView(thePic);
                //write image to the path
                saveProfilePic(thePic);
                break;

            case PIC_AADHAAR:
                aadhaarUri =data.getData();
                imageSize=calculateFileSize(aadhaarUri);
                // An oversized image gets a warning icon on the Aadhaar field, an alert and a null
                // bitmap, which validateInputs then reports as missing.
                if(imageSize>=MAX_FILE_SIZE) {
                    etAadhaar.setCompoundDrawables(null, null, dr, null);
                    CommanFunctions.showAlertMsgCtx("Image size should be less than 5 MB.", activity, "Image upload Error");
                    etAadhaar.requestFocus();
                    aadhaarBitmap=null;
                }else{
                    try {
                        // The decode runs only for images under the limit; an IOException leaves
                        // the bitmap as it was, which may be an earlier image.
                        aadhaarBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), aadhaarUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // For content Uris the name comes from the provider's DISPLAY_NAME column.
                if (aadhaarUri.getScheme().equals("content")) {
                    Cursor cursor = getContentResolver().query(aadhaarUri, null, null, null, null);
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            fileName=cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // Without a provider name, the last path segment is used; a path ending in
                // /docs/card.jpg gives card.jpg.
                if (fileName == null) {
                    fileName = aadhaarUri.getPath();
                    int cut = fileName.lastIndexOf('/');
                    if (cut != -1) {
                        fileName = fileName.substring(cut + 1);
                    }
                }
                // The label changes only when a bitmap exists, so a rejected image leaves the
                // earlier name showing.
                if(aadhaarBitmap!=null) {
                    tvAdhaarImage.setText(fileName);
                }
                break;
            case PIC_AADHAAR_BACK:
                aadhaarBackUri =data.getData();
                imageSize=calculateFileSize(aadhaarBackUri);
                if(imageSize>=MAX_FILE_SIZE) {
                    // The back image reports its size error on the Aadhaar number field as well,
                    // since the two images belong to that field.
                    etAadhaar.setCompoundDrawables(null, null, dr, null);
                    CommanFunctions.showAlertMsgCtx("Image size should be less than 5 MB.", activity, "Image upload Error");
                    etAadhaar.requestFocus();
                    aadhaarBitmapBack=null;
                }else{
                    try {
                        aadhaarBitmapBack = MediaStore.Images.Media.getBitmap(this.getContentResolver(), aadhaarBackUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (aadhaarBackUri.getScheme().equals("content")) {
                    Cursor cursor = getContentResolver().query(aadhaarBackUri, null, null, null, null);
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            fileName=cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (fileName == null) {
                    fileName = aadhaarBackUri.getPath();
                    int cut = fileName.lastIndexOf('/');
                    if (cut != -1) {
                        fileName = fileName.substring(cut + 1);
                    }
                }
                if(aadhaarBitmapBack!=null) {
                    tvAdhaarImageBack.setText(fileName);
                }
                break;
            case PIC_CHEQUE:
                chequeUri =data.getData();
                imageSize=calculateFileSize(chequeUri);
                if(imageSize>=MAX_FILE_SIZE) {
                    // An oversized cheque image is flagged on the account number field, the field
                    // it supports.
                    etAccNumber.setCompoundDrawables(null, null, dr, null);
                    CommanFunctions.showAlertMsgCtx("Image size should be less than 5 MB.", activity, "Image upload Error");
                    etAccNumber.requestFocus();
                    chequeBitmap=null;
                }else{
                    try {
                        chequeBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), chequeUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (chequeUri.getScheme().equals("content")) {
                    Cursor cursor = getContentResolver().query(chequeUri, null, null, null, null);
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            fileName=cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (fileName == null) {
                    fileName = chequeUri.getPath();
                    int cut = fileName.lastIndexOf('/');
                    if (cut != -1) {
                        fileName = fileName.substring(cut + 1);
                    }
                }
                if(chequeBitmap!=null) {
                    tvChequeImage.setText(fileName);
                }
                break;

        }
    }
    // File chooser limited to the given MIME types
    private Intent getFileChooserIntent() {
        String[] mimeTypes = {
                "image/*",
        };

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // if only 1 MIME type, then treat like a single file
            intent.setType( (mimeTypes.length==1 ? mimeTypes[0] : "*/*"));
            if (mimeTypes.length > 0){
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        } else{
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes) {
                mimeTypesStr += mimeType + "|";
            }
            intent.setType(mimeTypesStr.substring(0,mimeTypesStr.length() - 1));
        }
        return intent;
    }

    /**
     * A corner radius of half the larger side turns the image round; a 128 by 128 crop gets radius
     * 64, which is a full circle. A null bitmap leaves the current picture.
     */
    private void makeRoundView(Bitmap theBit){
        if(theBit==null){
            return;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), theBit);
        Log.d("Radius",""+profilePic.getHeight());
        float radius = Math.max(theBit.getWidth(), theBit.getHeight());
        drawable.setCornerRadius(radius / 2);
        drawable.setAntiAlias(true);
        profilePic.setImageDrawable(drawable);
    }
    /**
     * Profile pictures come back as PIC_CHOOSE and go on to performCrop, unlike the document
     * pickers, which are used uncropped.
     */
    private void chooseprofilePic(){
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Choose Profile Picture"), PIC_CHOOSE);
    }
    /**
     * The three document pickers share one chooser intent and differ only in the request code that
     * routes their result.
     */
    private void chooseAadhaarPic(){
        startActivityForResult(getFileChooserIntent(), PIC_AADHAAR);
    }

    private void chooseChequePic(){
        startActivityForResult(getFileChooserIntent(), PIC_CHEQUE);
    }
    private void chooseAadhaarBackPic(){
        startActivityForResult(getFileChooserIntent(), PIC_AADHAAR_BACK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen without saving.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, focusing that field, so only
     * one error shows at a time. Names, address and bank name need at least 3 characters, the
     * account number at least 10. The pincode needs exactly 6, mobile 10, IFSC 11 and Aadhaar 12.
     * Only lengths are checked, not digits.
     */
    private boolean validateInputs(){
        if(etFirstname.getText().toString().isEmpty() || etFirstname.getText().toString().length()<3){
            etFirstname.setError("Please enter atleast 3 characters.");
            etFirstname.requestFocus();
            return false;
        }

        if(etLastname.getText().toString().isEmpty() || etLastname.getText().toString().length()<3){
            etLastname.setError("Please enter atleast 3 characters.");
            etLastname.requestFocus();
            return false;
        }

        if(gender.isEmpty()){
            CommanFunctions.showDialog("Please select gender.", activity, getResources().getString(R.string.app_name),false);
            return false;
        }

        if(etDOB.getText().toString().isEmpty()){
            etDOB.setError("Please select Date Of Birth.");
            etDOB.requestFocus();
            return false;
        }


        if(etPincode.getText().toString().isEmpty() || etPincode.getText().toString().length()!=6){
            etPincode.setError("Please enter valid Pincode.");
            etPincode.requestFocus();
            return false;
        }

        if(etAddress.getText().toString().isEmpty() || etAddress.getText().toString().length() < 3){
            etAddress.setError("Please enter a correct address.");
            etAddress.requestFocus();
            return false;
        }
        // A label that still shows the prompt text counts as no state chosen.
        if(tvSpinState.getText().toString().isEmpty() || tvSpinState.getText().toString().equalsIgnoreCase("Select State")){
            CommanFunctions.showDialog("Please select state.", activity, getResources().getString(R.string.app_name),false);
            spinState.requestFocus();
            return false;
        }

        if(tvspinCity.getText().toString().isEmpty() || tvspinCity.getText().toString()
                    .equalsIgnoreCase("Select City")){
                CommanFunctions.showDialog("Please select City.", activity, getResources().getString(R.string.app_name),false);
                spinCity.requestFocus();
                return false;
        }

        if(etMobile.getText().toString().isEmpty() || etMobile.getText().toString().length()!=10){
            etMobile.setError("Please enter valid mobile number.");
            etMobile.requestFocus();
            return false;
        }

        if(etBankName.getText().toString().isEmpty()|| etBankName.getText().toString().length() < 3){
            etBankName.setError("Please enter a correct bank name.");
            etBankName.requestFocus();
            return false;
        }

        if(etAccNumber.getText().toString().isEmpty() || etAccNumber.getText().toString().length() < 10){
            etAccNumber.setError("Please enter valid account number.");
            etAccNumber.requestFocus();
            return false;
        }

        if(etIFSC.getText().toString().isEmpty() || etIFSC.getText().toString().length()!=11){
            etIFSC.setError("Please enter valid IFSC code.");
            etIFSC.requestFocus();
            return false;
        }
        if(etAadhaar.getText().toString().isEmpty() || etAadhaar.getText().toString().length()!=12){
            etAadhaar.setError("Please enter a valid Aadhaar number.");
            etAadhaar.requestFocus();
            return false;
        }

        // Attachments are required only when isUpdateEnable is false; a KYC profile open for
        // changes keeps its server images, so new ones are optional.
        if(aadhaarBitmap==null && isUpdateEnable==false){
            etAadhaar.setError("Please attach your Aadhaar front image.");
            etAadhaar.requestFocus();
            return false;
        }
        if(aadhaarBitmapBack==null && isUpdateEnable==false){
            etAadhaar.setError("Please attach your Aadhaar back image.");
            etAadhaar.requestFocus();
            return false;
        }
        if(chequeBitmap==null && isUpdateEnable==false){
            etAccNumber.setError("Please attach your Cheque image.");
            etAccNumber.requestFocus();
            return false;
        }


        // A verified address is locked and its pincode is not looked up again, so it passes as it is.
        // Otherwise the typed pincode must have been looked up during this session, so that it is in
        // pinCodeModelMap, and its state must equal the chosen state. A pincode that was never
        // looked up is reported as a state mismatch.
        if(isKyc && isAddressVerfiy)
            return true;
        // A looked-up pincode that matches the state still needs an area; an area label that still
        // shows the select-area prompt fails.
        if(pinCodeModelMap.containsKey(etPincode.getText().toString()) && tvSpinState.getText().toString().equalsIgnoreCase(pinCodeModelMap.get(etPincode.getText().toString()).state.trim())) {
            if(tvSpinArea.getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string.txt_select_area))){
                CommanFunctions.showDialog("Please Select Area.", activity, getResources().getString(R.string.app_name),false);
                etPincode.requestFocus();
                return false;
            }
            return true;
        }
        else {
            CommanFunctions.showDialog("Pincode "+etPincode.getText()+" does not match the state. Please Re-Enter it."
                    ,activity,getResources().getString(R.string.app_name),false);
            etPincode.requestFocus();
            return false;
        }
    }

    /**
     * Creates the Profile folder under the app's internal files directory when it is missing.
     * mkdir makes only the last level, which suffices because getFilesDir exists.
     */
    public void initiallizeProfilePath(Activity activity){
        internalPath = activity.getFilesDir();
        dir = new File(internalPath.getAbsolutePath()+File.separator+"Profile");
        if(!dir.exists()){
            dir.mkdir();
        }
    }
    /**
     * Returns profile.txt with a newline after each line, or an empty string when the file is
     * missing or cannot be read.
     */
    public String readProfileData(){
        File file = new File(dir, "profile.txt");
        //Read text from file
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
            return text.toString();
        }
        catch (IOException e) {
            return "";
        }
    }
    /**
     * Overwrites profile.txt with the trimmed text in the platform default charset; write errors
     * are only printed.
     */
    public void writeProfileData(String data){
        File file = new File(dir, "profile.txt");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data.trim().getBytes());
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes PNG data, for which the quality value 100 does not matter, into ProfilePic.jpg.
     * BitmapFactory finds the format from the content, so setImage reads it back whatever the name
     * says. The stream is closed in finally, even when compress fails.
     */
    public void saveProfilePic(Bitmap img){
        FileOutputStream out = null;
        try {
            File file = new File(dir, "ProfilePic.jpg");
            out = new FileOutputStream(file);

            img.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if (out != null) {
                    out.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Shows the saved picture if one exists; decodeFile returns null for unreadable data, and
     * makeRoundView ignores null.
     */
    private void setImage(){
        File file = new File(dir, "ProfilePic.jpg");
        if (file.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            makeRoundView(myBitmap);
        }
    }

    /*
    Update and Retrive details of profile
    */
    private void getData(String action){
        // Posts to CustomerProfile.php with parameters from getDataParam or updateDataParam,
        // chosen by action. The success handler only closes the dialog and runs the error check.
        // The retry policy allows 10 seconds and zero retries.
        String url = CommanVar.connectionIP + CommanVar.phpMainPath+ "/CustomerProfile.php";

        if(CommanVar.debugFlag) System.out.println("Profile Url"+url);
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity,R.layout.custom_dialog);
        StringRequest stringRequest= new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if(CommanVar.debugFlag) System.out.println("Profile Response "+response);

            CommanFunctions.closeProgressDialog(dialog,activity);
            if(ErrorHandler.checkResponseError(response,activity,"")) {//return if error occours or proceed...
                return;
            }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (dialog != null) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
                ErrorHandler.checkVolleyError(error,activity);
            }
        }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams runs when Volley builds the request body, so SAVE_DATA reads the form
                // as it is at send time. Any other action sends only the action key.
                HashMap<String, String> params = new HashMap<String, String>();
                if (action.equalsIgnoreCase("GET_DATA")) {
                    params = getDataParam();
                }else if (action.equalsIgnoreCase("SAVE_DATA")){
                    params = updateDataParam();
                }
                params.put("action",action);
                return params;
            }
        };
        RequestQueue requestQueue= MyApplication.getInstance().getRequestQueue();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Common parameters plus the session's mobile number, enough to identify the profile to fetch.
     */
    private HashMap<String,String> getDataParam(){
        HashMap<String,String> params = new HashMap<String,String>();
        params.putAll(CommanVar.commonParameters);
        params.put("mobile",CommanVar.mobileno);
        return params;
    }
    /**
     * Copies the form into the field names CustomerProfile.php reads. aadhaarBitmap must be
     * non-null here, because its toString() is called.
     */
    private HashMap<String,String> updateDataParam(){
        HashMap<String,String> updateparams = new HashMap<String,String>();
        updateparams.putAll(CommanVar.commonParameters);
        updateparams.put("mobile",CommanVar.mobileno);
        updateparams.put("firstName", etFirstname.getText().toString());
        updateparams.put("lastName", etLastname.getText().toString());
        updateparams.put("email", etEmail.getText().toString());
        updateparams.put("bank", etBankName.getText().toString());
        updateparams.put("account", etAccNumber.getText().toString());
        updateparams.put("ifsc", etIFSC.getText().toString());
        updateparams.put("dob", etDOB.getText().toString());
        updateparams.put("gender", gender);
        updateparams.put("pincode", etPincode.getText().toString());
        updateparams.put("address", etAddress.getText().toString());
        updateparams.put("city", tvspinCity.getText().toString());
        updateparams.put("state", tvSpinState.getText().toString());
        updateparams.put("aadhaar",aadhaarBitmap.toString());
        return updateparams;
    }
    /**
     * Builds a JSON snapshot of the form and stores it in CommanVar.profileJson and profile.txt,
     * then confirms with a toast and closes the screen. The Aadhaar image goes in as Base64 JPEG,
     * so aadhaarBitmap must be non-null.
     */
    private void writeDataToFile(){
        try {
            JSONObject object= new JSONObject();
            object.put("firstName",etFirstname.getText().toString());
            object.put("lastName",etLastname.getText().toString());
            object.put("dob",etDOB.getText().toString());
            object.put("pincode",etPincode.getText().toString());
            object.put("address",etAddress.getText().toString());
            object.put("city",tvspinCity.getText().toString());
            object.put("state",tvSpinState.getText().toString());
            object.put("mobile",etMobile.getText().toString());
            object.put("bank",etBankName.getText().toString());
            object.put("account",etAccNumber.getText().toString());
            object.put("ifsc",etIFSC.getText().toString());
            object.put("email",etEmail.getText().toString());
            object.put("gender",gender);
            object.put("aadhaar",encodedBitmapString(aadhaarBitmap));
            CommanVar.profileJson= object;
            writeProfileData(object.toString());
            Toast.makeText(activity,"Profile has been updated",Toast.LENGTH_SHORT).show();
            activity.finish();
        }catch(JSONException je){
            je.printStackTrace();
        }
    }

    /*Fill the form from the server profile and disable the verified fields*/
    private void setExistingUserDetails(JSONObject object) throws JSONException {
            // Server keys differ from the upload keys in a few places, for example emailid for
            // email; optString turns missing keys into empty strings, and gender defaults to M.
            String firstName = object.optString("firstname","");
            String lastName = object.optString("lastname","");
            String email =object.optString("emailid","");
            String bank = object.optString("bankname","");
            String accNumber =object.optString("accno","");
            String aadhaar =object.optString("aadhaar","");
            String ifsc =object.optString("ifsccode","");
            String date =object.optString("dob","");
            String pincode =object.optString("pincode","");
            String address =object.optString("address","");
            city =object.optString("city","");
            state =object.optString("state","");
            String gen =object.optString("gender","M");
            pincodeArea =object.optString("pincodearea","");
            isAccVerfiy = object.optInt("accno_verify",0)==1;//accno_verify=1
            isAadharVerfiy =  object.optInt("aadhaar_verify",0)==1;//aadhaar_verify=1
            isAddressVerfiy =  object.optInt("address_verify",0)==1;//address_verify=1

            // The date of birth is reformatted by DateTimeFormat for display, and its result must
            // be non-empty for the profile to count as KYC.
            String dobString = DateTimeFormat.formatDrawdateDMY(date);
        // KYC requires all twelve values in this condition to be non-empty; email is not among
        // them, so a profile without email can still qualify.
        if(!firstName.isEmpty() && !lastName.isEmpty() && !bank.isEmpty() && !accNumber.isEmpty() && !aadhaar.isEmpty()
                && !ifsc.isEmpty() && !dobString.isEmpty() && !pincode.isEmpty() && !address.isEmpty() && !city.isEmpty()
                && !state.isEmpty() && !gen.isEmpty()){
            isKyc = true;
            if(isAccVerfiy)
            disableAccount();
            if(isAadharVerfiy)
            disableAadhar();
            if(isAddressVerfiy)
            disableAddress();

            // Only when account, Aadhaar and address are all verified is the whole form locked and
            // the submit button hidden; otherwise edits go out as ALTER_PROFILE.
            if(isAccVerfiy && isAadharVerfiy && isAddressVerfiy) {
                disableAllViews();
                btnSubmit.setVisibility(View.GONE);
                isUpdateEnable=false;
            }else{
                isUpdateEnable=true;
            }

        }

            etFirstname.setText(firstName);
            etLastname.setText(lastName);
            etEmail.setText(email);
            etBankName.setText(bank);
            etAccNumber.setText(accNumber);
            etAadhaar.setText(aadhaar);
            etIFSC.setText(ifsc);
            etDOB.setText(dobString);
            // Setting the pincode fires its text watcher. For 6 characters, and unless the address
            // is verified, it starts the lookup that restores the saved area.
            etPincode.setText(pincode);
            etAddress.setText(address);
            if(!state.isEmpty()) {
                // If the state list has not arrived yet this finds nothing, and the state info
                // response selects the saved state later.
                int spinStateSelection = stateAdapter.getPosition(state.toUpperCase());
                if (spinStateSelection >= 0)
                    spinState.setSelection(spinStateSelection);
            }
            if(!city.isEmpty()) {
                // If the chosen state's cities have not loaded yet, getPosition returns -1 and
                // nothing is selected; the state spinner's listener applies the saved city once it
                // fills cityList.
                int spinnerPosition = cityAdapter.getPosition(city.toUpperCase());
                if (spinnerPosition >= 0)
                    spinCity.setSelection(spinnerPosition);
            }
            // A gender other than F or M leaves the radio group as it was.
            if(gen.equalsIgnoreCase("F"))
               rgbGender.check(R.id.rbFemale);
            else if(gen.equalsIgnoreCase("M"))
            rgbGender.check(R.id.rbMale);

    }

    private void disableAccount() {
        //Account Number and cheque attachment disable
        etAccNumber.setEnabled(false);
        // With the attach button hidden, the label prompts to view the attachment, and viewing
        // fetches the stored cheque because isKyc is true.
        btnAttachCheque.setVisibility(View.GONE);
        btnAttachCheque.setClickable(false);
        tvChequeImage.setText(activity.getResources().getString(R.string.txt_view_attached_cheque));

    }
    private void disableAadhar() {
        //Aadhaar number and Aadhaar attachments disable
        etAadhaar.setEnabled(false);
        // Both Aadhaar attach buttons are hidden, and both labels switch to their view prompts.
        btnAttachAdhar.setVisibility(View.GONE);
        btnAttachAdhar.setClickable(false);
        tvAdhaarImage.setText(activity.getResources().getString(R.string.txt_view_attached_aadhar));

        btnAttachAdharBack.setVisibility(View.GONE);
        btnAttachAdharBack.setClickable(false);
        tvAdhaarImageBack.setText(activity.getResources().getString(R.string.txt_view_attached_aadhar_back));
    }

    private void disableAddress() {
        // The pincode watcher also stops lookups for a verified KYC address, so the saved address
        // stays as loaded.
        etAddress.setEnabled(false);
        etPincode.setEnabled(false);
        etAddress.setEnabled(false);
        spinCity.setEnabled(false);
        spinState.setEnabled(false);
    }
    private void disableAllViews() {
        etFirstname.setEnabled(false);
        etLastname.setEnabled(false);
        etDOB.setEnabled(false);
        etAadhaar.setEnabled(false);
        etPincode.setEnabled(false);
        etAddress.setEnabled(false);
        spinCity.setEnabled(false);
        spinState.setEnabled(false);
        etMobile.setEnabled(false);
        etBankName.setEnabled(false);
        etAccNumber.setEnabled(false);
        etIFSC.setEnabled(false);
        etEmail.setEnabled(false);
        // Disabling a RadioGroup does not disable its buttons, so the loop at the end disables
        // each child as well.
        rgbGender.setEnabled(false);
        rgbGender.setClickable(false);

        //Attachment buttons disable
        btnAttachAdhar.setClickable(false);
        btnAttachAdharBack.setClickable(false);
        btnAttachCheque.setClickable(false);
        btnAttachAdhar.setVisibility(View.GONE);
        btnAttachCheque.setVisibility(View.GONE);
        btnAttachAdharBack.setVisibility(View.GONE);
        tvAdhaarImage.setText(activity.getResources().getString(R.string.txt_view_attached_aadhar));
        tvChequeImage.setText(activity.getResources().getString(R.string.txt_view_attached_cheque));
        tvAdhaarImageBack.setText(activity.getResources().getString(R.string.txt_view_attached_aadhar_back));
        for ( int i = 0; i < rgbGender.getChildCount();  i++ ){
            rgbGender.getChildAt(i).setEnabled(false);
        }
    }
    /**
     * Compresses to JPEG at quality 10 and Base64-encodes it. Base64.DEFAULT inserts line breaks
     * into the text. A null bitmap would throw, so callers check for null first.
     */
    private String encodedBitmapString(Bitmap imageBitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
        byte[] imageBytes = baos.toByteArray();
        return  Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Sends VIEW_PROFILE for this mobile number as an ONLINE_WALLET user. On SUCCESS with
     * profileData it calls setExistingUserDetails; a JSONException thrown there is caught and
     * logged, leaving the form partly filled.
     */
    private void getUserProfileDetails() {
        String Url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder+"/wallet/WalletHandler.php";
        if(CommanVar.logTrace)
            System.out.println("PROFILE VIEW_URL : "+Url);

        HashMap<String,String> map = new HashMap<>();
        map.putAll(CommanVar.commonParameters);
        map.put("action","VIEW_PROFILE");
        map.put("mobileno",CommanVar.mobileno);
        map.put("userType","ONLINE_WALLET");


        if(CommanVar.logTrace)
            System.out.println("PROFILE VIEW_PARAMS : "+map);
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity,map,Url,progressDialog){

            @Override
            public void onResponse(String response){

                if(CommanVar.logTrace)
                    System.out.println("JWT_REQUEST VIEW_RESPONSE: "+response);

                if(CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST RESPONSE : "+response);



                if(CommanVar.logTrace){
                    LogCatHandler logCatHandler = new LogCatHandler(activity);
                    logCatHandler.saveLogcatToFile("profile-view");
                }

                CommanFunctions.closeProgressDialog(progressDialog,activity);

                // As in getStateInfo, a reply containing ERROR is skipped silently, leaving the
                // form empty.
                if (!response.toUpperCase().contains("ERROR")) {
                try {
                    String jwtResponse = JWT.toJSON(JWT.JWTDecode(response)).toString();

                    if (jwtResponse != null && !jwtResponse.isEmpty()) {
                        JSONObject object = new JSONObject(jwtResponse);
                        if (!object.isNull("status")) {

                            if (object.getString("status").equalsIgnoreCase("SUCCESS")) {
                                if (!object.isNull("profileData")) {

                                    JSONObject profileObject = object.getJSONObject("profileData");
                                    if(CommanVar.debugFlag)
                                    System.out.println("**userprofilejson-->"+profileObject);
                                    setExistingUserDetails(profileObject);

                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                } catch (NullPointerException npex) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + npex.getMessage());
                }
            }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog,activity);
                if(CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST VOLLEY ERROR : "+error.getMessage());
            }
        };
    }

    /**
     * Formats the picked date as day, month and year joined by dashes, zero-padding single digits.
     * The picker's month is 0-based, so month index 0 with day 7 gives 07-01 followed by the year.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener{
        @Override
        public void onDateSet(DatePicker view, int year,int month, int dayOfMonth) {
            String mY = String.valueOf(year);
            String mM = String.valueOf((month+1));
            String mD = String.valueOf(dayOfMonth);

            if(mD.length()<2) {
                mD = "0" + mD;
            }
            if(mM.length()<2) {
                mM = "0" + mM;
            }

            etDOB.setText(mD + "-" + mM + "-" + mY);
        }
    }

    /**
     * Looks up areas for the entered pincode. When offline it shows a dialog, enables the field
     * again and sends nothing. Each response path, including errors, enables the pincode field
     * again.
     */
    public void getAdressByPincode() {
        if(noConnection()) {
            etPincode.setEnabled(true);
            return;
        }
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/GetAddressByPincode.php";
        if(CommanVar.debugFlag)
        System.out.println("PROFILE get Address url "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(CommanVar.debugFlag)
                        System.out.println("PROFILE get Address Response: " + response);
                        if (dialog != null) {
                            if (dialog.isShowing()) dialog.dismiss();
                        }

                        if (ErrorHandler.checkResponseError(response, activity, "")) {//return if error occours or proceed...
                            etPincode.setEnabled(true);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject areaEntry;
                            String pincode="", state="", disrict="";
                            areaList.clear();
                            // Expects the reply keyed "1" up to the number of entries, each with a
                            // comma-separated label and a value; with three entries the keys must
                            // be "1", "2" and "3", or get throws a JSONException.
                            for (int i = 1; i <= jsonObject.length(); i++) {
                                 areaEntry = (JSONObject) jsonObject.get(String.valueOf(i));//label,value

                                     String[] indiviualArray = areaEntry.optString("label").split(",");
                                     pincode = areaEntry.optString("value");
                                     // Label part 1 is taken as the state and part 2 as the
                                     // district, both upper-cased so they compare with the
                                     // upper-case state labels.
                                     state = indiviualArray[1].toUpperCase();
                                     disrict = indiviualArray[2].toUpperCase();
                                    areaList.add(areaEntry.optString("label"));
                            }
                                // The pincode, state and district come from the last entry; with
                                // zero entries they stay empty, and the no-area branch below runs.
                                pincodeModel=new PincodeModel(pincode,areaList,disrict,state);
                                pinCodeModelMap.put(pincodeModel.pincode, pincodeModel);
                                if(areaList!=null && areaList.size()>0) {
                                    // A new adapter is built over the refilled list and attached,
                                    // and the spinner becomes clickable.
                                    areaSpinnerAdapter = new ArrayAdapter<String>(activity,
                                            android.R.layout.simple_spinner_item, areaList);
                                    areaSpinnerAdapter.setDropDownViewResource(R.layout.simple_list_item_new);
                                    areaSpinner.setAdapter(areaSpinnerAdapter);
                                    areaSpinner.setClickable(true);
                                    if(!tvSpinState.getText().toString().equalsIgnoreCase(pincodeModel.state.trim())){
                                        CommanFunctions.showDialog("Pincode "+etPincode.getText()+" does not match the state. Please Re-Enter it."
                                                ,activity,getResources().getString(R.string.app_name),false);
                                        etPincode.setText("");
                                        // On the first successful lookup a state mismatch also
                                        // clears the city list and resets both labels to their
                                        // prompts; later mismatches only clear the pincode.
                                        if(existingStateCheck){
                                            cityList.clear();
                                            cityAdapter.notifyDataSetChanged();
                                            tvSpinState.setText(activity.getResources().getString(R.string.txt_select_state));
                                            tvspinCity.setText(activity.getResources().getString(R.string.txt_select_city));
                                        }
                                    }
                                    if(!pincodeArea.isEmpty()) {

                                        // The saved area is restored only on the first lookup; if
                                        // it is missing from the list, existingAreaCheck makes the
                                        // next selection event show the prompt.
                                        if (existingStateCheck) {
                                            int spinnerPosition = areaSpinnerAdapter.getPosition(pincodeArea);
                                            if (spinnerPosition >= 0)
                                                areaSpinner.setSelection(spinnerPosition);
                                            if (spinnerPosition >= 0) {
                                                tvSpinArea.setText(pincodeArea);
                                            } else {
                                                existingAreaCheck = true;
                                                tvSpinArea.setText(activity.getResources().getString(R.string.txt_select_area));
                                            }
                                        }
                                    }
                                    etPincode.setEnabled(true);
                                    // Cleared after the first lookup with areas, so later lookups
                                    // leave the state, city and area labels alone.
                                    existingStateCheck = false;
                            } else {
                                CommanFunctions.showDialog("No area found for pincode "+etPincode.getText()+".", activity, getResources().getString(R.string.app_name),false);
                                etPincode.setEnabled(true);
                            }
                        } catch (JSONException je) {
                            Log.d(TAG, "JSONException : " + je.getMessage());
                            CommanFunctions.showDialog("Unexpected response data.", activity, getResources().getString(R.string.app_name),false);
                            etPincode.setEnabled(true);
                        } catch (NumberFormatException nfe) {
                            Log.d(TAG, "NumberFormatException : " + nfe.getMessage());
                            CommanFunctions.showDialog("Unexpected response data.", activity, getResources().getString(R.string.app_name),false);
                            etPincode.setEnabled(true);
                        } catch (NullPointerException npe) {
                            Log.d(TAG, "NullPointerException : " + npe.getMessage());
                            CommanFunctions.showDialog("Unexpected response data.", activity, getResources().getString(R.string.app_name),false);
                            etPincode.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null) {
                            if (dialog.isShowing()) dialog.dismiss();
                        }
                        ErrorHandler.checkVolleyError(error,activity);
                        etPincode.setEnabled(true);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Reads the pincode text when Volley builds the request body.
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("pincode", etPincode.getText().toString());
                if(CommanVar.debugFlag)
                System.out.println("PROFILE get Address params"+params);

                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

/*Send the profile to the wallet service*/
    private void updateProfileDetails() {
        // Chooses ALTER_PROFILE for a KYC profile open for changes, and UPDATE_PROFILE otherwise.
        // The state, city and area are sent from their labels; for a verified KYC address the
        // saved area is sent instead of the label.
        String Url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder+"/wallet/WalletHandler.php";
        if(CommanVar.logTrace)
            System.out.println("PROFILE UPDATE_URL : "+Url);

        HashMap<String,String> map = new HashMap<>();
        map.putAll(CommanVar.commonParameters);
        if(isUpdateEnable){
            map.put("action","ALTER_PROFILE");
        }else{
            map.put("action","UPDATE_PROFILE");
        }
        map.put("userType","ONLINE_WALLET");
        map.put("mobileno",CommanVar.mobileno);
        map.put("firstname", etFirstname.getText().toString());
        map.put("lastname", etLastname.getText().toString());
        map.put("dob", etDOB.getText().toString());
        map.put("pincode", etPincode.getText().toString());
        map.put("address", etAddress.getText().toString());
        map.put("city", tvspinCity.getText().toString());
        map.put("state", tvSpinState.getText().toString());
        map.put("bankname", etBankName.getText().toString());
        map.put("accno", etAccNumber.getText().toString());
        map.put("ifsccode", etIFSC.getText().toString());
        map.put("email", etEmail.getText().toString());
        map.put("gender", gender);
        map.put("aadhaar", etAadhaar.getText().toString());
        map.put("pincodearea",(isKyc && isAddressVerfiy) ? pincodeArea : tvSpinArea.getText().toString());
        map.put("appversioncode",CommanVar.appVersionCode);


        if(CommanVar.logTrace)
            System.out.println("PROFILE UPDATE_PARAMS : "+map);
        // Each image is added only when present and its group is not verified. Its name comes from
        // the label set when it was picked, and its type is image/jpeg with an empty error.
        if(aadhaarBitmap!=null && !isAadharVerfiy){
            String aadhaar_data_notencode=encodedBitmapString(aadhaarBitmap);
            // The size sent is the byte count of the Base64 text, not of the image; 3000 JPEG
            // bytes give 4000 Base64 characters plus the inserted line breaks.
            int actualAadhaarLength = aadhaar_data_notencode.getBytes().length;

            map.put("aadhaarImageName", tvAdhaarImage.getText().toString());
            map.put("aadhaarImageType", adhaarImageMimeType);
            map.put("aadhaarImageError", "");
            map.put("aadhaarImageSize", String.valueOf(actualAadhaarLength));
            map.put("aadhaarImageData", aadhaar_data_notencode);
        }
        if(chequeBitmap!=null && !isAccVerfiy){
            String cheque_data_notencode=encodedBitmapString(chequeBitmap);
            int actualChequeLength = cheque_data_notencode.getBytes().length;
            map.put("chequeImageName", tvChequeImage.getText().toString());
            map.put("chequeImageType", adhaarImageMimeType);
            map.put("chequeImageError", "");
            map.put("chequeImageSize", String.valueOf(actualChequeLength));
            map.put("chequeImageData", cheque_data_notencode);
        }
        if(aadhaarBitmapBack!=null && !isAadharVerfiy){
            String aadharBack_data_notencode=encodedBitmapString(aadhaarBitmapBack);
            int actualAadhaarBackLength = aadharBack_data_notencode.getBytes().length;

            map.put("aadharBackImageName", tvAdhaarImageBack.getText().toString());
            map.put("aadharBackImageType", adhaarImageMimeType);
            map.put("aadharBackImageError", "");
            map.put("aadharBackImageSize", String.valueOf(actualAadhaarBackLength));
            map.put("aadharBackImageData", aadharBack_data_notencode);

        }
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity,map,Url,progressDialog){

            @Override
            public void onResponse(String response){
                String j_err="";

                if(CommanVar.logTrace)
                    System.out.println("JWT_REQUEST UPDATE_RESPONSE : "+response);

                if(CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST RESPONSE : "+response);


                //Save the logcat to a file for debugging

                if(CommanVar.logTrace){
                    LogCatHandler logCatHandler = new LogCatHandler(activity);
                    logCatHandler.saveLogcatToFile("profile-update");
                }

                CommanFunctions.closeProgressDialog(progressDialog,activity);

                // ErrorHandler handles error replies with the JSON_ERROR tag; on an error the
                // screen stays open.
                if(ErrorHandler.checkResponseError(response,activity,"JSON_ERROR")) {//return if error occours or proceed...
                    return;
                }

                try {
                    String jwtResponse = JWT.toJSON(JWT.JWTDecode(response)).toString();

                    if (jwtResponse != null && !jwtResponse.isEmpty()) {
                        JSONObject object = new JSONObject(jwtResponse);
                        if (!object.isNull("status")) {

                            // Only a SUCCESS reply with a message sets the result code, shows the
                            // message and closes the screen; any other reply leaves the form open
                            // without feedback.
                            if (object.getString("status").equalsIgnoreCase("SUCCESS")) {
                                if (!object.isNull("message")) {

                                    setResult(CHECK_KYC_SUCCESS_CODE);
                                    Toast.makeText(ActivityProfile.this, object.getString("message"), Toast.LENGTH_LONG).show();
                                    finish();

                                }
                            }
                        }
                    } else {

                        j_err = "Invalid response data from server.";
                        CommanFunctions.showDialog(j_err, activity, getResources().getString(R.string.app_name),false);
                    }
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    j_err = "Unexpected response data.";
                    CommanFunctions.showDialog(j_err, activity, getResources().getString(R.string.app_name),false);
                } catch (NullPointerException npex) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + npex.getMessage());
                    j_err = "Unexpected response data.";
                    CommanFunctions.showDialog(j_err, activity, getResources().getString(R.string.app_name),false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog,activity);
                if(CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST VOLLEY ERROR : "+error.getMessage());

                ErrorHandler.checkVolleyError(error,activity);
            }
        };
    }
    /**
     * Returns true and shows an offline dialog when ConnectivityReceiver reports no connection.
     */
    private boolean noConnection() {
        if(!ConnectivityReceiver.isConnected()) {
            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.",activity,"Network Connectivity",false);
            return true;
        }
        return false;
    }
    /**
     * Yes dismisses the dialog and then sends the update; No only dismisses it.
     */
    private void showConfirmationDialog(String content){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.app_name));
        TextView tvContent = (TextView)dialog.findViewById(R.id.tv_content);
        tvContent.setText(content);
        Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
        okButton.setText(getResources().getString(R.string.txt_YES));


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                updateProfileDetails();
            }
        });

        Button noButton = (Button) dialog.findViewById(R.id.btn_cancel);
        noButton.setText(getResources().getString(R.string.txt_NO));


        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * For a large content stream the loop stops at the first read that reaches the limit, so the
     * result lies between 5,242,880 and 5,242,880 + 8191 bytes. A stream that fails to open is
     * caught and measures 0.
     */
    protected long calculateFileSize(Uri uri) {
        String scheme=uri.getScheme();
        long fSize=0;
        // For content URIs the size is counted by reading a new stream, stopping once the limit
        // is reached. For file URIs it is File.length(). Any other scheme gives 0, which passes
        // the 5 MB check.
        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            InputStream in = null;
            try {
                in = getApplicationContext().getContentResolver().openInputStream(uri);
                byte[] buffer = new byte[8192];
                int read;
                while (fSize < MAX_FILE_SIZE && (read = in.read(buffer)) != -1) {
                    fSize += read;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
            String path = uri.getPath();
            File file=null;
            try {
                file = new File(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // File.length() returns 0 for a missing file, which passes the size check.
            fSize=file.length();
        }
        return fSize;
    }

    /**
     * Sends VIEW_ATTACHMENT with docType aadhar, cheque or aadhar_back and decodes the returned
     * Base64 document. The image is stored in the matching bitmap field and shown. The ==
     * comparisons succeed because the callers pass the same string literals, which Java interns.
     */
    private void getAttachedImageData(final String docType) {
        String Url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder+"/wallet/WalletHandler.php";
        if(CommanVar.logTrace)
            System.out.println("PROFILE VIEW_ATTACHMENT_URL : "+Url);

        HashMap<String,String> map = new HashMap<>();
        map.putAll(CommanVar.commonParameters);
        map.put("action","VIEW_ATTACHMENT");
        map.put("userType","ONLINE_WALLET");
        map.put("mobileno",CommanVar.mobileno);
        map.put("docType",docType);


        if(CommanVar.logTrace)
            System.out.println("PROFILE VIEW_ATTACHMENT_PARAMS : "+map);
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity,map,Url,progressDialog){

            @Override
            public void onResponse(String response){
                String j_err="";
                Bitmap imgBitmap;

                if(CommanVar.logTrace)
                    System.out.println("JWT_REQUEST VIEW_ATTACHMENT_RESPONSE : "+response);

                if(CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST RESPONSE : "+response);


                //Save the logcat to a file for debugging

                if(CommanVar.logTrace){
                    LogCatHandler logCatHandler = new LogCatHandler(activity);
                    logCatHandler.saveLogcatToFile("view-attachment");
                }

                // The progress dialog is closed on every path of this handler, including this
                // early return.
                if(ErrorHandler.checkResponseError(response,activity,"JSON_ERROR")) {//return if error occours or proceed...
                    CommanFunctions.closeProgressDialog(progressDialog,activity);
                    return;
                }

                try {
                    String jwtResponse = JWT.toJSON(JWT.JWTDecode(response)).toString();

                    if (jwtResponse != null && !jwtResponse.isEmpty()) {
                        JSONObject object = new JSONObject(jwtResponse);
                        if (!object.isNull("status")) {

                            if (object.getString("status").equalsIgnoreCase("SUCCESS")) {
                                if (!object.isNull("document")) {

                                    String img = object.getString("document");
                                    imgBitmap = encodeBase64StringToBitmap(img);
                                    if (imgBitmap != null) {
                                        if(docType=="aadhar") {
                                            aadhaarBitmap = imgBitmap;
                                            showAttachment(aadhaarBitmap, activity.getResources().getString(R.string.txt_aadhaar_attachment));
                                        }
                                        else if(docType== "cheque") {

                                            chequeBitmap = imgBitmap;
                                            showAttachment(chequeBitmap, activity.getResources().getString(R.string.txt_cheque_attachment));
                                        }
                                        else if(docType == "aadhar_back") {
                                            aadhaarBitmapBack = imgBitmap;
                                            showAttachment(aadhaarBitmapBack, activity.getResources().getString(R.string.txt_aadhaar_back_attachment));
                                        }
                                    } else {
                                        j_err = "Not able to read attachment data.";
                                        CommanFunctions.showDialog(j_err, activity, getResources().getString(R.string.app_name),false);
                                    }
                                    CommanFunctions.closeProgressDialog(progressDialog,activity);
                                }
                            }
                        }
                        // Also closes the dialog when the status is missing or not SUCCESS, or the
                        // document is absent, since those paths close nothing else.
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    } else {

                        j_err = "Invalid response data from server.";
                        CommanFunctions.showDialog(j_err, activity, getResources().getString(R.string.app_name),false);
                        CommanFunctions.closeProgressDialog(progressDialog,activity);
                    }
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    j_err = "Unexpected response data.";
                    CommanFunctions.showDialog(j_err, activity, getResources().getString(R.string.app_name),false);
                    CommanFunctions.closeProgressDialog(progressDialog,activity);
                } catch (NullPointerException npex) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + npex.getMessage());
                    j_err = "Unexpected response data.";
                    CommanFunctions.showDialog(j_err, activity, getResources().getString(R.string.app_name),false);
                    CommanFunctions.closeProgressDialog(progressDialog,activity);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog,activity);
                if(CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST VOLLEY ERROR : "+error.getMessage());

                ErrorHandler.checkVolleyError(error,activity);
            }
        };
    }

    /**
     * Returns null when the text is not valid Base64, which Base64.decode reports with an
     * exception caught here, or when the bytes are not a decodable image.
     */
    private Bitmap encodeBase64StringToBitmap(String base) {
        Bitmap decodedByte = null;
        try {
            byte[] decodedString = Base64.decode(base, Base64.DEFAULT);
            decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        } catch(Exception e) {
            String error= e.getMessage();
        }
        return decodedByte;
    }

    /**
     * A null bitmap only produces a message. Otherwise a dialog that ignores outside taps and back
     * presses shows the scaled image, and only its Close button dismisses it.
     */
    private void showAttachment(Bitmap imgBitmap, String header) {
        if(imgBitmap==null) {
            CommanFunctions.showDialog("Attachment not available.", activity, getResources().getString(R.string.app_name), false);
            return;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_view_image);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(header);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
        imgBitmap = scaleImageBitmap(imgBitmap,imageView);
        imageView.setImageBitmap(imgBitmap);
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Before the dialog is laid out, the ImageView reports 0 by 0, so the dimen300dp and
     * dimen400dp sizes are used. Once both sides exceed 100 pixels, the view's own size is used.
     * Aspect ratio is not kept, and if scaling throws the original bitmap is returned.
     */
    private Bitmap scaleImageBitmap(Bitmap theBit, ImageView v){
        int reqWidth = (int)getResources().getDimension(R.dimen.dimen300dp);
        int reqHeight = (int)getResources().getDimension(R.dimen.dimen400dp);
        if(v.getHeight()>100 && v.getWidth()>100){
            reqWidth = v.getWidth();
            reqHeight = v.getHeight();
        }
        try{
        return Bitmap.createScaledBitmap(theBit, reqWidth, reqHeight, true);
        }catch (Exception e){
        }
        return theBit;
    }
}
