/*
 * Shows a flat list of number strings as a list of rows, five cells per row, and lets the user
 * pick numbers into the static list FortuneFourNormalFragment.thunderList. getCount turns the
 * number count into a row count, and getView fills each row from five consecutive indexes, giving
 * numbers already in thunderList the orange background. Each cell gets a Clickhandler that,
 * depending on FgmtThunderBallMain.thunderSelectionCnt, either replaces a single pick or toggles
 * up to that many picks. It then sorts thunderList and copies it into the caller's thunderTextArr.
 * viewPrevious and isFirst are shared by binding and clicks so that single-pick mode can grey out
 * the cell it is replacing.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welveza.skill.snd.Fragment.FgmtThunderBallMain;
import com.welveza.skill.snd.Fragment.FortuneFourNormalFragment;
import com.welveza.skill.snd.resultpanel.R;

import java.util.ArrayList;
import java.util.Collections;

public class FortuneThunderNumberAdapter extends BaseAdapter {

	/**
	 * Cell last highlighted as the single pick; single-pick clicks grey it out before recording
	 * the newly clicked cell here.
	 */
	private TextView viewPrevious;
	private Activity mActivity;
	private ArrayList<String> numList;
	private TextView thunderTextArr[];
	/**
	 * True until the first selected cell met during binding is stored in viewPrevious, or until
	 * any cell is clicked.
	 */
	private Boolean isFirst;
	 
	
	public FortuneThunderNumberAdapter(Activity mActivity, ArrayList<String> numbersList, TextView[] thunderTextArr) {
		this.mActivity = mActivity;
		this.numList = numbersList;
		this.thunderTextArr = thunderTextArr;
		this.isFirst = true;
	}
	
	
	@Override
	public int getCount() {
		// Row count is the ceiling of size / 5: 12 numbers give 2 + 1 = 3 rows, and 10 numbers
		// give exactly 2.
		return (numList.size() / 5) + ((numList.size() % 5) != 0 ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// Takes a flat number index, not a row position; getView passes position * 5 + k.
		return numList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(mActivity).inflate(
					R.layout.layout_thunder_number_row,parent,false);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Index of the row's first number, so row 2 starts at index 10.
		int index = position * 5;
		// Cells past the end of the list are hidden: with 12 numbers, row 2 shows indexes 10 and
		// 11 and hides cells three to five.
		if (index < numList.size()) {
			String text1 = getItem(index).toString().trim();
		
			// A number already picked gets the orange background, and the first such cell bound
			// while isFirst is set becomes viewPrevious.
			if (FortuneFourNormalFragment.thunderList.contains(text1)) {
				viewHolder.textView1.setBackgroundResource(R.drawable.orange_ball_selector);
				if (isFirst) {
					viewPrevious = viewHolder.textView1;
					isFirst = false;
				}
			}
			viewHolder.textView1.setText(text1);

		} else {
			viewHolder.textView1.setVisibility(View.GONE);
		}

		if (index + 1 < numList.size()) {

			String text2 = getItem(index + 1).toString().trim();

			if (FortuneFourNormalFragment.thunderList.contains(text2)) {
				viewHolder.textView2.setBackgroundResource(R.drawable.orange_ball_selector);
				if (isFirst) {
					viewPrevious = viewHolder.textView2;
					isFirst = false;
				}
			}
			viewHolder.textView2.setText(text2);

		} else {
			viewHolder.textView2.setVisibility(View.GONE);
		}

		if (index + 2 < numList.size()) {
			String text3 = getItem(index + 2).toString().trim();

			if (FortuneFourNormalFragment.thunderList.contains(text3)) {
				viewHolder.textView3.setBackgroundResource(R.drawable.orange_ball_selector);
				if (isFirst) {
					viewPrevious = viewHolder.textView3;
					isFirst = false;
				}
			}
		
			viewHolder.textView3.setText(text3);

		} else {
			viewHolder.textView3.setVisibility(View.GONE);
		}

		if (index + 3 < numList.size()) {
			String text4 = getItem(index + 3).toString().trim();

			if (FortuneFourNormalFragment.thunderList.contains(text4)) {
				viewHolder.textView4.setBackgroundResource(R.drawable.orange_ball_selector);
				if (isFirst) {
					viewPrevious = viewHolder.textView4;
					isFirst = false;
				}
			}
		
            viewHolder.textView4.setText(text4);

		} else {
			viewHolder.textView4.setVisibility(View.GONE);
		}

		if (index + 4 < numList.size()) {
			String text5 = getItem(index + 4).toString().trim();

			if (FortuneFourNormalFragment.thunderList.contains(text5)) {
				viewHolder.textView5.setBackgroundResource(R.drawable.orange_ball_selector);
				if (isFirst) {
					viewPrevious = viewHolder.textView5;
					isFirst = false;
				}
			}
			
            viewHolder.textView5.setText(text5);

		} else {
			viewHolder.textView5.setVisibility(View.GONE);
		}
		
		// A new listener is created for each cell on every bind; all of them act on the same
		// adapter state.
		viewHolder.textView1.setOnClickListener(new Clickhandler());
		viewHolder.textView2.setOnClickListener(new Clickhandler());
		viewHolder.textView3.setOnClickListener(new Clickhandler());
		viewHolder.textView4.setOnClickListener(new Clickhandler());
		viewHolder.textView5.setOnClickListener(new Clickhandler());

		return view;
	}
	
	@Override
    public int getViewTypeCount() {
        // Each row is its own view type because getItemViewType returns the row index. A recycled
        // view is therefore handed back only to the row it was built for.
        // There is never fewer than one.
        return Math.max(1, getCount());
    }


    @Override
    public int getItemViewType(int position) {

        return position;
    }

	/**
	 * Handles a tap on one number cell by updating thunderList and the matching cell backgrounds,
	 * then rewrites thunderTextArr from the sorted list.
	 */
	class Clickhandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Any click ends the initial phase, so later binds no longer overwrite viewPrevious.
			isFirst = false;
			TextView tv = (TextView) v;
			String selectedText = tv.getText().toString().trim();
			// Hidden or blank cells change nothing, but the list is still re-sorted and
			// redisplayed below.
			if (!selectedText.isEmpty()) {

				// Single-pick mode: tapping a different number replaces the list's only entry,
				// shows it in slot 0, highlights this cell and greys the previous one. Tapping the
				// current pick does nothing.
				if (FgmtThunderBallMain.thunderSelectionCnt == 1) {
					
					if (FortuneFourNormalFragment.thunderList.size() == 0
							|| !FortuneFourNormalFragment.thunderList.get(0).trim().equals(selectedText)) {
						FortuneFourNormalFragment.thunderList.clear();
						FortuneFourNormalFragment.thunderList.add(selectedText);
						thunderTextArr[0].setText(selectedText);
						v.setBackgroundResource(R.drawable.orange_ball_selector);
						if (viewPrevious != null)
							viewPrevious.setBackgroundResource(R.drawable.grey_selecter);
						viewPrevious = tv;
					}
				} else {

						// Multi-pick mode: tapping a picked number blanks every display slot,
						// removes the number and greys the cell. An unpicked number is added only
						// while fewer than thunderSelectionCnt are held.
						if (FortuneFourNormalFragment.thunderList.contains(selectedText)) {
						for (int i = 0; i < thunderTextArr.length; i++) {
							thunderTextArr[i].setText("");
						}
						FortuneFourNormalFragment.thunderList.remove(selectedText);
							v.setBackgroundResource(R.drawable.grey_selecter);
					} else {
							// When the limit is reached the click returns before the sort and
							// redisplay.
							if (FortuneFourNormalFragment.thunderList.size() >= FgmtThunderBallMain.thunderSelectionCnt)
							return;
							FortuneFourNormalFragment.thunderList.add(selectedText);
							v.setBackgroundResource(R.drawable.orange_ball_selector);

					}
				}

			}
				// Sorting uses String order, so "10" comes before "9". Slots 0 to size-1 are then
				// rewritten, so thunderTextArr needs at least as many slots as the list holds.
				Collections.sort(FortuneFourNormalFragment.thunderList);
			for (int i = 0; i < FortuneFourNormalFragment.thunderList.size(); i++) {
				thunderTextArr[i]
						.setText(FortuneFourNormalFragment.thunderList.get(i));
			}
		}

	}


	/**
	 * Caches the row's five number cells, looked up once by id when the row layout is inflated.
	 */
	public class ViewHolder {
		TextView textView1, textView2, textView3, textView4, textView5;

		public ViewHolder(View convertView) {

			textView1 = (TextView) convertView
					.findViewById(R.id.image_view_one);
			textView2 = (TextView) convertView
					.findViewById(R.id.image_view_two);
			textView3 = (TextView) convertView
					.findViewById(R.id.image_view_three);
			textView4 = (TextView) convertView
					.findViewById(R.id.image_view_four);
			textView5 = (TextView) convertView
					.findViewById(R.id.image_view_five);
		}
	}

}
