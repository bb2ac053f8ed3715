package com.welveza.skill.snd.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welveza.skill.snd.resultpanel.R;

import java.util.ArrayList;

/**
 * List adapter for the transactions to claim. Each row shows the transaction number, sale amount,
 * prize, date of sale and the server's note, using the transaction row layout without its cancel
 * button.
 */
public class CustmClaimTrnsAdapter extends BaseAdapter {

	private Activity activity;

	private LayoutInflater inflater = null;

	private ArrayList<ClaimTransListModel> Alldata;

	public CustmClaimTrnsAdapter(ArrayList<ClaimTransListModel> data, Activity a) {
		activity = a;
		Alldata = data;
	}

	@Override
	public int getCount() {
		return Alldata.size();
	}

	@Override
	public Object getItem(int position) {
		return Alldata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		View v = convertview;

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertview == null) {
			v = inflater.inflate(R.layout.trans_list_row, parent, false);
			// Claimed rows cannot be cancelled, and they open nothing.
			v.findViewById(R.id.btn_canceltkt).setVisibility(View.GONE);
			v.findViewById(R.id.img_gonext).setVisibility(View.GONE);
		}

		ClaimTransListModel tt = Alldata.get(position);

		((TextView) v.findViewById(R.id.tv_transNo)).setText("Trans No : " + tt.getTransNo());
		((TextView) v.findViewById(R.id.tv_transAmt)).setText("Sale Amt : " + tt.getSaleAmt());
		((TextView) v.findViewById(R.id.tv_winningAmt)).setText("Prize : " + tt.getPwt());
		((TextView) v.findViewById(R.id.tv_saledate)).setText(tt.getDrawDate());
		((TextView) v.findViewById(R.id.tv_transMsg)).setText(tt.getTransMsg());

		return v;
	}
}
