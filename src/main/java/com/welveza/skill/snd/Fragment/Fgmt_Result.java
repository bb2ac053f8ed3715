/*
 * Result menu screen with two buttons. One replaces the host's content_navigation container with
 * Fgmt_PreviousResultView, and the other starts ActivityResultChart. The header title is set to
 * the result label on each resume, and the header logo is hidden.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.content.Intent;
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

import com.welveza.skill.snd.resultpanel.ActivityResultChart;
import com.welveza.skill.snd.resultpanel.R;

public class Fgmt_Result extends Fragment {

    private View mainView;
    private Button btn_game_alert, btn_result_chart;
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_fgmt__result, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity=getActivity();
        // Both buttons are looked up in this fragment's own layout.
        btn_game_alert = (Button) mainView.findViewById(R.id.btn_game_alert);
        btn_result_chart = (Button) mainView.findViewById(R.id.btn_result_chart);

        btn_game_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the host to AppCompatActivity, so the fragment must sit in one. The
                // replace is not added to the back stack, so Back does not return to this screen.
                FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                Fgmt_PreviousResultView fgmt_previousResultView=new Fgmt_PreviousResultView();
                fragmentManager.beginTransaction().replace(R.id.content_navigation, fgmt_previousResultView).commit();
            }
        });

        btn_result_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened as a separate activity, leaving this fragment in place underneath.
                Intent mypIntebt = new Intent(activity, ActivityResultChart.class);
                activity.startActivity(mypIntebt);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title and logo views belong to the host activity, so they are found and updated
        // again on every resume to show this screen's label.
        TextView tv_OptionTitle = (TextView) getActivity().findViewById(R.id.tv_OptionTitle);
        tv_OptionTitle.setText(getResources().getString(R.string.txt_menu_result));
        tv_OptionTitle.setVisibility(View.VISIBLE);
        ImageView img_logo_name = (ImageView) activity.findViewById(R.id.img_logo_name);
        img_logo_name.setVisibility(View.GONE);

    }
}
