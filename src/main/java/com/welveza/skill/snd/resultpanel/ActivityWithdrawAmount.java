/*
 * Hosts either the withdrawal-amount or the withdrawal-requests fragment in R.id.frameLayout,
 * replacing one with the other. The "action" extra read in onCreate is handed unchanged to
 * whichever fragment is loaded. The toolbar's up button closes the screen from the amount fragment
 * and returns to the amount fragment from the requests fragment.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.welveza.skill.snd.Fragment.Fgmt_WithdrawAmount;
import com.welveza.skill.snd.Fragment.Fgmt_WithdrawRequests;

public class ActivityWithdrawAmount extends AppCompatActivity {
    private Activity activity;
    private FragmentManager fragmentManager;
    /**
     * Starts empty, and getString with a default keeps it non-null even when the extra is absent.
     */
    private String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_amount);
        activity = ActivityWithdrawAmount.this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            action = bundle.getString("action", "");
        }

        fragmentManager = getSupportFragmentManager();
        loadWithdrawFragment();


    }

    public void loadWithdrawFragment() {

        setTitle(getString(R.string.txt_withdrawal));
        Fgmt_WithdrawAmount amountFragment = new Fgmt_WithdrawAmount();
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        amountFragment.setArguments(bundle);
        // replace removes whatever fragment held the frame, and no back-stack entry is added, so
        // the up handling below decides the way back.
        fragmentManager.beginTransaction().replace(R.id.frameLayout, amountFragment).commit();


    }

    /**
     * Same setup as loadWithdrawFragment, but with the requests fragment and its own title.
     */
    public void loadRequestsFragment() {

        setTitle(getString(R.string.txt_view_withdrawal));
        Fgmt_WithdrawRequests fragmentWithdrawRequests = new Fgmt_WithdrawRequests();
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        fragmentWithdrawRequests.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.frameLayout, fragmentWithdrawRequests).commit();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Chooses by the type of the fragment now in the frame. Any other fragment, or an
                // empty frame, does nothing but still consumes the event.
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment currentfragment = fragmentManager.findFragmentById(R.id.frameLayout);
                if (currentfragment instanceof Fgmt_WithdrawAmount) {
                    activity.finish();
                } else if (currentfragment instanceof Fgmt_WithdrawRequests) {
                    loadWithdrawFragment();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
