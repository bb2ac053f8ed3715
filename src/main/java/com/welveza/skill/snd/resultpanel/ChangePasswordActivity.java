/*
 * Lets a user change their password: the submit button runs checkData on the three text fields,
 * and the SendPassword task starts only when every check passes. That task reads the newpass and
 * oldpass fields that checkData filled on the UI thread. It posts their SHA-256 digests, the
 * mobile number and a param51 value from JNIClass.runJni to rpos_changepwd.php. onPostExecute
 * turns the reply into a toast; a reply of success closes the screen with result code 201, while
 * the back button closes it with no result set.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Connection.HttpConnection;

public class ChangePasswordActivity extends AppCompatActivity {


    private Activity activity;
    private TextView tv_title;
    private Button btn_back, btn_submit;
    private Toolbar toolbar;
    private EditText old_pass, new_pass, confirm_pass;
    /**
     * Filled by checkData just before SendPassword starts and then read by getResult on the
     * background thread, so the request carries exactly the values that passed validation.
     */
    private String oldpass, newpass, confirmpass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        activity = this;
        btn_submit = (Button) findViewById(R.id.btn_result_submit);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back = (Button) findViewById(R.id.btn_back);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        tv_title.setText(getResources().getString(R.string.menu_optionChangePassword));
        setSupportActionBar(toolbar);
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkData()) {
                    new SendPassword().execute();
                }
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks in a fixed order and stops at the first failure, marking that field and showing a
     * toast: empty current, empty new, empty confirm, new shorter than 5, new with a
     * non-alphanumeric character, then new differing from confirm. For example, new "abc" with
     * confirm "abd" fails on length before the mismatch is reached.
     */
    private boolean checkData() {
        old_pass = (EditText) findViewById(R.id.old_password);
        new_pass = (EditText) findViewById(R.id.new_password);
        confirm_pass = (EditText) findViewById(R.id.confirm_new_password);

        oldpass = old_pass.getText().toString();
        newpass = new_pass.getText().toString();
        confirmpass = confirm_pass.getText().toString();


        if (oldpass.equals("")) {
            old_pass.setError(getResources().getString(R.string.txt_current_password));
            Toast.makeText(activity, getResources().getString(R.string.txt_current_password), Toast.LENGTH_SHORT).show();
            return false;
        } else if (newpass.equals("")) {
            new_pass.setError(getResources().getString(R.string.txt_new_password));
            Toast.makeText(activity, getResources().getString(R.string.txt_new_password), Toast.LENGTH_SHORT).show();
            return false;
        } else if (confirmpass.equals("")) {
            confirm_pass.setError(getResources().getString(R.string.txt_confirm_password));
            Toast.makeText(activity, getResources().getString(R.string.txt_confirm_password), Toast.LENGTH_SHORT).show();
            return false;
        } else if (newpass.length() < 5) {
            new_pass.setError(getResources().getString(R.string.txt_password_short));
            Toast.makeText(activity, getResources().getString(R.string.txt_password_short), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (!validatePassword(newpass)) {
                new_pass.setError(getResources().getString(R.string.txt_invalid_password));
                Toast.makeText(activity, getResources().getString(R.string.txt_invalid_password), Toast.LENGTH_SHORT).show();
                return false;
            }
            // The mismatch error is put on the new-password field, not on the confirm field.
            if (!newpass.equals(confirmpass)) {
                new_pass.setError(getResources().getString(R.string.txt_password_mismatch));
                Toast.makeText(activity, getResources().getString(R.string.txt_password_mismatch), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }
    }


    /**
     * Returns false at the first character outside ASCII A–Z (65–90), a–z (97–122) or 0–9 (48–57);
     * "pass12" passes, while "pass_12" stops at '_' (95). An empty string returns true, a case
     * checkData rules out by testing for empty input first.
     */
    private boolean validatePassword(String password) {
        boolean result = true;

        char[] characters = password.toCharArray();
        for (int i = 0; i < characters.length; i++) {
            if ((characters[i] >= 65 && characters[i] <= 90) ||
                    (characters[i] >= 97 && characters[i] <= 122) ||
                    (characters[i] >= 48 && characters[i] <= 57)
                    ) {
                result = true;
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    private class SendPassword extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            publishProgress();
            return getResult();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Clears the shared static message before checkResponseError runs on this reply.
                ErrorHandler.errorMsg="";
                // A null or empty reply is what getResult returns when building or sending the
                // request throws.
                if (result == null || result.equals("")) {
                    Toast.makeText(activity, "Password change failed, please try again", Toast.LENGTH_LONG).show();
                } else if (!ErrorHandler.checkResponseError(result)) {
                    Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
                } else {

                    // Only a reply equal to success, ignoring case, reports code 201 to the caller
                    // and finishes; a different reply that passes the check shows nothing.
                    if (result.equalsIgnoreCase("success")) {
                        Toast.makeText(activity, result + " Password Changed Successfully", Toast.LENGTH_LONG).show();
                        setResult(201);
                        ChangePasswordActivity.this.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        protected String getResult() {
            String response = "", post_data = "", param51 = "";
            try {

                // param51 is computed over the same two digests, new first, followed by the mobile
                // number, matching the order of the posted fields.
                param51 = JNIClass.runJni(CommanFunctions.getSHA256(newpass) + CommanFunctions.getSHA256(oldpass) + CommanVar.mobileNumber);
                HttpConnection httpConnection = new HttpConnection(activity);
                post_data = "newpass=" + CommanFunctions.getSHA256(newpass) + "&oldpass="+ CommanFunctions.getSHA256(oldpass)+"&param6=" + CommanVar.mobileNumber
                         + "&param51=" + param51 + "&checkRequest=loginCombine";

                // If any exception is thrown, the empty string is returned, and onPostExecute
                // reports the failure.
                response = httpConnection.OpenHttpConnection(CommanVar.connectionIP + CommanVar.phpMainPath + "rpos_changepwd.php", post_data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }


}
