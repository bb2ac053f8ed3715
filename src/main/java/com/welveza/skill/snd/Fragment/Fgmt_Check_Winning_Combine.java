/*
 * Entry screen for checking winnings with two routes: the transaction-number button swaps the
 * fragment in R.id.content_navigation for a new Fgmt_CheckWinning, and the scan button asks
 * NavigationActivity for camera permission. The host is cast to both AppCompatActivity and
 * NavigationActivity, so it must be both. onResume sets the shared title TextView to the
 * check-winning menu text and hides the logo image in the activity layout.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.R;

public class Fgmt_Check_Winning_Combine extends Fragment {

    private View mainView;
    private Activity activity;
    private Button btn_scan,btn_tarnsNo;

    public Fgmt_Check_Winning_Combine() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_check_winning_combine, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is assigned here, before onResume, which uses it to find the logo.
        activity=getActivity();
        btn_scan = (Button) mainView.findViewById(R.id.btn_scan);
        btn_tarnsNo = (Button) mainView.findViewById(R.id.btn_tarnsNo);
        btn_tarnsNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = ((AppCompatActivity)activity).getSupportFragmentManager();
                Fgmt_CheckWinning chck_frgmnt = new Fgmt_CheckWinning();
                // replace removes whatever fragment the container holds, including this one;
                // without addToBackStack, Back does not return here.
                fm.beginTransaction().replace(R.id.content_navigation, chck_frgmnt).commit();
            }
        });

        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationActivity)activity).requestPermissionCameraOnScan();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        TextView tv = (TextView) getActivity().findViewById(R.id.tv_OptionTitle);
        tv.setText(getResources().getString(R.string.txt_menu_chkwinning));
        tv.setVisibility(View.VISIBLE);
        ((ImageView) activity.findViewById(R.id.img_logo_name)).setVisibility(View.GONE);
    }
}
