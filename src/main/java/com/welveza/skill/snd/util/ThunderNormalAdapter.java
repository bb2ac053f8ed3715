/*
 * Shows a list of number strings as rows of five tappable cells and lets the user toggle numbers
 * in and out of a selection list that the adapter shares with a fragment. The constructor picks
 * that list from a fragment's static field based on CommanVar.activegame, so adding or removing
 * here changes the fragment's list directly. getView fills each row's cells and highlights the
 * selected numbers. Each click toggles one number, up to FgmtThunderBallMain.numSelectionCnt
 * numbers. The click then sorts the list and writes it, in order, into the supplied array of text
 * views.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Fragment.FgmtThunderBallMain;
import com.welveza.skill.snd.Fragment.FgmtThunderBallNormal;
import com.welveza.skill.snd.Fragment.FortuneFourNormalFragment;
import com.welveza.skill.snd.resultpanel.R;

import java.util.ArrayList;
import java.util.Collections;

public class ThunderNormalAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<String> numList;
	private TextView NoToBeSelctedTxtArr[];

	/**
	 * Holds the same list object as the chosen fragment field, not a copy.
	 */
	private ArrayList<String> tempNumberList;

	public ThunderNormalAdapter(Activity mActivity, ArrayList<String> numList,
			TextView NoToBeSelctedTxt[]) {
		this.mActivity = mActivity;
		this.numList = numList;
		this.NoToBeSelctedTxtArr = NoToBeSelctedTxt;
		// Game 29 uses FortuneFourNormalFragment's list and every other game uses
		// FgmtThunderBallNormal's, so the choice is fixed when the adapter is built.
		if (CommanVar.activegame == 29) {
			tempNumberList = FortuneFourNormalFragment.tempNumberList;
		} else {
			tempNumberList = FgmtThunderBallNormal.tempNumberList;
		}
	}

	/**
	 * Counts rows by rounding up: 12 numbers give 12/5 = 2 full rows plus 1 for the remainder of
	 * 2, so 3 rows. An empty list gives 0 rows.
	 */
	@Override
	public int getCount() {
		// five numbers per row
		return (numList.size() / 5) + ((numList.size() % 5 != 0) ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// Takes a flat index into numList rather than a row position; getView passes position * 5
		// plus the cell offset.
		return numList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			view = inflater.inflate(R.layout.layout_thunder_number_row, arg2,
					false);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Index of this row's first number, so row 2 starts at numList index 10.
		int x = position * 5;
		if (x < numList.size()) {
			String displayNo = getItem(x).toString().trim();
			if (tempNumberList.contains(displayNo)) {
				viewHolder.textView1.setBackgroundResource(R.drawable.blue_ball_selector);
			}
			viewHolder.textView1.setText(displayNo);
		} else {
			// Cells past the end of the list are hidden. With 12 numbers the last row shows its
			// first two cells and hides the other three.
			viewHolder.textView1.setVisibility(View.GONE);
		}

		if (x + 1 < numList.size()) {
			String displayNo = getItem(x + 1).toString().trim();
			if (tempNumberList.contains(displayNo)) {
				viewHolder.textView2.setBackgroundResource(R.drawable.blue_ball_selector);
			}
			viewHolder.textView2.setText(displayNo);
		} else {
			viewHolder.textView2.setVisibility(View.GONE);
		}

		if (x + 2 < numList.size()) {
			String displayNo = getItem(x + 2).toString().trim();
			if (tempNumberList.contains(displayNo)) {
				viewHolder.textView3.setBackgroundResource(R.drawable.blue_ball_selector);
			}
			viewHolder.textView3.setText(displayNo);
		} else {
			viewHolder.textView3.setVisibility(View.GONE);
		}

		if (x + 3 < numList.size()) {
			String displayNo = getItem(x + 3).toString().trim();
			if (tempNumberList.contains(displayNo)) {
				viewHolder.textView4.setBackgroundResource(R.drawable.blue_ball_selector);
			}
			viewHolder.textView4.setText(displayNo);
		} else {
			viewHolder.textView4.setVisibility(View.GONE);
		}

		if (x + 4 < numList.size()) {
			String displayNo = getItem(x + 4).toString().trim();
			if (tempNumberList.contains(displayNo)) {
				viewHolder.textView5.setBackgroundResource(R.drawable.blue_ball_selector);
			}
			viewHolder.textView5.setText(displayNo);
		} else {
			viewHolder.textView5.setVisibility(View.GONE);
		}

		// Fresh listeners are attached on every bind, so a recycled row view never keeps a handler
		// from an earlier bind.
		viewHolder.textView1.setOnClickListener(new Clickhandler());
		viewHolder.textView2.setOnClickListener(new Clickhandler());
		viewHolder.textView3.setOnClickListener(new Clickhandler());
		viewHolder.textView4.setOnClickListener(new Clickhandler());
		viewHolder.textView5.setOnClickListener(new Clickhandler());

		return view;
	}

	/**
	 * Reads the number from the tapped cell's text, so it needs no row or position.
	 */
	class Clickhandler implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			TextView textView = (TextView) view;
			String text = textView.getText().toString().trim();

			// An empty cell toggles nothing, but the sort and rewrite below still run.
			if (!text.isEmpty()) {
				if (tempNumberList.contains(text)) {
					// On removal the text views are blanked first, because the rewrite below only
					// fills as many slots as remain selected. For games other than 29 the last
					// text view is left untouched.
					int size = NoToBeSelctedTxtArr.length - 1;
					if (CommanVar.activegame == 29) {
						size = NoToBeSelctedTxtArr.length;
					}
					for (int l = 0; l < size; l++) {
						NoToBeSelctedTxtArr[l].setText("");
					}
					tempNumberList.remove(text);
					textView.setBackgroundResource(R.drawable.grey_selecter);
				} else {
					// When the selection is full, a new number is ignored and the method returns
					// before sorting or redrawing.
					if (tempNumberList.size() >= FgmtThunderBallMain.numSelectionCnt) {
						return;
					}
					tempNumberList.add(text);
					textView.setBackgroundResource(R.drawable.blue_ball_selector);
				}
			}

			// Sorts strings, not numbers, so "10" lands before "9".
			Collections.sort(tempNumberList);

			// The k-th selected number goes into the k-th text view, so the array must have at
			// least as many entries as the selection can hold.
			for (int k = 0; k < tempNumberList.size(); k++)
				NoToBeSelctedTxtArr[k].setText(tempNumberList.get(k));

		}

	}

	/**
	 * Caches a row's five cells, found once by id and stored as the row view's tag.
	 */
	public class ViewHolder {
		TextView textView1, textView2, textView3, textView4, textView5;

		public ViewHolder(View view) {
			textView1 = (TextView) view.findViewById(R.id.image_view_one);
			textView2 = (TextView) view.findViewById(R.id.image_view_two);
			textView3 = (TextView) view.findViewById(R.id.image_view_three);
			textView4 = (TextView) view.findViewById(R.id.image_view_four);
			textView5 = (TextView) view.findViewById(R.id.image_view_five);

		}

	}

	/**
	 * Must match getItemViewType, which returns the row position, so there is one type per row,
	 * and never fewer than one.
	 */
	@Override
	public int getViewTypeCount() {
		return Math.max(1, getCount());

	}

	// one view type per row, so a row view is only reused for the same position
	@Override
	public int getItemViewType(int position) {

		return position;
	}
}
