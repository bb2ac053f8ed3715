/*
 * Lets the user find retailers by postal code, either the one last stored by
 * LocationCheckingService or a six-character code typed in. In both cases it opens the retailer
 * list activity with the code under the "PINCODE" extra.
 */
package com.welveza.skill.snd.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welveza.skill.snd.resultpanel.LocationCheckingService;
import com.welveza.skill.snd.resultpanel.PayworldRetailerListActivity;
import com.welveza.skill.snd.resultpanel.R;

public class FgmtFindPayworldRetailers extends Fragment {
    private AppCompatActivity activity;
    private View mainView;
    private AppCompatEditText etPincode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast once here; if the host is not an AppCompatActivity, this throws ClassCastException.
        activity= (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView=inflater.inflate(R.layout.fragment_find_retailers, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Button btnNearMe=mainView.findViewById(R.id.btnNearMe);
        Button btnFindPincode=mainView.findViewById(R.id.btnFindPincode);

        etPincode=mainView.findViewById(R.id.etPincode);
        btnNearMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored postal code is passed on as it is, without the length check that the
                // typed path applies.
                callRetaileList(LocationCheckingService.postalCode);
            }
        });

        btnFindPincode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredPincode = etPincode.getText().toString();
                // Only exactly six characters pass; the length test already rules out an empty
                // string, and digits are not checked here.
                if (!enteredPincode.isEmpty()&&enteredPincode.length()==6){
                    callRetaileList(enteredPincode);
                }else {
                    etPincode.setError(getString(R.string.string_error_pincode));
                }
            }
        });

    }

    /**
     * Starts the retailer list screen and hands it the code to search by.
     */
    private void callRetaileList( String pincode){
        Intent intent =new Intent(activity,PayworldRetailerListActivity.class);
        intent.putExtra("PINCODE",pincode);
        startActivity(intent);
    }


}
