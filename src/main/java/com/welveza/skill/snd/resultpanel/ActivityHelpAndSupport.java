/*
 * Help and support menu whose four buttons all route through one onClick. FAQ opens an in-app web
 * view at a URL carrying app version and mobile number; support system opens only when a
 * connection is available; service request encodes the common parameters plus action GET_REPORT
 * through JWT.JWTEncode and hands the result, URL and title to WebViewVolleyRequestActivity; back
 * finishes the screen.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Connection.ConnectionDetector;

import java.util.HashMap;
import java.util.Map;

public class ActivityHelpAndSupport extends AppCompatActivity implements View.OnClickListener{

    private Toolbar mToolbar;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_support);
        activity = this;
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        Button btn_faq = findViewById(R.id.btn_faq);
        Button btn_support_system = findViewById(R.id.btn_support_system);
        Button btn_server_request = findViewById(R.id.btn_service_request);
        Button btn_back = findViewById(R.id.btn_back);
        btn_faq.setOnClickListener(this);
        btn_support_system.setOnClickListener(this);
        btn_server_request.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_faq:
                // Built from shared connection settings with version name, version code and mobile
                // number as query parameters; ActivityWebview receives it as url alongside title.
                String faqUrl = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/faq.php?appversion=" + CommanVar.appVersionName + "&appversioncode=" + CommanVar.appVersionCode + "&mobileno=" + CommanVar.mobileNumber;
                Intent intent = new Intent(activity, ActivityWebview.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "Help & Faq ");
                bundle.putString("url", faqUrl);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.btn_support_system:

                // Connectivity is checked only on this path; the FAQ and report paths start their
                // activities without it.
                ConnectionDetector cd = new ConnectionDetector(activity);
                if (!cd.isConnectingToInternet()) {
                    CommanFunctions.showDialog("Please check internet connectivity", activity, "Message", false);
                    return;
                }
                Intent supportIntent = new Intent(activity, ActivitySupportSystem.class);
                startActivity(supportIntent);
                break;

            case R.id.btn_service_request:

                // A copy, so adding action leaves the shared common parameters unchanged.
                Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
                params.put("action", "GET_REPORT");

                if (CommanVar.debugFlag) {
                    System.out.println("Customer Complaint Report params :" + params.toString());
                }
                // JWTEncode takes a HashMap<String, Object>, so the string parameters are copied
                // entry by entry into an Object-valued map.
                HashMap<String, Object> map = new HashMap<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    map.put(entry.getKey(), entry.getValue());
                }
                String encodeJWTParams = JWT.JWTEncode(map);
                Bundle reportBundle = new Bundle();
                reportBundle.putString("title", "Service Request Report");
                reportBundle.putString("url", CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder+ "/CustomerProblemHandler.php");
                // The report activity receives the encoded parameters, target URL and title
                // through this bundle.
                reportBundle.putString("jwtParams", encodeJWTParams);
                Intent reportIntent = new Intent(activity, WebViewVolleyRequestActivity.class);
                reportIntent.putExtras(reportBundle);
                startActivity(reportIntent);
                break;

            case R.id.btn_back:
                finish();
                break;

                default:
                    break;
        }
    }
}
