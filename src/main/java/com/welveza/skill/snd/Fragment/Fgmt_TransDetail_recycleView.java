/*
 * Lists the entries of the shared static CustomListViewArr in a RecyclerView through
 * CustomListAdapterRecycle. A heading names the active game; its wording depends on whether the
 * user is an operator. Views are looked up in onActivityCreated after inflation, and the adapter
 * is attached there.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.CustomListAdapterRecycle;
import com.welveza.skill.snd.util.TransListModel;

import java.util.ArrayList;

public class Fgmt_TransDetail_recycleView extends Fragment {
    private View viewFragment;
    /**
     * A public static list shared by every instance; its contents when onActivityCreated runs are
     * what the adapter receives.
     */
    public static ArrayList<TransListModel> CustomListViewArr = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CustomListAdapterRecycle adapter;
    private Activity activity;
    private TextView tv_heading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (CommanVar.debugFlag) {
            System.out.println("debugging: " + " method-" + "onCreateView" + " class-" + getClass().getName());
        }
        viewFragment = inflater.inflate(R.layout.list_activity_recycle_view, container, false);
        viewFragment.setTag("dasd");
        return viewFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the RecyclerView and heading are used below; both are null until looked
        // up.
        getViewsId();

        //***********Recycle View**************//
        mLayoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Operators see the transaction-details title and others the unique-code-details title.
        // Both get the game name in parentheses, e.g. "<title> (<game name>)".
        if (CommanVar.isoperator) {
            // The game name is resolved from the active game and its code looked up in
            // retGamecodes.
            String gameName = CommanFunctions.getGameNameFromResources(activity, CommanVar.activegame, CommanVar.retGamecodes.get(CommanVar.activegame));
            String heading = getResources().getString(R.string.txt_transaction_details) + " (" + gameName + ")";
            tv_heading.setText(heading);
        } else {
            String gameName = CommanFunctions.getGameNameFromResources(activity, CommanVar.activegame, CommanVar.retGamecodes.get(CommanVar.activegame));
            String heading = getResources().getString(R.string.txt_unique_code_details) + " (" + gameName + ")";
            tv_heading.setText(heading);
        }

        // The adapter is given the shared static list and the RecyclerView itself.
        adapter = new CustomListAdapterRecycle(activity, CustomListViewArr, mRecyclerView);
        mRecyclerView.setAdapter(adapter);

    }

    private void getViewsId() {
        mRecyclerView = (RecyclerView) viewFragment.findViewById(R.id.my_recycler_view);
        tv_heading = (TextView) viewFragment.findViewById(R.id.txt_heading1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
