/*
 * Menu screen whose five buttons open other activities: the winning check, mobile registration,
 * transaction list, winner club page and claim form. The state they share lives in CommanVar.
 * onResume sets loginType to "ONLINE_WALLET" and rebuilds the application path and common
 * parameters through NavigationActivity, while the first three buttons clear loginType and rebuild
 * those values before launching. The winner club and claim buttons keep the values set in
 * onResume. Each click first checks connectivity.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.resultpanel.ActivityMobileRegistration;
import com.welveza.skill.snd.resultpanel.ActivityTransactionsDetails;
import com.welveza.skill.snd.resultpanel.ActivityWebview;
import com.welveza.skill.snd.resultpanel.CheckWinningActivity;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.resultpanel.WinnerClubActivity;

import java.util.HashMap;

public class AdminFragment extends Fragment implements View.OnClickListener {
    private View mainView;
    private Activity activity;
    /**
     * Found in onActivityCreated; all five buttons share this fragment as click listener and are
     * told apart by view id.
     */
    private Button btnCheckWinnig, btnSubscribeForResult, btnViewTransactions, btnClaimProcess, btnWinnerClub;

    public AdminFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.layout_fragment_admin, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set here rather than in onCreate; onClick and onResume both use it and both run after
        // this callback.
        activity = getActivity();

        btnCheckWinnig = (Button) mainView.findViewById(R.id.btnCheckWinnig);
        btnSubscribeForResult = (Button) mainView.findViewById(R.id.btnSubscribeForResult);
        btnViewTransactions = (Button) mainView.findViewById(R.id.btnViewTransactions);
        btnClaimProcess = (Button) mainView.findViewById(R.id.btnClaimProcess);
        btnWinnerClub = (Button) mainView.findViewById(R.id.btnWinnerClub);

        btnCheckWinnig.setOnClickListener(this);
        btnSubscribeForResult.setOnClickListener(this);
        btnViewTransactions.setOnClickListener(this);
        btnClaimProcess.setOnClickListener(this);
        btnWinnerClub.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When offline, a dialog is shown and nothing else changes, not even loginType.
        if (noConnection()) return;

        Intent intent;
        Bundle bundle;

        switch (v.getId()) {
            case R.id.btnCheckWinnig:
                // loginType is cleared before the path and parameters are rebuilt, so the launched
                // screen starts with the empty login type; onResume restores "ONLINE_WALLET" when
                // the user comes back. The next two branches repeat the same three steps.
                CommanVar.loginType = "";
                NavigationActivity.setApplicationPath();
                NavigationActivity.setCommonParameters();

                intent = new Intent(activity, CheckWinningActivity.class);

                startActivity(intent);
                break;
            case R.id.btnSubscribeForResult:
                CommanVar.loginType = "";
                NavigationActivity.setApplicationPath();
                NavigationActivity.setCommonParameters();

                startActivity(new Intent(activity, ActivityMobileRegistration.class));
                break;
            case R.id.btnViewTransactions:
                CommanVar.loginType = "";
                NavigationActivity.setApplicationPath();
                NavigationActivity.setCommonParameters();

                intent = new Intent(activity, ActivityTransactionsDetails.class);
                activity.startActivity(intent);
                break;
            case R.id.btnWinnerClub:
                // Plain page URL with no parameters, passed with a title to WinnerClubActivity.
                String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/winners-club.php";

                intent = new Intent(activity, WinnerClubActivity.class);

                bundle = new Bundle();
                bundle.putString("title", activity.getResources().getString(R.string.txt_winner_club));
                bundle.putString("url", url);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                break;
            case R.id.btnClaimProcess:
                HashMap<String, String> paramList;
                // Copy of the common parameters, so adding SHOW_FORM leaves the shared map
                // unchanged.
                paramList = new HashMap(CommanVar.commonParameters);
                paramList.put("action", "SHOW_FORM");

                // JWTEncode takes a String-to-Object map, so the entries are copied over one by
                // one with their keys turned into strings.
                HashMap<String, Object> hashMap = new HashMap<>();
                for (HashMap.Entry m : paramList.entrySet()) {
                    hashMap.put(m.getKey().toString(), m.getValue());
                }

                // The encoded token becomes the paramList query value of ClaimForm.php, and that
                // URL opens in ActivityWebview under the claim process title.
                String jwtKey = JWT.JWTEncode(hashMap);
                String jwtURLSend = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/ClaimForm.php?paramList=" + jwtKey;

                intent = new Intent(activity, ActivityWebview.class);

                bundle = new Bundle();
                bundle.putString("title", activity.getResources().getString(R.string.txt_claim_process));
                bundle.putString("url", jwtURLSend);
                intent.putExtras(bundle);

                activity.startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every return to this screen restores the ONLINE_WALLET login type and rebuilds the path
        // and parameters, undoing the empty login type set by the first three buttons.
        CommanVar.loginType = "ONLINE_WALLET";
        NavigationActivity.setApplicationPath();
        NavigationActivity.setCommonParameters();

        // The title and logo belong to the host activity's layout, so that layout must contain
        // tv_OptionTitle and img_logo_name, or a NullPointerException is thrown here.
        TextView title = (TextView) getActivity().findViewById(R.id.tv_OptionTitle);
        title.setText(getResources().getString(R.string.txt_menu_admin));
        title.setVisibility(View.VISIBLE);

        ImageView logo = (ImageView) activity.findViewById(R.id.img_logo_name);
        logo.setVisibility(View.GONE);
    }

    /**
     * Returns true after showing a network dialog when ConnectivityReceiver reports no connection;
     * onClick stops on true.
     */
    private boolean noConnection() {
        if (!ConnectivityReceiver.isConnected()) {
            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.", activity, "Network Connectivity", false);
            return true;
        }

        return false;
    }
}
