package com.welveza.skill.snd.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.resultpanel.TicketView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows one row per prize entry. Row labels come from the titles JSON under the keys "drawtime",
 * "transamt", "dateofsale", "drawdate" and "prizeamt".
 */
public class HigherPrizeListAdapter extends RecyclerView.Adapter<HigherPrizeListAdapter.myViewHolder> {
    private ArrayList<HigherPrizeListModel> Alldata;
    private Activity activity;
    private JSONObject jsonObjectTitles;

    final String first;

    public class myViewHolder extends RecyclerView.ViewHolder {

        public TextView transno, tv_winningAmt, transamt, saleDate, drawDate, tv_transDrawTime;
        public RelativeLayout relativeLayout;
        public ImageView img_gonext;

        public myViewHolder(View view) {
            super(view);
            transno = (TextView) view.findViewById(R.id.tv_transNo);
            tv_winningAmt = (TextView) view.findViewById(R.id.tv_winningAmt);
            transamt = (TextView) view.findViewById(R.id.tv_transAmt);
            saleDate = (TextView) view.findViewById(R.id.tv_saledate);
            tv_transDrawTime = (TextView) view.findViewById(R.id.tv_transDrawTime);
            img_gonext = (ImageView) view.findViewById(R.id.img_gonext);
            drawDate = (TextView) view.findViewById(R.id.tv_drawdate);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);

        }
    }

    public HigherPrizeListAdapter(Activity activity, ArrayList<HigherPrizeListModel> higherPrizeList, JSONObject jsonObject) {
        this.Alldata = higherPrizeList;
        // The constructor reads the first entry, so the list must hold at least one item. An empty
        // list throws IndexOutOfBoundsException here.
        this.first = higherPrizeList.get(0).getTransNo();
        this.activity = activity;
        this.jsonObjectTitles = jsonObject;
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_higher_prize_list_item, parent, false);

        return new myViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int position) {

        HigherPrizeListModel higherPrizeListModelObject = Alldata.get(position);

        // Rows alternate by position: even positions get the orange gradient and odd ones the
        // blue, e.g. 0 orange, 1 blue, 2 orange.
        if (position % 2 == 0) {
            holder.relativeLayout.setBackgroundResource(R.drawable.dark_orange_gradient);
        } else {
            holder.relativeLayout.setBackgroundResource(R.drawable.dark_blue_gradient);
        }
        // A missing title key gives an empty label, so the text still starts with ": ", e.g. ":
        // 10:00 AM".
        final String drawTimeTitle = jsonObjectTitles.optString("drawtime", "") + ": " + DateTimeFormat.timeAmPm(higherPrizeListModelObject.getDrawTime());
        final String transAmtTitle = jsonObjectTitles.optString("transamt", "") + ": " + higherPrizeListModelObject.getTransMrp();
        final String purchaseDateTitle = jsonObjectTitles.optString("dateofsale", "") + ": " + DateTimeFormat.format_ddmmyyhis(higherPrizeListModelObject.getPurchaseDate());
        final String drawDateTitle = jsonObjectTitles.optString("drawdate", "") + ": " + DateTimeFormat.format_drawdate(higherPrizeListModelObject.getDrawDate());
        final String winningAmtTitle = jsonObjectTitles.optString("prizeamt", "") + ": " + higherPrizeListModelObject.getWinningAmt();

        // Visibility is decided by the raw model value, not the labelled text. The labelled text
        // is never empty because of the ": " separator.
        validateAndSetText(holder.tv_transDrawTime, drawTimeTitle, higherPrizeListModelObject.getDrawTime());
        // The transaction number is shown on its own, with no title.
        validateAndSetText(holder.transno, higherPrizeListModelObject.getTransNo(), higherPrizeListModelObject.getTransNo());
        validateAndSetText(holder.transamt, transAmtTitle, higherPrizeListModelObject.getTransMrp());
        validateAndSetText(holder.saleDate, purchaseDateTitle, higherPrizeListModelObject.getPurchaseDate());
        validateAndSetText(holder.drawDate, drawDateTitle, higherPrizeListModelObject.getDrawDate());
        validateAndSetText(holder.tv_winningAmt, winningAmtTitle, higherPrizeListModelObject.getWinningAmt());

        // Only rows with a non-empty transaction number get a click handler.
        if (Alldata.get(position).getTransNo() != null && !Alldata.get(position).getTransNo().isEmpty()) {
            holder.relativeLayout.setOnClickListener(new PrizeListItemClickHandler(Alldata.get(position)));
        } else {
            holder.relativeLayout.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return Alldata.size();
    }

    /**
     * Opens TicketView for one entry. The transaction number is passed under both "transno" and
     * "uniqueCode".
     */
    private class PrizeListItemClickHandler implements View.OnClickListener {
        private HigherPrizeListModel higherPrizeListModelObject;

        public PrizeListItemClickHandler(HigherPrizeListModel higherPrizeListModelObject) {
            this.higherPrizeListModelObject = higherPrizeListModelObject;
        }

        @Override
        public void onClick(View v) {
            // With no connection, an error dialog is shown and TicketView is not started.
            if (!new ConnectionDetector(activity.getBaseContext()).isConnectingToInternet()) {
                CommanFunctions.showDialog(activity.getResources().getString(R.string.txt_no_network_available),
                        activity, activity.getResources().getString(R.string.txt_error_msg), false);
            } else {
                Intent showTicketIntent = new Intent(activity, TicketView.class);
                Bundle bundle = new Bundle();
                bundle.putString("transno", higherPrizeListModelObject.getTransNo());
                bundle.putString("uniqueCode", higherPrizeListModelObject.getTransNo());
                bundle.putString("drawdate", higherPrizeListModelObject.getDrawDate());
                bundle.putString("CallingLoc", "Normal");
                showTicketIntent.putExtras(bundle);
                activity.startActivity(showTicketIntent);
            }
        }
    }

    /**
     * Hides the view when textToValidate is null or empty; otherwise shows it with textToSet. Both
     * strings are logged first.
     */
    private void validateAndSetText(TextView textView, final String textToSet, final String textToValidate) {
        Log.d("HIGH_PRIZE", " Text to set " + textToSet + "Text To Validate" + textToValidate);
        if (textToValidate == null || textToValidate.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(textToSet);
        }
    }
}
