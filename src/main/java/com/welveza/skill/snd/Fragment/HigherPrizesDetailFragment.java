package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.HighPrizeDataHandler;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.HigherPrizeListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the winning tickets HighPrizeDataHandler has just loaded into its customerPrizeArray.
 * Arguments: "jsonObjectTitles", the row labels as JSON text, and "gameName" for the heading.
 * A tapped row opens the ticket.
 */
public class HigherPrizesDetailFragment extends Fragment {
    private View viewFragment;
    private RecyclerView mRecyclerView;
    private TextView tv_heading;
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (CommanVar.debugFlag) {
            System.out.println("debugging: " + " method-" + "onCreateView" + " class-" + getClass().getName());
        }
        viewFragment = inflater.inflate(R.layout.list_activity_recycle_view, container, false);
        return viewFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRecyclerView = (RecyclerView) viewFragment.findViewById(R.id.my_recycler_view);
        tv_heading = (TextView) viewFragment.findViewById(R.id.txt_heading1);

        String gameName = "";
        JSONObject jsonObjectTitles = new JSONObject();
        Bundle args = getArguments();
        if (args != null) {
            gameName = args.getString("gameName", "");
            try {
                jsonObjectTitles = new JSONObject(args.getString("jsonObjectTitles", "{}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        tv_heading.setText(getResources().getString(R.string.txt_higher_prizes) + " (" + gameName + ")");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter reads the first entry when built, so it is only set on a non-empty list;
        // HighPrizeDataHandler opens this screen only then.
        if (!HighPrizeDataHandler.customerPrizeArray.isEmpty()) {
            mRecyclerView.setAdapter(new HigherPrizeListAdapter(activity, HighPrizeDataHandler.customerPrizeArray, jsonObjectTitles));
        }
    }
}
