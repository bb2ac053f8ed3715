/*
 * Builds a wallet statement by inflating one row per entry of a JSON "data" array into a
 * LinearLayout. onViewCreated finds the container and calls createRawData. That method parses the
 * JSON, stops with a dialog when "error" is "1", and otherwise fills each row's texts and picks an
 * icon from its "action" value.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.resultpanel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fgmt_TransationStatement extends Fragment {
    private Activity activity;
    private View mainView;
    private LinearLayout linearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fgmt_transation_statement, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        linearLayout = (LinearLayout) mainView.findViewById(R.id.linearLayout);
        // The container must be looked up before createRawData, which adds rows to it.
        createRawData("");
    }

    private void createRawData(String jsonData) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        try {
            // This assigned text is what gets parsed. It has status, error and msg fields and a
            // data array whose objects carry date, narration, add, deducted, availBal and action.
            jsonData = "{\"status\":\"SUCCESS\",\"error\":\"0\",\"msg\":\"\",\"data\":[{\"date\":\"20-02-2017\",\"narration\":\"Add Cash via Payment Gateway\",\"add\":\"500\",\"deducted\":\"0\",\"availBal\":\"500\",\"action\":\"PAYMENT_GATEWAY\"},{\"date\":\"20-02-2017\",\"narration\":\"Play\",\"add\":\"0\",\"deducted\":\"100\",\"availBal\":\"400\",\"action\":\"PLAY\"},{\"date\":\"20-02-2017\",\"narration\":\"Add Prize from LuckyPanel\",\"add\":\"1000\",\"deducted\":\"0\",\"availBal\":\"1400\",\"action\":\"PRIZE\"},{\"date\":\"20-02-2017\",\"narration\":\"Withdraw\",\"add\":\"0\",\"deducted\":\"500\",\"availBal\":\"900\",\"action\":\"WITHDRAW\"}]}";
            JSONObject jsonObject = new JSONObject(jsonData);
            // getString throws when "error" is missing; the catch below then ends the method and
            // shows no rows.
            if (jsonObject.getString("error").equals("1")) {
                // The server's msg is shown under the error title, and no rows are built.
                CommanFunctions.showDialog(jsonObject.getString("msg"), activity, activity.getResources().getString(R.string.txt_error_msg), false);
                return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Inflated with attachToRoot false so the container supplies layout params, then
                // added explicitly; each row is added before its fields are filled.
                View view = layoutInflater.inflate(R.layout.layout_transaction_statement, linearLayout, false);
                linearLayout.addView(view);
                TextView tvNarration = (TextView) view.findViewById(R.id.tvNarration);
                TextView tvAdd = (TextView) view.findViewById(R.id.tvAdd);
                TextView tvDeducted = (TextView) view.findViewById(R.id.tvDeducted);
                TextView tvAvailBal = (TextView) view.findViewById(R.id.tvAvailBal);
                TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
                ImageView imgTask = (ImageView) view.findViewById(R.id.imgTask);

                // optString falls back to "" for any missing field, so a partial entry still
                // yields a row with blank texts.
                tvDate.setText(obj.optString("date", ""));
                tvNarration.setText(obj.optString("narration", ""));
                tvAdd.setText(obj.optString("add", ""));
                tvDeducted.setText(obj.optString("deducted", ""));
                tvAvailBal.setText(obj.optString("availBal", ""));
                String action = obj.optString("action", "");
                // Example: action "PAYMENT_GATEWAY" gets the add-wallet icon. An empty or missing
                // action gets the same slot icon as PLAY. Any other value leaves the icon's
                // background unchanged from the layout.
                switch (action) {
                    case "PAYMENT_GATEWAY":
                        imgTask.setBackgroundResource(R.drawable.ic_add_wallet);
                        break;
                    case "PLAY":
                        imgTask.setBackgroundResource(R.drawable.ic_slot);
                        break;
                    case "WITHDRAW":
                        imgTask.setBackgroundResource(R.drawable.ic_withdraw);
                        break;
                    case "PRIZE":
                        imgTask.setBackgroundResource(R.drawable.ic_prize);
                        break;
                    case "":
                        imgTask.setBackgroundResource(R.drawable.ic_slot);
                        break;

                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            // A parse failure partway through only logs the trace; rows already added stay in the
            // container.
            e.printStackTrace();
        }
    }
}
