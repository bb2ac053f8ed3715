/*
 * Binds a list of tilde-separated transaction records to RecyclerView rows. onCreateViewHolder
 * inflates a row, and ViewHolder1 looks up its views once. onBindViewHolder splits the record at
 * the given position and writes its fields into those views. From the fields it picks a government
 * logo by name, plus a result text and status icon from fields 10 and 11. getItemCount reads the
 * same list the constructor was given.
 */
package com.welveza.skill.snd.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.resultpanel.R;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder1> {
    Context context;
    /**
     * The constructor replaces this empty list with the caller's list reference, so the rows and
     * getItemCount follow that same list object.
     */
    private ArrayList<String> transdetails_list = new ArrayList<String>();

    public TransactionAdapter (Context context , RecyclerView recyclerView, ArrayList<String> transdetailsArrayList ) {
        this.context = context;
        this.transdetails_list = transdetailsArrayList;

    }



    @Override
    public ViewHolder1 onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.fragment_view_trans_recycler, viewGroup
                , false);
        return new ViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder1 viewHolder1, final int i) {
        // A record must split into at least twelve fields (indexes 0 to 11), or a later index
        // throws ArrayIndexOutOfBoundsException. Fields 1 and 4 are never read.
        String [] arr = transdetails_list.get(i).split("~");
        // Holders are kept out of the recycled pool, so each bind starts from a freshly inflated
        // row. A row with no matching government name or result code therefore shows the layout's
        // own logo and text, not those of an earlier row.
        viewHolder1.setIsRecyclable(false);
        viewHolder1.tv_drawdate.setText(DateTimeFormat.format_showdate(arr[0]));
        viewHolder1.tv_lotname.setText(arr[2]);
        viewHolder1.tv_drawtime.setText(arr[3]);
        viewHolder1.tv_govtname.setText(arr[5]);
        // The match is case-insensitive on field 5. A name matching none of these branches leaves
        // the logo view unchanged.
        if(arr[5].equalsIgnoreCase("Govt. of Sikkim")){
            viewHolder1.iv_govtlogo.setImageResource(R.drawable.ic_sikkim);
        }
        else if(arr[5].equalsIgnoreCase("Govt. of Nagaland")){
            viewHolder1.iv_govtlogo.setImageResource(R.drawable.ic_nagaland_logo);
        }
        else if(arr[5].equalsIgnoreCase("Govt. of Goa")){
            viewHolder1.iv_govtlogo.setImageResource(R.drawable.ic_goa_logo);
        }
        else if(arr[5].equalsIgnoreCase("Govt. of Mizoram")){
            viewHolder1.iv_govtlogo.setImageResource(R.drawable.ic_mizoram_logo);
        }
        else if(arr[5].equalsIgnoreCase("Govt. of Arunachal")){
            viewHolder1.iv_govtlogo.setImageResource(R.drawable.ic_arunachal_logo);
        }
        else if(arr[5].equalsIgnoreCase("Govt. of Maharashtra")){
            viewHolder1.iv_govtlogo.setImageResource(R.drawable.ic_mh_logo);
        }
        else if(arr[5].equalsIgnoreCase("Govt. of Assam Bodoland")){
            viewHolder1.iv_govtlogo.setImageResource(R.drawable.logo_bodoland);
        }
        viewHolder1.tv_transno.setText(arr[6]);
        viewHolder1.tv_transno.setVisibility(View.GONE);
        viewHolder1.tv_barcode.setText(arr[7]);
        viewHolder1.tv_barcode.setVisibility(View.GONE);
        viewHolder1.tv_retailercode.setText(arr[8]);
        viewHolder1.tv_amt.setText("\u20b9" + arr[9]);
        // Stays 0 unless field 11 is "1" and field 10 parses as a number.
        Double prize = 0.0;
        try {
            // "0" marks a cancelled ticket and "1" a live one. Any other value leaves tv_pwd as
            // inflated but still gets the cancelled status icon below.
            if(arr[11].equals("0")){
                viewHolder1.tv_pwd.setText(context.getResources().getString(R.string.txt_ticket_cancelled));
                viewHolder1.tv_pwd.setTextColor(Color.parseColor("#0892D0"));

            }else if(arr[11].equals("1")){

                Animation animationfadeout = AnimationUtils.loadAnimation(context, R.anim.timer_scale);
                animationfadeout.setRepeatMode(Animation.REVERSE);
                prize = Double.parseDouble(arr[10]);
                viewHolder1.tv_pwd.setText("\u20b9" + arr[10]);
                viewHolder1.tv_pwd.startAnimation(animationfadeout);
                viewHolder1.tv_pwd.setTextColor(Color.parseColor("#0892D0"));
            }


        }catch (NumberFormatException e){
            // Reached only when field 11 is "1" and field 10 is not numeric. parseDouble throws
            // before the animation starts, so the raw text, for example "NA", shows without the
            // rupee sign or animation.
            prize=0.0;

            viewHolder1.tv_pwd.setText(arr[10]);
            viewHolder1.tv_pwd.setTextColor(Color.parseColor("#0892D0"));
        }

        // Example: field 10 "500" with field 11 "1" gives the winning icon. "0" or unparsable text
        // with "1" gives the transparent icon. Any field 11 other than "1" gives the cancelled
        // icon.
        if(prize>0&&arr[11].equals("1")){
            viewHolder1.iv_status.setImageResource(R.drawable.ic_winning);

        }else  if(arr[11].equals("1")){

            viewHolder1.iv_status.setImageResource(R.drawable.ic_transparent);

        }else{

            viewHolder1.iv_status.setImageResource(R.drawable.ic_cancelled);
        }

    }

    @Override
    public int getItemCount() {
        return transdetails_list.size();
    }

    /**
     * Caches each row's views by id once per inflated row, so binding only sets their content.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder{
        public TextView tv_drawdate,tv_lotname,tv_drawtime,tv_govtname,tv_retailercode,tv_transno,tv_barcode,tv_amt,tv_pwd;
        public ImageView iv_status,iv_govtlogo;
        public LinearLayout ln1;

        public ViewHolder1(View v) {
            super(v);
            tv_barcode=(TextView)v.findViewById(R.id.tv_barcodeno);
            tv_drawdate =(TextView)v.findViewById(R.id.tv_draw_date);
            tv_lotname =(TextView)v.findViewById(R.id.tv_lotname);
            tv_drawtime =(TextView)v.findViewById(R.id.tv_drawTime);
            tv_govtname =(TextView)v.findViewById(R.id.tv_govtname);
            tv_transno =(TextView)v.findViewById(R.id.tv_transno);
            tv_retailercode=(TextView)v.findViewById(R.id.tv_retailercode);
            tv_amt=(TextView)v.findViewById(R.id.tv_amount);
            tv_pwd=(TextView)v.findViewById(R.id.tv_pwd);
            iv_status=(ImageView) v.findViewById(R.id.iv_status);
            iv_govtlogo=(ImageView) v.findViewById(R.id.iv_gov_logo);
            ln1=(LinearLayout) v.findViewById(R.id.ln1);
        }
    }
}
