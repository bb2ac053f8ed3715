/*
 * Makes the radio buttons spread across a table's rows act as one group. As each TableRow is
 * added, its RadioButton children get this layout as their click listener. onClick unchecks the
 * previously active button and checks the tapped one. Buttons must already be in a row when the
 * row is added, because listeners are attached only then. getCheckedRadioButtonTag reports the
 * active button's tag.
 */
package com.welveza.skill.snd.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

public class ToggleButtonGroupTableLayout extends TableLayout implements View.OnClickListener {
	private static final String TAG = "TOGGLEBUTTON";
	private RadioButton activeRadioButton;

	public ToggleButtonGroupTableLayout(Context context) {
		super(context);
	}

	public ToggleButtonGroupTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Tapping the button that is already active leaves it checked.
	 */
	public void onClick(View view) {
		// checking which button is pressed
		RadioButton targetRadioButton = (RadioButton) view;
		if (activeRadioButton != null) {
			activeRadioButton.setChecked(false);
		}
		targetRadioButton.setChecked(true);
		activeRadioButton = targetRadioButton;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, index, params);

		// Every child must be a TableRow, since any other view type fails this cast.
		setChildrenOnClickListener((TableRow) child, index);

	}

	@Override
	public void addView(View child, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, params);
		// Passes a null index, so rows added this way never get a default checked button.
		setChildrenOnClickListener((TableRow) child, null);
	}


	// the first radio button of the row added at index 0 starts checked
	private void setChildrenOnClickListener(TableRow tableRow, Integer i) {
		final int rowChildrenCount = tableRow.getChildCount();
		for (int j = 0; j < rowChildrenCount; j++) {
			View possibleRadioButton = tableRow.getChildAt(j);
			if (possibleRadioButton instanceof RadioButton) {
				possibleRadioButton.setOnClickListener(this);
				// Applies only when child 0 of the first row is itself a RadioButton; if it is
				// not, nothing starts checked.
				if ((i != null && i == 0) && j == 0) {
					activeRadioButton = (RadioButton) possibleRadioButton;
					activeRadioButton.setChecked(true);
				}
			}
		}
	}

	public Object getCheckedRadioButtonTag() {
		if (activeRadioButton != null) {
			return activeRadioButton.getTag();
		} else {
			// Returns an Integer -1 when nothing is checked, while a checked button without a tag
			// gives null, so callers have to handle both.
			return -1;
		}
	}
}
