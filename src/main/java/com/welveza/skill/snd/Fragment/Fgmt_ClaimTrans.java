/*
 * Lists a retailer's winning transactions that can be claimed and lets the user send a claim
 * request with one button. onActivityCreated binds views and runs getTransDetails in "view" mode;
 * the button runs it again in "claim" mode and disables itself. The task posts the retailer and
 * customer codes to claimTransactionView.php on a background thread, parses the returned JSON
 * array into the static CustomListViewArr, sets a new adapter and sums the pwtamt values into pwt.
 * In claim mode that sum is subtracted from CommanVar.currentbal. onAttach requires a MainActivity
 * host and reports section 7 to it.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JNIClass;
import com.welveza.skill.snd.Connection.HttpConnection;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.ClaimTransListModel;
import com.welveza.skill.snd.util.CustmClaimTrnsAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fgmt_ClaimTrans extends Fragment implements OnClickListener {
    /**
     * Replaced on every response and handed to a new adapter each time.
     */
    public static ArrayList<ClaimTransListModel> CustomListViewArr;
    private Activity activity;
    private ListView listView;
    private CustmClaimTrnsAdapter adapter;
    private Button btnClaimTrans;
    View view = null;
    /**
     * "view" on the first load and "claim" after the button press; it is sent as the type
     * parameter and decides whether currentbal is reduced.
     */
    private String dataType = "";
    /**
     * Sum of pwtamt over the rows parsed from the latest response.
     */
    private int pwt = 0;
    public Fgmt_ClaimTrans() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_activity_claimtrans, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getViewsId();
        btnClaimTrans.setOnClickListener(this);
        dataType = "view";
        new getTransDetails().execute(activity);
    }


    private void getViewsId() {
        // Looked up through the activity rather than the fragment view, so this works only once
        // the fragment's view is attached, as it is in onActivityCreated; activegame values other
        // than 58 and 50 keep the layout's button text.
        listView = (ListView) activity.findViewById(R.id.list);
        btnClaimTrans = (Button) activity.findViewById(R.id.txt_heading);
        if (CommanVar.activegame == 58) {
            btnClaimTrans.setText("Claim Winning Ticket ( Online )");
        } else if (CommanVar.activegame == 50) {
            btnClaimTrans.setText("Claim Winning Ticket ( 6By50 )");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity) context).onSectionAttached(7);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_heading: {
                dataType = "claim";
                new getTransDetails().execute(activity);
                // The button is disabled and blanked here, and no code in this class enables it
                // again.
                btnClaimTrans.setEnabled(false);
                btnClaimTrans.setText("");
            }
            break;
            default:
                break;
        }
    }

    public class getTransDetails extends AsyncTask<Activity, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog, "Wait...\nClaiming in process");
        }

        @Override
        protected String doInBackground(Activity... arg0) {
            return getData();
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // An empty result from a failed connection also goes through ErrorHandler.
            if (ErrorHandler.checkResponseError(result,activity,"")) return;

            try {
                // Example: rows with pwtamt "100" and "50" give pwt 150; a non-integer such as
                // "12.5" throws NumberFormatException, leaving in the list only the rows parsed
                // before it.
                pwt = 0;
                CustomListViewArr = new ArrayList<ClaimTransListModel>();
                CustomListViewArr.clear();
                JSONArray ja = new JSONArray(result);
                int cnt = ja.length();
                for (int i = 0; i < cnt; i++) {
                    ClaimTransListModel clTrnsRecmodel = new ClaimTransListModel();
                    JSONObject jobj = ja.getJSONObject(i);
                    clTrnsRecmodel.setTransNo(jobj.getString("transno"));
                    clTrnsRecmodel.setSaleAmt(jobj.getString("saleamt"));
                    clTrnsRecmodel.setPwt(jobj.getString("pwtamt"));
                    pwt = pwt + Integer.parseInt(jobj.getString("pwtamt"));
                    clTrnsRecmodel.setDrawDate(jobj.getString("dateofsale"));
                    clTrnsRecmodel.setTransMsg(jobj.getString("notify"));
                    CustomListViewArr.add(clTrnsRecmodel);
                }
            } catch (JSONException e) {
                CommanFunctions.showDialog("Sorry! Invalid response data" + result + ".", activity, "Message", false);
                e.printStackTrace();
            } catch (NumberFormatException ne) {
                CommanFunctions.showDialog("Sorry! Invalid response data", activity, "Message", false);
                ne.printStackTrace();
            }

            // An empty list, including one where nothing parsed, shows the no-transaction message
            // but still gets an empty adapter.
            if (CustomListViewArr.size() <= 0) {
                btnClaimTrans.setText("");
                CommanFunctions.showDialog("No transaction to claim.", activity, "Claim Message", false);
            }
            adapter = new CustmClaimTrnsAdapter(CustomListViewArr, activity);
            listView.setAdapter(adapter);
            // The balance is reduced only in claim mode, by the pwt of this response.
            if (dataType == "claim") {
                CommanVar.currentbal = CommanVar.currentbal - pwt;
            }
        }

        /**
         * Runs on the background thread and builds a form-encoded body with type=dataType and
         * param51 from JNIClass.runJni over the retailer code plus customer code. The path is
         * CommanVar.phpNumGamePath unless activegame is 50, which takes it from the
         * masterGameHashMap "50" entry. Any exception is logged, and whatever result holds (the
         * empty string if the call did not complete) is returned.
         */
        protected String getData() {
            String gamepath = "";
            String urlStr = "";
            String result = new String();
            try {
                HttpConnection hConn = new HttpConnection(activity);
                String httpUrl = "param1=" + CommanVar.retailercode
                        + "&param2=" + CommanVar.customercode + "&type=" + dataType;
                gamepath = CommanVar.phpNumGamePath;
                if (CommanVar.activegame == 50) {
                    gamepath = CommanVar.masterGameHashMap.get("50").phpGamepath;
                }
                String param5Value=JNIClass.runJni(CommanVar.retailercode+CommanVar.customercode);
                System.out.println("Original:"+CommanVar.retailercode+CommanVar.customercode );
                httpUrl=httpUrl+"&param51="+param5Value;
                urlStr = CommanVar.connectionIP + gamepath + "/claimTransactionView.php";
                result = hConn.OpenHttpConnection(urlStr, httpUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

    }
}
