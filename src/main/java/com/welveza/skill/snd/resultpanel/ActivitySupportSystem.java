/*
 * Shows a support-ticket form. On creation it fetches problem categories from the server and fills
 * three spinners from linked hash maps. Picking a category refills the problem spinner from the
 * per-category map, and picking a problem whose text is "Other issue" hides the transaction and
 * retailer fields. Submit runs validateData and then submitProblem, which sends the fields, the
 * chosen date (yr/month/day, shared with the date dialog) and any image held by imageUploader.
 * Both requests pack their parameters into one JWT string. btn_submit is disabled while a submit
 * is in flight and re-enabled on every failure path.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.ImageUploader;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.LinkedHashMapAdapter;
import com.welveza.skill.snd.Common.VolleyMultipartRequest;
import com.welveza.skill.snd.Connection.ConnectionDetector;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all of its clicks in onClick, and receives the image-picking results through
 * onRequestPermissionsResult and onActivityResult.
 */
public class ActivitySupportSystem extends AppCompatActivity implements View.OnClickListener {

    private Button btn_back, btn_submit, img_attach, imgRemove;
    private Activity activity;
    /**
     * Holds the chosen date, with month zero-based as Calendar gives it. Display and submit both
     * add 1 to month, so a picked month index of 0 is written as month 1.
     */
    private int yr, month, day;
    private TextView tv_datepicker, tvAttachText;
    private ImageView img_calender, imageTicket;
    private Spinner spn_problem_type, spn_problem_description, spn_select_game;
    /**
     * These adapters exist only after a successful category response, because only that callback
     * creates them.
     */
    private LinkedHashMapAdapter<String, String> adapter_problem_categories;
    private LinkedHashMapAdapter<String, String> adapter_category_problems;
    private LinkedHashMapAdapter<String, String> adapter_game;
    /**
     * Backs the problem spinner. The category listener clears and refills it in place, then calls
     * notifyDataSetChanged on the adapter built over it.
     */
    private LinkedHashMap<String, String> problem_name_id_map;
    private LinkedHashMap<String, String> category_name_id_map;
    private LinkedHashMap<String, String> game_codeName_map;
    /**
     * Maps a category id to its ordered map of problem id to problem text. Categories whose
     * problem list is empty are never stored, so get() on them returns null.
     */
    private HashMap<String, LinkedHashMap<String, String>> category_problems_map;
    private EditText et_transactionNo, et_remarks, et_retailer_code, et_mrp;
    private Toolbar toolbar;
    private DatePickerDialog datePickerDialog;
    private ImageUploader imageUploader;
    private RelativeLayout relativeImageLayout;
    private LinearLayout layoutTrans, layoutRetCode;

    /**
     * Set only in onActivityResult, from imageUploader.isImageExist().
     */
    private boolean isImageAttached = false;

    /**
     * Created on first use by either request, shared by both, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Stores the picked date in the shared fields that submitProblem reads later, then shows it as
     * day/month/year.
     */
    private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            day = dayOfMonth;
            month = monthOfYear;
            yr = year;
            // monthOfYear is zero-based, hence month + 1 in the displayed text.
            String strDrawDate = DateTimeFormat.pad(day) + "/" + DateTimeFormat.pad(month + 1) + "/" + yr;
            tv_datepicker.setText(strDrawDate);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getViewsById must run before the map copy and the listener setup below, since it creates
        // the maps and finds the views they use.
        setContentView(R.layout.activity_support_system);

        activity = ActivitySupportSystem.this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getViewsById();
        // The request is asynchronous, so the spinners receive adapters only later, in its
        // response callback.
        getProblemCategoryList();
        imageUploader = new ImageUploader(ActivitySupportSystem.this);

        // Copies the shared game map into the local map that the game spinner's adapter is built
        // over. If the shared map is null or empty, the game spinner has no entries.
        if (CommanVar.gameCodeNameMap != null && CommanVar.gameCodeNameMap.size() > 0)
            game_codeName_map.putAll(CommanVar.gameCodeNameMap);

        // Keeps the date text from taking focus, so a tap reaches the click listener that opens
        // the picker.
        tv_datepicker.setFocusable(false);

        //Get current date and set date to view
        final Calendar rtn = Calendar.getInstance();
        // Starts from today's date, which also becomes the dialog's initial selection and the
        // drawdate sent when the user never changes it.
        yr = rtn.get(Calendar.YEAR);
        month = rtn.get(Calendar.MONTH);
        day = rtn.get(Calendar.DAY_OF_MONTH);
        tv_datepicker.setText(DateTimeFormat.pad(day) + "/" + DateTimeFormat.pad(month + 1) + "/" + yr);

        btn_back.setOnClickListener(this);
        img_calender.setOnClickListener(this);
        tv_datepicker.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        img_attach.setOnClickListener(this);
        imgRemove.setOnClickListener(this);
        tvAttachText.setOnClickListener(this);

        spn_problem_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Spinner items are Map.Entry objects from LinkedHashMapAdapter. The key is the
                // category id used to look up category_problems_map.
                Map.Entry<String, String> selectedCategory = (Map.Entry<String, String>) spn_problem_type.getSelectedItem();
                problem_name_id_map.clear();
                LinkedHashMap<String, String> selectedProblems = category_problems_map.get(selectedCategory.getKey());
                // Null for categories stored without problems, which leaves the problem spinner
                // empty after the clear above.
                if (selectedProblems != null)
                    problem_name_id_map.putAll(selectedProblems);
                adapter_category_problems.notifyDataSetChanged();
                // Resets to the first problem, so a problem chosen under the previous category is
                // not kept at its old position.
                spn_problem_description.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        spn_problem_description.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                Map.Entry<String, String> selectedOtherIssue = (Map.Entry<String, String>) spn_problem_description.getSelectedItem();
                // Matches the problem text (the entry value), not its id, ignoring case. The same
                // test picks the submit action in onClick and skips field checks in validateData.
                if (selectedOtherIssue.getValue().equalsIgnoreCase("Other issue")) {
                    layoutTrans.setVisibility(View.GONE);
                    layoutRetCode.setVisibility(View.GONE);
                } else {
                    layoutTrans.setVisibility(View.VISIBLE);
                    layoutRetCode.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        //for Choosing date from datepicker dialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //android 5.0 or later
            datePickerDialog = new DatePickerDialog(activity, R.style.DateDialogTheme, mDateSetListener, yr, month, day);
        } else {
            //android 4
            datePickerDialog = new DatePickerDialog(activity, mDateSetListener, yr, month, day);
        }
        // Caps the picker at the current moment, so future dates cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
    }

    /**
     * Besides looking up views, this creates the four maps. Both the game-map copy in onCreate and
     * the category response depend on them.
     */
    private void getViewsById() {
        tv_datepicker = (TextView) findViewById(R.id.dp_drawdate);
        spn_problem_type = (Spinner) findViewById(R.id.spn_problem_type);
        spn_problem_description = (Spinner) findViewById(R.id.spn_problem_description);
        spn_select_game = (Spinner) findViewById(R.id.spn_select_game);
        btn_back = (Button) findViewById(R.id.btn_back);
        img_calender = (ImageView) findViewById(R.id.img_calender);
        et_transactionNo = (EditText) findViewById(R.id.et_transactionNo);
        et_retailer_code = (EditText) findViewById(R.id.et_retailer_code);
        et_mrp = (EditText) findViewById(R.id.et_mrp);
        et_remarks = (EditText) findViewById(R.id.et_remarks);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        category_problems_map = new HashMap<>();
        problem_name_id_map = new LinkedHashMap<>();
        category_name_id_map = new LinkedHashMap<>();
        game_codeName_map = new LinkedHashMap<>();

        tvAttachText = (TextView) findViewById(R.id.tvAttachText);
        img_attach = (Button) findViewById(R.id.img_attach);
        imageTicket = (ImageView) findViewById(R.id.imageTicket);
        imgRemove = (Button) findViewById(R.id.imgRemove);
        relativeImageLayout = (RelativeLayout) findViewById(R.id.relativeImageLayout);
        layoutTrans = (LinearLayout) findViewById(R.id.layoutTrans);
        layoutRetCode = (LinearLayout) findViewById(R.id.layoutRetCode);
    }

    //getting all types of problems.
    private void getProblemCategoryList() {
        // When offline, shows a message and sends nothing, so the spinners never get adapters on
        // this screen.
        ConnectionDetector objConnectionDetector = new ConnectionDetector(activity);

        if (!objConnectionDetector.isConnectingToInternet()) {
            CommanFunctions.showDialog("Please check internet connectivity", activity, "Message", false);
        } else {
            String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/CustomerProblemHandler.php";
            if (CommanVar.debugFlag)
                System.out.println("CustomerProblem  Url :" + url);

            // Dismissed in both the success and the error listener, before any other handling.
            final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        if (CommanVar.debugFlag)
                            System.out.println("CustomerProblem Response :" + response);

                        // A true result means the response carried an error. Submit is then
                        // disabled, because the spinners stay unfilled.
                        boolean blnHasError = ErrorHandler.checkResponseError(response, activity, "");

                        if (blnHasError) {   //error
                            btn_submit.setEnabled(false);
                        } else {   //success

                            // The body is a JWT. It is decoded first, and the payload is then
                            // turned into JSON text before parsing.
                            String jwt_decode = JWT.JWTDecode(response);
                            String decodedJson = JWT.toJSON(jwt_decode).toString();

                            if (decodedJson == null || decodedJson.isEmpty()) {
                                CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                                return;
                            }

                            JSONObject json = new JSONObject(decodedJson);
                            String status = json.getString("status");

                            // For any status other than SUCCESS nothing is filled in and no
                            // message is shown here.
                            if (status.equalsIgnoreCase("SUCCESS")) {
                                //Listing all problem categories
                                JSONArray jsonArray_categories = json.getJSONArray("problem_categories");
                                LinkedHashMap<String, String> dummyMap;
                                // Remembers the first category's id, so its problems can fill the
                                // problem spinner before any selection event.
                                String categoryId = "";
                                for (int i = 0; i < jsonArray_categories.length(); i++) {

                                    JSONObject problem_category = (JSONObject) jsonArray_categories.get(i);
                                    // Keyed by category_id, valued by category_name, in server
                                    // order. A repeated id overwrites the name but keeps its first
                                    // position.
                                    category_name_id_map.put(problem_category.getString("category_id"), problem_category.getString("category_name"));

                                    if (i == 0)
                                        categoryId = problem_category.getString("category_id");


                                    //Listing all problems for this category
                                    JSONArray jsonArray_problems = problem_category.getJSONArray("category_problem_list");
                                    // A fresh map for each category, so categories never share
                                    // problem entries.
                                    dummyMap = new LinkedHashMap<>();

                                    for (int j = 0; j < jsonArray_problems.length(); j++) {
                                        JSONObject problem = (JSONObject) jsonArray_problems.get(j);
                                        dummyMap.put(problem.getString("problem_id"), problem.getString("problem"));
                                    }

                                    // Empty problem lists are skipped, which is why the selection
                                    // listener has to handle a null lookup.
                                    if (!dummyMap.isEmpty())
                                        category_problems_map.put(problem_category.getString("category_id"), dummyMap);
                                }

                                // Prefills the problem map with the first category's problems, so
                                // the problem spinner has rows as soon as its adapter is set.
                                if (category_problems_map.containsKey(categoryId))
                                    problem_name_id_map.putAll(category_problems_map.get(categoryId));

                                // Each adapter is built over the map it shows. Later changes to
                                // problem_name_id_map reach the spinner through
                                // notifyDataSetChanged.
                                adapter_problem_categories = new LinkedHashMapAdapter<String, String>(activity, R.layout.spinner_item_view, category_name_id_map);
                                adapter_problem_categories.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
                                spn_problem_type.setAdapter(adapter_problem_categories);

                                adapter_category_problems = new LinkedHashMapAdapter<String, String>(activity, R.layout.spinner_item_view, problem_name_id_map);
                                adapter_category_problems.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
                                spn_problem_description.setAdapter(adapter_category_problems);

                                adapter_game = new LinkedHashMapAdapter<String, String>(activity, R.layout.spinner_item_view, game_codeName_map);
                                adapter_game.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
                                spn_select_game.setAdapter(adapter_game);
                            }
                        }
                    } catch (JSONException e) {
                        // Also reached when an expected key such as status or category_id is
                        // missing. Submit is disabled as on a server error.
                        e.printStackTrace();
                        btn_submit.setEnabled(false);
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Leaves the user messaging to ErrorHandler, and disables submit because no
                    // categories were loaded.
                    ErrorHandler.checkVolleyError(error, activity);
                    btn_submit.setEnabled(false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Starts from a copy of the common parameters, so adding action does not
                    // change the shared map.
                    Map<String, String> params = new HashMap<>(CommanVar.commonParameters);

                    params.put("action", "GET_DATA");

                    if (CommanVar.debugFlag)
                        System.out.println("CustomerProblem params :" + params.toString());

                    // Copies every parameter into an Object-valued map for JWTEncode. The request
                    // then carries a single field, paramList, holding the encoded token.
                    Map<String, Object> jwtParams = new HashMap<>();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        jwtParams.put(entry.getKey().toString(), entry.getValue());
                    }
                    String paramsOutput = JWT.JWTEncode(jwtParams);
                    params = new HashMap<>();
                    params.put("paramList", paramsOutput);

                    return params;
                }
            };

            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(activity);
            // Uses a 20000 ms timeout with 0 retries, so a timed-out POST is not sent again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches every click by view id. Each listener registered in onCreate points here.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.img_calender:
                // The calendar icon reuses the date text's click, which opens the same dialog.
                tv_datepicker.performClick();
                break;
            case R.id.dp_drawdate:
                datePickerDialog.show();
                break;
            case R.id.btn_submit:
                // Disabled before validating to block repeat taps. Every failing check in
                // validateData re-enables it, as do submitProblem's offline path and its response
                // and error callbacks.
                btn_submit.setEnabled(false);
                if (validateData()) {
                    Map.Entry<String, String> selectedOtherIssue = (Map.Entry<String, String>) spn_problem_description.getSelectedItem();
                    // "Other issue" sends SUBMIT_OTHERS, which makes submitProblem send fixed
                    // values for retailer code, mrp and transaction number.
                    if (!selectedOtherIssue.getValue().equalsIgnoreCase("Other issue"))
                        submitProblem("SUBMIT");
                    else
                        submitProblem("SUBMIT_OTHERS");
                }
                break;
            case R.id.imgRemove:
                // Hides the preview and clears the uploader's image, so the next submit sends
                // whatever getImageBase64 returns for an empty uploader.
                relativeImageLayout.setVisibility(View.GONE);
                imageUploader.clear();
                tvAttachText.setText("");
                imageTicket.setImageBitmap(null);
                break;
            case R.id.tvAttachText:
            case R.id.img_attach:
                // A true result opens the gallery at once. Otherwise nothing opens here, and
                // onRequestPermissionsResult calls selectImage if a grant arrives with
                // STORAGE_PERMISSION_CODE.
                if (imageUploader.requestStoragePermission()) {
                    imageUploader.getImageFromGallery();
                }
                break;
        }
    }

    /**
     * Runs the checks in order and stops at the first failure. Each failure shows a message or a
     * field error, re-enables submit and returns false.
     */
    private Boolean validateData() {
        // Fails when no category is selected, which is the case before the category adapter has
        // any entries.
        if (spn_problem_type.getSelectedItem() == null || spn_problem_type.getSelectedItem().toString() == null || spn_problem_type.getSelectedItem().toString().isEmpty()) {
            CommanFunctions.showDialog("Please select valid problem category.", activity, "Message", false);
            btn_submit.setEnabled(true);
            return false;
        }

        if (spn_problem_description.getSelectedItem() == null || spn_problem_description.getSelectedItem().toString() == null || spn_problem_description.getSelectedItem().toString().isEmpty()) {
            CommanFunctions.showDialog("Please select valid problem type.", activity, "Message", false);
            btn_submit.setEnabled(true);
            return false;
        }

        // The transaction, retailer and mrp checks apply only when the problem text is not "Other
        // issue", the same case in which those fields are visible.
        Map.Entry<String, String> selectedOtherIssue = (Map.Entry<String, String>) spn_problem_description.getSelectedItem();
        if (!selectedOtherIssue.getValue().equalsIgnoreCase("Other issue")) {
            // Anything shorter than 9 characters fails here, including empty input. For example, 8
            // characters gets "Enter a valid transaction number."
            if (et_transactionNo.getText().toString().length() < 9) {
                et_transactionNo.setError("Enter a valid transaction number.");
                et_transactionNo.requestFocus();
                btn_submit.setEnabled(true);
                return false;
            } else if (et_transactionNo.getText().toString().length() != 9 && et_transactionNo.getText().toString().length() != 13) {
                et_transactionNo.setError("Transaction number should be either 9 or 13 digit long.");
                et_transactionNo.requestFocus();
                btn_submit.setEnabled(true);
                return false;
            } else if (et_retailer_code.getText().toString().isEmpty() || et_retailer_code.getText().toString().length() < 4) {
                et_retailer_code.setError("Enter a valid retailer code.");
                et_retailer_code.requestFocus();
                btn_submit.setEnabled(true);
                return false;
            }
            try {
                // The mrp must parse as a float of at least 1, so "0.5" is rejected. Text that
                // cannot be parsed throws and is handled by the catch below.
                if (et_mrp.getText().toString().isEmpty() || Float.parseFloat(et_mrp.getText().toString()) < 1) {
                    et_mrp.setError("Enter a valid mrp amount.");
                    et_mrp.requestFocus();
                    btn_submit.setEnabled(true);
                    return false;
                }
            } catch (NumberFormatException e) {
                et_mrp.setError("Enter a valid mrp amount.");
                et_mrp.requestFocus();
                btn_submit.setEnabled(true);
                return false;
            }
        }

        // Remarks are required for every problem, including "Other issue".
        if (et_remarks.getText().toString().isEmpty()) {
            et_remarks.setError("Enter a valid remark.");
            et_remarks.requestFocus();
            btn_submit.setEnabled(true);
            return false;
        }
        return true;
    }

    private void submitProblem(final String action) {
        // When offline, submit is re-enabled and no request is sent, so the user can retry.
        ConnectionDetector objConnectionDetector = new ConnectionDetector(activity);

        if (!objConnectionDetector.isConnectingToInternet()) {
            CommanFunctions.showDialog("Please check internet connectivity", activity, "Message", false);
            btn_submit.setEnabled(true);
            return;
        } else {
            String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/CustomerProblemHandler.php";
            if (CommanVar.debugFlag)
                System.out.println("CustomerProblemSubmit  Url :" + url);

            final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
            // A multipart request whose response is raw bytes, turned into text before the same
            // error and JWT handling as the category request.
            VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    try {
                        // Decodes the bytes with the platform default charset.
                        String jsonString = new String(response.data);
                        // Re-enabled before any parsing, so error and invalid-response outcomes
                        // still leave submit usable.
                        btn_submit.setEnabled(true);

                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        if (CommanVar.debugFlag)
                            System.out.println("CustomerProblemSubmit Response :" + response);

                        boolean blnHasError = ErrorHandler.checkResponseError(jsonString, activity, "");

                        if (blnHasError) {   //error
                            // ErrorHandler has already handled messaging for the error response.
                            return;
                        } else {   //success

                            String jwt_decode = JWT.JWTDecode(jsonString);
                            String decodedJson = JWT.toJSON(jwt_decode).toString();

                            if (decodedJson == null || decodedJson.isEmpty()) {
                                CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                                return;
                            }

                            JSONObject json = new JSONObject(decodedJson);
                            String status = json.getString("status");

                            // On success, shows the server's message, clears the stored image and
                            // closes the screen. Any other status shows the server message, or a
                            // fallback when message is absent.
                            if (status.equalsIgnoreCase("SUCCESS")) {
                                Toast.makeText(activity, json.optString("message"), Toast.LENGTH_SHORT).show();
                                imageUploader.clear();
                                finish();
                            } else {
                                CommanFunctions.showDialog(json.optString("message", "Unable to submit the problem. Please try again."), activity, "Message", false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommanFunctions.showDialog("Invalid response data from server.", activity, "Message", false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    btn_submit.setEnabled(true);
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    ErrorHandler.checkVolleyError(error, activity);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Built when Volley asks for the body, so it reads the spinners and fields as
                    // they are at send time, not at the tap.
                    Map<String, String> params = new HashMap<>(CommanVar.commonParameters);

                    // Sends the date as year-month-day with month + 1. For example, yr 2000, month
                    // 0, day 5 gives 2000-01-05 (assuming pad gives two digits), while the screen
                    // shows day/month/year.
                    String strDrawDate = yr + "-" + DateTimeFormat.pad(month + 1) + "-" + DateTimeFormat.pad(day);
                    Map.Entry<String, String> selectedProblem = (Map.Entry<String, String>) spn_problem_description.getSelectedItem();
                    Map.Entry<String, String> selectedGame = (Map.Entry<String, String>) spn_select_game.getSelectedItem();

                    // Sends an empty problem_id when nothing is selected or the key is empty.
                    if (selectedProblem != null && !selectedProblem.getKey().isEmpty()) {
                        params.put("problem_id", selectedProblem.getKey());
                    } else {
                        params.put("problem_id", "");
                    }

                    // gamecode is left out entirely when no game is selected, for example when the
                    // shared game map was empty.
                    if (selectedGame != null && !selectedGame.getKey().isEmpty()) {
                        params.put("gamecode", selectedGame.getKey());
                    }

                    if (action.equalsIgnoreCase("SUBMIT_OTHERS")) {
                        // The "Other issue" path sends fixed values, NA, 0 and NA, in place of the
                        // hidden fields.
                        params.put("retcode", "NA");
                        params.put("mrp", "0");
                        params.put("transno", "NA");
                    } else {
                        params.put("retcode", et_retailer_code.getText().toString().trim());
                        try {
                            // The mrp is parsed and re-stringified, so "50" is sent as "50.0".
                            // Unparsable text falls back to "0".
                            params.put("mrp", String.valueOf(Float.parseFloat(et_mrp.getText().toString().trim())));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            params.put("mrp", "0");
                        }
                        params.put("transno", et_transactionNo.getText().toString().trim());
                    }
                    params.put("drawdate", strDrawDate);
                    params.put("remark", et_remarks.getText().toString().trim());
                    // Whatever the uploader currently holds is sent, so removing the image before
                    // submit changes this value.
                    params.put("attachment", imageUploader.getImageBase64());
                    params.put("action", action);

                    if (CommanVar.debugFlag)
                        System.out.println("CustomerProblemSubmit params :" + params.toString());

                    // Packed into a single paramList JWT field, the same way as the category
                    // request.
                    Map<String, Object> jwtParams = new HashMap<>();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        jwtParams.put(entry.getKey().toString(), entry.getValue());
                    }
                    String paramsOutput = JWT.JWTEncode(jwtParams);
                    params = new HashMap<>();
                    params.put("paramList", paramsOutput);

                    return params;
                }
            };

            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(activity);
            // Same timeout and no-retry policy as the category request, so a slow submit is not
            // posted twice.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the uploader's storage request code is handled. A grant in the first result opens
        // the image chooser, and anything else shows a toast.
        if (requestCode == ImageUploader.STORAGE_PERMISSION_CODE) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                imageUploader.selectImage();
            } else {
                Toast.makeText(activity, "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current preview and uploader state as they were.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            // image picked from gallery
            case ImageUploader.INTENT_IMAGE_GALLERY:
                imageUploader.galleryImage(data);
                isImageAttached = imageUploader.isImageExist();
                break;
            // image taken with camera
            case ImageUploader.INTENT_IMAGE_CAMERA:
                imageUploader.parseCameraImage();
                isImageAttached = imageUploader.isImageExist();
                break;
            default:
                // An unrelated request code counts as no attachment, so the preview is not
                // updated.
                isImageAttached = false;
        }

        // Shows the picked bitmap and name, and makes the preview with its remove button visible.
        if (isImageAttached) {
            imageTicket.setImageBitmap(imageUploader.bitmap);
            tvAttachText.setText(imageUploader.getImageName());
            relativeImageLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue if either request created it.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }
}
