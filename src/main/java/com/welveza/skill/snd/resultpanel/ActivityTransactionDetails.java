/*
 * Shows a transaction details list by placing a Fgmt_TransDetail_recycleView fragment into the
 * content_trans_details container, with a back icon that closes the screen.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.welveza.skill.snd.Fragment.Fgmt_TransDetail_recycleView;

public class ActivityTransactionDetails extends AppCompatActivity {

    private Activity activity;
    private ImageView img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);

        activity = this;

        // The back icon must be looked up before its listener is attached, or the next line would
        // dereference a null field.
        getControlRef();
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Fgmt_TransDetail_recycleView recyclefragment = new Fgmt_TransDetail_recycleView();
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container, and a new fragment instance is
        // created on each onCreate.
        fragmentTransaction.replace(R.id.content_trans_details, recyclefragment).commit();
    }

    private void getControlRef() {
        img_back = (ImageView) findViewById(R.id.img_back);
    }

}
