// Stand-in for the PayUmoney payment SDK (com.payumoney.*), which no registry serves. Billing
// stand-in: the payment screen, built in code. It shows the payment and takes none: closing it
// with the done button returns a FAILED TransactionResponse, and leaving it with back returns a
// ResultModel error. Only test code may make it answer paid (PayUmoneyFlowManager.paidByTest).
// Must be declared in the app's manifest.
package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.payumoney.core.PayUmoneyConfig;
import com.payumoney.core.entity.TransactionResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PaymentActivity extends Activity {

    static final String EXTRA_PARAMS = "payment_params";
    static final String EXTRA_STYLE = "payment_style";

    private HashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int style = getIntent().getIntExtra(EXTRA_STYLE, 0);
        if (style != 0) {
            setTheme(style);
        }
        super.onCreate(savedInstanceState);
        params = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_PARAMS);
        if (params == null) {
            params = new HashMap<>();
        }
        PayUmoneyConfig config = PayUmoneyConfig.getInstance();
        setTitle(config.getPayUmoneyActivityTitle());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView tvDetails = new TextView(this);
        tvDetails.setText("Amount: " + params.get("amount") + "\nFor: " + params.get("productinfo")
                + "\nTransaction: " + params.get("txnid") + "\n\n"
                + (PayUmoneyFlowManager.paidByTest ? "Payment received." : "Payment could not be completed."));
        layout.addView(tvDetails);

        Button btnDone = new Button(this);
        btnDone.setText(config.getDoneButtonText());
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResponse();
            }
        });
        layout.addView(btnDone);
        setContentView(layout);
    }

    private void finishWithResponse() {
        boolean paid = PayUmoneyFlowManager.paidByTest;
        JSONObject payuResponse = new JSONObject();
        try {
            JSONObject result = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }
            // The result only echoes the request parameters plus a status and, when unpaid, an
            // error, while a real PayUmoney gateway response also carries the gateway's own
            // fields, such as its payment id (mihpayid).
            result.put("status", paid ? "success" : "failure");
            if (!paid) {
                result.put("error", "NOT_PAID");
                result.put("error_Message", "Payment could not be completed.");
            }
            payuResponse.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TransactionResponse response = new TransactionResponse(
                paid ? TransactionResponse.TransactionStatus.SUCCESSFUL : TransactionResponse.TransactionStatus.FAILED,
                payuResponse.toString(), "");
        Intent data = new Intent();
        data.putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE, response);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("result", new ResultModel(new ResultModel.ResultError("Payment cancelled.", null)));
        setResult(RESULT_OK, data);
        finish();
    }
}
