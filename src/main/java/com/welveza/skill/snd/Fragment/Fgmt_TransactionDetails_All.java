/*
 * Shows a list of transaction strings passed in through the fragment arguments, or a "No
 * Transaction details found" message when there are none. newInstance stores a section number, but
 * onActivityCreated reads only the "transactionlist" entry.
 */
package com.welveza.skill.snd.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.util.TransactionAdapter;

import java.util.ArrayList;

public class Fgmt_TransactionDetails_All extends Fragment {

    private RecyclerView mRecycleview;
    private TextView tv_msg;
    private LinearLayoutManager mlinearLayoutManager;
    private View rootView = null;
    private ArrayList<String> transactiondetails_arraylist;
    private TransactionAdapter adapter;
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static String ARG_SECTION_NUMBER = "sectionNumber";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static Fgmt_TransactionDetails_All newInstance(int sectionNumber) {
        Fgmt_TransactionDetails_All fragment = new Fgmt_TransactionDetails_All();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so state must
     * travel in the arguments bundle.
     */
    public Fgmt_TransactionDetails_All() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       rootView = inflater.inflate(R.layout.fragment_activity_transactions_details, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRecycleview = (RecyclerView)rootView.findViewById(R.id.recyclerView);
        tv_msg =(TextView)rootView.findViewById(R.id.tv_msg);

        // The message is hidden first so that it stays hidden whenever the list is shown.
        tv_msg.setVisibility(View.INVISIBLE);
        // getArguments() must be non-null here. A missing "transactionlist" key gives null, which
        // goes to the else branch.
        transactiondetails_arraylist = (ArrayList<String>) getArguments().getSerializable("transactionlist");

        // The layout manager and adapter are set only when there is at least one entry; an empty
        // or null list leaves the RecyclerView without an adapter.
        if(transactiondetails_arraylist!=null && !transactiondetails_arraylist.isEmpty()) {
            mlinearLayoutManager = new LinearLayoutManager(getActivity());
            mRecycleview.setLayoutManager(mlinearLayoutManager);
            adapter = new TransactionAdapter(getActivity(),mRecycleview, transactiondetails_arraylist);
            mRecycleview.setAdapter(adapter);
        }else {
            tv_msg.setText("No Transaction details found");
            tv_msg.setVisibility(View.VISIBLE);
        }
    }
}
