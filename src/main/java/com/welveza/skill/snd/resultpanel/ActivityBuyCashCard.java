/*
 * Small menu screen for getting a cash card: the online-order button opens
 * ActivityOnlinePaymentCashcard, the offline-order button opens ActivityGetCashCardForm, and the
 * back image closes this screen.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ActivityBuyCashCard extends AppCompatActivity {

    private ImageView img_backbtn;
    private Button btn_offline_order,btn_online_order;

    /**
     * The intents are built inside anonymous listeners, where `this` would be the listener, so the
     * activity is kept here.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_cash_card);

        activity = this;
        // The views must be looked up before the listeners below are attached, or those fields
        // would still be null.
        initViews();

        img_backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_online_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,ActivityOnlinePaymentCashcard.class);
                startActivity(intent);
            }
        });

        btn_offline_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,ActivityGetCashCardForm.class);
                startActivity(intent);
            }
        });

    }

    private void initViews(){

        img_backbtn = (ImageView) findViewById(R.id.img_backbtn);
        btn_offline_order = (Button) findViewById(R.id.btn_offline_order);
        btn_online_order = (Button) findViewById(R.id.btn_online_order);
    }
}
