/*
 * Feedback screen with three ways to respond. The mail icon opens a chooser for an e-mail draft to
 * the support address. Thumbs-up opens the app's store listing, falling back to its web listing.
 * Thumbs-down opens a dialog whose comment is posted by carryRequest once it is longer than five
 * characters and the device is online. Posts share one lazily created Volley queue that onDestroy
 * stops and clears, and the listeners and callbacks use the activity captured in onCreateView.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.resultpanel.R;

import java.util.HashMap;
import java.util.Map;

public class  Fgmt_feedback extends Fragment implements View.OnClickListener{


    /**
     * Set just before the comment dialog opens and read by its submit handler, which passes it to
     * carryRequest.
     */
    String selection="";
    Activity activity;

    private View mainView;
    ImageView icon_thumbsup;
    ImageView icon_thumbsdown;

    private TextView tv_OptionTitle;

    private RequestQueue requestQueue;


    /**
     * Cleared in onDetach; onButtonPressed forwards only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    public Fgmt_feedback() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


         activity =getActivity();


        mainView= inflater.inflate(R.layout.fragment_fgmt_feedback,container,false);

        icon_thumbsup=(ImageView) mainView.findViewById(R.id.icon_thumbsup);
        icon_thumbsdown=(ImageView) mainView.findViewById(R.id.icon_thumbsdown);


        // These views are looked up in the activity, so the activity layout must already contain
        // tv_OptionTitle and img_logo_name when this fragment's view is created.
        tv_OptionTitle = activity.findViewById(R.id.tv_OptionTitle);
        tv_OptionTitle.setVisibility(View.VISIBLE);
        ((ImageView) activity.findViewById(R.id.img_logo_name)).setVisibility(View.GONE);



        // Opens an e-mail client to send feedback
        ((ImageView)mainView.findViewById(R.id.tv_mailme)).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                String recipient = "support@company.example";
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
                email.putExtra(Intent.EXTRA_SUBJECT, "Feedback about the Application");
                email.putExtra(Intent.EXTRA_TEXT, "Hi,");
                // The message/rfc822 type narrows the chooser to apps that handle e-mail.
                email.setType("message/rfc822");

                startActivity(Intent.createChooser(email, "Choose an Email client :"));

            }
        });
        icon_thumbsdown.setOnClickListener(this);
        icon_thumbsup.setOnClickListener(this);
        return mainView;
    }



    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Stopping the shared queue halts its dispatching, and clearing the field keeps a stopped
     * queue from being reused.
     */
    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }


    @Override
    public void onClick(final View v) {

        if(v.getId() == R.id.icon_thumbsup){

            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent openAppStore = new Intent(Intent.ACTION_VIEW,uri);
            // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it in a separate task.
            openAppStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(openAppStore);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }

        }
        else if (v.getId()==R.id.icon_thumbsdown)
        {
            final Dialog feedbackDialog = new Dialog(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            final View view = inflater.inflate(R.layout.custom_alert_feedback, null);
            // The transparent window background lets the dialog layout's own shape show.
            // requestWindowFeature must be called before setContentView, so the title is removed
            // first.
            feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            feedbackDialog.setContentView(view);
            feedbackDialog.show();

            // This branch only runs for the thumbs-down icon, so selection is set to "N" here.
            if(v.getId()==R.id.icon_thumbsup){
             selection="Y";
            }
            else{
            selection="N";
            }


            Button btn_submit=(Button) view.findViewById(R.id.btn_submit);

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EditText editText = view.findViewById(R.id.et_comment);
                    String comment = editText.getText().toString();

                    // The trimmed comment needs at least six characters: "  great " trims to five
                    // and is rejected, while "thanks!" has seven and is accepted. A rejected
                    // comment leaves the dialog open for another try.
                    if (comment != null && comment.trim().length() <= 5) {
                        editText.requestFocus();
                        CommanFunctions.showDialog("Feedback should be greater than 5 characters.", activity, getString(R.string.txt_notification), false);
                        return;
                    }
                    // The connectivity check comes before dismissing, so an offline user keeps the
                    // dialog and the typed comment.
                    if (noConnection()) return;
                    feedbackDialog.dismiss();
                    carryRequest(selection,comment);
                }
            });

        }
    }




    /**
     * Posts the feedback as form fields. The thank-you toast shows for any response body; errors
     * are printed and reported to the user with a toast.
     */
    public void carryRequest(final String selection, final String comment)
    {

        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/feedback.php";

        if(CommanVar.debugFlag){
            System.out.println("Volley url "+url);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(CommanVar.debugFlag){
                    System.out.println("Volley Response: "+response);
                }

                Toast.makeText(activity,"Thank you very much for submitting your feedback",Toast.LENGTH_LONG).show();}
        },
                new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {

                System.out.println("Volley error"+error);
                Toast.makeText(activity,"Feedback could not be sent. Please try again.",Toast.LENGTH_LONG).show();
            }

        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Sent as form fields of the POST body. selection and comment come from the final
                // arguments captured when the request was built.
                Map<String, String> params = new HashMap<String, String>();
                params.put("feedbackby", CommanVar.mobileNumber);
                params.put("selection", selection);
                params.put("comments", comment);
                params.put("appversioncode", CommanVar.appVersionCode);
                params.put("appversionname", CommanVar.appVersionName);

                return params;
            }

        };

        // One request queue is shared by all submits and stopped when the fragment is destroyed.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        requestQueue.add(stringRequest);



    }



    /**
     * Shows the offline dialog and returns true when there is no connection, so the caller stops
     * before sending.
     */
    private boolean noConnection() {
        if (!ConnectivityReceiver.isConnected()) {

            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.", activity, "Network Connectivity", false);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title and logo belong to the host activity, so they are reset on each resume.
        tv_OptionTitle.setText(getResources().getString(R.string.menu_optionFeedback));
        tv_OptionTitle.setVisibility(View.VISIBLE);
        ((ImageView) activity.findViewById(R.id.img_logo_name)).setVisibility(View.GONE);
    }
    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
