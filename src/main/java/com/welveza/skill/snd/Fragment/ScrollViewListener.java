package com.welveza.skill.snd.Fragment;

/**
 * Told by a ScrollViewExt each time it scrolls.
 */
public interface ScrollViewListener {

	void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
