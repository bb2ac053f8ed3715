/*
 * Shows number strings in rows of five cells for picking exactly one number. The chosen value
 * lives in the last text view of the supplied array. getView paints the cell that matches that
 * value orange. While isFirst is set, it also records that cell in viewPrevious so a later click
 * can grey it. A click writes the tapped number into that last text view, paints the tapped cell
 * orange, greys the cell in viewPrevious and then records the tapped cell. Once isFirst is cleared
 * by a match or a click, later binds no longer change viewPrevious.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welveza.skill.snd.resultpanel.R;

import java.util.List;

public class ThunderNumberBallAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<String> numList;
	private TextView NoToBeSelctedTxtArr[];

	/**
	 * The cell currently painted orange, or null until a match or a click sets it.
	 */
	private TextView viewPrevious;
	/**
	 * True only until the first matching cell is bound or the first click happens.
	 */
	private Boolean isFirst;

	public ThunderNumberBallAdapter(Activity mActivity, List<String> numberList, TextView NoToBeSelctedTxt[]) {
		this.mActivity = mActivity;
		this.numList = numberList;
		this.NoToBeSelctedTxtArr = NoToBeSelctedTxt;
		isFirst = true;
	}

	/**
	 * Rounds up to whole rows: 7 numbers give 1 + 1 = 2 rows.
	 */
	@Override
	public int getCount() {
		// five numbers per row
		return (numList.size() / 5) + ((numList.size() % 5 != 0) ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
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
			view = inflater.inflate(R.layout.layout_thunder_number_row, arg2, false);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Flat index of this row's first number, for example 15 for row 3.
		int x = position * 5;
		// the last text view holds the currently selected number
		String selectNo = NoToBeSelctedTxtArr[NoToBeSelctedTxtArr.length - 1].getText().toString().trim();
		if (x < numList.size()) {

			String displayNo = getItem(x).toString().trim();
			// An empty selection matches no cell, so nothing is highlighted before the first pick.
			if (!selectNo.isEmpty() && displayNo.equals(selectNo)) {
				viewHolder.textView1.setBackgroundResource(R.drawable.orange_ball_selector);
				// Only the first match is recorded, so if the same number is bound again later,
				// viewPrevious still points at the earlier cell.
				if (isFirst) {
					isFirst = false;
					viewPrevious = viewHolder.textView1;
				}
			}
			viewHolder.textView1.setText(displayNo);
		} else {
			viewHolder.textView1.setVisibility(View.GONE);
		}

		if (x + 1 < numList.size()) {
			String displayNo = getItem(x + 1).toString().trim();

			if (!selectNo.isEmpty() && displayNo.equals(selectNo)) {
				viewHolder.textView2.setBackgroundResource(R.drawable.orange_ball_selector);
				if (isFirst) {
					isFirst = false;
					viewPrevious = viewHolder.textView2;
				}
			}

			viewHolder.textView2.setText(displayNo);
		} else {
			viewHolder.textView2.setVisibility(View.GONE);
		}

		if (x + 2 < numList.size()) {
			String displayNo = getItem(x + 2).toString().trim();

			if (!selectNo.isEmpty() && displayNo.equals(selectNo)) {
				viewHolder.textView3.setBackgroundResource(R.drawable.orange_ball_selector);
				if (isFirst) {
					isFirst = false;
					viewPrevious = viewHolder.textView3;
				}

			}

			viewHolder.textView3.setText(displayNo);
		} else {
			viewHolder.textView3.setVisibility(View.GONE);
		}

		if (x + 3 < numList.size()) {
			String displayNo = getItem(x + 3).toString().trim();

			if (!selectNo.isEmpty() && displayNo.equals(selectNo)) {
				viewHolder.textView4.setBackgroundResource(R.drawable.orange_ball_selector);
				if (isFirst) {
					isFirst = false;
					viewPrevious = viewHolder.textView4;
				}

			}

			viewHolder.textView4.setText(displayNo);
		} else {
			viewHolder.textView4.setVisibility(View.GONE);
		}

		if (x + 4 < numList.size()) {
			String displayNo = getItem(x + 4).toString().trim();

			if (!selectNo.isEmpty() && displayNo.equals(selectNo)) {
				viewHolder.textView5.setBackgroundResource(R.drawable.orange_ball_selector);
				if (isFirst) {
					isFirst = false;
					viewPrevious = viewHolder.textView5;
				}

			}
			viewHolder.textView5.setText(displayNo);
		} else {
			viewHolder.textView5.setVisibility(View.GONE);
		}

		// New listeners are attached on every bind; they share the adapter's viewPrevious and
		// isFirst.
		viewHolder.textView1.setOnClickListener(new Clickhandler());
		viewHolder.textView2.setOnClickListener(new Clickhandler());
		viewHolder.textView3.setOnClickListener(new Clickhandler());
		viewHolder.textView4.setOnClickListener(new Clickhandler());
		viewHolder.textView5.setOnClickListener(new Clickhandler());

		return view;
	}

	/**
	 * Puts the given cell back to the grey background used for unselected cells.
	 */
	public void setDrawable(TextView view) {
		view.setBackgroundResource(R.drawable.grey_selecter);
	}

	class Clickhandler implements View.OnClickListener {
		@Override
		public void onClick(View view) {

			// A click ends the initial tracking, so later binds cannot overwrite viewPrevious set
			// by a click.
			isFirst = false;

			TextView textView = (TextView) view;
			String text = textView.getText().toString().trim();

			String selctNo = NoToBeSelctedTxtArr[NoToBeSelctedTxtArr.length - 1].getText().toString().trim();
			// Tapping the already selected number does nothing, so there is no way to clear the
			// selection here.
			if (!selctNo.equals(text)) {
				NoToBeSelctedTxtArr[NoToBeSelctedTxtArr.length - 1].setText(text);

				view.setBackgroundResource(R.drawable.orange_ball_selector);
				// viewPrevious is still null if no cell matched before the first click, and then
				// there is nothing to grey.
				if (viewPrevious != null)
					viewPrevious.setBackgroundResource(R.drawable.grey_selecter);
				viewPrevious = textView;
			}

		}

	}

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
