/*
 * Shows up to three security questions fetched from the server and posts one answer back. onCreate
 * binds the views and creates the lists in getInstance, starts getQuestions, then wires the
 * buttons. The fetch runs on the shared Volley queue, so securityQuestion and quesCodes fill only
 * when a SUCCESS response arrives, and the submit handler checks for that first. Submit checks the
 * three fields in order, collects each valid non-empty answer in quesAnsMap keyed by question
 * code, and calls saveAnswer only when exactly one is present. The "key" intent extra read at
 * start decides whether the answer is sent as an insert or an update.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityQuestionnaires extends AppCompatActivity {

    /**
     * Answer fields pair by position with the question labels and with quesCodes indexes 0, 1 and
     * 2.
     */
    private EditText edit_text_ans1, edit_text_ans2, edit_text_ans3;
    private TextView mQues1, mQues2, mQues3;
    private Button btn_submit, btn_back;
    private Activity activity;
    /**
     * securityQuestion and quesCodes are parallel lists: index i holds the text and id of the i-th
     * element of the server's "data" array.
     */
    private List<String> securityQuestion;
    private List<Integer> quesCodes;

    /**
     * Rebuilt on every submit; the LinkedHashMap keeps field order 1, 2, 3 when saveAnswer walks
     * its keys.
     */
    private LinkedHashMap<Integer, String> quesAnsMap;

    /**
     * Holds the "key" intent extra; saveAnswer compares it with "insert" and "update" to pick the
     * request phase.
     */
    private String value = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaires);
        // getInstance must run before getQuestions, because the request shows its progress dialog
        // on activity and its callback fills the lists created here.
        getInstance();
        getQuestions("/questioner.php");
        setListeners();
    }

    private void setListeners() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Until a successful fetch fills the list, submit only shows this message.
                if (securityQuestion.size() < 1) {
                    CommanFunctions.showDialog("No questions to submit answer.", activity, "Message", false);
                    return;
                }

                // Cleared so answers from an earlier, rejected attempt do not count toward this
                // one.
                quesAnsMap.clear();


                // checkAns returns 0 for empty, 1 for valid and 2 for too short; an empty field is
                // skipped silently, while a short one stops the whole submit with an error on that
                // field.
                int flag1 = checkAns(edit_text_ans1);
                if (flag1 == 1) {
                    quesAnsMap.put(quesCodes.get(0), edit_text_ans1.getText().toString().trim());
                } else if (flag1 == 2) {
                    edit_text_ans1.setError("Answer should contain atleast 4 characters.");
                    edit_text_ans1.requestFocus();
                    return;
                }

                int flag2 = checkAns(edit_text_ans2);
                if (flag2 == 1) {
                    quesAnsMap.put(quesCodes.get(1), edit_text_ans2.getText().toString().trim());
                } else if (flag2 == 2) {
                    edit_text_ans2.setError("Answer should contain atleast 4 characters.");
                    edit_text_ans2.requestFocus();
                    return;
                }

                int flag3 = checkAns(edit_text_ans3);
                if (flag3 == 1) {
                    quesAnsMap.put(quesCodes.get(2), edit_text_ans3.getText().toString().trim());
                } else if (flag3 == 2) {
                    edit_text_ans3.setError("Answer should contain atleast 4 characters.");
                    edit_text_ans3.requestFocus();
                    return;
                }

                // Exactly one answer is accepted. Example: "blue" in field 1 and "red dog" in
                // field 3 gives size 2 and the "only one" message; only "Paris" in field 2 gives
                // size 1 and goes to saveAnswer.
                if (quesAnsMap.size() < 1) {
                    CommanFunctions.showDialog("Fill answer to one question and then submit.", activity, "Message", false);
                    edit_text_ans1.requestFocus();
                } else if (quesAnsMap.size() > 1) {
                    CommanFunctions.showDialog("Fill answer to only one question", activity, "Message", false);
                } else {
                    //send answer to server.
                    saveAnswer("/questioner.php");
                }
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without sending anything.
                ActivityQuestionnaires.this.finish();
            }
        });
    }

    /**
     * POSTs to connectionIP + phpMainPath + phpPath; the progress dialog stays up until either the
     * success or the error callback dismisses it.
     */
    public void getQuestions(final String phpPath) {
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        final String requestURL = CommanVar.connectionIP + CommanVar.phpMainPath + phpPath;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(String response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (CommanVar.debugFlag) {
                    System.out.println(requestURL + "volley questoinresponce:" + response);

                }

                // When ErrorHandler.checkResponseError reports an error for the response, handling
                // stops here and the lists stay as they were.
                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    return;
                }
                if (!response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String check = jsonObject.getString("response");
                        // Any other "response" value leaves the lists empty, so submit keeps
                        // showing the "No questions" message.
                        if (check.equals("SUCCESS")) {
                            // data json array
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            // Each element adds its text and question_id at the same index of the
                            // two lists, keeping them parallel.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String quest = jsonArray.getJSONObject(i).getString("question");
                                Integer quesCode = jsonArray.getJSONObject(i).getInt("question_id");
                                securityQuestion.add(quest);
                                quesCodes.add(quesCode);
                            }
                            // Only the first three questions reach the screen, one per label.
                            mQues1.setText(securityQuestion.get(0));
                            mQues2.setText(securityQuestion.get(1));
                            mQues3.setText(securityQuestion.get(2));
                        }
                    } catch (JSONException e) {
                        // A malformed body only prints the stack trace; the screen keeps blank
                        // question labels.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (activity != null) {
                    // Volley's NoConnectionError is a subclass of NetworkError, so this test must
                    // come before the NetworkError branch for offline failures to get the timeout
                    // message. Error types not listed show no toast.
                    if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                        Toast.makeText(activity, activity.getString(R.string.error_networkTimeout), Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(activity, activity.getString(R.string.error_AuthFailureError), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ServerError), Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(activity, activity.getString(R.string.error_NetworkError), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ParseError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Copies the shared common parameters into a new map, so adding "phase" leaves
                // CommanVar.commonParameters unchanged.
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("phase", "getquestions");

                if (CommanVar.debugFlag) {
                    System.out.println("volley param111:" + params);
                }

                return params;
            }
        };

        // Only queues the request; the method returns before any response.
        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    private void getInstance() {
        value = getIntent().getStringExtra("key");
        securityQuestion = new ArrayList<>();
        activity = this;
        mQues1 = (TextView) findViewById(R.id.text_view_que1);
        mQues2 = (TextView) findViewById(R.id.text_view_que2);
        mQues3 = (TextView) findViewById(R.id.text_view_que3);

        quesAnsMap = new LinkedHashMap<>();
        quesCodes = new ArrayList<>();

        edit_text_ans1 = (EditText) findViewById(R.id.edit_text_ans1);
        edit_text_ans2 = (EditText) findViewById(R.id.edit_text_ans2);
        edit_text_ans3 = (EditText) findViewById(R.id.edit_text_ans3);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_back = (Button) findViewById(R.id.btn_back);
    }

    /**
     * Trims before checking. Example: "  ab  " becomes "ab", length 2, so the result is 2; ""
     * gives 0.
     */
    private int checkAns(EditText edit_text) {
        String ans = edit_text.getText().toString().trim();
        if (!ans.isEmpty()) {
            if (!checkLength(ans)) {

                return 2;
            } else {

                return 1;
            }
        } else {

            return 0;
        }
    }

    /**
     * The minimum is 4 characters after trimming, so "abcd" passes and "abc" fails.
     */
    private boolean checkLength(String ans) {
        return (ans.length() >= 4);
    }


    /**
     * Builds answerJson with each question code, as a string, mapped to its answer. Submit passes
     * exactly one entry, so question_id and answer also carry that entry; with more entries they
     * would keep the last key visited. Example: {12: "Paris"} gives answerJson {"12":"Paris"},
     * question_id "12" and answer "Paris".
     */
    private void saveAnswer(final String phpPath) {
        Set<Integer> quesKey = quesAnsMap.keySet();
        String answer = "";
        int question_id = 0;
        JSONObject jsonAns;
        try {
            jsonAns = new JSONObject();
            for (Integer k : quesKey) {
                question_id = k;
                answer = quesAnsMap.get(k);
                jsonAns.put(String.valueOf(question_id), answer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, an empty object is sent while question_id and answer
            // keep whatever the loop had reached.
            jsonAns = new JSONObject();
        }

        // Final copies let the anonymous request class read these values when Volley calls
        // getParams.
        final JSONObject finalJsonAnswer = jsonAns;
        final int question_id_final = question_id;
        final String finalAnswer = answer;
        final ProgressDialog dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        final String requestURL = CommanVar.connectionIP + CommanVar.phpMainPath + phpPath;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(String response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (CommanVar.debugFlag) {
                    System.out.println(requestURL + "volley answerresponce:" + response);

                }

                if (ErrorHandler.checkResponseError(response, activity, "")) {
                    return;
                }
                if (!response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String check = jsonObject.getString("response");

                        // On success the screen is replaced by NavigationActivity, and finish
                        // removes it from the back stack; any other response leaves the screen
                        // open with no message.
                        if (check.equals("SUCCESS")) {
                            Intent questioneryIntent = new Intent(ActivityQuestionnaires.this, NavigationActivity.class);
                            startActivity(questioneryIntent);
                            finish();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (activity != null) {
                    if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                        Toast.makeText(activity, activity.getString(R.string.error_networkTimeout), Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(activity, activity.getString(R.string.error_AuthFailureError), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ServerError), Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(activity, activity.getString(R.string.error_NetworkError), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(activity, activity.getString(R.string.error_ParseError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Unlike getQuestions, this starts from an empty map, so the common parameters are
                // not sent.
                Map<String, String> params = new HashMap<>();

                // When value is neither "insert" nor "update", no "phase" parameter is sent.
                if (value.equals("insert")) {
                    params.put("phase", "setanswers");
                } else if (value.equals("update")) {
                    params.put("phase", "updateanswers");
                }

                params.put("answerJson", finalJsonAnswer.toString());
                params.put("question_id", String.valueOf(question_id_final));
                params.put("answer", finalAnswer);
                // "action", "status" and the mobile number are sent with every answer.
                params.put("action", "MULTI");
                params.put("mobileno", CommanVar.mobileNumber);
                params.put("status", "1");
                if (CommanVar.debugFlag) {
                    System.out.println("volley Answerparam:" + params);
                }

                return params;
            }
        };

        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }
}
