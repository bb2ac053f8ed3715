package com.welveza.skill.snd.Fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welveza.skill.snd.Common.ClickableFragment;

import java.util.Vector;

/**
 * Pager adapter over a game screen's pages. The vector is the host's own, so pages the host adds
 * later show after notifyDataSetChanged.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private Vector<ClickableFragment> mFragments;

	public FragmentAdapter(FragmentManager fm, Vector<ClickableFragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
