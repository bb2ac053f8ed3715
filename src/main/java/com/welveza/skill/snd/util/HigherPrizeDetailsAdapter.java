/*
 * Binds each JSONObject of a JSONArray to one prize card in a RecyclerView. The "brand" code picks
 * the card colour and a short label appended to the counter line. Prize amount, rank, retailer,
 * draw time and draw date fill the text views. A JSONException on any key stops binding that card,
 * leaving fields set before it unchanged.
 */
package com.welveza.skill.snd.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.resultpanel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HigherPrizeDetailsAdapter extends RecyclerView.Adapter<HigherPrizeDetailsAdapter.ViewHolder1>{
    private Context context;
    private JSONArray jsonPrizedetailsArray;

    public HigherPrizeDetailsAdapter(Context contextptr,JSONArray JsonDetailsobj ) {
        this.context = contextptr;
        this.jsonPrizedetailsArray = JsonDetailsobj;
    }

    @Override
    public ViewHolder1 onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(context).inflate(R.layout.recycle_higher_prize_details, viewGroup, false);
        return new ViewHolder1(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder1 viewHolder, int i) {
        JSONObject jsonPrizedetailsobj=null;
        try {
            jsonPrizedetailsobj = (JSONObject) jsonPrizedetailsArray.get(i);

            // Brand codes map case-insensitively: SL to S3, CL to S1, PS to S2, T3 to S4. Any
            // other brand leaves Btype empty and sets no background.
            String Btype = "";
            if(jsonPrizedetailsobj.getString("brand").equalsIgnoreCase("SL")) {
                viewHolder.layout_cardPrizes.setBackgroundResource(R.color.color_sl);
                Btype="S3";
            }

            if(jsonPrizedetailsobj.getString("brand").equalsIgnoreCase("CL")) {
                viewHolder.layout_cardPrizes.setBackgroundResource(R.color.color_cl);
                Btype="S1";
            }
            if(jsonPrizedetailsobj.getString("brand").equalsIgnoreCase("PS")) {
                viewHolder.layout_cardPrizes.setBackgroundResource(R.color.color_ps);
                Btype="S2";
            }
            if(jsonPrizedetailsobj.getString("brand").equalsIgnoreCase("T3")) {
                viewHolder.layout_cardPrizes.setBackgroundResource(R.color.color_t3);
                Btype="S4";

            }
            // The amount follows the txt_rs string and a space, e.g. prizeamt "5000" shows after
            // that string as " 5000".
            viewHolder.tv_prize_amt.setText(context.getResources().getString(R.string.txt_rs)+" "+jsonPrizedetailsobj.getString("prizeamt"));

            // Rank reads as the txt_rank string, a hyphen, then prizeno.
            viewHolder.tv_prizeRank.setText(context.getResources().getString(R.string.txt_rank)+"-"+jsonPrizedetailsobj.getString("prizeno"));
            // Two lines: retailer name, then address, branch name and the brand label joined by
            // commas.
            viewHolder.tv_counter_name.setText(jsonPrizedetailsobj.getString("retname")+"\n"+
                    jsonPrizedetailsobj.getString("retadd")+","+jsonPrizedetailsobj.getString("branchname")+","+Btype);


            viewHolder.tv_drawtime.setText(jsonPrizedetailsobj.getString("drawtimeFormat"));
            // drawtimeFormat is shown as received, while drawdate passes through
            // DateTimeFormat.format_showdate.
            viewHolder.tv_drawdate.setText(DateTimeFormat.format_showdate(jsonPrizedetailsobj.getString("drawdate")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // One card per array element.
        return jsonPrizedetailsArray.length();
    }

    /**
     * Holds the card's views, looked up once by id when the card is inflated.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {

        public TextView tv_prize_amt;
        public TextView tv_counter_name;
        public TextView tv_drawtime,tv_drawdate;
        public RelativeLayout layout_cardPrizes;
        public TextView tv_prizeRank;

        public ViewHolder1(View view) {

            super(view);

            tv_prize_amt = (TextView) view.findViewById(R.id.tv_prizeamt);
            tv_counter_name = (TextView) view.findViewById(R.id.tv_counter_name);
            tv_drawtime = (TextView) view.findViewById(R.id.tv_drawtime_prize);
            tv_drawdate = (TextView) view.findViewById(R.id.tv_drawdate);
            layout_cardPrizes=(RelativeLayout)view.findViewById(R.id.layout_higher_prizes_card);
            tv_prizeRank=(TextView)view.findViewById(R.id.tv_prizeRank);

        }
    }
}
