/*
 * RecyclerView adapter that shows one row per transaction from a list of TransListModel items.
 * onCreateViewHolder inflates a row, caches its views in a myViewHolder and registers the adapter
 * itself as the row's click listener. onBindViewHolder fills the row from the item's status, draw
 * time and the shared static flag CommanVar.isoperator. onClick checks connectivity, maps the
 * clicked view back to its list index through the RecyclerView given to the constructor, and opens
 * TicketView with that transaction's details.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.resultpanel.R;
import com.welveza.skill.snd.resultpanel.TicketView;

import java.util.ArrayList;

public class CustomListAdapterRecycle extends RecyclerView.Adapter<CustomListAdapterRecycle.myViewHolder> implements View.OnClickListener
{

	private ArrayList<TransListModel> Alldata;
	private Activity activity;
	private RecyclerView recycleView;
 	public static int retcount=0;
	/**
	 * Transaction number of the item at index 0 when the adapter was built; stays "" if the list
	 * was empty or that item threw a NullPointerException.
	 */
	final String first;
	/**
	 * Looks up each child view once per inflated row, so rebinding a recycled row needs no further
	 * findViewById calls.
	 */
	public class myViewHolder extends RecyclerView.ViewHolder 
	{
		public TextView transno;
		public TextView transamt,saleDate,tv_winningAmt;
		public TextView drawDate, tv_transDrawTime;
		public TextView tv_transMsg;
		public ImageView img_gonext;
		public Button cancelBtn;
		public RelativeLayout relativeLayout;

		public myViewHolder(View view)
		{
			super(view);

			transno = (TextView) view.findViewById(R.id.tv_transNo);
			tv_winningAmt = (TextView) view.findViewById(R.id.tv_winningAmt);
			transamt = (TextView) view.findViewById(R.id.tv_transAmt);
			tv_transMsg =(TextView) view.findViewById(R.id.tv_transMsg);
			cancelBtn =(Button)view.findViewById(R.id.btn_canceltkt);
			saleDate = (TextView) view.findViewById(R.id.tv_saledate);
			tv_transDrawTime = (TextView) view.findViewById(R.id.tv_transDrawTime);
			img_gonext=(ImageView)view.findViewById(R.id.img_gonext);
			drawDate = (TextView) view.findViewById(R.id.tv_drawdate);
			relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
		}
	}


	/**
	 * data must be non-null because size() is called on it; the reference is kept, so getItemCount
	 * and onClick read the list as it is at call time.
	 */
	public CustomListAdapterRecycle(Activity a, ArrayList<TransListModel> data,
									RecyclerView recyclerView) {
		this.Alldata = data;
		String transno = "";
		if(data.size()>0){
			try
			{
				transno = data.get(0).getTransNo();
			}
			catch (NullPointerException e)
			{
				Log.d("EXCEPTION", "NullPointerException : " + e.getMessage());
			}
		}
		first = transno;

		this.activity = a;
		this.recycleView=recyclerView;
	}


	@Override
	public int getItemCount()
	{
		return Alldata.size();
	}


	@Override
	public void onBindViewHolder(myViewHolder holder, int position)
	{
		TransListModel tt = Alldata.get(position);
		holder.cancelBtn.setVisibility(View.GONE);
		 // Alternates row backgrounds: position 0 orange, 1 blue, 2 orange.
		 if(position%2==0)
		 {
			 holder.relativeLayout.setBackgroundResource(R.drawable.dark_orange_gradient);
		 }
		 else
		 {
			 holder.relativeLayout.setBackgroundResource(R.drawable.dark_blue_gradient);
		 }

		// For non-operators these views start hidden; the draw-time view is then shown or hidden
		// again by the check below.
		if(!CommanVar.isoperator)
		{
			holder.tv_transDrawTime.setVisibility(View.GONE);
			holder.transamt.setVisibility(View.GONE);
			holder.tv_transMsg.setVisibility(View.GONE);
		}

		// getDrawTime() must return non-null; an empty draw time hides the draw-time line.
		if (!tt.getDrawTime().isEmpty())
		{
			holder.tv_transDrawTime.setVisibility(View.VISIBLE);
			holder.tv_transDrawTime.setText(activity.getResources().getString(R.string.txt_drawtime) + ": " + DateTimeFormat.timeAmPm(tt.getDrawTime()));
		}
		else
		{
			holder.tv_transDrawTime.setVisibility(View.GONE);
		}

		holder.transno.setText(" " + tt.getTransNo());
		holder.transamt.setText(activity.getResources().getString(R.string.txt_amount) + ": " + tt.getTransMrp());
		holder.saleDate.setText(activity.getResources().getString(R.string.txt_purchase_date) + ":" + DateTimeFormat.format_ddmmyyhis(tt.getPurchaseDate()));

		// Draw-date visibility is keyed on the draw time being empty, not on the draw date itself.
		if (!tt.getDrawTime().isEmpty())
		{
			holder.drawDate.setVisibility(View.VISIBLE);
			holder.drawDate.setText(activity.getResources().getString(R.string.draw_date) + ":" + DateTimeFormat.format_drawdate(tt.getDrawDate()));
		}
		else
		{
			holder.drawDate.setVisibility(View.GONE);
		}
		// Invisible plus size 0 keeps the view in layout but shows nothing; only status P with a
		// positive amount restores 15sp and visibility.
		holder.tv_winningAmt.setVisibility(View.INVISIBLE);
		holder.tv_winningAmt.setTextSize(0);

		// Status code picks the icon and message: X cancelled, S purchased or no win, P claimed;
		// other codes set neither.
		if (tt.getTransStatus().equalsIgnoreCase("X"))
		{
			holder.transno.setCompoundDrawablesWithIntrinsicBounds(R.drawable.t_cancel, 0, 0, 0);
			holder.tv_transMsg.setText(activity.getResources().getString(R.string.txt_status_cancelled));
		}
		else if (tt.getTransStatus().equalsIgnoreCase("S"))
		{
			holder.transno.setCompoundDrawablesWithIntrinsicBounds(R.drawable.t1, 0, 0, 0);
			// For S, 0 means the draw is still ahead; any other value shows the no-winning
			// message.
			if(tt.getIsDrawtimeOver()==0)
			{
				holder.tv_transMsg.setText(activity.getResources().getString(R.string.txt_status_purchased));
			}
			else{
				holder.tv_transMsg.setText(activity.getResources().getString(R.string.txt_status_no_winning));
			}
		}

		else if (tt.getTransStatus().equalsIgnoreCase("P"))
		{
			holder.transno.setCompoundDrawablesWithIntrinsicBounds(R.drawable.t_winning, 0, 0, 0);
			holder.tv_transMsg.setText(activity.getResources().getString(R.string.txt_status_claimed));

			Log.d("WinningAmt", " Data From Backend2"+tt.getWinningAmt());
			try
			{
				// "250.00" shows the amount; "0" or "-5" leaves it hidden; a non-numeric value is
				// caught and keeps it hidden.
				if(Float.parseFloat(tt.getWinningAmt())>0) {
					Log.d("WinningAmt", " Data From Backend 3" + tt.getWinningAmt());
					String txt_winningAmt = activity.getResources().getString(R.string.txt_winning_Amt) + ": " + tt.getWinningAmt();
					holder.tv_winningAmt.setText(txt_winningAmt);
					holder.tv_winningAmt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					holder.tv_winningAmt.setVisibility(View.VISIBLE);
				}

			}catch (NumberFormatException e)
			{
				e.printStackTrace();
				holder.tv_winningAmt.setVisibility(View.INVISIBLE);
				holder.tv_winningAmt.setTextSize(0);
			}

		}

		// Applies only to position 0 when it is still the item captured as first and its status is
		// S.
		if (position == 0 && ((first.equalsIgnoreCase(tt.getTransNo())) && (tt.getTransStatus().equalsIgnoreCase("S"))))//always for first transactions
		{
			holder.cancelBtn.setFocusable(false);
		}
	}

@Override
public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
{
	View itemView = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.trans_list_row, parent, false);
	// One listener serves all rows; onClick finds which row was tapped from the view.
	itemView.setOnClickListener(this);

	return new myViewHolder(itemView);
}
	
	@Override
	public void onClick(View v)
	{

		// Without a connection a dialog is shown and no screen is opened.
		ConnectionDetector cd=new ConnectionDetector(activity.getBaseContext());
		if (!cd.isConnectingToInternet())
		{
			CommanFunctions.showDialog(
					activity.getResources().getString(R.string.txt_no_network_available),
					activity, activity.getResources().getString(R.string.txt_error_msg), false);
			return;
		}
		// Converts the tapped row view into its index in Alldata.
		int itemPosition = recycleView.getChildPosition(v);
		String transNo = Alldata.get(itemPosition).getTransNo();
		String drawDate = Alldata.get(itemPosition).getDrawDate();
		Intent i = new Intent(activity, TicketView.class);
		Bundle extras = new Bundle();

		// Operators pass the plain number as transno; others pass the complete number as transno
		// and the plain number as uniqueCode.
		if (CommanVar.isoperator)
		{
			extras.putString("transno", transNo);
		}
		else
		{
			extras.putString("transno", Alldata.get(itemPosition).getCompleteTransNo());
			extras.putString("uniqueCode",Alldata.get(itemPosition).getTransNo());
		}
		extras.putString("CallingLoc", "Normal");
		extras.putString("drawdate", drawDate);

		i.putExtras(extras);
		activity.startActivity(i);
	}
}
