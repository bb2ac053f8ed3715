/*
 * Shows the about text with the running app version filled in; the text is written once in
 * onActivityCreated, after onCreateView has inflated the layout kept in mainVIew.
 */
package com.welveza.skill.snd.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.resultpanel.R;

public class Fgmt_aboutUs_UI extends Fragment {

    private View mainVIew;
    private TextView tv_VersionText;

    public Fgmt_aboutUs_UI() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainVIew = inflater.inflate(R.layout.fgmt_about_us__ui, container, false);
        return mainVIew;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tv_VersionText = mainVIew.findViewById(R.id.tv_VersionText);
        // about_us_text is used as a format string with appVersionName as its only argument, so
        // the version appears wherever that string puts its placeholder.
        tv_VersionText.setText(getActivity().getResources().getString(R.string.about_us_text, CommanVar.appVersionName));
    }
}
