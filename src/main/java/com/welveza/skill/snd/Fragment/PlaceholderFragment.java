package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welveza.skill.snd.Common.ClickableFragment;

/**
 * Empty page, shown in a game pager while it has no game page to show.
 */
public class PlaceholderFragment extends Fragment implements ClickableFragment {

	public PlaceholderFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onPageSelectFragmentlode(Activity activity, String msg) {
	}

	@Override
	public void onClick(View view, Activity activity) {
	}
}
