/*
 * Lets a logged-in user change their password. On submit, checkData validates the three form
 * fields in a fixed order and reports only the first rule that fails. If all checks pass, the
 * SendPassword task posts SHA-256 hashes of the old and new passwords to the server on a
 * background thread. When the server replies "success", the app returns to LoginCombineActivity
 * and the current activity finishes. checkData stores the entered passwords in instance fields,
 * and getResult later reads them, so validation must run before the task executes.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Connection.HttpConnection;
import com.welveza.skill.snd.resultpanel.LoginCombineActivity;
import com.welveza.skill.snd.resultpanel.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fgmt_ChangePassword extends Fragment {
    /**
     * The inflated root is kept so onActivityCreated and checkData can find child views within
     * this fragment.
     */
    private View view = null;
    private Activity activity;
    private EditText old_pass, new_pass, confirm_pass;
    /**
     * Written on the UI thread by checkData and read on the background thread by getResult.
     */
    private String oldpass, newpass, confirmpass;
    private Button btn_submit;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.change_password, container, false);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        btn_submit = (Button) view.findViewById(R.id.btn_result_submit);
        btn_submit.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (checkData()) {
                    // A new task starts on each click that passes validation.
                    new SendPassword().execute();
                }
            }
        });
    }

    /**
     * Checking data
     */
    private boolean checkData() {
        old_pass = (EditText) view.findViewById(R.id.old_password);
        new_pass = (EditText) view.findViewById(R.id.new_password);
        confirm_pass = (EditText) view.findViewById(R.id.confirm_new_password);
        oldpass = old_pass.getText().toString();
        newpass = new_pass.getText().toString();
        confirmpass = confirm_pass.getText().toString();
        // The checks run in this order: empty fields first, then the old password against
        // CommanVar.password held in memory, then length, allowed characters, and finally whether
        // the two new entries match.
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
        } else if (!oldpass.equals(CommanVar.password)) {
            old_pass.setError(getResources().getString(R.string.txt_invalid_current_password));
            Toast.makeText(activity, getResources().getString(R.string.txt_invalid_current_password), Toast.LENGTH_SHORT).show();
            return false;
        } else if (newpass.length() < 5) {
            new_pass.setError(getResources().getString(R.string.txt_password_short));
            Toast.makeText(activity, getResources().getString(R.string.txt_password_short), Toast.LENGTH_SHORT).show();
            return false;
        } else if (validatePassword(newpass) == false) {
            new_pass.setError(getResources().getString(R.string.txt_invalid_password));
            Toast.makeText(activity, getResources().getString(R.string.txt_invalid_password), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!newpass.equals(confirmpass)) {
            // A mismatch is flagged on the new-password field, not on the confirm field.
            new_pass.setError(getResources().getString(R.string.txt_password_mismatch));
            Toast.makeText(activity, getResources().getString(R.string.txt_password_mismatch), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * this boolean is for validate password
     */
    private boolean validatePassword(String password) {
        // Returns true only when every character is an ASCII letter or digit, for example "abc12"
        // is valid and "abc_12" is not. The pattern also accepts an empty string, but checkData
        // has already rejected empty input.
        boolean isValid = false;

        // Password may contain only letters and digits
        String expression = "^[a-zA-Z0-9]*$";

        CharSequence inputStr = password;

        Pattern pattern = Pattern.compile(expression,
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Post Data to Server
     */
    private class SendPassword extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            // This triggers onProgressUpdate on the UI thread, which does nothing.
            publishProgress();
            return getResult();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The shared static message is reset before each response is examined.
                ErrorHandler.errorMsg = "";
                // An empty result is also what getResult returns when the request throws.
                if (result == null || result.equals("")) {
                    Toast.makeText(activity, "Password change failed, please try again", Toast.LENGTH_LONG).show();
                } else if (!ErrorHandler.checkResponseError(result)) {
                    // When checkResponseError returns false, the raw response text is shown to the
                    // user.
                    Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
                } else {
                    // Only a case-insensitive "success" navigates away, and any other accepted
                    // response shows nothing.
                    if (result.equalsIgnoreCase("success")) {
                        Toast.makeText(activity, result + " Password Changed Successfully", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(activity, LoginCombineActivity.class);
                        // CLEAR_TOP removes activities above an existing LoginCombineActivity, and
                        // finishing this activity ensures it is not left behind.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                // Exceptions during UI handling are printed and swallowed, so the user sees no
                // further message.
                e.printStackTrace();
            }
        }

        protected String getResult() {
            String responseValue = "";
            HttpConnection httpCon = null;
            String jnistring="";
            try {
                // The SHA-256 of the new password, the SHA-256 of the old one and the login name
                // are concatenated in that order, then passed through JNIClass.runJni, and the
                // result is sent as param51.
                jnistring=CommanFunctions.getSHA256(newpass)+CommanFunctions.getSHA256(oldpass)+CommanVar.loginName;
                jnistring= JNIClass.runJni(jnistring);
                httpCon = new HttpConnection(activity);
                // The body carries the same two hashes and the login name as form fields, joined
                // without URL encoding.
                String postData = "newpass=" + CommanFunctions.getSHA256(newpass) + "&oldpass=" + CommanFunctions.getSHA256(oldpass)
                        + "&param6=" + CommanVar.loginName + "&param51=" + jnistring;

                responseValue = httpCon.OpenHttpConnection(CommanVar.connectionIP + CommanVar.phpMainPath + "rpos_changepwd.php", postData);

            } catch (Exception e) {
                // On any exception responseValue stays "", which onPostExecute reports as a failed
                // change.
                e.printStackTrace();
            }

            return responseValue;
        }
    }
}
